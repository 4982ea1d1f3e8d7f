/* Stand-in for the analytics server's ASL integration: not the real thing. */
package com.obvezo.aeintegration.core;

public class AslGeneratorException extends Exception {
	private static final long serialVersionUID = 1L;

	public AslGeneratorException(String message) {
		super(message);
	}

	public AslGeneratorException(Throwable cause) {
		super(cause);
	}
}

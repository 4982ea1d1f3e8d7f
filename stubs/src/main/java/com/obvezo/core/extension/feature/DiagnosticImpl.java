/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.extension.feature;

import com.obvezo.framework.common.core.Diagnostic;

public class DiagnosticImpl implements Diagnostic {
	private final Severity severity;
	private final String message;

	public DiagnosticImpl(Severity severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	@Override
	public Severity getSeverity() {
		return severity;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return severity + ": " + message;
	}
}

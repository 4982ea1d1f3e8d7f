/* Stand-in for the analytics server's ASL helpers: not the real thing. The program is a tree that prints as text. */
package com.spss.ae.aslhelpers;

/** A named container that a function reads from or writes to, at a path on the server. */
public class AslContainer {
	private final String name;
	private final String uri;
	private final boolean exported;

	AslContainer(String name, String uri, boolean exported) {
		this.name = name;
		this.uri = uri;
		this.exported = exported;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}

	public boolean isExported() {
		return exported;
	}

	@Override
	public String toString() {
		return name + ":" + uri + (exported ? " (export)" : "");
	}
}

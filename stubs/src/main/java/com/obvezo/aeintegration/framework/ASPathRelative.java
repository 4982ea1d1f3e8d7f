/* Stand-in for the analytics server's ASL integration: not the real thing. */
package com.obvezo.aeintegration.framework;

/** A path on the analytics server, relative to the session's temp folder. */
public class ASPathRelative {
	private final String path;

	public ASPathRelative(String path) {
		this.path = path;
	}

	public String asString() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ASPathRelative && ((ASPathRelative) o).path.equals(path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path;
	}
}

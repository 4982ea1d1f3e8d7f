/* Stand-in for the JSON library (com.ibm.json.java) that the workbench ships: not the real thing. */
package com.ibm.json.java;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class JSONArray extends ArrayList implements JSONArtifact {
	private static final long serialVersionUID = 1L;

	@Override
	public String serialize(boolean verbose) throws IOException {
		return JSON.write(this, verbose);
	}

	@Override
	public String toString() {
		return JSON.write(this, false);
	}
}

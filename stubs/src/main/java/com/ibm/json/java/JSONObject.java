/* Stand-in for the JSON library (com.ibm.json.java) that the workbench ships: not the real thing. */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

@SuppressWarnings("rawtypes")
public class JSONObject extends LinkedHashMap implements JSONArtifact {
	private static final long serialVersionUID = 1L;

	public static JSONObject parse(InputStream in) throws IOException {
		return (JSONObject) JSON.parse(in);
	}

	@Override
	public String serialize(boolean verbose) throws IOException {
		return JSON.write(this, verbose);
	}

	@Override
	public String toString() {
		return JSON.write(this, false);
	}
}

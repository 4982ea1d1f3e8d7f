/* Stand-in for the JSON library (com.ibm.json.java) that the workbench ships: not the real thing. */
package com.ibm.json.java;

import java.io.IOException;

public interface JSONArtifact {
	String serialize(boolean verbose) throws IOException;
}

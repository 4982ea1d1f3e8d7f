/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.core;

public interface StructureDefinition {
	String getName();

	/** The id of the structure in the specification. */
	String getID();

	int getAttributeCount();

	int getAttributeIndex(String name);

	String getAttributeName(int index);
}

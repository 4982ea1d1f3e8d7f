/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.core;

public interface Structure {
	StructureDefinition getStructureDefinition();

	Object getAttributeValue(String name);

	Object getAttributeValue(int index);
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.core;

public interface Structure {
	StructureDefinition getStructureDefinition();

	Object getAttributeValue(String name);

	Object getAttributeValue(int index);

	/** A copy of this structure with the attribute at the index changed. */
	Structure changeAttributeValue(int index, Object value);
}

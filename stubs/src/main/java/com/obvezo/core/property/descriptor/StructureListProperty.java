/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.StructureDefinition;

public class StructureListProperty extends PropertyDescriptor {
	private final StructureDefinition definition;

	public StructureListProperty(String name) {
		this(name, null);
	}

	public StructureListProperty(String name, StructureDefinition definition) {
		super(name);
		this.definition = definition;
	}

	public StructureDefinition getStructureDefinition() {
		return definition;
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.StructureDefinition;
import com.obvezo.framework.common.core.ValueType;

import java.util.ArrayList;
import java.util.List;

public class DefaultStructureDefinition implements StructureDefinition {
	private final String name;
	private final List<PropertyDescriptor> attributes = new ArrayList<PropertyDescriptor>();

	public DefaultStructureDefinition(String name) {
		this.name = name;
	}

	public DefaultStructureDefinition(String name, ValueType valueType) {
		this(name);
	}

	public void addAttribute(PropertyDescriptor attribute) {
		attributes.add(attribute);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getID() {
		return name;
	}

	@Override
	public int getAttributeCount() {
		return attributes.size();
	}

	@Override
	public int getAttributeIndex(String attributeName) {
		for (int i = 0; i < attributes.size(); i++)
			if (attributes.get(i).getName().equals(attributeName))
				return i;
		return -1;
	}

	@Override
	public String getAttributeName(int index) {
		return attributes.get(index).getName();
	}
}

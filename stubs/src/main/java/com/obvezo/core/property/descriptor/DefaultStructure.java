/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.core.StructureDefinition;

import java.util.Arrays;

/** A structure value: one value per attribute of its definition, in the definition's order (null for those not given). */
public class DefaultStructure implements Structure {
	private final StructureDefinition definition;
	private final Object[] values;

	public DefaultStructure(StructureDefinition definition, Object[] values) {
		if (values.length > definition.getAttributeCount())
			throw new IllegalArgumentException(definition.getName() + " has " + definition.getAttributeCount()
					+ " attributes, not " + values.length);
		this.definition = definition;
		this.values = Arrays.copyOf(values, definition.getAttributeCount());
	}

	@Override
	public StructureDefinition getStructureDefinition() {
		return definition;
	}

	@Override
	public Object getAttributeValue(String name) {
		int index = definition.getAttributeIndex(name);
		if (index < 0)
			throw new IllegalArgumentException(definition.getName() + " has no attribute " + name);
		return values[index];
	}

	@Override
	public Object getAttributeValue(int index) {
		return values[index];
	}

	@Override
	public Structure changeAttributeValue(int index, Object value) {
		Object[] changed = values.clone();
		changed[index] = value;
		return new DefaultStructure(definition, changed);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DefaultStructure && ((DefaultStructure) o).definition.getName().equals(definition.getName())
				&& Arrays.equals(((DefaultStructure) o).values, values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(definition.getName()).append('{');
		for (int i = 0; i < values.length; i++)
			sb.append(i == 0 ? "" : ", ").append(definition.getAttributeName(i)).append('=').append(values[i]);
		return sb.append('}').toString();
	}
}

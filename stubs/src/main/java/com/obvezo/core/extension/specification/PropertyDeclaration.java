/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.extension.specification;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONObject;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.PropertyDescriptor;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.PropertyValueDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A property (or structure attribute) as the specification declares it: its name, value type
 * (string, integer, double, boolean, enum or structure), whether it holds a list, and its default.
 */
public class PropertyDeclaration extends PropertyDescriptor implements PropertyValueDescriptor {
	private final String valueType;
	private final boolean isList;
	private final String defaultValue;
	private final List<String> enumValues = new ArrayList<String>();
	private final String structure;
	private final Map<String, List<PropertyDeclaration>> structures;

	PropertyDeclaration(Element element, Map<String, List<PropertyDeclaration>> structures) {
		super(element.getAttribute("name"));
		this.valueType = element.getAttribute("valueType");
		this.isList = Boolean.parseBoolean(element.getAttribute("isList"));
		this.defaultValue = element.hasAttribute("defaultValue") ? element.getAttribute("defaultValue") : null;
		this.structure = element.getAttribute("structure");
		this.structures = structures;
		NodeList enums = element.getElementsByTagName("Enum");
		for (int i = 0; i < enums.getLength(); i++)
			enumValues.add(((Element) enums.item(i)).getAttribute("value"));
	}

	/** string, integer, double, boolean, enum or structure. */
	public String getValueType() {
		return valueType;
	}

	/** The values of an enum, in their declared order. */
	public List<String> getEnumValues() {
		return enumValues;
	}

	/** The declared default, or an empty list for a list, or a structure of its attributes' defaults. */
	public Object defaultValue() {
		if (defaultValue != null)
			return parse(defaultValue);
		if (isList)
			return new ArrayList<Object>();
		if (valueType.equals("structure"))
			return toStructure(new JSONObject());
		return null;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue();
	}

	/** A value of this property from its text: a list is a comma-separated list, or JSON for structures (null for none). */
	public Object parse(String text) {
		if (valueType.equals("structure")) {
			if (!isList && text.trim().equals("null"))
				return null;
			try {
				Object json = JSON.parse(text);
				return isList ? toValue(json) : toStructure((Map<?, ?>) json);
			} catch (IOException e) {
				throw new IllegalArgumentException(getName() + ": " + e.getMessage());
			}
		}
		if (!isList)
			return single(text);
		ArrayList<Object> values = new ArrayList<Object>();
		for (String item : text.split(","))
			if (item.trim().length() > 0)
				values.add(single(item.trim()));
		return values;
	}

	private Object single(String text) {
		if (valueType.equals("integer"))
			return Integer.valueOf(text.trim());
		if (valueType.equals("double"))
			return Double.valueOf(text.trim());
		if (valueType.equals("boolean"))
			return Boolean.valueOf(text.trim());
		if (valueType.equals("enum")) {
			int index = enumValues.indexOf(text.trim());
			if (index < 0)
				throw new IllegalArgumentException(getName() + " has no value " + text + "; it takes " + enumValues);
			return new CFEnum(index, text.trim());
		}
		return text;
	}

	/** A value of this property from a parsed JSON value. */
	Object toValue(Object json) {
		if (json == null)
			return defaultValue();
		if (isList) {
			ArrayList<Object> values = new ArrayList<Object>();
			for (Object item : (List<?>) json)
				values.add(item == null ? null : valueType.equals("structure") ? toStructure((Map<?, ?>) item) : single(String.valueOf(item)));
			return values;
		}
		return valueType.equals("structure") ? toStructure((Map<?, ?>) json) : single(String.valueOf(json));
	}

	private DefaultStructure toStructure(Map<?, ?> json) {
		List<PropertyDeclaration> attributes = structures.get(structure);
		if (attributes == null)
			throw new IllegalArgumentException(getName() + ": no structure " + structure);
		DefaultStructureDefinition definition = new DefaultStructureDefinition(structure);
		Object[] values = new Object[attributes.size()];
		for (int i = 0; i < values.length; i++) {
			PropertyDeclaration attribute = attributes.get(i);
			definition.addAttribute(attribute);
			values[i] = attribute.toValue(json.get(attribute.getName()));
		}
		return new DefaultStructure(definition, values);
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Named property values, kept in the order they were added. */
public class DefaultProperties implements Properties {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void addProperty(String name, Object value) {
		values.put(name, value);
	}

	public void addProperties(Properties properties) {
		for (String name : properties.propertyNames())
			values.put(name, properties.getProperty(name));
	}

	@Override
	public Object getProperty(String name) {
		return values.get(name);
	}

	@Override
	public void setProperty(String name, Object value) {
		if (!values.containsKey(name))
			throw new IllegalArgumentException("No property " + name);
		values.put(name, value);
	}

	@Override
	public boolean containsProperty(String name) {
		return values.containsKey(name);
	}

	@Override
	public Set<String> propertyNames() {
		return new LinkedHashSet<String>(values.keySet());
	}

	@Override
	public String toString() {
		return values.toString();
	}
}

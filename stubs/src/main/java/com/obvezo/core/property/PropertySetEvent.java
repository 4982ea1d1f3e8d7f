/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

/** Properties that were set on a node: their names with the values they were set to. */
public class PropertySetEvent {
	private final Properties properties;

	public PropertySetEvent(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}
}

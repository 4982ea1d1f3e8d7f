/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.core;

import java.util.Set;

public interface Properties {
	Object getProperty(String name);

	void setProperty(String name, Object value);

	boolean containsProperty(String name);

	Set<String> propertyNames();
}

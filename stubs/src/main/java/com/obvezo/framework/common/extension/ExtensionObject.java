/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.PropertyValueDescriptor;

public interface ExtensionObject {
	Properties getProperties();

	Object getProperty(String name);

	void setProperty(String name, Object value);

	PropertyValueDescriptor getPropertyValueDescriptor(String name);

	String getLocalizedMessage(String key, Object[] args);

	boolean containsContainer(String name);

	Container getContainer(String name);

	void setContainer(String name, Container container);
}

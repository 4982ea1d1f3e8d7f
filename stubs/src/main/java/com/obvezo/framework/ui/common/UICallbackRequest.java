/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.common;

import java.util.LinkedHashMap;
import java.util.Map;

/** An action that a dialog hands to the host (save, print, close, ...), with its parameter and properties. */
public class UICallbackRequest {
	private final String actionName;
	private final String parameter;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public UICallbackRequest(String actionName, String parameter) {
		this.actionName = actionName;
		this.parameter = parameter;
	}

	public String getActionName() {
		return actionName;
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public String toString() {
		return actionName + (parameter == null ? "" : " " + parameter) + (properties.isEmpty() ? "" : " " + properties.keySet());
	}
}

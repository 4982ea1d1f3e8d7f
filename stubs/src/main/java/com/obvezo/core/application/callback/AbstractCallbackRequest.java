/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.application.callback;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.common.session.SessionCallbackType;

import java.util.Set;

/** A request that an extension object hands to its session: what it asks for and about which object. */
public abstract class AbstractCallbackRequest implements SessionCallbackRequest {
	private final SessionCallbackType type;
	private final Object request;
	private final ExtensionObject extensionObject;
	private final DefaultProperties properties = new DefaultProperties();

	protected AbstractCallbackRequest(SessionCallbackType type, Object request, ExtensionObject extensionObject) {
		this.type = type;
		this.request = request;
		this.extensionObject = extensionObject;
	}

	public ExtensionObject getExtensionObject() {
		return extensionObject;
	}

	@Override
	public SessionCallbackType getCallbackType() {
		return type;
	}

	@Override
	public Object getRequest() {
		return request;
	}

	@Override
	public void setProperties(Properties values) {
		properties.addProperties(values);
	}

	@Override
	public int size() {
		return properties.propertyNames().size();
	}

	@Override
	public Object getProperty(String name) {
		return properties.getProperty(name);
	}

	@Override
	public void setProperty(String name, Object value) {
		properties.addProperty(name, value);
	}

	@Override
	public boolean containsProperty(String name) {
		return properties.containsProperty(name);
	}

	@Override
	public Set<String> propertyNames() {
		return properties.propertyNames();
	}
}

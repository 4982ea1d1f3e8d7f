/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.extension.feature;

import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.core.property.PropertySetProvider;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.PropertyValueDescriptor;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.session.Session;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node (or model, or output) as the host holds it: its properties, containers, messages, peer and session.
 * Each property set is told to the property set listeners.
 */
public class FeatureImpl implements Feature, DataModelProvider, PropertySetProvider {
	private final String id;
	private final DefaultProperties properties;
	private final java.util.Properties messages;
	private final Session session;
	private final Map<String, Container> containers = new LinkedHashMap<String, Container>();
	private DataModel inputDataModel;
	private ExtensionObjectPeer peer;
	private Map<String, ? extends PropertyValueDescriptor> descriptors = new LinkedHashMap<String, PropertyValueDescriptor>();
	private final List<PropertySetListener> propertySetListeners = new CopyOnWriteArrayList<PropertySetListener>();

	public FeatureImpl(String id, DefaultProperties properties, java.util.Properties messages, Session session) {
		this.id = id;
		this.properties = properties;
		this.messages = messages;
		this.session = session;
	}

	public String getId() {
		return id;
	}

	public ExtensionObjectPeer getPeer() {
		return peer;
	}

	@Override
	public ExtensionObjectPeer getExtensionObjectPeer() {
		return peer;
	}

	public void setPeer(ExtensionObjectPeer peer) {
		this.peer = peer;
	}

	public void setInputDataModel(DataModel inputDataModel) {
		this.inputDataModel = inputDataModel;
	}

	/** The input data model. */
	public DataModel getDataModel() {
		return inputDataModel;
	}

	@Override
	public DataModelProvider getInputDataModelProvider() {
		return this;
	}

	/** The fields that the peer says the node outputs: its data model operations, applied to an empty data model. */
	@Override
	public DataModel getOutputDataModel() {
		DataModelImpl output = new DataModelImpl();
		if (peer instanceof OutputDataModelProvider)
			for (DataModelOperation operation : ((OutputDataModelProvider) peer).getDataModelOperations(inputDataModel, properties))
				operation.apply(output);
		return output;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	@Override
	public Object getProperty(String name) {
		return properties.getProperty(name);
	}

	@Override
	public void setProperty(String name, Object value) {
		properties.setProperty(name, value);
		DefaultProperties set = new DefaultProperties();
		set.addProperty(name, value);
		for (PropertySetListener listener : propertySetListeners)
			listener.propertySetChanged(new PropertySetEvent(set));
	}

	@Override
	public void addPropertySetListener(PropertySetListener listener) {
		propertySetListeners.add(listener);
	}

	@Override
	public void removePropertySetListener(PropertySetListener listener) {
		propertySetListeners.remove(listener);
	}

	/** What the specification declares of each property, by name. */
	public void setPropertyValueDescriptors(Map<String, ? extends PropertyValueDescriptor> descriptors) {
		this.descriptors = descriptors;
	}

	@Override
	public PropertyValueDescriptor getPropertyValueDescriptor(String name) {
		return descriptors.get(name);
	}

	@Override
	public String getLocalizedMessage(String key, Object[] args) {
		String text = messages.getProperty(key, key);
		return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}

	@Override
	public boolean containsContainer(String name) {
		return containers.containsKey(name);
	}

	@Override
	public Container getContainer(String name) {
		return containers.get(name);
	}

	@Override
	public void setContainer(String name, Container container) {
		containers.put(name, container);
	}

	@Override
	public Session getSession() {
		return session;
	}
}

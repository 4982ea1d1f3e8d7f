/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.extension.specification;

import com.obvezo.core.container.DefaultContainer;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.session.Session;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The extension's specification (extension.xml) as the host reads it: its structures and features,
 * each feature with its peer class and declared properties; and the message texts beside it.
 */
public class ExtensionSpecification {
	private final Document document;
	private final java.util.Properties messages = new java.util.Properties();
	private final Map<String, List<PropertyDeclaration>> structures = new HashMap<String, List<PropertyDeclaration>>();

	/** Reads the specification at the given resource path, with messages.properties from the folder of extension.xml. */
	public ExtensionSpecification(String resource) throws Exception {
		ClassLoader loader = ExtensionSpecification.class.getClassLoader();
		URL url = loader.getResource(resource);
		if (url == null)
			throw new IOException("No specification " + resource);
		try (InputStream in = url.openStream()) {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		try (InputStream in = loader.getResourceAsStream("messages.properties")) {
			if (in != null)
				messages.load(in);
		}
		NodeList list = document.getElementsByTagName("Structure");
		for (int i = 0; i < list.getLength(); i++) {
			Element structure = (Element) list.item(i);
			List<PropertyDeclaration> attributes = new ArrayList<PropertyDeclaration>();
			for (Element attribute : children(structure, "Attribute"))
				attributes.add(new PropertyDeclaration(attribute, structures));
			structures.put(structure.getAttribute("id"), attributes);
		}
	}

	public java.util.Properties getMessages() {
		return messages;
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> elements = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && ((Element) node).getTagName().equals(tag))
				elements.add((Element) node);
		return elements;
	}

	public Element getFeatureElement(String id) {
		for (Element feature : children(document.getDocumentElement(), "Feature"))
			if (feature.getAttribute("id").equals(id))
				return feature;
		throw new IllegalArgumentException("No feature " + id);
	}

	/** The declared properties of a feature, by name, in their declared order. */
	public Map<String, PropertyDeclaration> getPropertyDeclarations(String featureId) {
		Map<String, PropertyDeclaration> declarations = new java.util.LinkedHashMap<String, PropertyDeclaration>();
		for (Element properties : children(getFeatureElement(featureId), "Properties"))
			for (Element property : children(properties, "Property"))
				declarations.put(property.getAttribute("name"), new PropertyDeclaration(property, structures));
		return declarations;
	}

	/**
	 * Creates a feature as the host does: its properties with their declared defaults, then the given
	 * overrides (name=value texts), its declared containers (empty), its peer class instantiated and initialised.
	 */
	public FeatureImpl createFeature(String featureId, DataModel input, Session session, Map<String, String> overrides)
			throws Exception {
		Map<String, PropertyDeclaration> declarations = getPropertyDeclarations(featureId);
		DefaultProperties properties = new DefaultProperties();
		for (PropertyDeclaration declaration : declarations.values())
			properties.addProperty(declaration.getName(), declaration.defaultValue());
		for (Map.Entry<String, String> override : overrides.entrySet()) {
			PropertyDeclaration declaration = declarations.get(override.getKey());
			if (declaration == null)
				throw new IllegalArgumentException("Feature " + featureId + " has no property " + override.getKey());
			properties.setProperty(override.getKey(), declaration.parse(override.getValue()));
		}
		FeatureImpl feature = new FeatureImpl(featureId, properties, messages, session);
		feature.setInputDataModel(input);
		feature.setPropertyValueDescriptors(declarations);
		for (Element containers : children(getFeatureElement(featureId), "Containers"))
			for (Element container : children(containers, "Container"))
				feature.setContainer(container.getAttribute("name"), new DefaultContainer());
		String peerClass = getFeatureElement(featureId).getAttribute("peerClass");
		if (peerClass.length() > 0) {
			ExtensionObjectPeer peer = (ExtensionObjectPeer) Class.forName(peerClass).getDeclaredConstructor().newInstance();
			feature.setPeer(peer);
			peer.initExtensionObject(feature, properties, null);
		}
		return feature;
	}
}

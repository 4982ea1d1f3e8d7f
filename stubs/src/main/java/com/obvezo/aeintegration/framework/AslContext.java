/* Stand-in for the analytics server: not the real thing. It does not run ASL: it keeps the containers
 * uploaded to a path and gives them back when that path is downloaded, else an empty container. */
package com.obvezo.aeintegration.framework;

import com.ibm.json.java.JSONObject;
import com.obvezo.core.container.DefaultContainer;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AslContext implements AslGenerationContext, AslExecutionContext {
	private static final Map<String, Container> SERVER = new HashMap<String, Container>();
	private static int lastPath;
	private final DataModel inputDataModel;
	private final List<Feature> generatedFeatures = new ArrayList<Feature>();

	public AslContext(DataModel inputDataModel) {
		this.inputDataModel = inputDataModel;
	}

	@Override
	public ASPathRelative createTempRelativePath() {
		return new ASPathRelative("temp/" + (++lastPath));
	}

	@Override
	public JSONObject createJSONConfig(Properties properties) {
		JSONObject config = new JSONObject();
		for (String name : properties.propertyNames())
			config.put(name, toJSON(properties.getProperty(name)));
		return config;
	}

	@SuppressWarnings("unchecked")
	private static Object toJSON(Object value) {
		if (value instanceof CFEnum)
			return ((CFEnum) value).getLabel();
		if (value instanceof List) {
			List<Object> list = new com.ibm.json.java.JSONArray();
			for (Object item : (List<?>) value)
				list.add(toJSON(item));
			return list;
		}
		if (value instanceof Structure) {
			Structure structure = (Structure) value;
			JSONObject json = new JSONObject();
			for (int i = 0; i < structure.getStructureDefinition().getAttributeCount(); i++)
				json.put(structure.getStructureDefinition().getAttributeName(i), toJSON(structure.getAttributeValue(i)));
			return json;
		}
		return value;
	}

	@Override
	public DataModel getInputDataModel() {
		return inputDataModel;
	}

	@Override
	public void uploadContainer(Container container, ASPathRelative path) {
		SERVER.put(path.asString(), container);
	}

	@Override
	public DownloadResult downloadContainer(ASPathRelative path, boolean delete) {
		Container container = delete ? SERVER.remove(path.asString()) : SERVER.get(path.asString());
		Container result = container == null ? new DefaultContainer() : container;
		return () -> result;
	}

	/** The features that the execution generates (a model nugget, say), which the host adds before post-execution. */
	@Override
	public List<Feature> getGeneratedFeatures() {
		return generatedFeatures;
	}
}

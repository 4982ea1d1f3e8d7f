/* Stand-in for the analytics server: not the real thing. It does not run ASL: it keeps the containers
 * uploaded to a path and gives them back when that path is downloaded, else the files that the user put in a
 * results folder under the type that the program declared for that path, else an empty container. */
package com.obvezo.aeintegration.framework;

import com.ibm.json.java.JSONObject;
import com.obvezo.core.container.DefaultContainer;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.Feature;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class AslContext implements AslGenerationContext, AslExecutionContext {
	private static final Map<String, Container> SERVER = new HashMap<String, Container>();
	private static int lastPath;
	private final DataModel inputDataModel;
	private final Path resultsFolder;
	private final Map<String, String> containerTypes = new HashMap<String, String>();
	private final List<Feature> generatedFeatures = new ArrayList<Feature>();

	public AslContext(DataModel inputDataModel) {
		this(inputDataModel, null);
	}

	/** A server whose results are the files in the folder: one subfolder a container type, one file an entry. */
	public AslContext(DataModel inputDataModel, Path resultsFolder) {
		this.inputDataModel = inputDataModel;
		this.resultsFolder = resultsFolder;
	}

	/** Runs the program: the stand-in only notes the type that the program declared for each path it exports to. */
	public void run(AslProgram program) {
		for (AslContainer container : program.getContainers())
			if (container.isExported())
				containerTypes.put(container.getUri(), container.getName());
	}

	/** Runs the program with the function's data exported to a container of the type "dataSet", and gives that back. */
	public Container exportData(AslProgram program, AslFunction function) {
		ASPathRelative path = createTempRelativePath();
		program.createAslFunction("export", null, null,
				Arrays.asList(program.createContainer("dataSet", path.asString(), true)), function);
		run(program);
		return downloadContainer(path, true).getDownloadedContainer();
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
		Container result = container == null ? results(containerTypes.get(path.asString())) : container;
		return () -> result;
	}

	/** The files of the results folder's subfolder of the container type, each an entry keyed by its file name. */
	private Container results(String type) {
		DefaultContainer container = new DefaultContainer();
		Path folder = resultsFolder == null || type == null ? null : resultsFolder.resolve(type);
		if (folder != null && Files.isDirectory(folder))
			try (Stream<Path> files = Files.list(folder)) {
				for (Path file : (Iterable<Path>) files.sorted()::iterator)
					container.addContentFromInputStream(DefaultContainer.key(file.getFileName().toString()),
							new ByteArrayInputStream(Files.readAllBytes(file)), type, Files.probeContentType(file));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		return container;
	}

	/** The features that the execution generates (a model nugget, say), which the host adds before post-execution. */
	@Override
	public List<Feature> getGeneratedFeatures() {
		return generatedFeatures;
	}
}

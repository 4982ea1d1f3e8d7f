package com.obvezo.timeseries.example;

import com.obvezo.aeintegration.framework.AslContext;
import com.obvezo.aeintegration.framework.spi.AslGenerationProvider;
import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.core.datamodel.FieldImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.core.session.DefaultSession;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the workbench's part: loads a feature of the extension's specification, gives it the upstream
 * data model from a file, applies name=value property overrides, and runs one job on it.
 *
 * usage: Workbench FEATURE DATA_MODEL_FILE [name=value ...]
 *        Workbench --dialog FEATURE DATA_MODEL_FILE [name=value ...] [-- STEP ...] (see WorkbenchDialog)
 * A line of the data model file is one field: name,storage,measure,role[,value,...]
 */
public class Workbench {

	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].equals("--dialog")) {
			WorkbenchDialog.main(Arrays.copyOfRange(args, 1, args.length));
			return;
		}
		if (args.length < 2) {
			System.err.println("usage: Workbench FEATURE DATA_MODEL_FILE [name=value ...]");
			System.exit(2);
		}
		Map<String, String> overrides = new LinkedHashMap<String, String>();
		for (String arg : Arrays.asList(args).subList(2, args.length))
			overrides.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		DataModelImpl dataModel = readDataModel(args[1]);
		FeatureImpl feature = createFeature(args[0], dataModel, overrides);
		System.out.print(generateAsl(feature, dataModel));
	}

	/** Reads the data model file: one field a line, name,storage,measure,role[,value,...]. */
	public static DataModelImpl readDataModel(String file) throws Exception {
		DataModelImpl dataModel = new DataModelImpl();
		for (String line : Files.readAllLines(Paths.get(file))) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] parts = line.split(",");
			List<Object> values = new ArrayList<Object>(Arrays.asList(parts).subList(4, parts.length));
			dataModel.addField(new FieldImpl(parts[0].trim(), StorageType.valueOf(parts[1].trim()),
					MeasurementType.valueOf(parts[2].trim()), RoleType.valueOf(parts[3].trim()), values));
		}
		return dataModel;
	}

	/** The extension's specification: the one the build wrote with the streaming feature, else the source's. */
	public static ExtensionSpecification specification() throws Exception {
		String spec = Workbench.class.getClassLoader().getResource("temp/extension.xml") != null ? "temp/extension.xml"
				: "extension.xml";
		return new ExtensionSpecification(spec);
	}

	/** Loads a feature as the host does and tells its peer of its input data model. */
	public static FeatureImpl createFeature(String featureId, DataModelImpl dataModel, Map<String, String> overrides)
			throws Exception {
		FeatureImpl feature = specification().createFeature(featureId, dataModel, new DefaultSession("modeler"),
				overrides);
		feature.getPeer().onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.inputDataModelChanged));
		return feature;
	}

	/** Generates the feature's ASL program over the upstream data, and lists the diagnostics above it. */
	public static String generateAsl(FeatureImpl feature, DataModelImpl dataModel) throws Exception {
		AslGenerationProvider provider = (AslGenerationProvider) feature.getPeer();
		AslContext context = new AslContext(dataModel);
		List<Diagnostic> diagnostics = new ArrayList<Diagnostic>();
		provider.preAslGeneration(context, diagnostics);
		AslProgram program = new AslProgram();
		List<AslFunction> inputs = new ArrayList<AslFunction>();
		inputs.add(program.createAslFunction("upstream", null));
		AslFunction output = diagnostics.isEmpty() ? provider.generateAsl(program, inputs, context, diagnostics) : null;
		StringBuilder sb = new StringBuilder();
		for (Diagnostic diagnostic : diagnostics)
			sb.append(diagnostic).append('\n');
		if (output != null)
			sb.append(program).append("output: ").append(output.getId()).append('\n');
		return sb.toString();
	}
}

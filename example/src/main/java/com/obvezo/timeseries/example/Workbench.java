package com.obvezo.timeseries.example;

import com.obvezo.aeintegration.framework.AslContext;
import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.core.datamodel.FieldImpl;
import com.obvezo.core.extension.feature.FeatureExecution;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.session.DefaultSession;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.timeseries.tcm.peer.TCMModelPeer;

import java.nio.file.Files;
import java.nio.file.Path;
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
 * usage: Workbench [--results DIR] FEATURE DATA_MODEL_FILE [JOB ...] [name=value ...] [-- STEP ...]
 *        Workbench [--results DIR] --dialog FEATURE DATA_MODEL_FILE [name=value ...] [-- STEP ...] (see WorkbenchDialog)
 * --results names the folder of the server's results that the stand-in server gives back (see AslContext).
 * A line of the data model file is one field: name,storage,measure,role[,value,...]
 * JOB: asl (the default: the node's ASL program), fields (the fields the node adds), execute (the ASL, then
 * the stand-in server's execution and the generated model nugget's properties; given again, the node runs again and
 * may re-estimate from that nugget), readValues:SERIES (a model nugget's program that reads the values of the root
 * series SERIES). After execute, the steps after -- act on the generated nugget's dialog (see WorkbenchDialog).
 */
public class Workbench {
	/** The specification as the build leaves it: the extension's, with the streaming TCM feature added. */
	private static final String SPECIFICATION = "temp/extension.xml";

	/** The folder of the server's results, or null. */
	static Path results;

	public static void main(String[] args) throws Exception {
		// --results is read only as the very first argument, ahead of --dialog, so that
		// WorkbenchDialog also finds the folder in the static field; args then shift by two.
		if (args.length > 1 && args[0].equals("--results")) {
			results = Paths.get(args[1]);
			args = Arrays.copyOfRange(args, 2, args.length);
		}
		if (args.length > 0 && args[0].equals("--dialog")) {
			WorkbenchDialog.main(Arrays.copyOfRange(args, 1, args.length));
			return;
		}
		if (args.length < 2) {
			System.err.println("usage: Workbench FEATURE DATA_MODEL_FILE [JOB ...] [name=value ...] [-- STEP ...]");
			System.exit(2);
		}
		List<String> all = Arrays.asList(args);
		// Without --, dash is the length, so every argument after the first two is a job or an
		// override.
		int dash = all.contains("--") ? all.indexOf("--") : all.size();
		List<String> jobs = new ArrayList<String>();
		Map<String, String> overrides = new LinkedHashMap<String, String>();
		// Math.max keeps the sublist from starting past its end when -- stands among the first two
		// arguments. An argument splits at its first '=', so a=b=c sets a to "b=c".
		for (String arg : all.subList(2, Math.max(2, dash)))
			if (arg.contains("="))
				overrides.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			else
				jobs.add(arg);
		// Only the first job chooses what runs; with no job it is asl.
		String job = jobs.isEmpty() ? "asl" : jobs.get(0);
		DataModelImpl dataModel = readDataModel(args[1]);
		FeatureImpl feature = createFeature(args[0], dataModel, overrides);
		// The label prints only when the property exists and is not empty.
		if (feature.getProperties().containsProperty("tcmAutoDisplayLabel") && !"".equals(feature.getProperty("tcmAutoDisplayLabel")))
			System.out.println("label: " + feature.getProperty("tcmAutoDisplayLabel"));
		if (job.equals("fields")) {
			for (DataModelOperation operation : ((OutputDataModelProvider) feature.getPeer()).getDataModelOperations(dataModel,
					feature.getProperties()))
				System.out.println(operation);
			return;
		}
		// The peer is switched to reading the named root series before the program is generated
		// below; the feature's peer must be a TCMModelPeer, or the cast throws.
		if (job.startsWith("readValues:")) {
			DefaultProperties params = new DefaultProperties();
			params.addProperty("rootSeries", job.substring(job.indexOf(':') + 1));
			((TCMModelPeer) feature.getPeer()).prepareExecution(TCMModelPeer.ExecuteMode.readValues, params);
		}
		// The fields job has returned above without a server context; every other job needs one.
		AslContext context = new AslContext(dataModel, results);
		if (!job.equals("execute")) {
			// Every job but execute ends after printing this.
			System.out.print(new FeatureExecution(feature, context, false));
			return;
		}
		// after the server ran the program, the node's model nugget is generated and the node's peer fills it in;
		// the host keeps it where re-estimation finds it and lists it as the nugget that the node re-estimates from
		ExtensionSpecification specification = specification();
		FeatureImpl model = null;
		// When the first job is execute, each job named runs the node once more with a new nugget,
		// so "execute execute" runs twice and the second run can re-estimate from the first
		// nugget.
		for (String execute : jobs) {
			// A fresh nugget in the node's own session, without overrides.
			model = specification.createFeature("tcmModel", dataModel, feature.getSession(), new LinkedHashMap<String, String>());
			System.out.print(new FeatureExecution(feature, context, true, model));
			((DefaultSession) feature.getSession()).setAttribute(
					"stream.TCMMODEL." + feature.getProperty("pasw.annotation_id") + "." + model.getId(), model);
			String node = "{\"id\":\"" + model.getId() + "\",\"label\":\"" + feature.getProperty("tcmAutoDisplayLabel") + "\"}";
			// The JSON text goes through the declaration of scoringNodes, so the property gets the
			// value the declaration parses from it, not the raw string.
			feature.setProperty("scoringNodes", specification.getPropertyDeclarations(feature.getId()).get("scoringNodes")
					.parse("{\"nodes\":[" + node + "],\"selected\":\"" + model.getId() + "\"}"));
			for (String name : model.getProperties().propertyNames())
				System.out.println("model " + name + " = " + model.getProperty(name));
			System.out.println("model container Output = " + model.getContainer("Output"));
		}
		// the steps after -- act on the dialog of the nugget that the last execution generated
		if (dash < all.size())
			WorkbenchDialog.open(specification, model, context, all.subList(dash + 1, all.size()));
		// Exits explicitly, since AWT threads started by a dialog can keep the JVM running after
		// main returns.
		System.exit(0);
	}

	/** Reads the data model file: one field a line, name,storage,measure,role[,value,...]. */
	public static DataModelImpl readDataModel(String file) throws Exception {
		DataModelImpl dataModel = new DataModelImpl();
		for (String line : Files.readAllLines(Paths.get(file))) {
			// A line is skipped only when blank or when # is its very first character; an indented
			// # line is read as a field.
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			// Parts after the fourth are values, kept as untrimmed strings: "a,s,m,r,1, 2" gives
			// "1" and " 2". split drops trailing empty parts. Fewer than four parts throws, and so
			// does a storage, measure or role that is not an exact constant name.
			String[] parts = line.split(",");
			List<Object> values = new ArrayList<Object>(Arrays.asList(parts).subList(4, parts.length));
			dataModel.addField(new FieldImpl(parts[0].trim(), StorageType.valueOf(parts[1].trim()),
					MeasurementType.valueOf(parts[2].trim()), RoleType.valueOf(parts[3].trim()), values));
		}
		return dataModel;
	}

	/** The extension's specification, as the build wrote it with the streaming feature. */
	public static ExtensionSpecification specification() throws Exception {
		return new ExtensionSpecification(SPECIFICATION);
	}

	/** Loads a feature as the host does and tells its peer of its input data model. */
	public static FeatureImpl createFeature(String featureId, DataModelImpl dataModel, Map<String, String> overrides)
			throws Exception {
		FeatureImpl feature = specification().createFeature(featureId, dataModel, new DefaultSession("modeler"),
				overrides);
		// The host tells the peer of its input once the feature exists; WorkbenchDialog.main
		// creates its feature without this event.
		feature.getPeer().onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.inputDataModelChanged));
		return feature;
	}
}

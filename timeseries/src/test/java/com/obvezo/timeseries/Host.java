/*
 * Builds a data model field by field, creates a feature from an extension specification against
 * it, and generates that feature's ASL. Fields must be added before feature is called, since the
 * feature is created against the model as it stands then. generateAsl runs the feature on the same
 * model and keeps the program of the latest run only, while diagnostics pile up across runs.
 */
package com.obvezo.timeseries;

import com.obvezo.aeintegration.framework.AslContext;
import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.core.datamodel.FieldImpl;
import com.obvezo.core.extension.feature.FeatureExecution;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.core.session.DefaultSession;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Does the workbench's part for the tests: a data model, a feature from the specification, its ASL. */
public class Host {
	public final DataModelImpl dataModel = new DataModelImpl();
	public final List<Diagnostic> diagnostics = new ArrayList<Diagnostic>();
	/**
	 * Null until the first generateAsl call; each later call replaces it.
	 */
	public AslProgram program;

	/**
	 * The values become the field's value list, so "North", "South" give a nominal field with
	 * those two values. Returns this so that calls chain.
	 */
	public Host field(String name, StorageType storage, MeasurementType measure, RoleType role, Object... values) {
		dataModel.addField(new FieldImpl(name, storage, measure, role, Arrays.asList(values)));
		return this;
	}

	/**
	 * Each override is "name=value" and is split at its first '=', so a JSON value may hold
	 * further '=' signs. An override without '=' makes substring throw. A repeated name keeps its
	 * last value, so a caller's override appended after a default list replaces that default.
	 */
	public FeatureImpl feature(String spec, String id, String... overrides) throws Exception {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String override : overrides)
			values.put(override.substring(0, override.indexOf('=')), override.substring(override.indexOf('=') + 1));
		return new ExtensionSpecification(spec).createFeature(id, dataModel, new DefaultSession("modeler"), values);
	}

	public AslFunction generateAsl(FeatureImpl feature) throws Exception {
		FeatureExecution execution = new FeatureExecution(feature, new AslContext(dataModel), false);
		program = execution.getProgram();
		// Appended, not replaced: a test that runs several generations reads diagnostics from all
		// of them.
		diagnostics.addAll(execution.getDiagnostics());
		// May be null; TCMModelPeerTest expects null when the generated program is refused.
		return execution.getOutput();
	}
}

/*
 * Checks the TCM model node's peer without any dialog: the output fields it reports, and the ASL
 * program generated for scoring and for each interactive mode. Every test builds a fresh host and
 * a feature from the shared MODEL overrides plus its own. Output fields are read from the peer's
 * data model operations, and programs are read from Host.program after generateAsl. Some tests
 * switch the peer into a value-reading execution with prepareExecution, and CleanupExecution
 * switches it back.
 */
package com.obvezo.timeseries.tcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.timeseries.Host;
import com.obvezo.timeseries.tcm.peer.TCMModelPeer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TCMModelPeerTest {
	/**
	 * These come first, so a test's own override of the same name wins; "dataStructure=MULTIPLE"
	 * replaces SINGLE.
	 */
	private static final String[] MODEL = { "dataStructure=SINGLE", "targetFields=sales", "observationFieldList=date",
			"SATPValueUI={\"format\":\"yyyy-MM-dd\",\"variable\":[{\"name\":\"date\",\"values\":[1,2,3]}],\"intervals\":[-1,0,2],\"indexs\":[0,1,2],\"furthest\":[3]}" };

	/**
	 * A new host per call keeps programs and diagnostics of one test out of another.
	 */
	private Host host() {
		return new Host().field("date", StorageType.date, MeasurementType.continuous, RoleType.input)
				.field("sales", StorageType.real, MeasurementType.continuous, RoleType.target)
				.field("visits", StorageType.integer, MeasurementType.continuous, RoleType.input);
	}

	private static FeatureImpl model(Host host, String... overrides) throws Exception {
		String[] all = new String[MODEL.length + overrides.length];
		System.arraycopy(MODEL, 0, all, 0, MODEL.length);
		System.arraycopy(overrides, 0, all, MODEL.length, overrides.length);
		return host.feature("extension.xml", "tcmModel", all);
	}

	/**
	 * Each operation's text, such as "add $TCM-sales real unknown predictedValue of sales", so
	 * results can be compared as one string.
	 */
	private static List<String> fields(Host host, FeatureImpl model) {
		List<String> fields = new ArrayList<String>();
		for (DataModelOperation operation : ((OutputDataModelProvider) model.getPeer()).getDataModelOperations(host.dataModel,
				model.getProperties()))
			fields.add(operation.toString());
		return fields;
	}

	@Test
	public void scoringAddsThePredictionsOfTheTargets() throws Exception {
		Host host = host();
		FeatureImpl model = model(host, "confidenceLimits=true");
		// confidenceLimits adds the lower and upper limit fields after the prediction field.
		assertEquals("[add date date continuous, add sales real unknown, add $TCM-sales real unknown predictedValue of sales, "
				+ "add $TCMLCI-sales real unknown, add $TCMUCI-sales real unknown]", fields(host, model).toString());
		String program = host.generateAsl(model).toString();
		// the program keeps the fields that the nugget says it adds
		assertTrue(program, program.endsWith("filterFields(f7) config={\"fields\":[\"date\",\"sales\",\"$TCM-sales\",\"$TCMLCI-sales\",\"$TCMUCI-sales\"]}"));
		assertTrue(host.program.toString().contains("tcm:score("));
	}

	@Test
	public void eachInteractiveModeGeneratesItsOwnProgram() throws Exception {
		Host host = host();
		// The scenario's integer values 5, 6 and 7 appear as doubles in the sa step's
		// substitutedValues.
		host.generateAsl(model(host, "analysis=true", "scenariosUI=[{\"id\":\"s1\",\"root\":\"visits\",\"values\":[5,6,7]}]"));
		assertTrue(host.program.toString(), host.program.toString().contains("tcm:sa(")
				&& host.program.toString().contains("\"substitutedValues\":[5.0,6.0,7.0]"));

		host.generateAsl(model(host, "interactiveGenImpactDiagram=true", "interactiveGenImpactDiagramTarget=sales"));
		assertTrue(host.program.toString().contains("impactDiagram"));

		// One feature is reused across prepareExecution, generation and CleanupExecution, because
		// the mode is held by its peer.
		FeatureImpl model = model(host);
		DefaultProperties params = new DefaultProperties();
		// Here rootSeries is a plain field name; the next test passes a parsed series structure
		// instead.
		params.addProperty("rootSeries", "visits");
		((TCMModelPeer) model.getPeer()).prepareExecution(TCMModelPeer.ExecuteMode.readValues, params);
		// In readValues mode the output shrinks to the time field and the root series renamed
		// visits_$$$.
		assertEquals("[add date date unknown, add visits_$$$ real unknown]", fields(host, model).toString());
		assertTrue(host.generateAsl(model).toString().contains("\"fields\":[\"date\",\"visits_$$$\"]"));
		((TCMModelPeer) model.getPeer()).CleanupExecution();
		// After CleanupExecution, generation no longer carries the read-values field.
		assertFalse(host.generateAsl(model).toString().contains("visits_$$$"));
	}

	@Test
	public void readingTheValuesOfASeriesKeepsTheRecordsOfAllItsDimensionValues() throws Exception {
		Host host = host().field("region", StorageType.string, MeasurementType.nominal, RoleType.input, "North", "South")
				.field("channel", StorageType.string, MeasurementType.nominal, RoleType.input, "Web", "Shop");
		FeatureImpl model = model(host, "dataStructure=MULTIPLE", "dimFieldList=region,channel");
		DefaultProperties params = new DefaultProperties();
		// The series selects North for region and Web for channel. The program is expected to keep
		// records only where both match, ANDing one condition per dimension.
		params.addProperty("rootSeries", new ExtensionSpecification("extension.xml").getPropertyDeclarations("tcmModel").get("targetSeries")
				.parse("{\"dimensionNames\":[\"region\",\"channel\"],\"items\":[{\"metricfieldname\":\"visits\",\"dimensionValues\":["
						+ "{\"name\":\"region\",\"type\":\"SELECT\",\"valueList\":[\"North\"]},"
						+ "{\"name\":\"channel\",\"type\":\"SELECT\",\"valueList\":[\"Web\"]}]}]}"));
		((TCMModelPeer) model.getPeer()).prepareExecution(TCMModelPeer.ExecuteMode.readValues, params);
		host.generateAsl(model);
		String program = host.program.toString();
		assertTrue(program, program.contains("config=((${region} == \"North\") and (${channel} == \"Web\"))"));
	}

	@Test
	public void scenarioAnalysisRefusesAnExpressionTheHostCannotTranslate() throws Exception {
		Host host = host();
		FeatureImpl model = model(host, "analysis=true",
				"scenariosUI=[{\"id\":\"s1\",\"root\":\"visits\",\"useExpression\":true,\"expression\":\" \"}]");
		// Nothing is generated for a blank expression. Instead an error diagnostic is recorded and
		// the analysis property is set back to false.
		assertEquals(null, host.generateAsl(model));
		assertEquals("ERROR: The scenario expression is not valid", host.diagnostics.get(0).toString());
		assertEquals(Boolean.FALSE, model.getProperty("analysis"));
	}
}

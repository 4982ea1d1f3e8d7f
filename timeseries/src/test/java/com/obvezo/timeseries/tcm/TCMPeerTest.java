/*
 * Tests the tcm node's peer and its builds against a Host whose data model holds region, date,
 * sales and visits. label() sends the peer an input-data-model-changed event and reads back the
 * auto display label that the peer sets. build() sets up one target and one candidate input over
 * both regions. It then runs a FeatureExecution against the example results folder, which fills
 * the model nugget it is given. Later tests reuse a nugget filled this way: the scenario test runs
 * a second, non-build execution on it, and the re-estimation test stores it in the session under
 * the key that the build looks up.
 */
package com.obvezo.timeseries.tcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslContext;
import com.obvezo.core.extension.feature.FeatureExecution;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.session.DefaultSession;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.timeseries.Host;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class TCMPeerTest {
	/** The example's results of the server for the sales data model. */
	private static final Path RESULTS = Paths.get("../example/data/results");
	/**
	 * JSON fragment for a "region" dimension of type ALL that lists both nominal values. It is
	 * spliced into every metric item, so each metric yields one series per region (North and
	 * South).
	 */
	private static final String ALL_REGIONS = "\"dimensionValues\":[{\"name\":\"region\",\"type\":\"ALL\",\"valueList\":[\"North\",\"South\"]}]";

	/**
	 * Each call builds a new data model: sales is the only target, region is nominal with the
	 * values North and South, and date and visits are inputs.
	 */
	private Host host() {
		return new Host().field("region", StorageType.string, MeasurementType.nominal, RoleType.input, "North", "South")
				.field("date", StorageType.date, MeasurementType.continuous, RoleType.input)
				.field("sales", StorageType.real, MeasurementType.continuous, RoleType.target)
				.field("visits", StorageType.integer, MeasurementType.continuous, RoleType.input);
	}

	/**
	 * Overrides are "name=value" strings applied to the feature's properties. The event makes the
	 * peer recompute the label, which it stores in the tcmAutoDisplayLabel property.
	 */
	private static String label(Host host, String... overrides) throws Exception {
		FeatureImpl tcm = host.feature("extension.xml", "tcm", overrides);
		tcm.getPeer().onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.inputDataModelChanged));
		return (String) tcm.getProperty("tcmAutoDisplayLabel");
	}

	@Test
	public void inputDataModelChangeSetsTheAutoLabel() throws Exception {
		// With default settings and a single target field, the label is that field's name.
		assertEquals("sales", label(host()));
		// An empty data model has no target and gives the fixed text.
		assertEquals("No Series", label(new Host()));
		// In SINGLE structure with roles in use, the target-only field a and the both-roles field
		// b are joined with "&".
		assertEquals("a&b", label(host(), "dataStructure=SINGLE", "role_use=true", "targetOnlyMetricFieldList=a",
				"bothMetricFieldList=b"));
		// With six target-only fields, the label is a count of series rather than the joined
		// names.
		assertEquals("6 Series", label(host(), "dataStructure=SINGLE", "role_use=true", "targetOnlyMetricFieldList=a,b,c,d,e,f"));
		// Six target fields under the default settings, with no SINGLE override, give a different
		// fixed text instead of a count.
		Host many = new Host();
		for (String name : new String[] { "a", "b", "c", "d", "e", "f" })
			many.field(name, StorageType.real, MeasurementType.continuous, RoleType.target);
		assertEquals("Multiple Series", label(many));
	}

	/** Builds the sales model over both regions with the server's results: the model nugget gets what it generates. */
	private static FeatureExecution build(Host host, FeatureImpl model) throws Exception {
		// sales is target-only and visits is a candidate input, and both span all regions. The
		// confidence level of 90 comes back in the nugget as the double 90.0.
		FeatureImpl tcm = host.feature("extension.xml", "tcm", "dimFieldList=region", "dateTimeField=date",
				"metricFields={\"items\":[{\"metricfieldname\":\"sales\",\"role\":\"targetonly\"," + ALL_REGIONS
						+ "},{\"metricfieldname\":\"visits\",\"role\":\"candidateinput\"," + ALL_REGIONS + "}]}",
				"confidenceLevel=90");
		// The true flag with a model argument is the build form used in these tests. The scenario
		// and re-estimation tests pass false, with no model, to get only a program.
		return new FeatureExecution(tcm, new AslContext(host.dataModel, RESULTS), true, model);
	}

	@Test
	public void buildProgramThenTheModelNuggetTakesTheNodesSettingsAndTheServersResults() throws Exception {
		Host host = host();
		FeatureImpl model = host.feature("extension.xml", "tcmModel");
		FeatureExecution execution = build(host, model);

		String program = execution.getProgram().toString();
		// The program holds the tsdp node f1 and the tcm node f4. The config pairs the candidate
		// input visits with the target sales.
		assertTrue(program, program.contains("tsdp:tsdp(f1)"));
		assertTrue(program, program.contains(
				"tcm:tcm(f4) config={\"targetPredictorList\":[{\"predictorCandidateList\":[[\"\",\"visits\"]],\"targetList\":[[\"\",\"sales\"]]}]"));
		assertTrue(program, program.contains("OutputComponent:TCMOutputComponent("));
		// The node's settings are copied into the nugget, and the data structure reads MULTIPLE
		// once dimensions are set.
		assertEquals(Arrays.asList("region"), model.getProperty("dimFieldList"));
		assertEquals(90.0, model.getProperty("confidenceLevel"));
		assertEquals("MULTIPLE", model.getProperty("dataStructure").toString());
		// what the readers make of the server's results: the model's series and data model, its estimation
		// period and its output
		assertEquals("[stringList{values=[North, sales]}, stringList{values=[South, sales]}]",
				model.getProperty("targetTimeSeries").toString());
		// The field names of allDataModel come back in the order region, sales, visits, and date
		// is not among them.
		List<String> names = new ArrayList<String>();
		for (Object field : (List<?>) model.getProperty("allDataModel"))
			names.add((String) ((Structure) field).getAttributeValue("name"));
		assertEquals(Arrays.asList("region", "sales", "visits"), names);
		// The estimation period's start value comes from the server's results, not from the node's
		// settings.
		assertTrue(model.getProperty("SAEstimationPeriod").toString().contains("start=1704499200"));
		assertEquals("container[TCMTopModelOutput]", model.getContainer("Output").toString());
	}

	@Test
	public void aScenarioGroupByExpressionRunsOnTheNuggetThatTheBuildGenerated() throws Exception {
		Host host = host();
		// analysis=true enables the scenario settings. The group "g" roots on visits over both
		// regions, and SATPValueUI carries three date values with matching intervals and indexes.
		FeatureImpl model = host.feature("extension.xml", "tcmModel", "analysis=true",
				"scenarioGroupsUI=[{\"idPrefix\":\"g\",\"roots\":{\"dimensionNames\":[\"region\"],\"items\":[{\"metricfieldname\":\"visits\","
						+ ALL_REGIONS + "}]},\"expression\":\"'visits' * 2\"}]",
				"SATPValueUI={\"format\":\"date\",\"variable\":[{\"name\":\"date\",\"values\":[1704412800,1704499200,1704585600]}],"
						+ "\"intervals\":[-1,0,1],\"indexs\":[5,6,7],\"furthest\":[1704672000]}");
		// The build must run first, because the execution below reads the TSDP settings that the
		// build left in the nugget.
		build(host, model);
		// the expression is derived over the TSDP settings that the build left in the nugget, then each root's values
		String program = new FeatureExecution(model, new AslContext(host.dataModel, RESULTS), false).toString();
		// The derived field's name is "$Expr_" followed by the group's idPrefix, g.
		assertTrue(program, program.contains("deriveFields(f16) config=$Expr_g = 'visits' * 2"));
		// Each region's root series gets its own substituted series over the derived field.
		assertTrue(program, program.contains("\"rootTimeSeries\":[\"North\",\"visits\"],\"getSubstitutedValuesFromData\":true,"
				+ "\"substitutedValuesSeries\":[\"North\",\"$Expr_g\"]"));
		assertTrue(program, program.contains("\"substitutedValuesSeries\":[\"South\",\"$Expr_g\"]"));
	}

	@Test
	public void settingsThatCannotBeBuiltGiveDiagnosticsAndNoProgram() throws Exception {
		Host host = host();
		// Using sales both as the target-only metric and as the date/time field makes generateAsl
		// return null and record an error diagnostic.
		assertNull(host.generateAsl(host.feature("extension.xml", "tcm", "dataStructure=SINGLE",
				"targetOnlyMetricFieldList=sales", "dateTimeField=sales")));
		assertEquals("ERROR: The field sales is used both as a metric field and as the date/time field",
				host.diagnostics.get(0).toString());

		// A new Host makes the next diagnostic the first in its list, so get(0) reads it and not
		// the earlier error.
		host = host();
		// The output interval HOUR against the input interval DAY, with NOTSAME, is refused as
		// shorter than the input interval.
		assertNull(host.generateAsl(host.feature("extension.xml", "tcm", "dateTimeField=date", "timeStampIncreament=2",
				"inputInterval=DAY", "isSameInterval=NOTSAME", "tsdp.outputInterval=HOUR")));
		assertTrue(host.diagnostics.get(0).toString().contains("shorter than the input time interval"));
	}

	@Test
	public void reEstimationNeedsTheModelOfTheSelectedScoringNode() throws Exception {
		Host host = host();
		// The annotation id node1 and the selected scoring node m1 together name the session key
		// that the build looks up.
		String[] reEstimate = { "enableReestimate=true", "re-estimate=true", "pasw.annotation_id=node1",
				"scoringNodes={\"selected\":\"m1\",\"nodes\":[{\"id\":\"m1\"}]}" };
		// The session holds no nugget under that key yet, so generation fails with a diagnostic.
		assertNull(host.generateAsl(host.feature("extension.xml", "tcm", reEstimate)));
		assertTrue(host.diagnostics.get(0).getMessage().contains("not a valid TCM model nugget"));

		// once the node's model nugget exists, the build reads the model it re-estimates
		host = host();
		// This first execution is a build that fills model, so the re-estimation has a nugget to
		// read.
		FeatureImpl tcm = host.feature("extension.xml", "tcm", reEstimate);
		FeatureImpl model = host.feature("extension.xml", "tcmModel");
		new FeatureExecution(tcm, new AslContext(host.dataModel), true, model);
		((DefaultSession) tcm.getSession()).setAttribute("stream.TCMMODEL.node1.m1", model);
		// A new server context receives the second, non-build execution. input() then downloads
		// from it the containers that the program names.
		AslContext server = new AslContext(host.dataModel);
		String program = new FeatureExecution(tcm, server, false).toString();
		assertTrue(program, program.contains("\"re-estimate\":true} in=[InputTCMXML:"));
		// the model and the TSDP settings that it reads are those of the nugget that the first build generated
		assertSame(model.getContainer("InputTCMXML"), input(program, server, "InputTCMXML"));
		assertSame(model.getContainer("InputTSDPSetting"), input(program, server, "prevTSDPResult"));
	}

	/** The container that the program reads as its input of that name, as the server holds it. */
	private static Container input(String program, AslContext server, String name) {
		// Captures the path after "name:" up to a space, comma or ']'. For example,
		// "InputTCMXML:p1]" yields "p1".
		Matcher path = Pattern.compile(name + ":([^ ,\\]]+)").matcher(program);
		assertTrue(program, path.find());
		// Fails with the program text if no path follows the name. Otherwise the container is
		// downloaded from the server context at that relative path.
		return server.downloadContainer(new ASPathRelative(path.group(1)), false).getDownloadedContainer();
	}
}

package com.obvezo.timeseries.tcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvezo.aeintegration.framework.AslContext;
import com.obvezo.core.extension.feature.FeatureExecution;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.session.DefaultSession;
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

import org.junit.Test;

public class TCMPeerTest {
	/** The example's results of the server for the sales data model. */
	private static final Path RESULTS = Paths.get("../example/data/results");

	private Host host() {
		return new Host().field("region", StorageType.string, MeasurementType.nominal, RoleType.input, "North", "South")
				.field("date", StorageType.date, MeasurementType.continuous, RoleType.input)
				.field("sales", StorageType.real, MeasurementType.continuous, RoleType.target)
				.field("visits", StorageType.integer, MeasurementType.continuous, RoleType.input);
	}

	private static String label(Host host, String... overrides) throws Exception {
		FeatureImpl tcm = host.feature("extension.xml", "tcm", overrides);
		tcm.getPeer().onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.inputDataModelChanged));
		return (String) tcm.getProperty("tcmAutoDisplayLabel");
	}

	@Test
	public void inputDataModelChangeSetsTheAutoLabel() throws Exception {
		assertEquals("sales", label(host()));
		assertEquals("No Series", label(new Host()));
		assertEquals("a&b", label(host(), "dataStructure=SINGLE", "role_use=true", "targetOnlyMetricFieldList=a",
				"bothMetricFieldList=b"));
		assertEquals("6 Series", label(host(), "dataStructure=SINGLE", "role_use=true", "targetOnlyMetricFieldList=a,b,c,d,e,f"));
		Host many = new Host();
		for (String name : new String[] { "a", "b", "c", "d", "e", "f" })
			many.field(name, StorageType.real, MeasurementType.continuous, RoleType.target);
		assertEquals("Multiple Series", label(many));
	}

	@Test
	public void buildProgramThenTheModelNuggetTakesTheNodesSettingsAndTheServersResults() throws Exception {
		Host host = host();
		String allRegions = "\"dimensionValues\":[{\"name\":\"region\",\"type\":\"ALL\",\"valueList\":[\"North\",\"South\"]}]";
		FeatureImpl tcm = host.feature("extension.xml", "tcm", "dimFieldList=region", "dateTimeField=date",
				"metricFields={\"items\":[{\"metricfieldname\":\"sales\",\"role\":\"targetonly\"," + allRegions
						+ "},{\"metricfieldname\":\"visits\",\"role\":\"candidateinput\"," + allRegions + "}]}",
				"confidenceLevel=90");
		FeatureImpl model = host.feature("extension.xml", "tcmModel");
		FeatureExecution execution = new FeatureExecution(tcm, new AslContext(host.dataModel, RESULTS), true, model);

		String program = execution.getProgram().toString();
		assertTrue(program, program.contains("tsdp:tsdp(f1)"));
		assertTrue(program, program.contains(
				"tcm:tcm(f4) config={\"targetPredictorList\":[{\"predictorCandidateList\":[[\"\",\"visits\"]],\"targetList\":[[\"\",\"sales\"]]}]"));
		assertTrue(program, program.contains("OutputComponent:TCMOutputComponent("));
		assertEquals(Arrays.asList("region"), model.getProperty("dimFieldList"));
		assertEquals(90.0, model.getProperty("confidenceLevel"));
		assertEquals("MULTIPLE", model.getProperty("dataStructure").toString());
		// what the readers make of the server's results: the model's series and data model, its estimation
		// period and its output
		assertEquals("[stringList{values=[North, sales]}, stringList{values=[South, sales]}]",
				model.getProperty("targetTimeSeries").toString());
		List<String> names = new ArrayList<String>();
		for (Object field : (List<?>) model.getProperty("allDataModel"))
			names.add((String) ((Structure) field).getAttributeValue("name"));
		assertEquals(Arrays.asList("region", "sales", "visits"), names);
		assertTrue(model.getProperty("SAEstimationPeriod").toString().contains("start=1704499200"));
		assertEquals("container[TCMTopModelOutput]", model.getContainer("Output").toString());
	}

	@Test
	public void settingsThatCannotBeBuiltGiveDiagnosticsAndNoProgram() throws Exception {
		Host host = host();
		assertNull(host.generateAsl(host.feature("extension.xml", "tcm", "dataStructure=SINGLE",
				"targetOnlyMetricFieldList=sales", "dateTimeField=sales")));
		assertEquals("ERROR: The field sales is used both as a metric field and as the date/time field",
				host.diagnostics.get(0).toString());

		host = host();
		assertNull(host.generateAsl(host.feature("extension.xml", "tcm", "dateTimeField=date", "timeStampIncreament=2",
				"inputInterval=DAY", "isSameInterval=NOTSAME", "tsdp.outputInterval=HOUR")));
		assertTrue(host.diagnostics.get(0).toString().contains("shorter than the input time interval"));
	}

	@Test
	public void reEstimationNeedsTheModelOfTheSelectedScoringNode() throws Exception {
		Host host = host();
		String[] reEstimate = { "enableReestimate=true", "re-estimate=true", "pasw.annotation_id=node1",
				"scoringNodes={\"selected\":\"m1\",\"nodes\":[{\"id\":\"m1\"}]}" };
		assertNull(host.generateAsl(host.feature("extension.xml", "tcm", reEstimate)));
		assertTrue(host.diagnostics.get(0).getMessage().contains("not a valid TCM model nugget"));

		// once the node's model nugget exists, the build reads the model it re-estimates
		host = host();
		FeatureImpl tcm = host.feature("extension.xml", "tcm", reEstimate);
		FeatureImpl model = host.feature("extension.xml", "tcmModel");
		new FeatureExecution(tcm, new AslContext(host.dataModel), true, model);
		((DefaultSession) tcm.getSession()).setAttribute("stream.TCMMODEL.node1.m1", model);
		FeatureExecution execution = new FeatureExecution(tcm, new AslContext(host.dataModel), false);
		String program = execution.toString();
		assertTrue(program, program.contains("\"re-estimate\":true} in=[InputTCMXML:"));
	}
}

package com.obvezo.timeseries.tcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvezo.aeintegration.framework.AslContext;
import com.obvezo.core.extension.feature.FeatureExecution;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.session.DefaultSession;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.timeseries.Host;

import java.util.Arrays;

import org.junit.Test;

public class TCMPeerTest {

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
	public void buildProgramThenTheModelNuggetTakesTheNodesSettings() throws Exception {
		Host host = host();
		FeatureImpl tcm = host.feature("extension.xml", "tcm", "dimFieldList=region", "dateTimeField=date",
				"metricFields={\"items\":[{\"metricfieldname\":\"sales\",\"role\":\"TARGET\"}]}", "confidenceLevel=90");
		FeatureImpl model = host.feature("extension.xml", "tcmModel");
		FeatureExecution execution = new FeatureExecution(tcm, new AslContext(host.dataModel), true, model);

		String program = execution.getProgram().toString();
		assertTrue(program, program.contains("tsdp:tsdp(f1)"));
		assertTrue(program, program.contains("tcm:tcm(") && program.contains("OutputComponent:TCMOutputComponent("));
		assertEquals(Arrays.asList("region"), model.getProperty("dimFieldList"));
		assertEquals(90.0, model.getProperty("confidenceLevel"));
		assertEquals("MULTIPLE", model.getProperty("dataStructure").toString());
		assertTrue(model.containsContainer("InputTCMXML") && model.containsContainer("InputTSDPSetting"));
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

/*
 * Checks the ASL function tree that the tse feature generates from its property settings. Each
 * test builds a feature over the same five host fields, generates its tree, and reads the JSON
 * config of the tsdp function that feeds tse, reached as tse's first input. In the first test the
 * chain runs upstream, updateDataModel, tsdp, then tse. With a SINGLE data structure, tsdp reads
 * upstream directly. Bad settings surface as AslGeneratorException.
 */
package com.obvezo.timeseries.tse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.timeseries.Host;
import com.spss.ae.aslhelpers.AslFunction;

import java.util.Arrays;

import org.junit.Test;

public class TSEFeaturePeerTest {

	/**
	 * Builds five fields with storage, measurement and role. Only region lists values (North,
	 * South), and only sales is a target. channel is typeless, so the first test can see its
	 * measure turned into ordinal.
	 */
	private Host host() {
		return new Host().field("region", StorageType.string, MeasurementType.nominal, RoleType.input, "North", "South")
				.field("channel", StorageType.string, MeasurementType.typeless, RoleType.input)
				.field("date", StorageType.date, MeasurementType.continuous, RoleType.input)
				.field("sales", StorageType.real, MeasurementType.continuous, RoleType.target)
				.field("visits", StorageType.integer, MeasurementType.continuous, RoleType.input);
	}

	@Test
	public void generatesTsdpThenTseOverTheDimensionsAndMetrics() throws Exception {
		Host host = host();
		// Dimensions are given as a comma list and metrics as a JSON items array. Both reach the
		// tsdp config as plain lists, in the order they were given.
		AslFunction tse = host.generateAsl(host.feature("extension.xml", "tse", "dimFieldList=region,channel",
				"metricFields={\"items\":[{\"metricfieldname\":\"sales\"},{\"metricfieldname\":\"visits\"}]}",
				"dateTimeField=date", "defaultAgg=MEAN"));

		assertEquals("tse:tse", tse.getName());
		AslFunction tsdp = tse.getInputs().get(0);
		assertEquals("tsdp:tsdp", tsdp.getName());
		JSONObject config = (JSONObject) tsdp.getConfig();
		assertEquals(Arrays.asList("region", "channel"), config.get("dimFieldList"));
		assertEquals(Arrays.asList("sales", "visits"), config.get("metricFieldList"));
		// defaultAgg is spread into aggregationType as one entry per metric, keyed by field name;
		// here sales maps to MEAN.
		assertEquals("MEAN", ((JSONObject) config.get("aggregationType")).get("sales"));
		// the typeless dimension reaches TSDP as ordinal, and TSDP collects the dimension values
		AslFunction update = tsdp.getInputs().get(0);
		assertEquals("updateDataModel", update.getName());
		assertTrue(update.getConfig().toString().contains("{\"name\":\"channel\",\"measure\":\"ordinal\"}"));
		assertEquals(true, config.get("collectValsForDim"));
		assertEquals("upstream", update.getInputs().get(0).getName());
	}

	@Test
	public void singleStructureTakesTheRoleListsAndNoDimensions() throws Exception {
		Host host = host();
		AslFunction tse = host.generateAsl(host.feature("extension.xml", "tse", "dataStructure=SINGLE",
				"dimFieldList=region", "targetOnlyMetricFieldList=sales", "forcedInputMetricFieldList=visits"));
		// With SINGLE, dimFieldList=region is dropped to an empty list. The metric list is the
		// target-only list followed by the forced-input list, giving [sales, visits]. No
		// updateDataModel step sits between tsdp and upstream.
		JSONObject config = (JSONObject) tse.getInputs().get(0).getConfig();
		assertEquals(Arrays.asList("sales", "visits"), config.get("metricFieldList"));
		assertEquals(Arrays.asList(), config.get("dimFieldList"));
		assertEquals("upstream", tse.getInputs().get(0).getInputs().get(0).getName());
		// collectValsForDim is left out of the config entirely, not set to false.
		assertFalse(config.containsKey("collectValsForDim"));
	}

	@Test
	public void estimationPeriodByObservationsAndFromAnEarlierResult() throws Exception {
		Host host = host();
		// EARLIEST maps to the OLDEST selection strategy. The observation count goes to
		// outputTimePointsLimit and the exclude count to offset, both as integers rather than
		// strings.
		AslFunction tse = host.generateAsl(host.feature("extension.xml", "tse", "tsdp.specifyEstimationPeriod=true",
				"estimationPeriod=OBSERVATIONS", "observationsType=EARLIEST", "observationsNumber=200000",
				"observationsExclude=3"));
		JSONObject config = (JSONObject) tse.getInputs().get(0).getConfig();
		assertEquals("OLDEST", config.get("valuesSelStrategy"));
		assertEquals(200000, config.get("outputTimePointsLimit"));
		assertEquals(3, config.get("offset"));

		// Taking settings from a container leaves settingSource as the only config key. tsdp's one
		// input is then the exported earlier result at the given path instead of upstream.
		tse = host.generateAsl(host.feature("extension.xml", "tse", "settingSource=CONTAINER", "settingSourceURL=/prev/tsdp"));
		String tsdp = tse.getInputs().get(0).toString();
		assertTrue(tsdp, tsdp.contains("config={\"settingSource\":\"CONTAINER\"} in=[prevTSDPResult:/prev/tsdp (export)]"));
	}

	@Test
	public void cyclicPeriodsListTheLevelsAndRefuseANonNumericLength() throws Exception {
		Host host = host();
		// In PERIOD mode the cyclic fields come first and the period field last, giving [month,
		// year]. Each cycle length string is parsed to an integer, so "12" becomes 12.
		AslFunction tse = host.generateAsl(host.feature("extension.xml", "tse", "useTimeStampVarModeler=PERIOD",
				"periodField=year", "tsdp.cyclicPeriods=[{\"fieldName\":\"month\",\"cyclicLength\":\"12\",\"cyclicStartingValue\":\"1\"}]"));
		JSONObject config = (JSONObject) tse.getInputs().get(0).getConfig();
		assertEquals(Arrays.asList("month", "year"), config.get("cyclicFieldList"));
		assertEquals(Arrays.asList(12), config.get("cycPeriodList"));
		assertEquals("CYCLIC_PERIOD", config.get("inputInterval"));

		// A cycle length that does not parse as a number must raise AslGeneratorException, and its
		// message must name the bad value.
		try {
			host.generateAsl(host.feature("extension.xml", "tse", "useTimeStampVarModeler=PERIOD", "periodField=year",
					"tsdp.cyclicPeriods=[{\"fieldName\":\"month\",\"cyclicLength\":\"twelve\",\"cyclicStartingValue\":\"1\"}]"));
			fail("a non-numeric cycle length is refused");
		} catch (AslGeneratorException e) {
			assertTrue(e.getMessage().contains("twelve"));
		}
	}
}

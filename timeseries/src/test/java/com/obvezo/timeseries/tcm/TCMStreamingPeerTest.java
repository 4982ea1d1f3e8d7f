/*
 * Checks the streamingtcm feature, which is read from the generated temp/extension.xml, over a
 * date field and a sales target. It checks the derived field that the peer adds to the data model,
 * and that the generated program both builds the tcm node and scores it.
 */
package com.obvezo.timeseries.tcm;

import static org.junit.Assert.assertTrue;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.timeseries.Host;

import org.junit.Test;

public class TCMStreamingPeerTest {

	@Test
	public void streamingFeatureOfTheAntTaskBuildsAndScores() throws Exception {
		Host host = new Host().field("date", StorageType.date, MeasurementType.continuous, RoleType.input)
				.field("sales", StorageType.real, MeasurementType.continuous, RoleType.target);
		// the build ran GenerateStreamingTCM over the specification folder
		FeatureImpl streaming = host.feature("temp/extension.xml", "streamingtcm", "dataStructure=SINGLE",
				"targetOnlyMetricFieldList=sales", "dateTimeField=date");
		// The peer serves as an OutputDataModelProvider, and its operations add the predicted
		// $TCM-sales field.
		String fields = ((OutputDataModelProvider) streaming.getPeer()).getDataModelOperations(host.dataModel,
				streaming.getProperties()).toString();
		assertTrue(fields, fields.contains("add $TCM-sales real unknown predictedValue of sales"));
		// The full text combines the generated program with the Host's own program, so the build,
		// the score and the derived field can all be checked in one string.
		String program = host.generateAsl(streaming).toString() + host.program;
		assertTrue(program, program.contains("tcm:tcm(f4)") && program.contains("tcm:score(f4)")
				&& program.contains("$TCM-sales = ${sales_predicted}"));
	}
}

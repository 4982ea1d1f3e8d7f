/*
 * Drives the TSE dialog on the event thread over a data model with two dimension candidates, a
 * date and a target. It checks how the peer routes control events, which callbacks the actions
 * raise, and what ok writes back into the feature's properties.
 */
package com.obvezo.timeseries.tse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.session.DefaultSession;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.common.session.SessionCallbackType;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.timeseries.DialogHost;
import com.obvezo.timeseries.Host;
import com.obvezo.timeseries.tsdp.ui.control.OutputTimeIntervalComboBoxControl;
import com.obvezo.ui.swing.control.TargetFieldChooserControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

public class TSEDialogTest extends DialogHost {

	@Test(timeout = 30000)
	public void controlsReachThePeerAndWriteBackOnOk() throws Exception {
		Host host = new Host().field("region", StorageType.string, MeasurementType.nominal, RoleType.input, "North", "South")
				.field("channel", StorageType.string, MeasurementType.nominal, RoleType.input, "Web")
				.field("date", StorageType.date, MeasurementType.continuous, RoleType.input)
				.field("sales", StorageType.real, MeasurementType.continuous, RoleType.target);
		// Presetting dateTimeField puts date into the observations control once the dialog opens.
		FeatureImpl tse = host.feature("extension.xml", "tse", "dateTimeField=date");
		open(tse);
		onEdt(() -> {
			// Setting region then channel makes channel the entry at index 1, which the reorder
			// then moves up.
			ui.setControlValue("dimFieldList", Arrays.asList("region", "channel"));
			// the dimension reorder moves the selected dimension up
			((TargetFieldChooserControl) ui.getControlManager().getControl("dimFieldList")).getFieldList().setSelectedIndex(1);
			((JButton) ui.getPropertyControl("dimensionReorder").getUIComponent().getComponent(0)).doClick();
			ui.setControlValue("inputInterval", new CFEnum(3, "MONTH"));
			ui.setControlValue("defaultDist", new CFEnum(1, "MEAN"));
			// The three actions leave two UI callbacks, previewTable and readData. The help action
			// becomes a session request, which is checked below.
			for (String action : new String[] { "previewTable", "rearrange", "helpButton" })
				ui.doAction(action);
		});
		// the peer routed the events: the input interval to its label and the output intervals, the date field to
		// the estimation period; in time stamp mode the cyclic periods are off
		assertEquals("MONTH", ui.getControlValue("intervalText"));
		// Once the input interval is MONTH, the output interval combo offers four choices.
		assertEquals(4, ((OutputTimeIntervalComboBoxControl) ui.getPropertyControl("tsdp.outputInterval")).getOutputComboBox()
				.getItemCount());
		assertTrue(ui.getControlValue("observations").toString().contains("name=date"));
		assertFalse(ui.getPropertyControl("tsdp.cyclicPeriods").isControlEnabled());
		List<String> callbacks = new ArrayList<String>();
		for (UICallbackRequest request : ui.getUICallbackRequests())
			callbacks.add(request.getActionName());
		assertEquals(Arrays.asList("previewTable", "readData"), callbacks);
		List<Object> help = new ArrayList<Object>();
		// Only requests of the native-help type are kept, so other session requests do not affect
		// the comparison.
		for (SessionCallbackRequest request : ((DefaultSession) tse.getSession()).getRequests())
			if (request.getCallbackType() == SessionCallbackType.invoke_native_help)
				help.add(request.getRequest());
		assertEquals(Arrays.asList("[nativeHelp]idh_tse_fields"), help);

		onEdt(() -> ui.doAction("ok"));
		// ok closes the dialog, and only then are the control values in the feature's properties.
		assertFalse(ui.getRootComponent().isDisplayable());
		assertEquals(Arrays.asList("channel", "region"), tse.getProperty("dimFieldList"));
		assertEquals("MONTH", tse.getProperty("inputInterval").toString());
		assertEquals("MEAN", tse.getProperty("defaultDist").toString());
		// the dimensions reached the metric fields, which took the target from the data model's roles
		DefaultStructure metricFields = (DefaultStructure) tse.getProperty("metricFields");
		// The metric fields structure takes the reordered dimensions, and its first item is the
		// data model's target, sales.
		assertEquals(Arrays.asList("channel", "region"), metricFields.getAttributeValue("dimensionNames"));
		assertEquals("sales", ((DefaultStructure) ((List<?>) metricFields.getAttributeValue("items")).get(0))
				.getAttributeValue("metricfieldname"));
	}
}

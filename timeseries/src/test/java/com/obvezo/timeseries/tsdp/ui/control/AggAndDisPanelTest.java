/*
 * Tests the TSE dialog's aggregation and distribution panel and its two default choosers through
 * DialogHost's open, onEdt, awaitWindow and ui. Every Swing call runs on the event thread. The
 * 30-second timeouts stop a test that waits for a window that never opens.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.timeseries.DialogHost;
import com.obvezo.timeseries.Host;
import com.obvezo.timeseries.tcm.ui.control.MultiFieldSelectionDialog;
import com.obvezo.timeseries.tse.ui.control.AggregationControl;
import com.obvezo.timeseries.tse.ui.control.DistributionControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AggAndDisPanelTest extends DialogHost {

	@Test(timeout = 30000)
	public void onlyContinuousNumericFieldsTakeTheirOwnAggregationStartingFromTheDefaults() throws Exception {
		// The five fields differ in storage and measurement. region is the dimension, and only the
		// continuous numeric fields sales and visits are expected to be offered.
		Host host = new Host().field("region", StorageType.string, MeasurementType.nominal, RoleType.input, "North")
				.field("sales", StorageType.real, MeasurementType.continuous, RoleType.target)
				.field("visits", StorageType.integer, MeasurementType.continuous, RoleType.input)
				.field("promo", StorageType.integer, MeasurementType.flag, RoleType.input)
				.field("label", StorageType.string, MeasurementType.typeless, RoleType.input);
		FeatureImpl tse = host.feature("extension.xml", "tse", "dimFieldList=region");
		open(tse);
		AggAndDisPanel panel = (AggAndDisPanel) ui.getPropertyControl("aggAndDistSetting");
		// The defaults are set before a row is added, so the new row takes MAX and MEAN.
		onEdt(() -> {
			ui.setControlValue("defaultAgg", new CFEnum(4, "MAX"));
			ui.setControlValue("defaultDist", new CFEnum(1, "MEAN"));
		});
		// the new-metric button opens the (modal) field selection: pick from it while it is open
		SwingUtilities.invokeLater(panel.buttonNew::doClick);
		// A doClick run inside onEdt would block on the modal dialog until the timeout.
		// invokeLater lets this thread wait for the dialog window instead.
		MultiFieldSelectionDialog selection = awaitWindow(MultiFieldSelectionDialog.class);
		List<Object> offered = new ArrayList<Object>();
		onEdt(() -> {
			JList<?> list = selection.getListComponent();
			for (int i = 0; i < list.getModel().getSize(); i++)
				offered.add(list.getModel().getElementAt(i));
			// Index 0 is sales, and OK closes the modal dialog, which lets the queued click
			// return.
			list.setSelectedIndex(0);
			selection.doOK();
		});
		assertEquals(Arrays.asList("sales", "visits"), offered);

		// The dialog's ok writes the panel's rows into the aggAndDistSetting property, so the row
		// can be read from the feature.
		onEdt(() -> ui.doAction("ok"));
		Structure sales = (Structure) ((List<?>) tse.getProperty("aggAndDistSetting")).get(0);
		// The new row holds the defaults MAX and MEAN, plus SUM in its last attribute, which
		// neither default set.
		assertEquals("sales MAX MEAN SUM", sales.getAttributeValue(0) + " " + ((Enum<?>) sales.getAttributeValue(1)).name()
				+ " " + ((Enum<?>) sales.getAttributeValue(2)).name() + " " + ((Enum<?>) sales.getAttributeValue(3)).name());
	}

	@Test(timeout = 30000)
	public void aFieldThatTheSettingsAlreadyAggregateIsSelected() throws Exception {
		Host host = new Host().field("sales", StorageType.real, MeasurementType.continuous, RoleType.target);
		open(host.feature("extension.xml", "tse",
				"aggAndDistSetting=[{\"fieldName\":\"sales\",\"groupMethod\":\"SUM\",\"aggreateMethod\":\"MAX\",\"distributionMethod\":\"MEAN\"}]"));
		// Field 0 is sales, which the initial settings already list, so the panel reports it as
		// selected.
		assertTrue(((AggAndDisPanel) ui.getPropertyControl("aggAndDistSetting")).isValueSelected(host.dataModel.getFieldName(0)));
	}

	@Test(timeout = 30000)
	public void theTseControlsOfferTheAggregationAndDistributionTypes() throws Exception {
		open(new Host().feature("extension.xml", "tse"));
		AggregationControl aggregation = new AggregationControl();
		DistributionControl distribution = new DistributionControl();
		onEdt(() -> {
			aggregation.initControl("defaultAgg", null, ui);
			distribution.initControl("defaultDist", null, ui);
		});
		// Each chooser's panel has its combo box as child 0: the aggregation combo offers five
		// types and the distribution combo offers two.
		assertEquals(5, ((JComboBox<?>) ((JPanel) aggregation.getUIComponent()).getComponent(0)).getItemCount());
		assertEquals(2, ((JComboBox<?>) ((JPanel) distribution.getUIComponent()).getComponent(0)).getItemCount());
		// With no defaultAgg set, the control shows Sum.
		assertEquals("Sum", aggregation.getControlValue());
	}
}

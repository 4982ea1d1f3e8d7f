/*
 * Drives the TCM dialog through its Swing controls and checks what reaches the feature's
 * properties when OK is pressed. Each test builds the feature from a shared four-field host, opens
 * it through DialogHost and makes its control changes inside onEdt. When a step opens a modal
 * window, it is posted with invokeLater instead, and the window is awaited from the test thread. A
 * few checks reach past the controls: a popup menu item through reflection, and the metric fields
 * table's model directly.
 */
package com.obvezo.timeseries.tcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.timeseries.DialogHost;
import com.obvezo.timeseries.Host;
import com.obvezo.timeseries.tcm.ui.model.MetricFieldModel;
import com.obvezo.timeseries.tcm.ui.model.ValueChanged.FieldSetEvent;
import com.obvezo.timeseries.tcm.ui.panel.MetricFieldsPanel;
import com.obvezo.timeseries.tsdp.ui.control.CustomSelectValuesArrowButton;
import com.obvezo.timeseries.tsdp.ui.dialog.SelectDimensionValueDialog;
import com.obvezo.timeseries.tsdp.ui.panel.SelectValueUnknownPanel;
import com.obvezo.ui.swing.control.AbstractSwingControl;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TCMDialogTest extends DialogHost {
	/**
	 * Two fields per role group: region is the only nominal field, date the time field, and sales
	 * and visits are the two numeric fields that the metric fields rows come from.
	 */
	private final Host host = new Host().field("region", StorageType.string, MeasurementType.nominal, RoleType.input, "North", "South")
			.field("date", StorageType.date, MeasurementType.continuous, RoleType.input)
			.field("sales", StorageType.real, MeasurementType.continuous, RoleType.target)
			.field("visits", StorageType.integer, MeasurementType.continuous, RoleType.input);

	@Test(timeout = 30000)
	public void dimensionFieldsReachTheMetricFieldsAndOkWritesTheControlsBack() throws Exception {
		// The selected node is n2. The check at the end expects its label "TCM 2" to be stored
		// beside it as selectedLabel.
		FeatureImpl tcm = host.feature("extension.xml", "tcm", "dateTimeField=date",
				"scoringNodes={\"nodes\":[{\"id\":\"n1\",\"label\":\"TCM 1\"},{\"id\":\"n2\",\"label\":\"TCM 2\"}],\"selected\":\"n2\"}");
		open(tcm);
		onEdt(() -> {
			ui.setControlValue("dimFieldList", Arrays.asList("region"));
			ui.setControlValue("inputInterval", new CFEnum(6, "HOUR"));
			ui.setControlValue("re-estimate", true);
		});
		// the dimension reached the metric fields (a row for each continuous field) and the series to display (no row)
		Structure metrics = (Structure) ui.getControlValue("metricFields");
		assertEquals(Arrays.asList("region"), metrics.getAttributeValue("dimensionNames"));
		// Two items, sales and visits; the roles check in a later test shows this order.
		assertEquals(2, ((List<?>) metrics.getAttributeValue("items")).size());
		Structure series = (Structure) ui.getControlValue("seriesToDisplay");
		assertEquals(Arrays.asList("region"), series.getAttributeValue("dimensionNames"));
		assertEquals(0, ((List<?>) series.getAttributeValue("items")).size());
		// hourly data: the week and the day's start and time points show, the hours per day do not
		assertTrue(visible("startDayOfWeek") && visible("startHourOfDay") && visible("numOfValidPointsPerDay"));
		assertFalse(visible("numOfHoursPerDay"));

		onEdt(() -> ui.doAction("ok"));
		// OK disposes the dialog, so DialogHost's close finds it not displayable and sends no
		// cancel.
		assertFalse(ui.getRootComponent().isDisplayable());
		assertEquals(Arrays.asList("region"), tcm.getProperty("dimFieldList"));
		assertEquals(Arrays.asList("region"), ((Structure) tcm.getProperty("metricFields")).getAttributeValue("dimensionNames"));
		// Not set by this test: sales is the host's only target field.
		assertEquals(Arrays.asList("sales"), tcm.getProperty("TargetField"));
		assertEquals("HOUR", tcm.getProperty("inputInterval").toString());
		assertEquals(Boolean.TRUE, tcm.getProperty("re-estimate"));
		Structure nodes = (Structure) tcm.getProperty("scoringNodes");
		assertEquals("n2 TCM 2", nodes.getAttributeValue("selected") + " " + nodes.getAttributeValue("selectedLabel"));
	}

	@Test(timeout = 30000)
	public void theDimensionValuesChosenInTheSelectionDialogComeBackToTheMetricFields() throws Exception {
		FeatureImpl tcm = host.feature("extension.xml", "tcm", "dateTimeField=date");
		open(tcm);
		MetricFieldsPanel panel = (MetricFieldsPanel) ui.getPropertyControl("metricFields");
		onEdt(() -> {
			ui.setControlValue("dimFieldList", Arrays.asList("region"));
			// The predicate accepts any table, so this is the first JTable in the panel's
			// component tree.
			JTable table = find(panel.getUIComponent(), JTable.class, t -> true);
			// Selecting row 0 in the column named "region" sets the cell whose dimension values
			// the selection dialog then edits.
			for (int column = 0; column < table.getColumnCount(); column++)
				if (table.getColumnName(column).equals("region"))
					table.changeSelection(0, column, false, false);
		});
		// the table's dimension button opens the (modal) selection: choose in it while it is open
		SwingUtilities.invokeLater(() -> panel.valueChanged(FieldSetEvent.SpecifyDimensionValue, null));
		// The panel's event is posted with invokeLater because a modal dialog blocks its event
		// dispatch call until it closes, so onEdt would never return. The polling has no limit of
		// its own; the test's 30 second timeout bounds it.
		SelectDimensionValueDialog selection = awaitWindow(SelectDimensionValueDialog.class);
		try {
			onEdt(() -> {
				find(selection, AbstractButton.class, b -> b.getText().equals("Custom values")).doClick();
				// The list holding two entries is region's value list, North and South. North is
				// selected and then moved across by the arrow button.
				find(selection, JList.class, l -> l.getModel().getSize() == 2).setSelectedValue("North", false);
				find(selection, CustomSelectValuesArrowButton.class, b -> true).doClick();
				find(selection, AbstractButton.class, b -> b.getText().equals("OK")).doClick();
			});
			// OK has closed the dialog itself; the dispose in finally only matters when a step
			// fails, so that a stray modal dialog is not left open for later tests.
			assertFalse(selection.isShowing());
		} finally {
			onEdt(selection::dispose);
		}

		onEdt(() -> ui.doAction("ok"));
		// Item 0 is sales, the row selected in the table, and its first dimension value is
		// region's. The expected text is "sales SELECT [North]".
		Structure sales = (Structure) ((List<?>) ((Structure) tcm.getProperty("metricFields")).getAttributeValue("items")).get(0);
		Structure region = (Structure) ((List<?>) sales.getAttributeValue("dimensionValues")).get(0);
		assertEquals("sales SELECT [North]", sales.getAttributeValue("metricfieldname") + " " + region.getAttributeValue("type") + " "
				+ region.getAttributeValue("valueList"));
	}

	@Test(timeout = 30000)
	public void aRoleSetFromThePopupMenuReachesTheSelectedRowOfTheSortedTableAndAClonedRowIsItsOwn() throws Exception {
		FeatureImpl tcm = host.feature("extension.xml", "tcm", "dateTimeField=date");
		open(tcm);
		JTable table = find(ui.getPropertyControl("metricFields").getUIComponent(), JTable.class, t -> true);
		onEdt(() -> {
			ui.setControlValue("dimFieldList", Arrays.asList("region"));
			// sorted by name, descending: sales is the second row
			table.getRowSorter().toggleSortOrder(0);
			table.getRowSorter().toggleSortOrder(0);
			table.setRowSelectionInterval(1, 1);
			// The role menu is never shown, so the first listener of the "menuForcedInput" item is
			// called directly with a hand-built action event.
			MenuItem forcedInput = menuItem(table, "menuForcedInput");
			forcedInput.getActionListeners()[0].actionPerformed(new ActionEvent(forcedInput, ActionEvent.ACTION_PERFORMED, ""));
		});
		// The items stay in model order, sales first. The role therefore went to the model row
		// behind sorted view row 1, not model row 1, which is visits and keeps candidateinput.
		assertEquals("sales forcedinput, visits candidateinput", roles((Structure) ui.getControlValue("metricFields")));

		// the unknown values of a cloned row's dimension are edited in place, and only the clone's
		MetricFieldModel model = (MetricFieldModel) table.getModel();
		onEdt(() -> {
			// The clone is read at row 2 and the original at row 0, both in column 2.
			model.cloneCurrentRow(0);
			// The panel is built around the clone's own dimension value object, and nothing shows
			// it; writing into its table changes that object. The assertions then read the model,
			// not the panel.
			JTable unknown = find(new SelectValueUnknownPanel("", ui.getSwingResourceProvider(), model.getSelectedDimensionValue(2, 2),
					"candidateinput", false, new JButton(), false), JTable.class, t -> true);
			unknown.setValueAt("East", 0, 0);
		});
		assertEquals(Arrays.asList("East"), model.getSelectedDimensionValue(2, 2).getSelectedValueList());
		// Row 0 stays empty, so the clone does not share its value list with the row it was cloned
		// from.
		assertEquals(Arrays.asList(), model.getSelectedDimensionValue(0, 2).getSelectedValueList());
	}

	@Test(timeout = 30000)
	public void anIntervalThatIsNotPeriodicIsKeptAsTheNodesIntervalText() throws Exception {
		FeatureImpl tcm = host.feature("extension.xml", "tcm", "dateTimeField=date");
		open(tcm);
		onEdt(() -> {
			ui.setControlValue("inputInterval", new CFEnum(7, "HOUR_NONPERIOD"));
			ui.doAction("ok");
		});
		assertEquals("HOUR_NONPERIOD", tcm.getProperty("intervalText"));
	}

	@Test(timeout = 30000)
	public void addedCyclicPeriodsReachTheEstimationPeriod() throws Exception {
		// A separate host without a date field: time comes from the integer period field month.
		Host periods = new Host().field("year", StorageType.integer, MeasurementType.continuous, RoleType.input)
				.field("month", StorageType.integer, MeasurementType.continuous, RoleType.input);
		open(periods.feature("extension.xml", "tcm", "useTimeStampVarModeler=PERIOD", "periodField=month"));
		JTable estimation = find(ui.getPropertyControl("observations").getUIComponent(), JTable.class, t -> true);
		// The JSON is parsed through the property's declaration so the control gets the value type
		// it expects: one cyclic period at level 1 on year, length 12, starting at 1.
		onEdt(() -> ui.setControlValue("tsdp.cyclicPeriods", new ExtensionSpecification("extension.xml").getPropertyDeclarations("tcm")
				.get("tsdp.cyclicPeriods").parse("[{\"level\":\"1\",\"fieldName\":\"year\",\"cyclicLength\":\"12\",\"cyclicStartingValue\":\"1\"}]")));
		// Column 1 is the cyclic field year and column 2 the period field month, so the added
		// period comes before the period field.
		assertEquals("year month", estimation.getColumnName(1) + " " + estimation.getColumnName(2));
	}

	/** The metric fields and their roles, as the control gives them. */
	private static String roles(Structure metricFields) {
		StringBuilder roles = new StringBuilder();
		// The separator is left out before the first item, giving for example "sales forcedinput,
		// visits candidateinput".
		for (Object item : (List<?>) metricFields.getAttributeValue("items"))
			roles.append(roles.length() == 0 ? "" : ", ").append(((Structure) item).getAttributeValue("metricfieldname")).append(" ")
					.append(((Structure) item).getAttributeValue("role"));
		return roles.toString();
	}

	/** The metric fields table's item of its role popup menu (an AWT menu, which no component search reaches). */
	private static MenuItem menuItem(JTable table, String name) throws Exception {
		// getDeclaredField searches only the runtime class of the table, not its superclasses, so
		// the item must be declared there; otherwise this throws NoSuchFieldException.
		Field field = table.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (MenuItem) field.get(table);
	}

	private boolean visible(String property) {
		// Reads the component's own visible flag, not isShowing, so a hidden parent does not make
		// this false.
		return ((AbstractSwingControl) ui.getControlManager().getControl(property)).getComponent().isVisible();
	}
}

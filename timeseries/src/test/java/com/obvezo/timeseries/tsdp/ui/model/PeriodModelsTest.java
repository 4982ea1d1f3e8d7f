/*
 * Tests the estimation period table and the cyclic periods table that the tcm dialog uses. Each
 * test builds its table model over this Host's data model and the resource provider of a
 * SwingFeatureUI. Values are set cell by cell, then read back to see which the model kept and
 * which it refused.
 */
package com.obvezo.timeseries.tsdp.ui.model;

import static org.junit.Assert.assertEquals;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.timeseries.Host;
import com.obvezo.ui.swing.common.SwingFeatureUI;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The estimation period table's validation and the cyclic periods table, as the tcm dialog's controls use them. */
public class PeriodModelsTest {
	/**
	 * The two numbers on date give the field's range, which the end dates are checked against.
	 * year and month are the integer fields that the cyclic period tests use.
	 */
	private final Host host = new Host().field("date", StorageType.date, MeasurementType.continuous, RoleType.input, 18262.0, 18627.0)
			.field("year", StorageType.integer, MeasurementType.continuous, RoleType.input)
			.field("month", StorageType.integer, MeasurementType.continuous, RoleType.input);
	private final ExtensionSpecification specification;
	private final SwingFeatureUI ui;

	public PeriodModelsTest() throws Exception {
		FeatureImpl tcm = host.feature("extension.xml", "tcm");
		specification = new ExtensionSpecification("extension.xml");
		ui = new SwingFeatureUI(specification, tcm);
	}

	@Test
	public void anEstimationPeriodEndsInTheFieldsRangeAndNotBeforeItsStart() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// With a date field as the observations, the table has a start row 0 and an end row 1, and
		// column 1 holds the value.
		EstimationPeriodModel model = new EstimationPeriodModel(ui.getSwingResourceProvider(), host.dataModel, false, false);
		model.setObservations("date");
		model.setValueAt(format.parse("2020-06-01"), 0, 1);
		// An end before the start is refused and leaves the cell null.
		model.setValueAt(format.parse("2020-05-01"), 1, 1);
		assertEquals(null, model.getValueAt(1, 1));
		// An end after the field's range is refused as well.
		model.setValueAt(format.parse("2021-06-01"), 1, 1);
		assertEquals(null, model.getValueAt(1, 1));
		model.setValueAt(format.parse("2020-09-01"), 1, 1);
		assertEquals(Arrays.asList(format.parse("2020-06-01"), format.parse("2020-09-01")),
				Arrays.asList((Date) model.getValueAt(0, 1), (Date) model.getValueAt(1, 1)));
	}

	@Test
	public void aPeriodValueStaysWithinItsCycleAndTheEndNotBeforeTheStart() throws Exception {
		EstimationPeriodModel model = new EstimationPeriodModel(ui.getSwingResourceProvider(), host.dataModel, false, false);
		// One cyclic period on year, with a length of 12, puts a year column before the month
		// column.
		model.setObservations("month", 1, 1, Arrays.asList(cyclicPeriod("year", "12")));
		assertEquals("year month", model.getColumnName(1) + " " + model.getColumnName(2));
		// start year 2; month 13 (a year has 12); start month 3; end year 1 (before the start's); end year 2;
		// end month 2 (before the start's in the same year); end month 11: a refused value leaves the cell empty (-1)
		int[][] steps = { { 2, 0, 1 }, { 13, 0, 2 }, { 3, 0, 2 }, { 1, 1, 1 }, { 2, 1, 1 }, { 2, 1, 2 }, { 11, 1, 2 } };
		List<Object> values = new ArrayList<Object>();
		for (int[] step : steps) {
			// Each cell is read right after it is set, so a refused value shows up as -1 at its
			// own step.
			model.setValueAt(step[0], step[1], step[2]);
			values.add(model.getValueAt(step[1], step[2]));
		}
		assertEquals(Arrays.asList(2, -1, 3, -1, 2, -1, 11), values);
	}

	@Test
	public void theLastPeriodValueStepsByTheIncrementFromItsStartAndMoreCyclicPeriodsAddColumns() throws Exception {
		EstimationPeriodModel model = new EstimationPeriodModel(ui.getSwingResourceProvider(), host.dataModel, false, false);
		// The increment 3 makes the end months follow the start month in steps of 3.
		model.setObservations("month", 3, 1, Arrays.asList(cyclicPeriod("year", "12")));
		// year 2, month 4: the months 1, 4, 7, ... of a year
		model.setValueAt(2, 0, 1);
		model.setValueAt(4, 0, 2);
		assertEquals(4, model.getValueAt(0, 2));
		// Three cyclic periods plus the month field, after the leading column, give 1 + 3 + 1 = 5
		// columns.
		model.setObservations("month", 3, 1, Arrays.asList(cyclicPeriod("year", "12"), cyclicPeriod("quarter", "4"), cyclicPeriod("week", "13")));
		assertEquals(5, model.getColumnCount());
	}

	@Test
	public void aTimeIsShownWithItsHundredthsOfASecond() {
		// 10:30:45.05, in seconds since the start of the SPSS calendar, as a Java date
		Date time = new Date(37845050L - 12219379200000L);
		assertEquals("10:30:45.05", EstimationPeriodModel.formatString(time, new StringBuffer(), new FieldPosition(0),
				new SimpleDateFormat("hh:mm:ss.SSS")).toString());
	}

	@Test
	public void cyclicPeriodsAreNumberedByLevelAndKeepNumbersOnly() throws Exception {
		// The rows are level, field name, cyclic length and starting value, and the table starts
		// empty.
		CyclicPeriodsModel model = new CyclicPeriodsModel(ui);
		model.setProperty(new ArrayList<Object>());
		model.addRow("year");
		model.addRow("quarter");
		// Adding year a second time adds no row, so two rows remain.
		model.addRow("year");
		model.setValueAt("4", 1, 2);
		// "4" sets quarter's length, and the non-numeric "four" is refused, keeping 4.
		model.setValueAt("four", 1, 2);
		assertEquals("[[1, year, 1, 1], [2, quarter, 4, 1]]", rows(model));
		// Moving row 1 up swaps the rows and renumbers their levels from 1.
		model.upCurrentRow(1);
		assertEquals("[[1, quarter, 4, 1], [2, year, 1, 1]]", rows(model));
		// Removing the first row renumbers the remaining year row to level 1.
		model.removeRow(0);
		assertEquals("[[1, year, 1, 1]]", rows(model));
	}

	/**
	 * Parses a one-element list through the tsdp.cyclicPeriods declaration, at level 1 with a
	 * starting value of 1, and returns that element.
	 */
	private DefaultStructure cyclicPeriod(String field, String length) {
		return (DefaultStructure) ((List<?>) specification.getPropertyDeclarations("tcm").get("tsdp.cyclicPeriods")
				.parse("[{\"level\":\"1\",\"fieldName\":\"" + field + "\",\"cyclicLength\":\"" + length + "\",\"cyclicStartingValue\":\"1\"}]")).get(0);
	}

	/**
	 * Flattens the table into nested lists so that a whole state can be compared as one string.
	 */
	private static String rows(CyclicPeriodsModel model) {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int row = 0; row < model.getRowCount(); row++) {
			List<Object> values = new ArrayList<Object>();
			for (int column = 0; column < model.getColumnCount(); column++)
				values.add(model.getValueAt(row, column));
			rows.add(values);
		}
		return rows.toString();
	}
}

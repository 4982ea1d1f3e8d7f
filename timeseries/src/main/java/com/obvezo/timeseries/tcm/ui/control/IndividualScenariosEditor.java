/*
 * Edits individual scenarios, showing each one as a table row with an id column, a root metric
 * column, one column per dimension and a final value column. convertCFPropertyToScenario turns
 * each stored structure into an IndividualScenario, keeping the root metric name and the first
 * listed value of each dimension. The table model reads ids and scenarios, and its column layout
 * follows the dimensions list, so setDimensions and controlValueChanged both rebuild the model.
 * initControl must run before setDimensions, because it creates the panel that every refresh goes
 * through.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.SimpleTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class defines the editor of the individual scenarios property.
 * 
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class IndividualScenariosEditor extends ScenarioEditorTemp<IndividualScenariosEditor.IndividualScenario> {

	/**
	 * Individual Scenario class.
	 * 
	 */
	static class IndividualScenario extends AbstractScenario {
		public String root;
		public Map<String, String> dimensions;
		/**
		 * When this is true, the value column shows the expression instead of the values list.
		 */
		public boolean useExpresion;
		public List<Double> values;
		public String expression;
	}

	private static final String INDIVIDUAL_SCENARIOS_TABLE_ID = "individual_scenarios_table.id";
	private static final String INDIVIDUAL_SCENARIOS_TABLE_ROOT_METRIC = "individual_scenarios_table.root_metric";
	private static final String INDIVIDUAL_SCENARIOS_TABLE_SCENARIO_VALUES = "individual_scenarios_table.scenario_values";

	/**
	 * Implementation of AbstractScenariosPanel for Individual Scenarios.
	 * 
	 * 
	 */
	private class IndividualScenariosPanel extends AbstractScenariosPanel {

		private static final long serialVersionUID = 1L;

		public IndividualScenariosPanel() {
			super();

			Integer row = 0;

			// Individual Scenario Table.
			scenariosTable = new SimpleTable(new IndividualScenariosTableModel());
			configScenarioTable();

			removeScenarioButton = createIconButton("remove_scenario_button");
			copyScenarioButton = createIconButton("copy_scenario_button");

			addUIs(row);
		}

		@Override
		public void configScenarioTable() {
			if (IndividualScenariosEditor.this.dimensions != null) {
				// Dimension columns start after the id and root columns.
				setDimensionTableheaderRenders(scenariosTable, 2,
								IndividualScenariosEditor.this.dimensions.size());
			}

			super.configScenarioTable();

		}

		@Override
		public void refreshTable() {
			scenariosTable.setModel(new IndividualScenariosTableModel());
			configScenarioTable();
		}
	}

	/**
	 * Table model of the Individual Scenarios table.
	 * 
	 * 
	 */
	@SuppressWarnings("serial")
	private class IndividualScenariosTableModel extends
			AbstractScenariosTableModel {
		public IndividualScenariosTableModel() {
			super();
		}

		/**
		 * With dimensions [region, product], lastDimensionColumn is 3, so the columns are 0 id, 1
		 * root, 2 region, 3 product and 4 values.
		 */
		public String getColumnName(int i) {
			String columName = "";
			// Index of the last dimension column.
			int lastDimensionColumn = IndividualScenariosEditor.this.dimensions == null ? 1
					: 1 + IndividualScenariosEditor.this.dimensions.size();

			// Indices 0 and 1 are matched against the id and root column constants; an index that
			// matches neither keeps the empty name.
			if ( i <= 1) {
				switch (i) {
					case SCENARIO_ID_COLUMN:
						columName = getLabel(INDIVIDUAL_SCENARIOS_TABLE_ID);
						break;
					case ROOT_FIELD_COLUMN:
						columName = getLabel(INDIVIDUAL_SCENARIOS_TABLE_ROOT_METRIC);
						break;
				}
			} else if (i <= lastDimensionColumn) {
				columName = dimensions.get(i - 2);
			} else {
				columName = getLabel(INDIVIDUAL_SCENARIOS_TABLE_SCENARIO_VALUES);
			}

			return columName;
		}

		public int getColumnCount() {
			// There is always exactly one value column, so two dimensions give 2 + 2 + 1 = 5
			// columns.
			int valueColumnCount = 1;
			int dimensionColumnCount = IndividualScenariosEditor.this.dimensions == null ? 0
					: IndividualScenariosEditor.this.dimensions.size();

			// Id and root columns, then dimension and value columns.
			return 2 + dimensionColumnCount + valueColumnCount;
		}

		public int getRowCount() {
			// A null ids list shows as an empty table.
			return ids == null ? 0 : ids.size();
		}

		public Object getValueAt(int row, int col) {
			String id = ids.get(row);
			IndividualScenario scenario = scenarios.get(id);

			String value = "";
			int lastDimensionColumn = 0;
			lastDimensionColumn = IndividualScenariosEditor.this.dimensions == null ? 1
					: 1 + IndividualScenariosEditor.this.dimensions.size();
			if (col <= 1) {
				switch (col) {
					case SCENARIO_ID_COLUMN:
						// Scenario id.
						value = id;
						break;
					case ROOT_FIELD_COLUMN:
						// Scenario root.
						value = scenario.root;
						break;
				}
			} else if (col <= lastDimensionColumn) {
				// Scenario dimension value.
				String diminsion = IndividualScenariosEditor.this.dimensions.get(col - 2);
				// A dimension the scenario has no entry for yields a null cell value.
				value = scenario.dimensions.get(diminsion);
			} else {
				// Values are joined with single spaces, so [1.0, 2.5] shows as "1.0 2.5". A single
				// null value replaces the whole cell with the missing-value label.
				if (!scenario.useExpresion) {
					for (Iterator iterator = scenario.values.iterator(); iterator
							.hasNext();) {
						Double num = (Double) iterator.next();
						if (num == null)
							return getLabel("scenario_value_missing");
						if (value.length() == 0)
							value = value + num.toString();
						else
							value = value + " " + num.toString();
					}
				} else {
					value = scenario.expression;
				}
			}
			return value;
		}

		public boolean isCellEditable(int row, int col) {
			// Only the id column is editable.
			return col == SCENARIO_ID_COLUMN;
		}
	}

	/**
	 * The list starts empty, so until setDimensions is called the table shows only the id, root
	 * and value columns.
	 */
	private List<String> dimensions = new ArrayList<String>();

	/**
	 * Returns this so calls can be chained. It needs the panel that initControl creates.
	 */
	public IndividualScenariosEditor setDimensions(List<String> dimensions) {
		this.dimensions = dimensions;
		scenarioPanel.refreshTable();

		return this;
	}

	// attribute names for the individual scenarios structure
	static final String attributeId = "id";
	static final String attributeRoot = "root";
	static final String attributeSpecifyTargets = "specifyTargets";

	static final String attributeTargets = "targets";
	static final String attributeUseExpression = "useExpression";
	static final String attributeValues = "values";
	static final String attributeExpression = "expression";

	/**
	 * Initializes the control and creates the scenarios panel.
	 */
	@Override
	public void initControl(String propertyName, Properties properties,
			PropertyControlContext propertyControlContext) {

		super.initControl(propertyName, properties, propertyControlContext);
		scenarioPanel = new IndividualScenariosPanel();

	}

	/**
	 * Implementation of abstract method in ScenarioEditorTemp.
	 */
	@SuppressWarnings("unchecked")
	@Override
	String getIdAttributeName() {
		// This is the same name as attributeId and the key that convertCFPropertyToScenario reads
		// the id from.
		return "id";
	}

	@Override
	void controlValueChanged() {
		// The table model is rebuilt from the current ids and scenarios before the base handling
		// runs.
		scenarioPanel.refreshTable();
		super.controlValueChanged();
	}

	@Override
	public AbstractScenario convertCFPropertyToScenario(
			Structure scenario) {
		// The structure must hold root as a structure whose first entry in items carries
		// metricfieldname and dimensionValues. An empty items list or an empty valueList makes the
		// get(0) calls fail.
		IndividualScenario individualScenario = new IndividualScenario();
		individualScenario.id = (String) scenario.getAttributeValue("id");
		Structure metricFieldType=(Structure)scenario.getAttributeValue("root");
		List<Structure> items=(List<Structure>)metricFieldType.getAttributeValue("items");
		Structure metricField=items.get(0);
		individualScenario.root = (String)metricField.getAttributeValue("metricfieldname");
		List<Structure> dimensionValues = (List<Structure>)metricField.getAttributeValue("dimensionValues");
		individualScenario.dimensions = new HashMap<String, String>();
		for(Structure dimensionValue: dimensionValues)
		{
			String name=(String)dimensionValue.getAttributeValue("name");
			List<String> valueList=(List<String>)dimensionValue.getAttributeValue("valueList");
			// Only the first value in each valueList is kept. If two entries share a name, the
			// later one overwrites the earlier.
			individualScenario.dimensions.put(name, valueList.get(0));
			
		}
		// Unboxing means a missing useExpression attribute fails here instead of defaulting to
		// false.
		individualScenario.useExpresion = (Boolean)scenario.getAttributeValue("useExpression");
		individualScenario.values=(List<Double>) scenario.getAttributeValue("values");
		individualScenario.expression=(String) scenario.getAttributeValue("expression");
		return individualScenario;

	}
}

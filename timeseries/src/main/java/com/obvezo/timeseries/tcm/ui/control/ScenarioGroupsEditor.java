/*
 * Specializes the scenario editor for scenario groups, keyed by their idPrefix attribute. Each
 * group Structure is parsed into a ScenarioGroup that holds the first root metric, its series
 * count, a value list per dimension and an expression. The table shows id prefix, count and root
 * metric, then one column per name in dimensions, then the expression. setDimensions and every
 * value change replace the table model and configure it again. initControl must run before either
 * of those, since it creates the panel they refresh.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.SimpleTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ScenarioGroupsEditor provides the ability to create and edit scenario groups.
 * This Control is used in Temporal Causal Modeling.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n\u00a9 Copyright Example Vendor 1994, 2014\r\n\r\n")
public class ScenarioGroupsEditor extends ScenarioEditorTemp<ScenarioGroupsEditor.ScenarioGroup> {

	private static final String SCENARIO_GROUPS_TABLE_ID_PREFIX = "scenario_groups_table.id_prefix";
	private static final String SCENARIO_GROUPS_TABLE_SCENARIO_COUNT = "scenario_groups_table.scenario_count";
	private static final String SCENARIO_GROUPS_TABLE_ROOT_METRIC = "scenario_groups_table.root_metric";
	private static final String SCENARIO_GROUPS_TABLE_EXPRESSION = "scenario_groups_table.expression";

	/**
	 * roots is the metric field name of the first root item, count is that item's series count,
	 * and dimensions maps each dimension name to its chosen values.
	 */
	static class ScenarioGroup extends AbstractScenario {
		public String roots;
		public String expression;
		public int count;
		public Map<String, List<String>> dimensions;
	}


	/**
	 * Copy and rename rewrite the idPrefix attribute of a group's Structure.
	 */
	@Override
	String getIdAttributeName() {
		return attributeIdPrefix;
	}


	/**
	 * Expects roots to hold a non-empty items list; only the first item is read, for its metric
	 * field name, its seriesCount and its dimensionValues. Each dimension value maps a dimension
	 * name to its valueList, and a later entry with the same name replaces an earlier one.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public AbstractScenario convertCFPropertyToScenario(Structure s) {
		ScenarioGroup scenarioGroup = new ScenarioGroup();
		
		scenarioGroup.id = (String)s.getAttributeValue(attributeIdPrefix);
		
		Structure metricFieldType = (Structure)s.getAttributeValue(attributeRoots);
		List<Structure> items = (List<Structure>)metricFieldType.getAttributeValue("items");
		Structure metricField = items.get(0);
		
		scenarioGroup.roots = (String)metricField.getAttributeValue("metricfieldname");
		
		List<Structure> dimensionValues = (List<Structure>)metricField.getAttributeValue("dimensionValues");
		scenarioGroup.dimensions = new HashMap<>();
		for(Structure dimensionValue : dimensionValues) {
			String name = (String)dimensionValue.getAttributeValue("name");
			List<String> valueList = (List<String>)dimensionValue.getAttributeValue("valueList");
			scenarioGroup.dimensions.put(name, valueList);
		}
		scenarioGroup.count = (Integer)metricField.getAttributeValue("seriesCount");
		
		scenarioGroup.expression = (String)s.getAttributeValue(attributeExpression);
		
		return scenarioGroup;
	}


	private class ScenarioGroupPanel extends AbstractScenariosPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * Called after each value change and each new dimension list, so the columns always match
		 * dimensions; configScenarioTable then sets header renderers, widths and the unsortable
		 * last column again on the new columns.
		 */
		@Override
		public void refreshTable() {
			scenariosTable.setModel(new ScenariosGroupTableModel());
			configScenarioTable();
		}

		@Override
		public void configScenarioTable() {
			// Dimension headers start at column 3, after id prefix, count and root metric.
			if (dimensions != null) {
				ScenarioGroupsEditor.this.setDimensionTableheaderRenders(scenariosTable, 3, dimensions.size());
			}
			super.configScenarioTable();
		}

		/**
		 * The table is built and configured first, then the buttons, then addUIs lays them out at
		 * grid row 0.
		 */
		public ScenarioGroupPanel() {
			super();
			Integer row = 0;
			this.scenariosTable  = new SimpleTable(new ScenariosGroupTableModel());
			configScenarioTable();	
			
			this.removeScenarioButton = ScenarioGroupsEditor.this.createIconButton(REMOVE_SCENARIO_GROUP_BUTTON);
		
			this.copyScenarioButton = ScenarioGroupsEditor.this.createIconButton(COPY_SCENARIO_GROUP_BUTTON);
			
			addUIs(row);
		}
	}
	
	private class ScenariosGroupTableModel extends AbstractScenariosTableModel {

		private static final long serialVersionUID = 1L;

		/**
		 * Fixed column indices; the dimension columns sit between ROOT_METRIC_COLUMN and the
		 * expression, so EXPRESSION_COLUMN is the real index only when there are no dimensions.
		 */
		static final int SCENARIO_ID_PREFIX_COLUMN = 0;
		static final int SCENARIO_COUNT_COLUMN = 1;
		static final int ROOT_METRIC_COLUMN = 2;
		static final int EXPRESSION_COLUMN = 3;
		static final int COLUMN_COUNT = 4;
	
		public ScenariosGroupTableModel() {
		}

		@Override
		public String getColumnName(int i) {
			String columName = "";
			
			if (i <= 2) {
				switch (i) {
				case SCENARIO_ID_PREFIX_COLUMN:
					columName = getLabel(SCENARIO_GROUPS_TABLE_ID_PREFIX);
					break;
				case SCENARIO_COUNT_COLUMN:
					columName = getLabel(SCENARIO_GROUPS_TABLE_SCENARIO_COUNT);
					break;
				case ROOT_METRIC_COLUMN:
					columName = getLabel(SCENARIO_GROUPS_TABLE_ROOT_METRIC);
					break;
				}
			} else if (i <= (dimensions == null? 2 : 2 + dimensions.size())){
				columName = dimensions.get(i - 2 - 1);
			} else {
				columName = getLabel(SCENARIO_GROUPS_TABLE_EXPRESSION);
			}
	
			return columName;
		}
	
		@Override
		public int getColumnCount() {
			// Four columns when dimensions is null or empty, and one more for each dimension.
			return dimensions == null? COLUMN_COUNT : COLUMN_COUNT + dimensions.size();
		}
	
	
		@Override
		public Object getValueAt(int row, int col) {
			String idPrefix = ids.get(row);
			ScenarioGroup scenario = scenarios.get(idPrefix);
			Object value = null;
						
			if (col <= 2) {
				switch (col) {
					case SCENARIO_ID_PREFIX_COLUMN:
						value = idPrefix;
						break;
					case SCENARIO_COUNT_COLUMN:
						value = Integer.toString(scenario.count);
						break;
					case ROOT_METRIC_COLUMN:
						value = scenario.roots;
						break;
				}
			} else if (col <= (dimensions == null? 2 : 2 + dimensions.size())){
				// The dimension's values are joined with single spaces, so East and West show as
				// East West; a dimension the group lacks shows an empty cell.
				String dimension = dimensions.get(col - 2 - 1); 
				
				List<String> dimensionValues = scenario.dimensions.get(dimension);
				
				String o = "";
				
				if (dimensionValues != null) {
					
					for (String dimensionValue: dimensionValues) {
						if (o.length() == 0) {
							o = dimensionValue;
						} else {
							o = o + " " + dimensionValue;
						}
					}
				}
				
				value = o;
			} else {
				value = scenario.expression;
			}
	
			return value;
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			return col == SCENARIO_ID_PREFIX_COLUMN;
		}
	}
	
	/**
	 * The order of this list is the order of the dimension columns; null gives no dimension
	 * columns.
	 */
	private List<String> dimensions = new ArrayList<String>();

	static final String attributeIdPrefix = "idPrefix";
	static final String attributeRoots = "roots";
	static final String attributeSpecifyTargets = "specifyTargets";
	static final String attributeTargets = "targets";
	static final String attributeExpression = "expression";

	
	
	/**
	 * Replaces the dimension names and rebuilds the table at once, so the panel must already
	 * exist.
	 */
	public ScenarioGroupsEditor setDimensions(List<String> dimensions) {
		this.dimensions = dimensions;
		
		scenarioPanel.refreshTable();
		
		return this;
	}

	
	@Override
	public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext) {
		super.initControl(propertyName, properties, propertyControlContext);
		
		// The panel is created only after the base setup, and it reads dimensions while it is
		// built.
		scenarioPanel = new ScenarioGroupPanel();
	}
	
	@Override
	public void controlValueChanged() {
		// The table is rebuilt before the base refills value and notifies listeners; replacing the
		// model also drops the selection, which replaceSelectedScenario sets again.
		scenarioPanel.refreshTable();
		
		super.controlValueChanged();
	}

}

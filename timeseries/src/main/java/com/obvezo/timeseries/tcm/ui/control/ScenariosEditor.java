/*
 * Edits a set of scenarios shown in a table. Each scenario is read from a framework Structure into
 * a Scenario record with an id, a root field, and either an expression or a list of numbers.
 * initControl builds the panel after the inherited setup. Every change of the control value
 * replaces the table model, so each row is read again: the row's id comes from the inherited ids
 * and is looked up in scenarios. The table shows three columns and lets only the id column be
 * edited.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.timeseries.util.SimpleTable;

import java.util.List;

public class ScenariosEditor extends ScenarioEditorTemp<ScenariosEditor.Scenario> {

    /**
     * Plain record filled by convertCFPropertyToScenario; useExpresion decides whether the values
     * column shows the expression or the numbers.
     */
    static class Scenario extends AbstractScenario {
        public String root;
        public String expression;
        public boolean useExpresion;
        public List<Double> values;
    }
    private static final String SCENARIOS_TABLE_ID = "scenarios_table.id";
    private static final String SCENARIOS_TABLE_ROOT_FIELD = "scenarios_table.root_field";
    private static final String SCENARIOS_TABLE_SCENARIO_VALUES = "scenarios_table.scenario_values";
    final static String SCENARIO_TYPE_ID = "Scenario";
    final static String attributeId = "id";
    final static String attributeRoot = "root";
    final static String attributeSpecifyTargets = "specifyTargets";
    final static String attributeTargets = "targets";
    final static String attributeUseExpression = "useExpression";
    final static String attributeValues = "values";
    final static String attributeExpression = "expression";

    @Override
    String getIdAttributeName(){
        return attributeId;
    }
    
    /**
     * Copies the id, root, useExpression, values and expression attributes by cast. The Boolean
     * for useExpression is unboxed, so the Structure must carry a non-null value for it.
     */
    @Override
    public Scenario convertCFPropertyToScenario(Structure scenarioProperty){
        Scenario scenario = new Scenario();
        scenario.id = (String)scenarioProperty.getAttributeValue(attributeId);
        scenario.root = (String)scenarioProperty.getAttributeValue(attributeRoot);
        scenario.useExpresion = (Boolean)scenarioProperty.getAttributeValue(attributeUseExpression);
        scenario.values = (List<Double>)scenarioProperty.getAttributeValue(attributeValues);
        scenario.expression = (String)scenarioProperty.getAttributeValue(attributeExpression);
        return scenario;
    }

    private class ScenariosPanel extends AbstractScenariosPanel {

        private static final long serialVersionUID = 1L;

        public ScenariosPanel() {
            super();
            // The table is configured and both buttons are created before addUIs, which receives
            // row 0 as its starting row.
            Integer row = 0;
            scenariosTable = new SimpleTable(new ScenariosTableModel());
            configScenarioTable();
            removeScenarioButton = createIconButton("remove_scenario_button");
            copyScenarioButton = createIconButton("copy_scenario_button");
            addUIs(row);
        }

        @Override
       public void refreshTable() {
            // A fresh model makes the table read every row again, and configScenarioTable is
            // applied again to each new model, as in the constructor.
            scenariosTable.setModel(new ScenariosTableModel());
            configScenarioTable();
        }

    }

    private class ScenariosTableModel extends AbstractScenariosTableModel {

        private static final long serialVersionUID = 1L;

        public ScenariosTableModel() {
            super();
        }

        @Override
        public String getColumnName(int i) {
            String columName = "";
            switch (i) {
                case SCENARIO_ID_COLUMN:
                    columName = getLabel(SCENARIOS_TABLE_ID);
                    break;
                case ROOT_FIELD_COLUMN:
                    columName = getLabel(SCENARIOS_TABLE_ROOT_FIELD);
                    break;
                case VALUES_COLUMN:
                    columName = getLabel(SCENARIOS_TABLE_SCENARIO_VALUES);
                    break;
            }
            return columName;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // The row index picks an id, and that id selects the Scenario whose fields fill the
            // columns.
            String id = ids.get(row);
            Scenario senario = scenarios.get(id);
            String value = "";
            switch (col) {
                case SCENARIO_ID_COLUMN:
                    value = id;
                    break;
                case ROOT_FIELD_COLUMN:
                    value = senario.root;
                    break;
                case VALUES_COLUMN:

                    if (senario.useExpresion) {
                        value = senario.expression;
                    } else {
                        for (Double num: senario.values) {
                            if (num == null) {
                                value = getLabel("scenario_value_missing");
                                break;
                            }
                            if (value.length() == 0) {
                                value += num.toString();
                            } else {
                                value += (" " + num.toString());
                            }
                        }
                    }
                    break;
            }
            return value;
        }

        /**
         * Only ids can be edited in place; the root and values columns are display only.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            return col == SCENARIO_ID_COLUMN;
        }
    }
    
    @Override
    public void initControl(String name, Properties props, PropertyControlContext hostApp) {
        super.initControl(name, props, hostApp);
        scenarioPanel = new ScenariosPanel();
    }

    /**
     * scenarioPanel is created in initControl, so this handler needs initControl to have run
     * first.
     */
    @Override
    public void controlValueChanged() {
        scenarioPanel.refreshTable();
        super.controlValueChanged();
    }
}

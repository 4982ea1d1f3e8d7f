/*
 * Backs a Swing table of metric fields, where each row pairs a metric with a role and one value
 * selection per dimension, and keeps that table in step with an external data model. All state
 * lives in one MetricFieldType. Its dimension names define the dimension columns, and its item
 * list holds the rows that table edits, data-model syncs and property loading all change.
 * Auto-created rows come from the integer and real fields of the data model. setDataModel,
 * setPropertyValue, updateDimensions and setSelectedDimensionValue end their dimension-value
 * updates with updateSeriesCount. The state round-trips through a DefaultStructure built on the
 * static definitions, and several builders turn the rows into /FIELDS and /SERIESFILTER text
 * fragments.
 */
package com.obvezo.timeseries.tcm.ui.model;

import com.obvezo.core.property.descriptor.BooleanProperty;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.IntegerProperty;
import com.obvezo.core.property.descriptor.StringListProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.core.property.descriptor.StructureListProperty;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.FieldSortDirection;
import com.obvezo.framework.common.data.FieldSortMode;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue.DimensionValueType;
import com.obvezo.timeseries.tcm.ui.panel.MetricFieldsPanel;
import com.obvezo.timeseries.tsdp.ui.model.IRowEditableModel;
import com.obvezo.timeseries.util.UIUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Rows are the items of metricFields, in list order. Columns are the metric name, an optional role
 * column, one column per dimension name, and last an optional series-count column. Only removeRow
 * fires a table-change event; no other method here fires one.
 */
public class MetricFieldModel extends AbstractTableModel implements IRowEditableModel {

    private static final long serialVersionUID = 1L;

    /**
     * The single backing store. Table reads, edits, serialisation and the command-text builders
     * all go through its dimension names and items list, so any change made through one path is
     * seen by all the others.
     */
    private MetricFieldType metricFields = null;
    private SwingResourceProvider resourceProvider;
    private DataModel dataModel = null;
    /**
     * Names of the period and cyclic fields; numeric fields with these names are never offered as
     * metric rows. Until the setters are called they are null, equals(null) never matches, and no
     * field is excluded on this ground.
     */
    private String fPeriodField = null;
    private String fCyclicField = null;
    /**
     * Notified on role edits and TSE dimension edits. When it is a MetricFieldsPanel and the
     * property name is "metricFields", row adds and deletes also set its "role_use" control. It is
     * not null-checked before valueChanged is called.
     */
    private ValueChanged fListener = null;
    /**
     * Layout switches: needRoleColumn adds column 1, and needSeriesCountColumn adds a final
     * column. The builders below treat the role column off with the series-count column on as TSE
     * mode.
     */
    private boolean needRoleColumn = true;
    private boolean needSeriesCountColumn = true;
    /**
     * When SELECT, newly created dimension entries start as SELECT with an empty value list rather
     * than every valid value.
     */
    private DimensionValueType defaultDimensionValueType = DimensionValueType.ALL ;
    /**
     * When false, setPropertyValue keeps the current dimension names instead of taking them from
     * the stored structure.
     */
    private boolean readDimensionNamesFromProperty = true;
    /**
     * Set only by the constructor. When true, updateDimensions accepts numeric fields of any
     * measurement type; otherwise it accepts only continuous ones.
     */
    private boolean mIsAppStats;

    /**
     * Compared with "metricFields" to decide whether row changes toggle the panel's role_use
     * control and whether setDataModel resyncs roles. The empty default turns both off.
     */
    private String propertyName="";

    /**
     * Shared schema definitions, filled once by the static block below. Every instance builds and
     * reads its DefaultStructure values against them.
     */
    public static DefaultStructureDefinition dimensionValue = new DefaultStructureDefinition("dimensionValue");
    public static DefaultStructureDefinition metricField = new DefaultStructureDefinition("metricField");
    public static DefaultStructureDefinition metricFieldType = new DefaultStructureDefinition("metricFieldType");

    public void setReadDimensionNamesFromProperty(boolean readDimensionNamesFromProperty) {
        this.readDimensionNamesFromProperty = readDimensionNamesFromProperty;
    }

    /**
     * Only stores the collaborators and does not touch the data model. Rows are filled later,
     * through setDataModel, setPropertyValue or updateDimensions.
     */
    public MetricFieldModel(MetricFieldType metricFields,
            SwingResourceProvider resourceProvider, DataModel dataModel, ValueChanged listener,
            boolean needRoleColumn, boolean needSeriesCountColumn, DimensionValueType defaultDimensionValueType, boolean isAppStats){
        this.metricFields = metricFields;
        this.resourceProvider = resourceProvider;
        this.dataModel = dataModel;
        this.fListener = listener;
        this.needRoleColumn = needRoleColumn;
        this.needSeriesCountColumn = needSeriesCountColumn;
        this.defaultDimensionValueType = defaultDimensionValueType;
        mIsAppStats = isAppStats;
    }

    /**
     * Auto-fills rows only when the item list is empty and the flag is set; otherwise it does
     * nothing. A field becomes a row when its role is not none, its storage is integer or real,
     * and it is not the period, the cyclic or a dimension field.
     */
    private void initMetricRecord(boolean autoFillWhenEmpty) {

        Iterator<Field> fields = dataModel.fieldIterator(FieldSortMode.natural, FieldSortDirection.ascending, false);

        if (metricFields.getItems().isEmpty() && autoFillWhenEmpty) {
            while (fields.hasNext()) {
                Field field = fields.next();

                if (field.getFieldRole() == RoleType.none)
                    continue;

                if ((field.getFieldStorage() == StorageType.integer || field.getFieldStorage() == StorageType.real)
                        && !field.getFieldName().equals(fPeriodField) && !field.getFieldName().equals(fCyclicField)
                        && !isDimensionField(field.getFieldName())) {
                    MetricField mr = new MetricField();
                    mr.setMetricfieldname(field.getFieldName());
                    mr.setRole(getRoleType(field.getFieldRole()));
                    mr.setSeriesCount(0);
                    // Each new row gets one DimensionValue per dimension name, listing that
                    // field's valid values as strings. A dimension missing from the data model
                    // gets an empty list instead of failing.
                    for (String s : metricFields.getDimensionNames()) {
                        DimensionValue dv = new DimensionValue();
                        dv.setName(s);
                        List<String> valueList = new ArrayList<String>();

                        if(dataModel.getField(s) != null){
                            for (Object value : dataModel.getField(s).getValidValueDescriptor().getValues()) {
                                valueList.add(value.toString());
                            }
                        }
                        dv.setAllValueList(valueList);
                        dv.setValueList(valueList);

                        // With a SELECT default the full list stays in allValueList, but the
                        // chosen value list starts empty.
                        if (defaultDimensionValueType == DimensionValueType.SELECT){
                            dv.setType(DimensionValueType.SELECT);
                            dv.setValueList(new ArrayList<String>());
                        }
                        mr.getDimensionValues().add(dv);
                    }
                    // Recomputes the count from the dimension values just built, replacing the
                    // zero set above.
                    updateSeriesCount(mr);
                    metricFields.getItems().add(mr);
                }
            }
        }
    }

    /**
     * Null or empty dimension names mean no field counts as a dimension.
     */
    public boolean isDimensionField(String fname) {
        List<String> dimNames = metricFields.getDimensionNames();

        if (dimNames == null || dimNames.size() == 0)
            return false;

        return dimNames.contains(fname);
    }

    /**
     * Must agree with getValueAt. Dimension columns hold DimensionValue objects, so a renderer can
     * show the selection, and the series count is an Integer.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {

        if (columnIndex == 0)
            return String.class;

        if (needRoleColumn && columnIndex == 1)
            return String.class;

        if (needSeriesCountColumn && columnIndex == getSeriesCountColumnIndex())
            return Integer.class;

        return DimensionValue.class;
    }

    @Override
    public int getColumnCount() {
        // Example: with role and series-count columns on and dimensions [region, product], this
        // gives 1 + 1 + 1 + 2 = 5 columns.
        int fixedColumn = 1;
        if (needRoleColumn)
            fixedColumn ++;

        if (needSeriesCountColumn)
            fixedColumn ++;


        return fixedColumn + metricFields.getDimensionNames().size();
    }

    @Override
    public int getRowCount() {
        // With no dimension names the table shows no rows, even when items exist.
        if (metricFields.getDimensionNames().size() == 0)
            return 0;

        return metricFields.getItems().size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        MetricField rowData = metricFields.getItems().get(rowIndex);

        if (columnIndex == 0)
            return rowData.getMetricfieldname();

        if (needRoleColumn && columnIndex == 1)
            return rowData.getRole();

        if (needSeriesCountColumn && columnIndex == getSeriesCountColumnIndex())
            return rowData.getSeriesCount();

        // Dimension columns start right after the fixed ones: at 2 with a role column and at 1
        // without. The series-count column comes after them, so it does not shift this offset.
        int fixedColumn = needRoleColumn ? 2 : 1;


        String columnName = metricFields.getDimensionNames().get(columnIndex - fixedColumn);
        // The cell is found by dimension name, not by position in the row's list. A row whose
        // DimensionValue order differs from the names still shows correctly, and a row lacking
        // that dimension shows null.
        for (DimensionValue dv : rowData.getDimensionValues()) {
            if (dv.getName().equals(columnName))
                return dv;
        }
        return null;
    }

    /**
     * Resource key for the column-0 header; setColumnMetricKey can replace it with another key.
     */
    private String columnMetricKey = "COLUMN_Metric";

    // structure definitions used to store the metric fields as a property value
    static {
        // Attribute order matters. getPropertyValue fills DefaultStructure values by position in
        // this order (13 for dimensionValue, 4 for metricField, 2 for metricFieldType), while
        // setPropertyValue reads them back by name.
        dimensionValue.addAttribute(new StringProperty("name"));
        dimensionValue.addAttribute(new StringProperty("type"));
        dimensionValue.addAttribute(new StringProperty("filterText"));
        dimensionValue.addAttribute(new BooleanProperty("matchCase"));
        dimensionValue.addAttribute(new BooleanProperty("isInclude"));
        dimensionValue.addAttribute(new StringListProperty("valueList"));
        dimensionValue.addAttribute(new StringListProperty("allValueList"));
        dimensionValue.addAttribute(new StringListProperty("includedValueList"));
        dimensionValue.addAttribute(new StringListProperty("excludedValueList"));
        dimensionValue.addAttribute(new StringListProperty("selectedValueList"));
        dimensionValue.addAttribute(new StringListProperty("last10Filters"));
        dimensionValue.addAttribute(new BooleanProperty("filterIsMatchCase"));
        dimensionValue.addAttribute(new BooleanProperty("includeMode"));
        metricField.addAttribute(new StringProperty("metricfieldname"));
        metricField.addAttribute(new StringProperty("role"));
        metricField.addAttribute(new StructureListProperty("dimensionValues", dimensionValue));
        metricField.addAttribute(new IntegerProperty("seriesCount"));
        metricFieldType.addAttribute(new StringListProperty("dimensionNames"));
        metricFieldType.addAttribute(new StructureListProperty("items", metricField));
    }

    /**
     * Null or empty keys are ignored, so the previous key stays.
     */
    public void setColumnMetricKey( String key){
        if(key!=null && key.length()>0)
            columnMetricKey = key;
    }
    @Override
    public String getColumnName(int column) {
        // Fixed headers come from the resource provider; dimension headers are the raw dimension
        // names.
        if (column == 0)
            return UIUtilities.getText(resourceProvider, columnMetricKey);

        if (needRoleColumn && column == 1)
            return UIUtilities.getText(resourceProvider, "COLUMN_Role");

        if (needSeriesCountColumn && column == getSeriesCountColumnIndex())
            return UIUtilities.getText(resourceProvider, "COLUMN_Series_Count");

        int fixedColumn = needRoleColumn ? 2 : 1;
        return metricFields.getDimensionNames().get(column -fixedColumn);
    }

    // operation on metric field list

    public MetricFieldType getMetricFields() {
        return metricFields;
    }

    @Override
    public void addRow(String metric) {
        // The metric must exist in the data model, because its role is read from there. The series
        // count is the full product from getNewRowSeriesCount, not a count recomputed from the new
        // row's dimension values.
        addRow(metric,  getRoleType(dataModel.getField(metric).getFieldRole()),getNewRowSeriesCount());

        // Adding a row under the "metricFields" property switches the panel's role_use control on.
        if(fListener instanceof MetricFieldsPanel && propertyName.equals("metricFields")){
            ((MetricFieldsPanel)fListener).setControlValue("role_use", true);
        }

    }

    /**
     * Unlike initMetricRecord, every dimension name must resolve to a data model field here,
     * because getField is dereferenced without a null check. The caller's seriesCount is stored as
     * given.
     */
    public void addRow(String metric, String roleType, int seriesCount){
        MetricField mf = new MetricField();
        mf.setMetricfieldname(metric);
        mf.setRole(roleType);
        for(String s : metricFields.getDimensionNames()){
            DimensionValue dv = new DimensionValue();
            dv.setName(s);
            List<String> valueList = new ArrayList<String>();
            for(Object value : dataModel.getField(s).getValidValueDescriptor().getValues()){
                valueList.add(value.toString());
            }
            dv.setAllValueList(valueList);
            dv.setValueList(valueList);

            if (defaultDimensionValueType == DimensionValueType.SELECT){
                dv.setType(DimensionValueType.SELECT);
                dv.setValueList(new ArrayList<String>());
            }

            mf.getDimensionValues().add(dv);
        }
        mf.setSeriesCount(seriesCount);
        metricFields.getItems().add(mf);
    }

    /**
     * The copy is appended at the end of the list, not inserted after the source row.
     */
    public void cloneCurrentRow(int rowIndex){
        MetricField old = metricFields.getItems().get(rowIndex);
        MetricField newField = old.copy();
        metricFields.getItems().add(metricFields.getItems().size(), newField);
    }

    /**
     * Removes the row from the list only; removeRow is the path that also fires the table event.
     * The role_use toggle below matches the one in addRow.
     */
    public void deleteSelectedRow(int rowIndex){
        metricFields.getItems().remove(rowIndex);

        if(fListener instanceof MetricFieldsPanel && propertyName.equals("metricFields")){
            ((MetricFieldsPanel)fListener).setControlValue("role_use", true);
        }
    }

    /**
     * rowIndex must be at least 1. Example: for items [a, b, c] and rowIndex 2, c is removed,
     * giving [a, b], then inserted at 1, giving [a, c, b].
     */
    public void upCurrentRow(int rowIndex){
        MetricField f = metricFields.getItems().remove(rowIndex);
        metricFields.getItems().add(rowIndex - 1, f);
    }

    /**
     * rowIndex must be at most size - 2, so the reinsertion index stays inside the shortened list.
     * Example: [a, b, c] with rowIndex 0 becomes [b, a, c].
     */
    public void downCurrentRow(int rowIndex){
        MetricField f = metricFields.getItems().remove(rowIndex);
        metricFields.getItems().add(rowIndex + 1, f);
    }


    // operation on dimension fields
    public String getDimensionFieldNames(){

        // Joins names with single spaces and no trailing space: [region, product] gives "region
        // product", and no dimensions give an empty string.
        StringBuffer result = new StringBuffer("");
        int count = 0;
        List<String> names = metricFields.getDimensionNames();
        for(count=0; count < names.size(); count++){
            result.append(names.get(count));
            if (count < names.size() - 1)
                result.append(" ");
        }
        return result.toString();
    }

    /**
     * Collects metrics whose every dimension is of type ALL. A metric with no dimensions also
     * qualifies, because allValues starts true.
     */
    public String getMetricFieldWithAll(){
        StringBuffer result = new StringBuffer("");
        String target = "";
        String input ="";
        String forced = "";
        String allField = "";
        // TSE mode means no role column but a series-count column. In that mode roles are ignored
        // and all qualifying names go into one list.
        boolean isTSE = !needRoleColumn && needSeriesCountColumn;
        for(MetricField mr: metricFields.getItems()){
            List<DimensionValue> dimValues = mr.getDimensionValues();
            boolean allValues = true;
            for(DimensionValue dv: dimValues){
              if(dv.getType()!=DimensionValueType.ALL){
                  allValues = false;
                  break;
              }
            }

            if(allValues){
                if(!isTSE){
                    String role = mr.getRole();
                    // A role of both puts the name in both the target and input lists. An unknown
                    // or empty role puts it in neither.
                    if(role.equals("both")){
                        target = target + mr.getMetricfieldname() + " ";
                        input = input + mr.getMetricfieldname() + " ";
                    }else if(role.equals("targetonly")){
                        target = target + mr.getMetricfieldname() + " ";
                    }else if(role.equals("candidateinput")){
                        input = input + mr.getMetricfieldname() + " ";
                    }else if(role.equals("forcedinput")){
                        forced = forced + mr.getMetricfieldname() + " ";
                    }
                }else{
                        allField = allField + mr.getMetricfieldname() +" ";
                }
            }
        }
        // The /FIELDS header is always emitted, even when no metric qualifies. Example: x with
        // role both and y with candidateinput give "\n /FIELDS TARGETS=x  INPUTS=x y ". The double
        // space comes from each name's trailing space.
        result.append("\n /FIELDS");
        if(!isTSE){
            if(target.length()>0){
                result.append(" TARGETS="+target);
            }
            if(input.length()>0){
                result.append(" INPUTS="+input);
            }
            if(forced.length()>0){
                result.append(" FORCE="+forced);
            }
        }else{
            result.append("="+allField);
        }
        return result.toString();
    }

    /**
     * Returns space-terminated names of rows with role targetonly or both. A null role throws,
     * since equals is called on it.
     */
    public String getTargetFields(){
        String result = "";
        for(MetricField mr: metricFields.getItems()){
            String role = mr.getRole();
            if(role.equals("targetonly") || role.equals("both")){
                result = result+ mr.getMetricfieldname() + " ";
            }
        }
        return result;
    }

    /**
     * Emits a clause only for metrics with at least one SELECT dimension. Clauses are separated by
     * &#10;, the XML character reference for a line feed, rather than by a raw newline.
     */
    public String getMetricFieldWithDimValues(){
        StringBuffer result = new StringBuffer("");

        boolean isTSE = !needRoleColumn && needSeriesCountColumn;

        for(MetricField mr : metricFields.getItems()){

            List<DimensionValue> dimValues = mr.getDimensionValues();
            boolean selected = false;
            for(DimensionValue dv: dimValues){
                if(dv.getType()== DimensionValueType.SELECT){
                    selected = true;
                    break;
                }
            }
            if(!selected)
                continue;

            // In TSE mode the field clause is written before it is known whether any dimension
            // contributes. A metric whose SELECT dimensions all have empty selections therefore
            // still yields "&#10; /FIELDS=name" with no DIMVALUES.
            if(isTSE){
                result.append("&#10; /FIELDS");
                result.append("=");
                result.append(mr.getMetricfieldname());

            }
            // valStr starts with one space, so a length above 1 means at least one dimension was
            // added. Example: region in include mode with selected values [east, west] appends
            // "region(INCLUDE=east west ) ".
            String valStr = " ";
            for(DimensionValue dv: dimValues){
                if(dv.getType()!= DimensionValueType.SELECT)
                    continue;
                // This builder reads the selected list, whereas the /SERIESFILTER builders below
                // read the value list.
                List<String> inValue = dv.getSelectedValueList();
                if(inValue.size() == 0)
                    continue;

                String joinedValues = "";
                for(String v : inValue){
                    joinedValues = joinedValues+v+ " ";
                }
                valStr = valStr+ dv.getName();
                if(dv.isIncludeModeType())
                    valStr = valStr + "(INCLUDE=";
                else
                    valStr = valStr + "(EXCLUDE=";

                valStr = valStr +joinedValues+") ";
            }
            if(valStr.length() > 1){

                if(!isTSE){
                    String role = mr.getRole();
                    // A metric with role both gets two clauses: TARGETS with its own DIMVALUES,
                    // then INPUTS, whose DIMVALUES comes from the shared append after this block.
                    if(role.equals("both")){
                        result.append("&#10; /FIELDS");
                        result.append(" TARGETS=");
                        result.append(mr.getMetricfieldname());
                        result.append(" DIMVALUES=");
                        result.append(valStr);

                        result.append("&#10; /FIELDS");
                        result.append(" INPUTS=");
                        result.append(mr.getMetricfieldname());
                    }else{
                        result.append("&#10; /FIELDS");
                        if(role.equals("targetonly")){
                            result.append(" TARGETS=");
                        }else if(role.equals("candidateinput")){
                            result.append(" INPUTS=");
                        }else{
                            result.append(" FORCE=");
                        }
                        result.append(mr.getMetricfieldname());
                    }
                }
                result.append(" DIMVALUES=");
                result.append(valStr);
            }
        }
        return result.toString();
    }
    /**
     * Writes a /SERIESFILTER clause for each metric with a SELECT dimension, always as INCLUDE of
     * that dimension's value list whatever its include mode. DIMVALUES is added only when some
     * value list is non-empty.
     */
    public String getSeriesDimValues(){
        StringBuffer result = new StringBuffer("");

        for(MetricField mr : metricFields.getItems()){

            List<DimensionValue> dimValues = mr.getDimensionValues();
            boolean selected = false;
            for(DimensionValue dv: dimValues){
                if(dv.getType()== DimensionValueType.SELECT){
                    selected = true;
                    break;
                }
            }
            if(selected){
                result.append("&#10; /SERIESFILTER FIELDS=");
                result.append(mr.getMetricfieldname());
                String valStr = " ";
                for(DimensionValue dv: dimValues){
                    if(dv.getType()!= DimensionValueType.SELECT)
                        continue;
                    List<String> inValue = dv.getValueList();
                    if(inValue.size() == 0)
                        continue;
                    String joinedValues = "";
                    for(String v : inValue){
                        joinedValues = joinedValues+v+ " ";
                    }
                    valStr = valStr+ dv.getName();
                    valStr = valStr + "(INCLUDE=";
                    valStr = valStr +joinedValues+") ";
                }
                if(valStr.length() > 1)
                {
                    result.append(" DIMVALUES=");
                    result.append(valStr);
                }
            }
        }
        return result.toString();
    }

    /**
     * Returns "HasValue" followed by /SERIESFILTER clauses. It returns an empty string instead as
     * soon as a metric with a SELECT dimension has only empty value lists. Metrics with no SELECT
     * dimension are skipped, so with none at all the result is just "HasValue".
     */
    public String getSeriesDisplayValues(){
        StringBuffer result = new StringBuffer("HasValue");

        boolean isOK = true;
        for(MetricField mr : metricFields.getItems()){
            if(!isOK){
                break;
            }

            List<DimensionValue> dimValues = mr.getDimensionValues();
            boolean selected = false;
            for(DimensionValue dv: dimValues){
                if(dv.getType()== DimensionValueType.SELECT){
                    selected = true;
                    break;
                }
            }
            if(!selected)
                continue;
            result.append("&#10; /SERIESFILTER FIELDS=");
            result.append(mr.getMetricfieldname());
            String valStr = "";
            for(DimensionValue dv: dimValues){
                if(dv.getType()!= DimensionValueType.SELECT)
                    continue;
                List<String> inValue = dv.getValueList();
                if(inValue.size() == 0)
                    continue;
                String joinedValues = "";
                for(String v : inValue){
                    joinedValues = joinedValues+v+ " ";
                }
                valStr = valStr+ dv.getName();
                valStr = valStr + "(INCLUDE=";
                valStr = valStr +joinedValues+") ";
            }
            // The reset throws away clauses already written, and isOK then stops the loop at the
            // next metric.
            if(valStr.length() == 0)
            {
                result = new StringBuffer("");
                isOK = false;
            }

        }
        return result.toString();
    }

    /**
     * Builds the nested DefaultStructure that matches the static definitions: one dimensionValue
     * structure per DimensionValue, one metricField structure per row, and a metricFieldType
     * holding the dimension names and the rows.
     */
    public Object getPropertyValue() {

        Object[] params = null;

        List<DefaultStructure> items = new ArrayList<DefaultStructure>();
        for (MetricField mr : metricFields.getItems()) {
            boolean updateSeriesCnt = false;
            List<DefaultStructure> dimensionValues = new ArrayList<DefaultStructure>();
            for (DimensionValue dv : mr.getDimensionValues()) {
                params = new Object[13];
                // Positions 0 to 12 follow the attribute order of the dimensionValue definition.
                params[0] = dv.getName();
                params[1] = dv.getType().toString();
                params[2] = dv.getFilterText();
                params[3] = dv.isMatchCase();
                params[4] = dv.isInclude();

                if(dv.getType().equals("0")) {
                    setDimensionValues(dv, dataModel);
                    updateSeriesCnt = true;
                }

                params[5] = dv.getValueList();
                params[6] = dv.getAllValueList();
                params[7] = dv.getIncludedValueList();
                params[8] = dv.getExcludedValueList();
                params[9] = dv.getSelectedValueList();
                params[10] = dv.getLast10Filters();
                params[11] = dv.getFilterIsMatchCase();
                params[12] = dv.isIncludeModeType();
                dimensionValues.add(new DefaultStructure(dimensionValue, params));
            }

            if(updateSeriesCnt) {
                // dimension values were reset, so the series count has to follow them
                updateSeriesCount(mr);
            }

            params = new Object[4];
            // Positions follow the metricField definition: name, role, dimension values, series
            // count.
            params[0] = mr.getMetricfieldname();
            params[1] = mr.getRole();
            params[2] = dimensionValues;
            params[3] = mr.getSeriesCount();
            items.add(new DefaultStructure(metricField, params));
        }

        params = new Object[2];
        params[0] = metricFields.getDimensionNames();
        params[1] = items;

        return new DefaultStructure(metricFieldType, params);
    }

    /**
     * Resets a dimension to every valid value of its data model field, as strings, or to an empty
     * list when the model has no such field. All the other value lists are emptied.
     */
    private void setDimensionValues(DimensionValue dv, DataModel dataModel) {
        String name = dv.getName();
        List<Object> values;
        if(dataModel.containsField(name)) {
            values = dataModel.getField(name).getValidValueDescriptor().getValues();
        } else {
            values = new ArrayList<Object>();
        }

        List<String> dvs = new ArrayList<String>();
        for(Object value : values){
            dvs.add(value.toString());
        }
        dv.setValueList(dvs);
        dv.setAllValueList(new ArrayList<String>());
        dv.setIncludedValueList(new ArrayList<String>());
        dv.setExcludedValueList(new ArrayList<String>());
        dv.setSelectedValueList(new ArrayList<String>());
        dv.setLast10Filters(new ArrayList<String>());
    }
    /**
     * Unlike initMetricRecord, this includes numeric fields with role none and does not exclude
     * dimension fields. Each entry has no dimension values and a series count of 0, and the
     * structure has an empty dimension-name list.
     */
    public Object getDefaultPropertyValue() {

        Object[] params = null;


        List<DefaultStructure> items = new ArrayList<DefaultStructure>();
        Iterator<Field> fields = dataModel.fieldIterator(FieldSortMode.natural, FieldSortDirection.ascending, false);
        while (fields.hasNext()) {

            Field field = fields.next();

            if ((field.getFieldStorage() == StorageType.integer || field.getFieldStorage() == StorageType.real)
                    && !field.getFieldName().equals(fPeriodField) && !field.getFieldName().equals(fCyclicField)) {

                params = new Object[4];
                params[0] = field.getFieldName();
                params[1] = getRoleType(field.getFieldRole());
                params[2] = new ArrayList<DefaultStructure>();
                params[3] = 0;
                items.add(new DefaultStructure(metricField, params));
            }
        }

        params = new Object[2];
        params[0] = new ArrayList<String>();
        params[1] = items;
        return new DefaultStructure(metricFieldType, params);
    }

    /**
     * Maps model roles to the role strings used throughout this class: input to candidateinput,
     * target to targetonly, both to both, and anything else to an empty string. A null role throws
     * on ordinal().
     */
    private String getRoleType(RoleType fieldRole) {

        if(fieldRole.ordinal() == RoleType.input.ordinal()) {

            return "candidateinput";
        } else if(fieldRole.ordinal() == RoleType.target.ordinal()){

            return "targetonly";
        } else if(fieldRole.ordinal() == RoleType.both.ordinal()){

            return "both";
        }
        return "";
    }

    /**
     * Any value that is not a DefaultStructure is ignored and leaves the model unchanged.
     * Otherwise the items are always replaced, and the dimension names are replaced only when
     * readDimensionNamesFromProperty is set.
     */
    public void setPropertyValue(Object value) {

        if (!(value instanceof DefaultStructure)) {
            return;
        }

        DefaultStructure ds = (DefaultStructure) value;

        // set the names
        if (readDimensionNamesFromProperty) {
            metricFields.setDimensionNames((List<String>) ds.getAttributeValue("dimensionNames"));
        }

        // set items
        metricFields.getItems().clear();
        List<DefaultStructure> items = (List<DefaultStructure>) ds.getAttributeValue("items");
        for (DefaultStructure item : items) {

            MetricField mr = new MetricField();

            mr.setMetricfieldname((String) item.getAttributeValue("metricfieldname"));

            mr.setRole((String) item.getAttributeValue("role"));

            List<DefaultStructure> dv = (List<DefaultStructure>) item.getAttributeValue("dimensionValues");

            for (DefaultStructure v : dv) {
                DimensionValue dimValue = new DimensionValue();
                dimValue.setName((String) v.getAttributeValue("name"));
                dimValue.setType((String) v.getAttributeValue("type"));
                dimValue.setFilterText((String) v.getAttributeValue("filterText"));
                dimValue.setMatchCase((Boolean) v.getAttributeValue("matchCase"));
                dimValue.setInclude((Boolean) v.getAttributeValue("isInclude"));
                List<String> valueList = (List<String>) v.getAttributeValue("valueList");
                List<String> allValueList = (List<String>) v.getAttributeValue("allValueList");
                List<String> validValueList = new ArrayList<>();
                List<String> selectedValueList = (List<String>) v.getAttributeValue("selectedValueList");
                List<String> validSelectedValueList = new ArrayList<>();
                // Stored value and selected lists are filtered against the current valid values of
                // the dimension field, dropping values no longer in the data. Example: stored [a,
                // b, z] with valid values [a, b, c] becomes [a, b]. If the field is missing or has
                // no valid values, both lists are kept as stored.
                Field dimField = dataModel.getField((String) v.getAttributeValue("name"));
                List<Object> originalAllValues=new ArrayList<>();
                if(dimField!=null){
                    originalAllValues=dimField.getValidValueDescriptor().getValues();
                }
                List<String> originalAllValuesStr = new ArrayList<>();
                if(originalAllValues.size()>0){
                    for(Object orignalAllValue : originalAllValues){
                        originalAllValuesStr.add(orignalAllValue.toString());
                    }
                    for (Iterator valueIterator = valueList.iterator(); valueIterator.hasNext();) {
                        Object s = valueIterator.next();
                        if(originalAllValuesStr.contains(s)){
                            validValueList.add(s.toString());
                        }
                    }
                    for (Iterator selectedIterator = selectedValueList.iterator(); selectedIterator.hasNext();) {
                        Object s = selectedIterator.next();
                        if(originalAllValuesStr.contains(s)){
                            validSelectedValueList.add(s.toString());
                        }
                    }
                    dimValue.setSelectedValueList(validSelectedValueList);
                    dimValue.setValueList(validValueList);
                }else{
                    dimValue.setValueList(valueList);
                    dimValue.setSelectedValueList(selectedValueList);
                }

                // allValueList and the include, exclude and filter-history lists are restored as
                // stored, without that filtering.
                dimValue.setAllValueList(allValueList);

                dimValue.setIncludedValueList((List<String>) v.getAttributeValue("includedValueList"));
                dimValue.setExcludedValueList((List<String>) v.getAttributeValue("excludedValueList"));
                dimValue.setLast10Filters((List<String>) v.getAttributeValue("last10Filters"));
                dimValue.setFilterIsMatchCase((Boolean) v.getAttributeValue("filterIsMatchCase"));
                dimValue.setIncludeModeType((Boolean) v.getAttributeValue("includeMode"));
                mr.getDimensionValues().add(dimValue);
            }

            // The stored count is set first, but updateSeriesCount then overwrites it from the
            // restored dimension values.
            mr.setSeriesCount((Integer) item.getAttributeValue("seriesCount"));
            metricFields.getItems().add(mr);
            updateSeriesCount(mr);
        }
    }

    /**
     * Replaces the dimension names with the given list and brings every row in line: dropped
     * dimensions are removed from each row, and new ones are appended with all valid values of
     * their field. toAdd and toDelete are computed against the old names, so they must be built
     * before setDimensionNames.
     */
    public void updateDimensions(List<String> dimensions, boolean addMetricField) {
        List<String> toAdd = new ArrayList<String>();
        List<String> toDelete = new ArrayList<String>();

        for (String d : dimensions) {
            if (!metricFields.getDimensionNames().contains(d)) {
                toAdd.add(d);
            }
        }

        for (String d : metricFields.getDimensionNames()) {
            if (!dimensions.contains(d)) {
                toDelete.add(d);
            }
        }

        metricFields.setDimensionNames(dimensions);

        // Rows are auto-created only when addMetricField is set and the list is empty. Without app
        // stats a field must also be continuous. These rows start with no DimensionValues, and
        // their initial series count is overwritten by updateSeriesCount in the loop below.
        if(addMetricField){
            if(metricFields.getItems().isEmpty()){

                Iterator<Field> fields = dataModel.fieldIterator(FieldSortMode.natural, FieldSortDirection.ascending, false);
                while (fields.hasNext()) {
                    Field field = fields.next();

                    if (field.getFieldRole() == RoleType.none)
                        continue;

                    boolean isMLOK = (!mIsAppStats && field.getFieldMeasurement().equals(MeasurementType.continuous))
                            || mIsAppStats;
                    if (isMLOK && (field.getFieldStorage().equals(StorageType.integer)
                            || field.getFieldStorage().equals(StorageType.real))
                            && !field.getFieldName().equals(fPeriodField) && !field.getFieldName().equals(fCyclicField)) {
                        if(!isDimensionField(field.getFieldName())){
                            int index = findRecord(field.getFieldName(), metricFields.getItems());
                            if(index < 0){
                                MetricField mf = new MetricField();
                                mf.setMetricfieldname(field.getFieldName());
                                mf.setRole(getRoleType(field.getFieldRole()));
                                mf.setSeriesCount(getNewRowSeriesCount());
                                metricFields.getItems().add(mf);

                            }
                        }
                    }
                }
            }
        }

        // if a dimension field is deleted, it should be delete from all metric fields
        // if a dimension field is added, it should be added to all metric fields
        for(int i= metricFields.getItems().size() -1 ;  i >= 0 ; i --){
            // Every row, including the ones just created, receives a DimensionValue only for names
            // in toAdd. The dimension list is walked backwards, so removals do not disturb the
            // entries still to visit.
            MetricField mr = metricFields.getItems().get(i);
            for(int j= mr.getDimensionValues().size() -1 ; j >=0   ;  j --){

                DimensionValue dv = mr.getDimensionValues().get(j);

                if (toDelete.contains(dv.getName())) {
                    mr.getDimensionValues().remove(dv);
                }
            }
            for (String d : toAdd) {
                DimensionValue dv = new DimensionValue();
                List<String> valueList = new ArrayList<String>();
                // Every added dimension must exist in the data model, because getField is
                // dereferenced without a null check.
                for(Object value : dataModel.getField(d).getValidValueDescriptor().getValues()){
                    valueList.add(value.toString());
                }
                dv.setValueList(valueList);
                dv.setAllValueList(valueList);
                dv.setName(d);
                mr.getDimensionValues().add(dv);
            }
            // Recomputed for every row, since removing or adding a dimension changes the product.
            updateSeriesCount(mr);

        }
    }

    /**
     * Linear search by metric name; returns -1 when the name is absent.
     */
    private int findRecord(String metric, List<MetricField> items){
        for(int i = 0; i < items.size(); i ++){
            if(items.get(i).getMetricfieldname().equals(metric)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares the roles in the incoming model dm with the same-named fields of the current
     * dataModel, so it must run before dataModel is replaced. Only numeric, non-period,
     * non-cyclic, non-dimension fields count. Fields missing from the current model or lacking a
     * role on either side are skipped, and the first difference returns true.
     */
    private boolean metricRoleUpdateFlag(DataModel dm){
        boolean fMertricRoleUpdate = false;
        Iterator<Field> fields = dm.fieldIterator(FieldSortMode.natural, FieldSortDirection.ascending, false);
        while (fields.hasNext()) {

            Field field = fields.next();

            if ((field.getFieldStorage() == StorageType.integer || field.getFieldStorage() == StorageType.real)
                    && !field.getFieldName().equals(fPeriodField) && !field.getFieldName().equals(fCyclicField)) {
                if (isDimensionField(field.getFieldName())) {
                    continue;
                }
                Field oldField = dataModel.getField(field.getFieldName());
                if(oldField != null && field.getFieldRole() != null && oldField.getFieldRole() != null && field.getFieldRole().compareTo(oldField.getFieldRole())!=0){

                    fMertricRoleUpdate = true;
                    break;
                }
            }
        }
        return fMertricRoleUpdate;
    }

    /**
     * Syncs rows with the incoming model. An existing row for an eligible field gets its role
     * refreshed, and an eligible field without a row gets a new row with dimension values built
     * from dm. Rows are never removed here, even when their field's role has become none.
     */
    private  void updateMetricFields(DataModel dm) {

        Iterator<Field> fields = dm.fieldIterator(FieldSortMode.natural, FieldSortDirection.ascending, false);

        //check the items row by row and update them
        List<MetricField> listMF = metricFields.getItems();

        while (fields.hasNext()) {

            MetricField mr= null;
            Field field = fields.next();
            Boolean hasAdded = false;
            // The lookup loop finishes before any add below, so appending to the same list does
            // not interfere with its iteration.
            for(MetricField mf : listMF){
                if(mf.getMetricfieldname().equals(field.getFieldName())){
                    hasAdded = true;
                    mr = mf;
                    break;
                }
            }


            if (field.getFieldRole() == RoleType.none)
                continue;

            if ((field.getFieldStorage() == StorageType.integer || field.getFieldStorage() == StorageType.real)
                    && !field.getFieldName().equals(fPeriodField) && !field.getFieldName().equals(fCyclicField)) {
                if(isDimensionField(field.getFieldName()))
                    continue;


                // mr is null only when no row matched, that is when hasAdded is false. An existing
                // row keeps its dimension values and series count.
                if(mr== null)
                    mr = new MetricField();
                mr.setMetricfieldname(field.getFieldName());
                mr.setRole(getRoleType(field.getFieldRole()));

                if(!hasAdded){
                    mr.setSeriesCount(0);
                    for (String s : metricFields.getDimensionNames()) {
                        DimensionValue dv = new DimensionValue();
                        dv.setName(s);
                        List<String> valueList = new ArrayList<String>();

                        if (dm.getField(s) != null) {
                            for (Object value : dm.getField(s).getValidValueDescriptor().getValues()) {
                                valueList.add(value.toString());
                            }
                        }
                        dv.setAllValueList(valueList);
                        dv.setValueList(valueList);

                        if (defaultDimensionValueType == DimensionValueType.SELECT) {
                            dv.setType(DimensionValueType.SELECT);
                            dv.setValueList(new ArrayList<String>());
                        }
                        mr.getDimensionValues().add(dv);
                    }
                    updateSeriesCount(mr);
                    metricFields.getItems().add(mr);
                }

            }
        }
    }
    // field data model is changed outside
    public void setDataModel(DataModel dataModel, boolean autoFillWhenEmpty, boolean roleUse) {
        // Order matters here. Role changes are detected against the old model before it is
        // replaced, then an empty list is auto-filled, and finally each row's lists are fitted to
        // the new model and its count recomputed. The role resync runs only when roleUse is set
        // and the property name is "metricFields".
        if(roleUse){
            if(propertyName.equals("metricFields")){
                if(metricRoleUpdateFlag(dataModel)){
                    updateMetricFields(dataModel);
                }
            }
        }
        this.dataModel = dataModel;
        initMetricRecord(autoFillWhenEmpty);

        for (MetricField mr : getMetricFields().getItems()) {
            updateDimensionValues(mr);
            updateSeriesCount(mr);
        }
    }
    public DataModel getDataModel() {
        return dataModel;
    }

    // setter of period and cyclic
    public void setPeriodField(String periodField) {
        fPeriodField = periodField;
    }

    public void setCyclicField(String cyclicField) {
        fCyclicField = cyclicField;
    }

    public SwingResourceProvider getResourceProvider() {
        return resourceProvider;
    }


    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Everything except column 0 and the series-count column is editable. When that column is
        // turned off, the index it returns equals the column count, so no existing column is
        // excluded.
        if (columnIndex > 0 && columnIndex != getSeriesCountColumnIndex())
            return true;
        return false;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {

        // Out-of-range cells are ignored.
        if (row >= getRowCount() || col >= getColumnCount())
            return;

        MetricField rowData = metricFields.getItems().get(row);
        if (needRoleColumn && col == 1) {
            String role = rowData.getRole();
            // Only a row whose current role is one of the four known roles can be re-roled. A row
            // with any other role, such as the empty string from getRoleType, is removed from the
            // list instead.
            if("both".equals(role) || "candidateinput".equals(role) || "forcedinput".equals(role) || "targetonly".equals(role)){
                rowData.setRole(value.toString());
                // Switching to forcedinput sets include mode on every dimension of the row.
                if ("forcedinput".equals(value.toString())){
                    List<DimensionValue> dimensionValues = rowData.getDimensionValues();
                    for(DimensionValue dv : dimensionValues){
                        dv.setIncludeModeType(true);
                    }
                }
                fListener.valueChanged(ValueChanged.FieldSetEvent.SpecifyMetricRole, value);
            }else{
                metricFields.getItems().remove(row);
            }
        }

        // Dimension text editing applies only without a role column. dimFieldIndex is then always
        // 1, and col - 1 picks the row's DimensionValue by position rather than by name.
        if (!needRoleColumn) { // for TSE
            int dimFieldIndex = needRoleColumn ? 2 : 1;
            if(col >= dimFieldIndex  && col != getSeriesCountColumnIndex()) {
                MetricField mf = metricFields.getItems().get(row);
                DimensionValue dv = mf.getDimensionValues().get(col - 1);

                List<String> values = new ArrayList<>();
                String valueString = value.toString();
                // A blank entry clears the value list; any other text becomes a one-element list
                // holding the untrimmed text.
                if(valueString != null && valueString.trim().length() > 0) {
                    values.add(value.toString());
                }
                dv.setValueList(values);

                fListener.valueChanged(ValueChanged.FieldSetEvent.SpecifyArbitraryDimensionValue, value);
            }
        }

    }

    /**
     * Maps a column to its dimension name and returns that row's matching DimensionValue. Returns
     * null for fixed columns or when the row lacks that dimension.
     */
    public DimensionValue getSelectedDimensionValue(int row, int col) {
        int dimFieldIndex = needRoleColumn ? 2 : 1;
        if(col >= dimFieldIndex  && col != getSeriesCountColumnIndex()) {
            String dimensionName = metricFields.getDimensionNames().get(col - dimFieldIndex);
            MetricField mf = metricFields.getItems().get(row);
            for(DimensionValue dv : mf.getDimensionValues()) {
                if (dv.getName().equals(dimensionName))
                    return dv;
            }
        }
        return null;
    }

    public String getSelectedRole(int row){
        MetricField mf = metricFields.getItems().get(row);
        return mf.getRole();
    }

    public String getSelectedMetricName(int row){
        MetricField mf = metricFields.getItems().get(row);
        return mf.getMetricfieldname();
    }


    /**
     * Copies every setting of the edited DimensionValue into the row's matching entry, keeping the
     * row's own object, then recomputes the series count. If no entry matches, nothing is copied
     * but the count is still recomputed.
     */
    public void setSelectedDimensionValue(int row, int col, DimensionValue dimValues) {

        int dimFieldIndex = needRoleColumn ? 2 : 1;
        if(col >= dimFieldIndex && col != getSeriesCountColumnIndex()) {
            String dimensionName = metricFields.getDimensionNames().get(col - dimFieldIndex);
            MetricField mf = metricFields.getItems().get(row);
            for(DimensionValue dv : mf.getDimensionValues()) {
                if (dv.getName().equals(dimensionName))  {
                    dv.setValueList(dimValues.getValueList());
                    dv.setAllValueList(dimValues.getAllValueList());
                    dv.setIncludedValueList(dimValues.getIncludedValueList());
                    dv.setExcludedValueList(dimValues.getExcludedValueList());
                    dv.setSelectedValueList(dimValues.getSelectedValueList());
                    dv.setLast10Filters(dimValues.getLast10Filters());

                    dv.setInclude((dimValues.isInclude()));
                    dv.setMatchCase(dimValues.isMatchCase());
                    dv.setFilterIsMatchCase(dimValues.getFilterIsMatchCase());
                    dv.setFilterText(dimValues.getFilterText());
                    dv.setIncludeModeType(dimValues.isIncludeModeType());

                    dv.setType(dimValues.getType());

                    break;
                }
            }
            updateSeriesCount(mf);
        }
    }

    /**
     * Fits a row's stored lists to the current data model, leaving dimensions whose field is
     * missing or has no valid values as they are. An ALL dimension takes every valid value. Any
     * other type keeps only still-valid values in its value and selected lists and drops those
     * values from its allValueList.
     */
    private void updateDimensionValues(MetricField mf){
        for(DimensionValue dv : mf.getDimensionValues()){
            Field dimField=dataModel.getField(dv.getName());
            if(dimField == null){
                continue;
            }
            List<Object> originalAllValues=dimField.getValidValueDescriptor().getValues();
            if(originalAllValues.size()>0){
                List<String> originalAllValuesStr=new ArrayList<>();
                for(Object orignalAllValue : originalAllValues){
                    originalAllValuesStr.add(orignalAllValue.toString());
                }
                List<String> values = dv.getValueList();
                List<String> allValues=dv.getAllValueList();
                List<String>  validValues = new ArrayList<>();
                if(dv.getType().equals(DimensionValueType.ALL)){
                    dv.setValueList(originalAllValuesStr);
                }else{
                    for(String value : values){
                        if(originalAllValuesStr.contains(value)){
                            validValues.add(value);
                            allValues.remove(value);
                        }
                    }
                    dv.setSelectedValueList(validValues);
                    dv.setValueList(validValues);
                }
                dv.setAllValueList(allValues);
            }
        }
    }
    /**
     * Multiplies, over the row's dimensions, the number of values each one contributes. ALL
     * contributes its value-list size, and include mode does the same. Exclude mode contributes
     * the remainder: allValueList size plus selected-list size minus value-list size. A row with
     * no dimensions counts 1, and any dimension that contributes 0 makes the whole count 0.
     */
    private void updateSeriesCount(MetricField mf) {
        Integer count = 1;
        for(DimensionValue dv : mf.getDimensionValues()){
            int dimensionValuesSize = 0;
            if(dv.getType().equals( DimensionValueType.ALL)){
                dimensionValuesSize  = dv.getValueList().size();
            }else{
                dimensionValuesSize = dv.getAllValueList().size() + dv.getSelectedValueList().size();
            }

            int includeValuesSize = dv.getValueList().size() ;
            int excludeValuesSize = dimensionValuesSize - includeValuesSize;

            // Example: region of type ALL with 3 values, and product in exclude mode with an
            // allValueList of 4, a selected list of 2 and a value list of 2, give 3 * (4 + 2 - 2)
            // = 12.
            if(dv.getType().equals( DimensionValueType.ALL) || dv.isIncludeModeType() ){
                count = count * includeValuesSize;
            }else{
                count = count * excludeValuesSize;
            }
        }

        mf.setSeriesCount(count);
    }

    /**
     * Returns the data model field behind a dimension column. Returns null for fixed columns or
     * when the model lacks that field.
     */
    public Field getSelectedField(int row, int col) {
        int dimFieldIndex = needRoleColumn ? 2 : 1;
        if(col >= dimFieldIndex && col != getSeriesCountColumnIndex()) {
            String dimensionName = metricFields.getDimensionNames().get(col - dimFieldIndex);
            return dataModel.getField(dimensionName);
        }
        return null;
    }

    /**
     * Restores each row's role from the data model, first auto-filling when the list is empty.
     * Rows whose field now has a role other than input, both or target are removed through the
     * iterator. Rows whose field is missing from the model are left untouched.
     */
    public void resetRoleAsPredefined() {
        if(metricFields.getItems().isEmpty()){
            initMetricRecord(true);
        }

        Iterator<MetricField> it = metricFields.getItems().iterator();
        while(it.hasNext()) {
            MetricField mf = it.next();
            Field fd = dataModel.getField(mf.getMetricfieldname());
            if(fd != null) {
                RoleType roleType = fd.getFieldRole();
                if(!RoleType.input.equals(roleType) && !RoleType.both.equals(roleType) && ! RoleType.target.equals(roleType)) {
                    it.remove();
                } else {
                    mf.setRole(getRoleType(roleType));
                }
            }
        }
    }

    /**
     * Clears the rows but keeps the dimension names, and fires no table event.
     */
    public void emptyModel() {
        metricFields.getItems().clear();
    }

    @Override
    public void renameRow(int index, String newName) {
        // Changes only the name; role, dimension values and series count stay as they were.
        MetricField mf = metricFields.getItems().get(index);
        mf.setMetricfieldname(newName);
    }

    @Override
    public void removeRow(int index) {
        deleteSelectedRow(index);
        // The event is fired after the list change, so the view reads the shortened list.
        fireTableRowsDeleted(index, index);
    }
    /**
     * The series-count column comes after the metric, the optional role and the dimension columns.
     * Example: with a role column and dimensions [region, product], the columns are 0 metric, 1
     * role, 2 and 3 dimensions, and 4 series count.
     */
    public int getSeriesCountColumnIndex(){
        int index = 1 + metricFields.getDimensionNames().size();
        if(needRoleColumn){
            index ++ ;
        }
        return index;
    }
    /**
     * Product of the valid-value counts of the dimension fields found in the data model. Missing
     * fields are skipped, and no dimensions give 1. Example: region with 3 values and product with
     * 5 give 15.
     */
    public int getNewRowSeriesCount(){
        int seriesCount = 1;
        for(String dvName : metricFields.getDimensionNames()){
            Field dvField = dataModel.getField(dvName);
            if(dvField != null){
                seriesCount = seriesCount * dvField.getValidValueDescriptor().getValues().size();
            }
        }
        return seriesCount;
    }
    @Override
    public void addRow(String name, String type) {
        // Uses the given role string directly, unlike the one-argument addRow, which reads the
        // role from the data model and toggles the panel.
        addRow(name, type, getNewRowSeriesCount());
    }

    /**
     * Same selection as getTargetFields, but returned as a set, so duplicate names collapse to
     * one.
     */
    public Set<String> getTargetMetricFieldsName() {
        Set<String> names = new HashSet<String>();
        for (MetricField field : metricFields.getItems()) {
            String name = field.getMetricfieldname();
            String role = field.getRole();
            if (role.equals("targetonly") || role.equals("both")) {
                names.add(name);
            }
        }
        return names;
    }
}

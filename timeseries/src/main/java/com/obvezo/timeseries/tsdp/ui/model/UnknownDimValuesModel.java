/*
 * Backs a one-column editable table of strings. It shows two extra blank rows below the stored
 * values, so that new entries can be typed in. getValueAt returns null for those rows. setValueAt
 * replaces an existing row or appends a value when a blank row is edited. The list can be replaced
 * through setProperty or setValues, and addRow and removeRow change it directly without firing
 * table events.
 */
package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class UnknownDimValuesModel extends AbstractTableModel {
    private String columnName = "";
    private List<String> values = new ArrayList<String>();

    private static final String COLUMN_Value = "COLUMN_Value";
    public UnknownDimValuesModel(SwingResourceProvider provider) {
        // The column header text is looked up once, through the resource provider, using the
        // COLUMN_Value key.
        columnName = UIUtilities.getText(provider, COLUMN_Value);
    }
    // two extra empty rows for entering new values
    @Override
    public int getRowCount() {
        return values.size() + 2;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        if (columnIndex == 0) {
            return columnName;
        } else {
            return "";
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows at or beyond values.size() are the blank entry rows and give null.
        if (rowIndex < 0 || rowIndex >= (getRowCount() - 2)) {
            return null;
        } else {
            return values.get(rowIndex);
        }
    }

    public void setProperty(Object controlValue) {
        // This is an unchecked cast. The model then shares the caller's list instead of copying
        // it.
        values = (List<String>) controlValue;
   }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }


    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            if (value == null) {
                return;
            }

            if (rowIndex >= 0 && rowIndex < (getRowCount() - 2)) {
                values.remove(rowIndex);
            }

            values.add(Math.min(rowIndex, values.size()), value.toString());
            this.fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public void setValues(List<String> inputValues) {
        this.values = inputValues;
    }

    public List<String> getValues() {
        return values;
    }

    public void addRow(String value) {
        // Appends to the end. No table event is fired, so the view may need a refresh.
        values.add(values.size(), value);
    }

    public void removeRow(int rowIndex) {
        // Out-of-range indices, including the blank rows, are ignored without an error.
        if (values.size() > 0 && rowIndex >= 0 && values.size() > rowIndex)
            values.remove(rowIndex);
    }
}

/*
 * Sets up a field-name list model for a selection control. It puts an empty entry at the top, adds
 * the base model's names, and drops any excluded names. The add methods copy the current names,
 * append, and replace the whole list through setFieldNames. isEmptySelectionValue recognises the
 * empty entry.
 */
package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.timeseries.util.Copyright;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.swing.common.field.AbstractFieldListModel;

import java.util.LinkedList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SelectFieldListModel extends AbstractFieldListModel {
    private List<String> _excludes;
    public SelectFieldListModel(ControlManager controlManager, List<String> includes, List<String> excludes) {
        super(controlManager, includes, excludes);
        _excludes = excludes;
    }

    @Override
    protected void generateFieldNames(List<String> fieldNames) {
        fieldNames.add("");
        super.generateFieldNames(fieldNames);
        for (String s : _excludes) {
            if(fieldNames.contains(s)) {
                fieldNames.remove(s);
            }
        }
    }

    public void addFieldName(String name) {
        // Copies the list before appending so that the list returned by getFieldNames is not
        // changed in place.
        List<String> newFields = new LinkedList<>(getFieldNames());
        newFields.add(name);
        setFieldNames(newFields);
    }

    public void addFieldNames(List<String> names) {
        List<String> newFields = new LinkedList<>(getFieldNames());
        newFields.addAll(names);
        setFieldNames(newFields);
    }

    public boolean isEmptySelectionValue(Object value) {
        return "".equals(value);
    }
}

/*
 * List control holding series names as strings, which also serves as an ItemMover end point so
 * entries can be moved into and out of it. Its value is the list contents in order, and setting a
 * value replaces them. An outgoing transfer hands over the selected entry and removes it on
 * commit. An incoming transfer arrives as a path that is reversed and joined into one entry
 * separated by "->".
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.PropertyControlContext;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class TimeSeriesTargetAndPredictorControl extends DefaultPropertyControl implements ItemMover {

    private JScrollPane bothPane;
    private JList timeSeriesList;
    private DefaultListModel listModel;

    public void disposeControl() {
        bothPane = null;
        timeSeriesList = null;
        listModel = null;
    }

    public Object getControlValue() {
        // A new Vector is built on each call, so changes to the returned list do not reach the
        // list model.
        List<String> dataList = new Vector<String>();
        String seriesName = null;
        for (int i = 0; i < listModel.getSize(); i++) {
            seriesName = (String)(listModel.getElementAt(i));
            dataList.add(seriesName);
        }
        return dataList;
    }

    public void initControl(String name, Properties props, PropertyControlContext hostApp) {
        super.initControl(name, props, hostApp);
        initComponents();
        addComponent(bothPane, 0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.BOTH, GridBagConstraints.LINE_START, new Insets(0, 0, 0, 0));
    }

    public void setControlValue(Object value) {
        // A null value leaves the current entries in place rather than clearing them.
        if (value == null) {
            return;
        }
        listModel.clear();
        List<String> series = (List<String>)value;
        for (int i = 0; i < series.size(); i++) {
            listModel.addElement(series.get(i));
        }
    }

    private void initComponents() {
        listModel = new DefaultListModel();
        timeSeriesList = new JList(listModel);
        timeSeriesList.setFocusable(true);
        bothPane = new JScrollPane(timeSeriesList);
        bothPane.setMinimumSize(new Dimension(100, 40));
    }

    public boolean canTransfer(List<Object> data) {
        // Accepts only data with two or more items, which transferData needs to build a non-empty
        // path.
        return data.size() > 1;
    }

    public JComponent getComponent() {
        return timeSeriesList;
    }

    public List<Object> getTransferData(String operationId, boolean commit) {
        // getSelectedIndex gives the lowest selected index, so only one entry moves even when
        // several are selected.
        int index = timeSeriesList.getSelectedIndex();
        List<Object> ret = new ArrayList<Object>();
        if (index > -1) {
            ret.add(listModel.getElementAt(index));
        }
        if (commit && index > -1) {
            listModel.removeElementAt(index);
        }
        return ret;
    }

    public boolean hasSelection() {
        return timeSeriesList.getSelectedValues().length > 0;
    }

    public boolean isCopy() {
        return false;
    }

    public void transferData(List<Object> data) {
        // The list is reversed in place, so the caller's list changes too. For example, [a, b, c]
        // becomes [c, b, a] and adds the entry "c->b"; the last item after reversal is left out.
        Collections.reverse(data);
        Object timeSeries = null;
        StringBuffer sb = new StringBuffer();
        // joins all but the last element of the reversed path with "->"
        for (int i = 0; i < data.size() - 1; i++) {
            timeSeries = data.get(i);
            sb.append(timeSeries);
            if (i != data.size() - 2) {
                sb.append("->");
            }
        }
        listModel.addElement(sb.toString());
    }
}

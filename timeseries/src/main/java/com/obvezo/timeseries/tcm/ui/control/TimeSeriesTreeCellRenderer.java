/*
 * Tree cell renderer that lets the default renderer set up its label, then returns that label
 * wrapped in a new JPanel on each call.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TimeSeriesTreeCellRenderer extends DefaultTreeCellRenderer {

    private SwingResourceProvider provider;

    public TimeSeriesTreeCellRenderer(SwingResourceProvider resourceProvider) {
        provider = resourceProvider;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
            int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        JPanel panel = new JPanel();
        // Adding the renderer to a fresh panel moves it out of the previous call's panel, since a
        // Swing component has only one parent.
        panel.add(this);
        return panel;
    }
}

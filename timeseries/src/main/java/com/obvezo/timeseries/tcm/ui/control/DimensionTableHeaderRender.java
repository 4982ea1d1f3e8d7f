/*
 * Renders a table column header by taking the header's default renderer output and adding a fixed
 * icon to it.
 */
package com.obvezo.timeseries.tcm.ui.control;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Scenario Panel table's Column Header Render.
 * 
 * 
 */
public class DimensionTableHeaderRender implements TableCellRenderer {
	private ImageIcon dimensionIcon;

	public DimensionTableHeaderRender(ImageIcon dimensionIcon) {
		this.dimensionIcon = dimensionIcon;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		TableCellRenderer tableCellRenderer = table.getTableHeader().getDefaultRenderer();

		// The cast assumes the default header renderer returns a JLabel. The position 11 - 1
		// evaluates to 10, which is SwingConstants.LEADING, so the text sits before the icon.
		JLabel header = ((JLabel) tableCellRenderer.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column));
		// Set the change Icon
		header.setIcon(dimensionIcon);
		// Set the location.
		header.setHorizontalTextPosition(11 - 1);
		return header;
	}

}

/*
 * Shows an UnknownDimValuesModel in a table whose columns can be resized but not reordered. It
 * installs a renderer on the first column that switches the table's auto-resize mode by comparing
 * the total column width with the width of the enclosing scroll pane. The renderer is reinstalled
 * on each model change and whenever setJsp supplies the scroll pane. Until a pane is supplied, the
 * renderer has nothing to measure and leaves the mode alone.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tsdp.ui.model.UnknownDimValuesModel;
import com.obvezo.timeseries.util.Copyright;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;

@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of Example Corp\r\n" +
		"\r\n" +
		"Example Corp SPSS Products: <Analytic Components>\r\n" +
		"\r\n" +
		"© Copyright Example Corp. 1994, 2014\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with Example Corp.\r\n" +
		"\r\n")
@SuppressWarnings("serial")
public class UnknownDimValuesTable extends JTable {
	private SwingResourceProvider provider = null;
	private JScrollPane jsp;
	/**
	 * Stays false while the superclass constructor and setModel fire tableChanged, so setColumn is
	 * not called before the model's columns exist.
	 */
	private boolean initialized = false;
	
	public UnknownDimValuesTable(SwingResourceProvider provider) {
		this.provider = provider;
		this.setModel(new UnknownDimValuesModel(provider));
		initialized = true;
		// jsp is still null at this point, so the renderer installed here returns early for every
		// cell until setJsp is called.
		this.setColumn(jsp);
		this.getTableHeader().setReorderingAllowed(false);
		this.getTableHeader().setResizingAllowed(true);
	}

	public UnknownDimValuesModel getUnknownModel() {
		if (dataModel instanceof UnknownDimValuesModel) {
			return (UnknownDimValuesModel) dataModel;
		}
		return null;
	}

	public void setColumn(final JScrollPane jsp) {
		this.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer(){
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if(jsp==null){
					return this;
				}
				
				int columnWidth = UnknownDimValuesTable.this.getColumnModel().getColumn(0).getWidth();
				
				if((this.getWidth() > 0 && jsp.getWidth() > 0 && this.getWidth() % columnWidth != 0)
						|| this.getWidth() > jsp.getWidth()
						|| columnWidth * UnknownDimValuesTable.this.getColumnCount() > jsp.getWidth())
					UnknownDimValuesTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				else
					UnknownDimValuesTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				
				// This check decides the final mode. For example, with column 0 at 100 px, 3
				// columns and a 250 px pane, 300 >= 250, so auto-resize goes off and the table
				// scrolls horizontally. With a 400 px pane, all columns stretch to fill it.
				if(columnWidth * UnknownDimValuesTable.this.getColumnCount() >= jsp.getWidth() && jsp.getWidth() > 0){
					UnknownDimValuesTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				}else{
					UnknownDimValuesTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				}
				return this;
			}
		});
		
	}
	
	@Override
    public void tableChanged(TableModelEvent tablemodelevent) {
       super.tableChanged(tablemodelevent);  
       // A model change can rebuild the columns and drop the custom renderer, so the renderer is
       // installed again.
       if(initialized)
    	   this.setColumn(jsp);
    }

	public void setJsp(JScrollPane jsp) {
		this.jsp = jsp;
		this.setColumn(jsp);
	}
}

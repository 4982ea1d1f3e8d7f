/*
 * Lets the user edit a table of cyclic period rows and converts those rows to and from a list of
 * structures. initControl installs a CyclicPeriodsModel from the control context. It then puts
 * text-field editors on columns 2 and 3 and renderers that paint suspect cells red. tableChanged
 * reinstalls the renderers and editors on update events, because a structure change makes JTable
 * rebuild its columns and drop them. getControlValue reads every row into a structure built on one
 * shared static definition. setControlValue hands a value to the model and refreshes the display.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.IntegerProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tsdp.ui.model.CyclicPeriodsModel;
import com.obvezo.timeseries.util.Copyright;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Sample Vendor 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Sample Vendor.\r\n\r\n")
public class CyclicPeriodsTable extends JTable {

	/**
	 * generated serial version UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances. It lists the attributes in the order level, fieldName,
	 * cyclicLength, cyclicStartingValue, and getControlValue fills them by column index, so the
	 * model's columns must follow the same order.
	 */
	static DefaultStructureDefinition fieldDefine;
	static {
		fieldDefine = new DefaultStructureDefinition("field");
		fieldDefine.addAttribute(new StringProperty("level"));
		fieldDefine.addAttribute(new StringProperty("fieldName"));
		fieldDefine.addAttribute(new IntegerProperty("cyclicLength"));
		fieldDefine.addAttribute(new IntegerProperty("cyclicStartingValue"));
	}

	private SwingResourceProvider resourceProvider;
	private boolean initialized = false;
	private DataModelProvider dataModelProvider;

	public CyclicPeriodsTable(
			DataModelProvider dataModelProvider) {
		super();
		// JTable's constructor installs a default model and calls tableChanged before this line
		// runs. Until the flag is set, those early calls skip the column work, since
		// dataModelProvider is not yet assigned.
		initialized = true;
		this.dataModelProvider = dataModelProvider;
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(true);
	}

	/**
	 * Builds one structure per model row, in row order, and an empty table gives an empty list.
	 * Slots for columns the model lacks stay null.
	 */
	public Object getControlValue() {
		ArrayList<Structure> fields = new ArrayList<Structure>();
		int rowCount = getModel().getRowCount();
		int columnCount = getModel().getColumnCount();
		for (int i = 0; i < rowCount; i++) {
			Object[] params = new Object[4];
			for (int j = 0; j < columnCount; j++) {
				params[j] = getModel().getValueAt(i, j);
			}
			Structure structure = new DefaultStructure(fieldDefine, params);
			fields.add(structure);
		}
		return fields;
	}

	/**
	 * The model must be installed first, because the editor and renderer steps address columns by
	 * index in the column model built from it.
	 */
	public void initControl(
			PropertyControlContext propertyControlContext) {
		setModel(new CyclicPeriodsModel(
				propertyControlContext));
		resourceProvider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();

		setColumnsEditer();
		// The client property makes an edit commit when the table loses focus.
		// setSurrendersFocusOnKeystroke moves focus into the cell editor as soon as a key is
		// typed.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		setSurrendersFocusOnKeystroke(true);

		setColumnsRender();

		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(true);
	}

	private void setColumnsEditer() {
		getColumnModel()
				.getColumn(2)
				.setCellEditor(
						new DefaultCellEditor(new JTextField()));
		getColumnModel()
				.getColumn(3)
				.setCellEditor(
						new DefaultCellEditor(new JTextField()));
	}

	/**
	 * Returns null while the table still holds JTable's default model, for example before
	 * initControl has run.
	 */
	protected CyclicPeriodsModel getCyclicPeriodsModel() {
		TableModel dm = dataModel;
		if (dm instanceof CyclicPeriodsModel) {
			return (CyclicPeriodsModel) dm;
		}
		return null;
	}

	/**
	 * Before initControl the value is dropped, because no CyclicPeriodsModel exists yet. updateUI
	 * refreshes the display in either case.
	 */
	public void setControlValue(Object controlValue) {
		CyclicPeriodsModel dm = getCyclicPeriodsModel();
		if (dm != null) {
			dm.setProperty(controlValue);
		}

		updateUI();
	}

	public boolean isControlEnabled() {
		return isEnabled();
	}

	public void setControlEnabled(boolean value) {
		setEnabled(value);
	}

	@Override
	public void tableChanged(TableModelEvent event) {
		super.tableChanged(event);
		if (initialized) {
			// fireTableStructureChanged sends an event of type UPDATE, so this branch also covers
			// structure changes in which JTable recreates the columns.
			if (event.getType() == TableModelEvent.UPDATE) {
				setColumnsRender();
				setColumnsEditer();
			}
		}
	}

	/**
	 * Column 1 shows the field name in red when the data model provider's current data model has
	 * no field of that name. Columns 2 and up show red unless the value parses as a positive
	 * integer: "12" keeps the table colour, while "0", "-3" and "abc" all turn red.
	 */
	public void setColumnsRender() {
		// field name
		getColumnModel().getColumn(1).setCellRenderer(
				new DefaultTableCellRenderer() {
					/**
					 * generated serial number
					 */
					private static final long serialVersionUID = 1L;
					
					public Component getTableCellRendererComponent(JTable table,
							Object value, boolean isSelected, boolean hasFocus,
							int row, int column) {
						super.getTableCellRendererComponent(table, value,
								isSelected, hasFocus, row, column);
						if (!dataModelProvider.getDataModel().containsField(
								value.toString())) {
							this.setForeground(Color.red);
						} else {
							this.setForeground(table.getForeground());
						}
						return this;
					}
				});
		// other columns
		for (int i = 2; i < getColumnModel().getColumnCount(); i++) {
			getColumnModel().getColumn(i).setCellRenderer(
					new DefaultTableCellRenderer() {
						/**
						 * generated serial number
						 */
						private static final long serialVersionUID = 1L;
						
						public Component getTableCellRendererComponent(
								JTable table, Object value, boolean isSelected,
								boolean hasFocus, int row, int column) {
							super.getTableCellRendererComponent(table, value,
									isSelected, hasFocus, row, column);
							// A null value skips the colour choice, so the renderer keeps whatever
							// foreground it already had.
							if (value != null) {
								try {
									int k = Integer.parseInt(value.toString());
									if (k > 0) {
										this.setForeground(table
												.getForeground());
									} else {
										this.setForeground(Color.red);
									}
								} catch (Exception ex) {
									this.setForeground(Color.red);
								}
							}
							return this;
						}
					});
		}
	}

}

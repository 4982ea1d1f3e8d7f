package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

/**
 *This class is for Cyclic Periods panel.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n© Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class CyclicPeriodsModel extends AbstractTableModel implements
IRowEditableModel {

	/**
	 * supply l10n resources
	 */
	private SwingResourceProvider resourceProvider;

	/**
	 * header names for the dialog
	 */
	private String columnNames[];

	/**
	 * For save the property ArrayList which come from the ControlValue. 
	 */
	private ArrayList<Structure> property;

	/**
	 * ArrayList for store data from the CustomableTable Panel's table,Each
	 * arrayList in the dataModel holds one row, and every ArrayList in this
	 * holds four object , one object for one column respectively.
	 */
	private ArrayList<ArrayList<Object>> dataModel = new ArrayList<ArrayList<Object>>();

	/**
	 * Field names 
	 */
	private ArrayList<String> fieldsName = new ArrayList<String>();

	
	/**
	 * Constructor
	 * 
	 * @param propertyControlContext
	 *            the property control context supplying l10n resources
	 */
	public CyclicPeriodsModel(PropertyControlContext propertyControlContext) {
		resourceProvider = propertyControlContext.getExtensionObjectUI()
				.getSwingResourceProvider();
		columnNames = new String[] {
				UIUtilities.getText(resourceProvider, "CYCLIC_COLUMN_LEVEL"),
				UIUtilities.getText(resourceProvider, "CYCLIC_COLUMN_FIELD"),
				UIUtilities.getText(resourceProvider, "CYCLIC_COLUMN_LENGTH"),
				UIUtilities.getText(resourceProvider, "CYCLIC_COLUMN_STARTING") };
	}

	/**
	 * update the dataModel for the table model;
	 */
	private void updateDataModel() {
		// Brings the rows in line with fieldsName. Rows whose field is no longer listed are
		// dropped, and existing rows keep their order and values. Each newly listed name is
		// appended with length "1" and starting value "1", and levels are then renumbered 1..n.
		ArrayList<String> existFields = new ArrayList<String>();

		// Walks backwards so that remove(i) does not shift rows still to be visited.
		for (int i = dataModel.size() - 1; i >= 0; i--) {
			if (!fieldsName.contains(dataModel.get(i).get(1))) {
				dataModel.remove(i);
			} else {
				existFields.add(dataModel.get(i).get(1).toString());
			}
		}

		if (fieldsName == null) {
			return;
		}

		for (Iterator<String> iterator = fieldsName.iterator(); iterator
				.hasNext();) {
			String name = iterator.next();
			if (!existFields.contains(name)) {
				ArrayList<Object> field = new ArrayList<Object>();
				// This is a provisional level; the renumbering below overwrites it.
				field.add(Integer.valueOf(dataModel.size() + 1));
				field.add(name);
				field.add("1");
				field.add("1");
				dataModel.add(field);
			}
		}
		// renumber the level column
		for (int i = dataModel.size() - 1; i >= 0; i--) {
			dataModel.get(i).set(0, Integer.valueOf(i + 1));
		}
		// Listeners get a full structure-changed event rather than row events.
		fireTableStructureChanged();
	}

	/**
	 * Get row count
	 */
	@Override
	public int getRowCount() {
		return dataModel.size();
	}

	/**
	 * Get column name 
	 * @param column Column index
	 */
	@Override
	public String getColumnName(int column) {
		// Columns past the header array get an empty name.
		if (columnNames.length - 1 >= column) {
			return columnNames[column];
		}
		return "";
	}

	/**
	 * Get column count
	 */
	@Override
	public int getColumnCount() {
		return columnNames == null ? 0 : columnNames.length;
	}

	/**
	 * Get value at index
	 * @param rowIndex row index
	 * @param columnIndex column index
	 * @return object
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return dataModel.get(rowIndex).get(columnIndex);
	}

	/**
	 * Set the property
	 * @param controlValue control value object
	 */
	@SuppressWarnings("unchecked")
	public void setProperty(Object controlValue) {
		// controlValue must be an ArrayList of Structure. Its rows replace the table, and
		// fieldsName is rebuilt from the field column in row order, which keeps the two aligned by
		// index.
		property = (ArrayList<Structure>) controlValue;
		dataModel = getDataModel();
		fieldsName.clear();
		for (int i = 0; i < dataModel.size(); i++) {
			if (dataModel.get(i).size() > 0) {
				fieldsName.add(dataModel.get(i).get(1).toString());
			}
		}
	}

	/**
	 * Build the table rows from the property structures, one row per
	 * structure with its four attribute values as columns.
	 * 
	 * @return ArrayList typed ArrayList
	 */
	private ArrayList<ArrayList<Object>> getDataModel() {

		ArrayList<ArrayList<Object>> dataModel = new ArrayList<ArrayList<Object>>();

		for (Structure structure : property) {
			ArrayList<Object> row = new ArrayList<Object>();
			// Attributes 0 to 3 fill the level, field, length and starting value columns in that
			// order.
			row.add(structure.getAttributeValue(0));
			row.add(structure.getAttributeValue(1));
			row.add(structure.getAttributeValue(2));
			row.add(structure.getAttributeValue(3));
			dataModel.add(row);
		}
		return dataModel;
	}
	
	
	/**
	 * Add Fields' Name to the fieldsName,update the table if the fieldsName
	 * changed
	 * 
	 * @param name
	 *            The fields' name to be added
	 */
	public void addFieldsName(String name) {
		// A name already listed is not added again, but the table is still synchronised.
		if (!fieldsName.contains(name)) {
			fieldsName.add(name);
		}
		updateDataModel();
	}

	/**
	 * Add Fields Name at the specified index without updating the table.
	 * 
	 * @param name
	 *            the special name which used for change position
	 * @param index
	 *            the position to insert the name at
	 */
	public void addFieldsName(String name, int index) {
		// Only fieldsName changes here. The caller must insert the matching row at the same index,
		// as addRow with an index does.
		if (!fieldsName.contains(name)) {
			fieldsName.add(index, name);
		}
	}

	/**
	 * Set value at the specified position(row and column),then update the
	 * table. Values that are not integers are rejected.
	 * 
	 * @param rowIndex
	 *            position in row
	 * @param columnIndex
	 *            position in column
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		try {
			// Only checks that the text parses as an int; the value is then stored as given. Text
			// that does not parse, such as "1.5" or "", leaves the old value in place, and so does
			// null, because its NullPointerException is caught too.
			Integer.parseInt(aValue.toString());
		} catch (Exception ex) {
			aValue = getValueAt(rowIndex, columnIndex);
		}
		dataModel.get(rowIndex).set(columnIndex, aValue);
		fireTableStructureChanged();
	}

	/**
	 * Indicates the cell is editable; only the length and starting value
	 * columns are editable.
	 * 
	 * @param rowIndex
	 *            row
	 * @param columnIndex
	 *            column
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Level and field name are read-only, since they follow from the row order and the field
		// list.
		if (columnIndex == 0 || columnIndex == 1) {
			return false;
		}
		return true;
	}

	/**
	 * Add a row into the panel
	 */
	@Override
	public void addRow(String name, String type) {
		// The type is not used; a row is added for each new field name.
		addFieldsName(name);
	}

	@Override
	public void addRow(String name) {
		addFieldsName(name);
	}

	
	/**
	 * Add a row into the panel
	 */
	public void addRow(String field, String length, String startValue, int index) {
		// fieldsName and the rows get the new entry at the same index. This keeps removeRow and
		// renameRow, which work by index, hitting the matching row.
		addFieldsName(field, index);

		ArrayList<Object> newRow = new ArrayList<Object>();
		newRow.add(Integer.valueOf(dataModel.size() + 1));
		newRow.add(field);
		newRow.add(length);
		newRow.add(startValue);
		dataModel.add(index, newRow);
		for (int i = dataModel.size() - 1; i >= 0; i--) {
			dataModel.get(i).set(0, Integer.valueOf(i + 1));
		}
		fireTableStructureChanged();
	}

	/**
	 * remove a row from the panel
	 */
	@Override
	public void removeRow(int index) {
		// Only the name is removed here; updateDataModel then drops the row whose field is no
		// longer listed.
		fieldsName.remove(index);
		updateDataModel();
	}

	/**
	 * Rename a row from the panel
	 * 
	 * @param index
	 *            The index of the row to be renamed
	 * @param newName
	 *            The new name of the row to be renamed
	 */
	@Override
	public void renameRow(int index, String newName) {
		// The row is renamed as well, so updateDataModel finds the new name and keeps the row's
		// length and starting value. Otherwise the row would be replaced by a new one reset to
		// "1".
		fieldsName.set(index, newName);
		dataModel.get(index).set(1, newName);
		updateDataModel();
	}

	/**
	 * Move current row index to be up row index .
	 * 
	 * @param index current row index
	 */
	public void upCurrentRow(int index){
		// Moves the row up by removing it and reinserting it one place earlier. The values are
		// read first because removeRow discards the row. index must be at least 1; rows A, B, C
		// with index 1 become B, A, C.
		String field = fieldsName.get(index);
		String cyclicLength = this.getValueAt(index, 2).toString();
		String cyclicStartingvalue = this.getValueAt(index, 3).toString();
		this.removeRow(index);
		this.addRow(field, cyclicLength, cyclicStartingvalue, index - 1);
	}

	/**
	 * Move current row index to be down row index .
	 * 
	 * @param index
	 *            current row index
	 */
	public void downCurrentRow(int index){
		// The insert happens after the removal, so index + 1 places the row after its former
		// successor: rows A, B, C with index 0 become B, A, C. index must be at most the row count
		// minus 2.
		String field = fieldsName.get(index);
		String cyclicLength = this.getValueAt(index, 2).toString();
		String cyclicStartingvalue = this.getValueAt(index, 3).toString();
		this.removeRow(index);
		this.addRow(field, cyclicLength, cyclicStartingvalue, index + 1);
	}
}

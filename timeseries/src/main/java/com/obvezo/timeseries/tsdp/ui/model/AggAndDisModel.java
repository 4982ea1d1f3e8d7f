/*
 * Table model listing metrics with aggregation, distribution and group settings, one four-element
 * row per metric. The list fieldsName decides which metrics have rows. setProperty loads rows from
 * Structure attributes and appends their names to fieldsName. The add, remove and rename methods
 * edit fieldsName and then call updateDataModel, which reconciles the rows with the names and
 * notifies listeners. Column 0 (the metric name) is read-only; the other cells accept any value.
 */
package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.util.AggregationType;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.DistributionType;
import com.obvezo.timeseries.util.UIUtilities;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

/**
 * AggAndDisModel is the data model for Metric Meta Data of Aggregate panel and
 * Distribution panel.  
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n© Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class AggAndDisModel extends AbstractTableModel implements
		IRowEditableModel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * array to store metric meta data, each row holds
	 * row.get(0) -- metric name
	 * row.get(1) -- aggregation
	 * row.get(2) -- distribution
	 * row.get(3) -- group
	 */
	ArrayList<ArrayList<Object>> dataModel = new ArrayList<ArrayList<Object>>();
	
	/**
	 * column names 
	 */
	String columnNames[];
	
	/**
	 * metric names 
	 */
	ArrayList<String> fieldsName = new ArrayList<String>();
	
	/**
	 * structure array 
	 */
	ArrayList<Structure> property;
	
	/**
	 * SwingResourceProvider to support l10n
	 */
	SwingResourceProvider resourceProvider;

	/**
	 * default aggregation 
	 */
	private AggregationType defaultAggType = AggregationType.SUM;
	
	/**
	 * default group 
	 */
	private AggregationType defaultGroupType = AggregationType.SUM;
	
	/**
	 * default distribution 
	 */
	private DistributionType defaultDistType = DistributionType.SUM;

	/**
	 * Constructor, initialize field resourceProvider and columnNames
	 * @param propertyControlContext the property control context
	 */
	public AggAndDisModel(PropertyControlContext propertyControlContext) {
		// Column headers are resolved once here from localized resources and never change
		// afterwards.
		resourceProvider = propertyControlContext.getExtensionObjectUI()
				.getSwingResourceProvider();
		columnNames = new String[] {
				UIUtilities.getText(resourceProvider, "COLUMN_Metric"),
				UIUtilities.getText(resourceProvider, "COLUMN_Aggregate"),
				UIUtilities.getText(resourceProvider, "COLUMN_Distribution"),
				UIUtilities.getText(resourceProvider, "COLUMN_Group") };
	}

	/**
	 * update the metric meta data model
	 */
	private void updateDataModel() {
		// The walk runs backwards so removing row i does not shift rows still to be visited. With
		// rows [A,B,C] and names [A,C], B is dropped and existFields becomes [C,A].
		ArrayList<String> existFields = new ArrayList<String>();
		for (int i = dataModel.size() - 1; i >= 0; i--) {
			if (!fieldsName.contains(dataModel.get(i).get(0))) {
				dataModel.remove(i);
			} else {
				existFields.add(dataModel.get(i).get(0).toString());
			}
		}

		if(fieldsName == null) {
			return;
		}
		
		// Names without a row are appended in fieldsName order, using the current defaults. Rows
		// that already exist keep their values and position; adding "D" appends [D, SUM, SUM, SUM]
		// when the defaults are unchanged.
		for (Iterator<String> iterator = fieldsName.iterator(); iterator.hasNext();) {
			String name = iterator.next();
			if (!existFields.contains(name)) {
				ArrayList<Object> field = new ArrayList<Object>();
				field.add(name);
				field.add(defaultAggType);
				field.add(defaultDistType);
				field.add(defaultGroupType);
				dataModel.add(field);
			}
		}

		// Signals that every row may have changed, so listeners reread the whole table.
		fireTableDataChanged();
	}

	
	@Override
	public int getRowCount() {
		return dataModel.size();
	}


	@Override
	public String getColumnName(int column) {
		// A column index past the array yields an empty header instead of an exception.
		if(columnNames.length - 1 >= column){
			return columnNames[column];
		}
		return "";
	}


	@Override
	public int getColumnCount() {
		return columnNames == null ? 0 : columnNames.length;
	}


	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return dataModel.get(rowIndex).get(columnIndex);
	}

	/**
	 * Set the property
	 * @param controlValue the metric meta data structure
	 */
	@SuppressWarnings("unchecked")
	public void setProperty(Object controlValue){
		// controlValue must be a list of Structures whose attributes 0 to 3 map to the four
		// columns. The rows are replaced, and each row's name is appended to fieldsName.
		property = (ArrayList<Structure>)controlValue;
		dataModel = getDataModel();
		for(ArrayList<Object> list: dataModel){
			fieldsName.add(list.get(0).toString());
		}
	}

	/**
	 * Build the data model rows from the property structures
	 */
	private ArrayList<ArrayList<Object>> getDataModel(){
		ArrayList<ArrayList<Object>> dataModel = new ArrayList<ArrayList<Object>>();
		for(Structure structure: property){
			ArrayList<Object> row = new ArrayList<Object>();
			row.add(structure.getAttributeValue(0));
			row.add(structure.getAttributeValue(1));
			row.add(structure.getAttributeValue(2));
			row.add(structure.getAttributeValue(3));
			dataModel.add(row);
		}
		return dataModel;
	}
	
	/**
	 * add new fields name (metrics)
	 * @param name the metric name 
	 */
	public void addFieldsName(String name) {
		// Duplicate names are not added again, but the reconcile still runs.
		if (!fieldsName.contains(name)) {
			fieldsName.add(name);
		}
		updateDataModel();
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The value is stored as given, with no type check and no change event fired.
		dataModel.get(rowIndex).set(columnIndex, aValue);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(columnIndex == 0) {
			return false;
		}
		return true;
	}
	
	@Override
	public void addRow(String name, String type) {
		// The type argument is ignored; this behaves the same as addRow(name).
		addFieldsName(name);
	}
	
	@Override
	public void addRow(String name) {
		addFieldsName(name);
	}
	
	@Override
	public void removeRow(int index) {
		// The index is a position in fieldsName; the row for that name is then dropped by the
		// reconcile.
		fieldsName.remove(index);
		updateDataModel();
	}
	
	/**
	 * remove metric when the metric is removed in variable list box 
	 * @param metric metric name
	 */
	public void removeMetric(String metric) {
		// Removes by name; an unknown name leaves fieldsName unchanged, but the reconcile still
		// runs.
		fieldsName.remove(metric);
		updateDataModel();
	}
	
	@Override
	public void renameRow(int index, String newName) {
		// The renamed metric gets a new row with default values at the end, and the old row is
		// dropped. With rows [A,B], renaming index 0 to X gives [B, X(defaults)].
		fieldsName.set(index, newName);
		updateDataModel();
	}

	
	public AggregationType getDefaultAggType() {
		return defaultAggType;
	}

	
	/**
	 * A new default only applies to rows created by later reconciles; existing rows keep their
	 * values.
	 */
	public void setDefaultAggType(AggregationType defaultAggType) {
		this.defaultAggType = defaultAggType;
	}

	
	public AggregationType getDefaultGroupType() {
		return defaultGroupType;
	}

	
	public void setDefaultGroupType(AggregationType defaultGroupType) {
		this.defaultGroupType = defaultGroupType;
	}

	
	public DistributionType getDefaultDistType() {
		return defaultDistType;
	}

	public void setDefaultDistType(DistributionType defaultDistType) {
		this.defaultDistType = defaultDistType;
	}
}

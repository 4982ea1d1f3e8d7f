/*
 * A JTable backed by an AggAndDisModel. Column 0 holds the field name, and columns 1 to 3 hold
 * methods edited through combo boxes (aggregation, distribution, aggregation again). initControl
 * must run before the other methods, since it installs the model, the resource provider and the
 * editors. getControlValue turns each model row into a Structure and, as a side effect, rebuilds
 * three syntax strings that the owning panel reads from package-visible fields.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tsdp.ui.model.AggAndDisModel;
import com.obvezo.timeseries.util.AggregationType;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.DistributionType;

import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\n" +
		"Example Analytics Products: <Analytic Components>\r\n\r\n" +
		"© Copyright Example Corp. 1994, 2014\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with Example Corp.\r\n\r\n")
public class AggAndDisTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * One definition shared by every table, built once in the static block, with four string
	 * attributes filled positionally from each row's cells.
	 */
	static DefaultStructureDefinition fieldDefine;
	
	private SwingResourceProvider resourceProvider;
	
	/**
	 * Written only by getControlValue, so they stay null until it has run once.
	 */
	String mAggrSyntax;
	String mDistSynstax;
	String mGroupSyntax;
	static {
		fieldDefine = new DefaultStructureDefinition("field");
		fieldDefine.addAttribute(new StringProperty("fieldName"));
		fieldDefine.addAttribute(new StringProperty("groupMethod"));
		fieldDefine.addAttribute(new StringProperty("aggreateMethod"));
		fieldDefine.addAttribute(new StringProperty("distributionMethod"));
	}

	/**
	 * Reads the model rather than the sorted view, so output follows model order. For a row
	 * "Sales" whose column 1 shows SUM and column 3 shows MAX, the aggregation syntax gains
	 * "Sales(SUM) " and the group syntax gains "Sales(MAX) ". Each row ends with a trailing space.
	 */
	public Object getControlValue() {

		ArrayList<Structure> fields = new ArrayList<Structure>();

		int rowCount = getModel().getRowCount();
		int columnCount = getModel().getColumnCount();
		
		StringBuffer aggrSyntax=new StringBuffer("");
		StringBuffer distSyntax=new StringBuffer("");
		StringBuffer groupSyntax=new StringBuffer("");

		for (int i = 0; i < rowCount; i++) {
			// Sized to the four attributes of fieldDefine. Cells are stored in column order.
			Object[] params = new Object[4];
			for (int j = 0; j < columnCount; j++) {
				Object value = getModel().getValueAt(i, j);
				params[j] = value;
				switch(j)
				{
					case 0:
						aggrSyntax.append(value.toString());
						distSyntax.append(value.toString());
						groupSyntax.append(value.toString());
						break;
					case 1:
						aggrSyntax.append("("+getSyntaxFor(value.toString())+") ");
						break;
					case 2:
						distSyntax.append("("+getSyntaxFor(value.toString())+") ");
						break;
					case 3:
						groupSyntax.append("("+getSyntaxFor(value.toString())+") ");
						break;
				}
			}
			Structure structure = new DefaultStructure(fieldDefine, params);
			fields.add(structure);
		}
		
		mAggrSyntax=aggrSyntax.toString();
		mDistSynstax=distSyntax.toString();
		mGroupSyntax=groupSyntax.toString();
		return fields;
	}
	
	/**
	 * Compares the text against each constant's toString, so the emitted keyword stays fixed
	 * whatever text the enum displays. Text that matches none of the five constants yields "",
	 * which gives "()" in the syntax.
	 */
	private String getSyntaxFor(String functionValue)
	{
		AggregationType type=AggregationType.SUM;
		if( functionValue.equals(type.toString()) )
		{
			return "SUM";
		}
		
		type=AggregationType.MAX;
		if( functionValue.equals(type.toString()) )
		{
			return "MAX";
		}
		
		type=AggregationType.MIN;
		if( functionValue.equals(type.toString()) )
		{
			return "MIN";
		}
		
		type=AggregationType.MEAN;
		if( functionValue.equals(type.toString()) )
		{
			return "MEAN";
		}
		
		type=AggregationType.MODE;
		if( functionValue.equals(type.toString()) )
		{
			return "MODE";
		}
		
		return "";
		
	}

	AggAndDisModel dataModel;

	public void initControl(PropertyControlContext propertyControlContext) {

		// The model is set before the editors are installed, because columns 1 to 3 of the column
		// model exist only after setModel.
		dataModel = new AggAndDisModel(propertyControlContext);
		setModel(dataModel);
		
		
		// Must be assigned before setColumnsEditer, since the combo-box builders push this
		// provider into the enums.
		resourceProvider=propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
		
		setColumnsEditer();

		// JTable stops any cell edit when focus leaves the table, so a pending combo-box choice is
		// committed before the value is read.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		setSurrendersFocusOnKeystroke(true);
		
		
		// Sorting changes only the view order, so view indices may differ from model rows.
		setRowSorter(new TableRowSorter<TableModel>(getModel()));
		
		JTableHeader header=getTableHeader();
		// Columns cannot be reordered, so the editors stay on columns 1, 2 and 3.
		header.setReorderingAllowed(false);
		header.setResizingAllowed(true);
	}
	
	private void setColumnsEditer()
	{

		this.getColumnModel().getColumn(1)
				.setCellEditor(new DefaultCellEditor(createAggregateComboBox()));

		this.getColumnModel().getColumn(2)
				.setCellEditor(new DefaultCellEditor(createDistributionComboBox()));
		
		this.getColumnModel().getColumn(3)
				.setCellEditor(new DefaultCellEditor(createAggregateComboBox()));
	}
	
	private JComboBox createDistributionComboBox()
	{
		// Sets a static provider on the enum, so it is shared by every user of DistributionType.
		DistributionType.setResourceProvider(resourceProvider);
		return new JComboBox(DistributionType.values());
	}
	
	private JComboBox createAggregateComboBox()
	{
		AggregationType.setResourceProvider(resourceProvider);
		
		return new JComboBox(AggregationType.values());
	}

	protected AggAndDisModel getAggAndDistDataModel() {
		// dataModel is always an AggAndDisModel when set, so this returns null only before
		// initControl.
		if (dataModel instanceof AggAndDisModel) {
			return dataModel;
		}
		return null;
	}

	public void setControlValue(Object controlValue) {
		AggAndDisModel dm = getAggAndDistDataModel();
		if (dm != null) {
			dm.setProperty(controlValue);
		}
		this.updateUI();
	}

	public boolean isControlEnabled() {
		return this.isEnabled();
	}

	public void setControlEnabled(boolean status) {
		this.setEnabled(status);
	}
}

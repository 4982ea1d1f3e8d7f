/*
 * A Swing property control that edits, per numeric field, how values are aggregated, distributed
 * and grouped. It shows an AggAndDisTable in a scroll pane, with an add button and a delete button
 * beside it. initControl must run first, because it creates the table, the buttons, the control
 * manager link and the field-selection models that every other method uses. The add button opens a
 * multi-field selection dialog that writes the chosen fields straight into the table's model.
 * getControlValue returns the table's row structures and also publishes three syntax strings to
 * the control manager under fixed control names.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.tcm.ui.control.MultiFieldSelectionDialog;
import com.obvezo.timeseries.tcm.ui.control.MultiFieldSelectionPanel;
import com.obvezo.timeseries.tsdp.ui.model.AggAndDisModel;
import com.obvezo.timeseries.tsdp.ui.model.IRowEditableModel;
import com.obvezo.timeseries.util.AggregationType;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.DistributionType;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.common.field.FieldFilterFactory;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.common.field.DefaultFieldListModel;
import com.obvezo.ui.swing.common.field.DefaultFieldSelectionListModel;
import com.obvezo.ui.swing.common.field.SelectionProvider;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\n" +
		"Example Analytics Products: <Analytic Components>\r\n\r\n" +
		"© Copyright Example Corp. 1994, 2014\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with Example Corp.\r\n\r\n")
public class AggAndDisPanel extends JPanel implements PropertyControl,
		ActionListener, SelectionProvider {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Control names under which getControlValue stores the table's aggregation, distribution and
	 * group syntax strings in the control manager.
	 */
	private static String AGG_DIST_TABLE_AGGR="aggAndDistAggr";
	private static String AGG_DIST_TABLE_DIST="aggAndDistDist";
	private static String AGG_DIST_TABLE_GROUP="aggAndDistGroup";
	
	/**
	 * Minimum size given to the scroll pane, so the table keeps at least 500 by 120 pixels when
	 * GridBagLayout shrinks the panel.
	 */
	public static int MIN_TABLE_WIDTH=500;
	public static int MIN_TABLE_HIGHT=120;

	JScrollPane jsp;
	AggAndDisTable table;
	JButton buttonNew;

	JButton buttonDelete;
	JPanel buttonPanel;

	private DefaultFieldListModel selectableListModel;
	private DefaultFieldSelectionListModel selectionListModel;
	private MultiFieldSelectionPanel selectorPanel;
	
	/**
	 * Set in initControl from the context's SwingFeatureUI. The manager also receives the syntax
	 * strings.
	 */
	private ControlManager controlManager;
	private DataModelProvider dataModelProvider;
	private SwingResourceProvider provider;
	
	public void dataModelUpdated(DataModel dataModel) {
	}

	
	public void disposeControl() {		
	}

	@Override
	public Object getControlValue() {
		// This call has to come first, because it rebuilds the table's three syntax fields.
		// Reading them before it would publish the previous call's strings, or null on the first
		// call.
		Object result = table.getControlValue();
		controlManager.setControlValue(AGG_DIST_TABLE_AGGR, table.mAggrSyntax);
		controlManager.setControlValue(AGG_DIST_TABLE_DIST, table.mDistSynstax);
		controlManager.setControlValue(AGG_DIST_TABLE_GROUP, table.mGroupSyntax);
		return result;
	}

	public JComponent getUIComponent() {
		return this;
	}

	/**
	 * Lays out two cells. Column 0 holds the scrollable table, which takes all extra space (weight
	 * 1, fill BOTH). Column 1 holds a fixed-size panel with the add button stacked above the
	 * delete button.
	 */
	public void initControl(String propertyName, Properties properties,
			PropertyControlContext propertyControlContext) {
		setLayout(new GridBagLayout());

		table = new AggAndDisTable();
		table.initControl(propertyControlContext);
		

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        
        jsp = new JScrollPane(table);
    	Dimension size = new Dimension(MIN_TABLE_WIDTH, MIN_TABLE_HIGHT);
    	jsp.setMinimumSize(size);
        
        add(jsp, c);
        
        // The provider is fetched before the buttons are built, because their icons and the dialog
        // title come from it.
        provider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
		buttonPanel=new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		
		c= new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.anchor=GridBagConstraints.NORTHWEST;
		
		buttonNew= UIUtilities.createIconButton(provider, "fieldChooser");
		buttonPanel.add(buttonNew,c);
		buttonNew.addActionListener(this);
		
		// Puts the delete button one grid row below the add button, with a 5-pixel gap above it.
		c.gridy++;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets=new Insets(5,0,0,0);
		buttonDelete= UIUtilities.createIconButton(provider, "Field_delete");
		buttonDelete.addActionListener(this);
		buttonPanel.add(buttonDelete,c);
		
		c= new GridBagConstraints();
		c.gridx=1;
		c.gridy=0;
		c.weightx=0.0;
		c.weighty=0.0;
		c.anchor=GridBagConstraints.NORTHWEST;
		c.insets=new Insets(0,5,0,0);
		add(buttonPanel,c);
		
		// These casts need the context to be a SwingFeatureUI and its extension object to be a
		// FeatureImpl. Any other type throws ClassCastException here.
		SwingFeatureUI featureUI = (SwingFeatureUI) propertyControlContext;		
		controlManager= featureUI.getControlManager(); 
		dataModelProvider = controlManager.getDataModelProvider();
		FeatureImpl feature = (FeatureImpl) featureUI.getExtensionObject();
		// Only when the application's internal name is "statistics" are nominal, ordinal and flag
		// fields offered in addition to continuous ones.
		boolean isAppStats = feature.getSession().getApplication().getInternalName().equals("statistics");

		// These measurement types go to the selector panel. The separate measureType list built
		// below holds the same values and feeds the field filter.
		List<MeasurementType> measures = new ArrayList<MeasurementType>();
		measures.add(MeasurementType.continuous);
		if (isAppStats) {
			measures.add(MeasurementType.nominal);
			measures.add(MeasurementType.ordinal);
			measures.add(MeasurementType.flag);
		}
		
		List<String> includes = new ArrayList<String>();
		List<String> excludes = new ArrayList<String>();

		selectableListModel = new DefaultFieldListModel(controlManager,
				includes, excludes);
		selectableListModel.setDataModelProvider(dataModelProvider);

		selectionListModel = new DefaultFieldSelectionListModel();
		

		ArrayList<StorageType> storageTypes = new ArrayList<StorageType>();
		storageTypes.add(StorageType.real);
		storageTypes.add(StorageType.integer);

		ArrayList<MeasurementType> measureType = new ArrayList<MeasurementType>();
		measureType.add(MeasurementType.continuous);
		if (isAppStats) {
			measureType.add(MeasurementType.nominal);
			measureType.add(MeasurementType.ordinal);
			measureType.add(MeasurementType.flag);
		}
		
		// The filter passes only fields stored as real or integer whose measurement type is in
		// measureType.
		selectableListModel.setFieldFilter(FieldFilterFactory
				.createStorageMeasureFilter(storageTypes, measureType));

		// Passes this panel as the SelectionProvider, whose isValueSelected reports which fields
		// already have a row in the table.
		selectorPanel = new MultiFieldSelectionPanel(selectableListModel, this, provider, measures);
	}

	@Override
	public boolean isControlEnabled() {
		return table.isControlEnabled();
	}

	@Override
	public void setControlEnabled(boolean status) {
		table.setControlEnabled(status);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Forwards the state to the table and to both buttons rather than to the panel itself.
		table.setEnabled(enabled);
		buttonNew.setEnabled(enabled);
		buttonDelete.setEnabled(enabled);
	}

	@Override
	public void setControlValue(Object controlValue) {
		table.setControlValue(controlValue);
		// Loading new rows can change the row count, so the delete button is refreshed to match
		// it.
		updateDeleteButton();
	}
	
	private void updateDeleteButton() {
		// The delete button is enabled only while the model has rows: 0 rows disables it, 1 or
		// more enables it.
		buttonDelete.setEnabled(table.getModel().getRowCount() != 0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == buttonNew)
		{
	        // The window ancestor is used as the dialog's owner only when it is a Dialog.
	        // Otherwise a null owner is passed.
	        Window parent = SwingUtilities.getWindowAncestor(this);
			String title = provider.getString("aggAddMetricDialog.title");
			// The table model is handed over as an IRowEditableModel, so fields chosen in the
			// dialog are added directly to the rows this table shows.
			JDialog selectFieldsDialog = new MultiFieldSelectionDialog(parent instanceof Dialog ? (Dialog)parent : null, selectorPanel,
					selectionListModel, (IRowEditableModel) table.getModel(), false, provider, title);
			if( selectFieldsDialog != null)
			{
				selectFieldsDialog.setLocationRelativeTo(this);
				selectFieldsDialog.setVisible(true);
			}
			table.updateUI();
		}
		else if(source == buttonDelete)
		{
			// remove from the last selected row backwards
			int[] indexs = table.getSelectedRows();
			// Each metric is looked up by its current row index after earlier removals. Going from
			// the highest index down keeps the lower indices valid. For example, with rows 1 and 3
			// selected, row 3 is removed first, and row 1 still names the same metric.
			for (int i = indexs.length - 1; i >= 0; i--)
			{
				String metric = table.getValueAt(indexs[i], 0).toString();
				((AggAndDisModel)table.getModel()).removeMetric(metric);
			}
			table.updateUI();
		}
		// Runs after either button, so the delete button always reflects the row count after the
		// change.
		updateDeleteButton();
	}

	@Override
	public boolean isValueSelected(Object value) {
		// Scans the rows in order, compares column 0 (the field name) with the value, and returns
		// true at the first match.
		AggAndDisModel dataModel = table.getAggAndDistDataModel();
		for (int i=0; i < dataModel.getRowCount();i++){
			Object fieldName = table.getAggAndDistDataModel().getValueAt(i, 0);
			if(fieldName.equals(value)){
				return true;
			}
		}
		return false;
	}
	
	public void setDefaultGroupType(Object controlValue){
		// Turns the value's text into an enum constant with valueOf. A name that matches no
		// AggregationType constant throws IllegalArgumentException.
		table.getAggAndDistDataModel().setDefaultGroupType(AggregationType.valueOf(controlValue.toString()));
	}
	
	public void setDefaultDistType(Object controlValue){
		table.getAggAndDistDataModel().setDefaultDistType(DistributionType.valueOf(controlValue.toString()));
	}
	
	public void setDefaultAggType(Object controlValue){
		table.getAggAndDistDataModel().setDefaultAggType(AggregationType.valueOf(controlValue.toString()));
	}

}

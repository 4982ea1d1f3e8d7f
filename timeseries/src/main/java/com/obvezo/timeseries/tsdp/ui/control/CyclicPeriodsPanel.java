/*
 * A Swing property control that edits a table of cyclic period fields and keeps several sibling
 * controls in step with it. The New button opens a single-field selection dialog that is handed
 * the table's model, while Delete, Up and Down change the selected rows of that model directly.
 * Every button action ends by recomputing button states and refreshing the estimation-period
 * panel, the output time interval control and the "same" radio group from the manager's
 * "tsdp.cyclicPeriods" value. initControl must run first, because it creates the table, the
 * control manager reference and the buttons that the other methods use. In the statistics
 * application, reading the value also records the first cyclic field that is already used in
 * another field list.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.tsdp.ui.model.IRowEditableModel;
import com.obvezo.timeseries.tsdp.ui.model.SelectFieldListModel;
import com.obvezo.timeseries.tsdp.ui.panel.EstimationPeriodPanel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.common.field.FieldFilterFactory;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.common.field.DefaultFieldSelectionListModel;
import com.obvezo.ui.swing.common.field.FieldSelectionListModel;
import com.obvezo.ui.swing.common.field.SelectionProvider;
import com.obvezo.ui.swing.control.RadioEnumControl;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@Copyright("\u00a9 Copyright Example Corp.")
public class CyclicPeriodsPanel extends JPanel implements PropertyControl, ActionListener,
		SelectionProvider, ListSelectionListener {
	private JButton buttonNew;
	private JButton buttonDelete;
	private JButton buttonUp;
	private JButton buttonDown;
	private CyclicPeriodsTable table;
	private JLabel cycleLabel;
	private JScrollPane jsp;
	private JPanel buttonPanel;
	/**
	 * Both list models and the selector panel are rebuilt on every press of New, so they only hold
	 * state for the dialog that is open.
	 */
	private SelectFieldListModel selectableListModel;
	private FieldSelectionListModel selectionListModel;
	private SingleFieldSelectionPanel selectorPanel;
	/**
	 * Set in initControl and read by nearly every method, so calls made before initControl fail.
	 */
	private ControlManager controlManager;
	private DataModelProvider dataModelProvider;
	private SwingResourceProvider provider;
	/**
	 * The next three sibling controls stay null until their setters are called; each refresh
	 * method skips its own control while it is null.
	 */
	private EstimationPeriodPanel espPanel;
	private OutputTimeIntervalComboBoxControl outputTimeIntControl;
	private RadioEnumControl isSameRadioButtonControl;
	private SwingFeatureUI featureUI;
	/**
	 * True when the application's internal name is "statistics". It selects the field filter used
	 * for New and decides whether getControlValue runs the cross-list checks.
	 */
	private boolean mIsAppStats;

	/**
	 * Control names that receive the duplicated field name found by handlStatsValidations, one for
	 * each list it checks.
	 */
	private static String sUsedFieldInMetric = "usedFieldInMetricTable";
	private static String sUsedFieldInTarget = "usedFieldInTargetTable";
	private static String sUsedFieldInInput = "usedFieldInInputTable";
	private static String sUsedFieldInBoth = "usedFieldInBothTable";
	private static String sUsedFieldInForced = "usedFieldInForcedTable";
	
	/**
	 * Resource key for the label shown above the table.
	 */
	private static final String CYCLETABLE = "cycleTable";

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the pressed button. Every branch, and any other source, falls through to
		// the same status and refresh calls at the end.
		Object source = e.getSource();
		if (source == buttonNew) {
			Window parent = SwingUtilities.getWindowAncestor(this);
			// The provider is fetched again from the manager on each press, so the selection lists
			// use the current data model.
			dataModelProvider = controlManager.getDataModelProvider();

			// All seven measurement types are allowed. Outside statistics mode they are combined
			// with the integer storage filter, and they are also passed to the selector panel.
			List<MeasurementType> measures = new ArrayList<MeasurementType>();
			measures.add(MeasurementType.continuous);
			measures.add(MeasurementType.discrete);
			measures.add(MeasurementType.flag);
			measures.add(MeasurementType.nominal);
			measures.add(MeasurementType.ordinal);
			measures.add(MeasurementType.typeless);
			measures.add(MeasurementType.unknown);
			List<String> includes = new ArrayList<String>();
			List<String> excludes = new ArrayList<String>();
			// The current period field is excluded so it is not offered for selection; an empty
			// value means there is no period field to exclude.
			String period = (String) controlManager.getControlValue("periodField");
			if (period.compareTo("") != 0) {
				excludes.add(period);
			}
			selectableListModel = new SelectFieldListModel(controlManager, includes, excludes);
			selectableListModel.setDataModelProvider(dataModelProvider);
			
			selectionListModel = new DefaultFieldSelectionListModel();
			// Statistics mode uses the non-date numeric filter. Otherwise only fields with integer
			// storage and one of the measures above are listed.
			if (mIsAppStats)
			{
				selectableListModel
						.setFieldFilter(FieldFilterFactory.createNoneDateNumericFilter());
			}
			else {
	        	List<StorageType> storageTypes = new ArrayList<StorageType> ();
	        	storageTypes.add(StorageType.integer);
	        	selectableListModel
					.setFieldFilter(FieldFilterFactory.createStorageMeasureFilter(storageTypes, measures));
	        }
			selectorPanel = new SingleFieldSelectionPanel(selectableListModel, this,
					provider.getSystemResourceProvider(), measures);
			// The dialog gets a Dialog owner only when this panel sits inside a Dialog; in any
			// other window the owner passed is null.
			Dialog parentDlg = null;
			if (parent instanceof Dialog)
				parentDlg = (Dialog) parent;
			// The dialog receives the table's model as an IRowEditableModel, which is how a field
			// chosen there can reach the table.
			JDialog selectFieldsDialog = new SingleFieldSelectionDialog(parentDlg, selectorPanel,
					selectionListModel, (IRowEditableModel) table.getModel(), true, provider);
			if (selectFieldsDialog != null) {
				selectFieldsDialog.setLocationRelativeTo(this);
				selectFieldsDialog.setVisible(true);
			}
			// select the last row, where a newly added field ends up
			table.changeSelection(table.getRowCount() - 1, table.getColumnCount() - 1, false, false);
			table.updateUI();
		} else if (source == buttonDelete) {
			// Rows are removed from the highest index down, so removing one row does not shift the
			// indexes still waiting. With rows 1 and 3 selected, row 3 is removed first and row 1
			// is still in place.
			int[] indexs = table.getSelectedRows();
			for (int i = indexs.length - 1; i >= 0; i--) {
				table.getCyclicPeriodsModel().removeRow(indexs[i]);
			}
			table.clearSelection();
			table.updateUI();
		} else if (source == buttonUp) {
			// Up is enabled only for one selected row that is not the first, so index - 1 is at
			// least 0. The selection then follows the row that moved.
			int index = table.getSelectedRow();
			table.getCyclicPeriodsModel().upCurrentRow(index);
			table.updateUI();
			table.setRowSelectionInterval(index - 1, index - 1);
		} else if (source == buttonDown) {
			// Down is enabled only when the single selected row is not the last, so index + 1
			// stays inside the table.
			int index = table.getSelectedRow();
			table.getCyclicPeriodsModel().downCurrentRow(index);
			table.updateUI();
			table.setRowSelectionInterval(index + 1, index + 1);
		}
		updateButtonsStatus();
		refreshEstimationPeriodPanel();
		refreshOutputTimeIntervalControl();
		refreshIsSameRadioGroupControl();
	}

	@Override
	public void initControl(String propertyName, Properties properties,
			PropertyControlContext propertyControlContext) {

		setLayout(new GridBagLayout());
		// The context must be a SwingFeatureUI, since the manager, the UI session and the
		// extension object are all reached through it.
		featureUI = (SwingFeatureUI) propertyControlContext;
		controlManager = featureUI.getControlManager();
		dataModelProvider = controlManager.getDataModelProvider();

		// The table is created before the buttons because updateButtonsStatus, run at the end of
		// createControlButtonPanel, reads the table's selection.
		table = new CyclicPeriodsTable(dataModelProvider);
		table.initControl(propertyControlContext);
		// The resource provider must be set before createControlButtonPanel, which loads the
		// button icons from it.
		provider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
		cycleLabel = UIUtilities.createLabel(provider, CYCLETABLE);
		cycleLabel.setLabelFor(table);

		mIsAppStats = featureUI.getUISession().getApplication().getInternalName().equals("statistics");
		createControlButtonPanel();
				
		// The label takes row 0 and the scroll pane row 1, each spanning three columns and taking
		// all spare space.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 0, 0, 0);

		jsp = new JScrollPane(table);
		add(cycleLabel, c);
		c.gridy++;
		add(jsp, c);

		// gridy is still 1, so the button panel sits beside the top of the table in column 3, with
		// no weight and its natural size.
		c.gridx = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		add(buttonPanel, c);
	}
	/**
	 * Stacks the four icon buttons vertically in the order New, Delete, Up, Down, with a 5-pixel
	 * gap above each button after the first.
	 */
	private void createControlButtonPanel() {
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		buttonNew = UIUtilities.createIconButton(provider,
				"cycleFieldChooser");
		buttonPanel.add(buttonNew, c);
		buttonNew.addActionListener(this);

		c.gridy++;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 0, 0, 0);
		buttonDelete = UIUtilities.createIconButton(provider, "Field_delete");
		buttonDelete.addActionListener(this);
		buttonPanel.add(buttonDelete, c);

		c.gridy++;
		buttonUp = UIUtilities.createIconButton(provider, "Field_up");
		buttonUp.addActionListener(this);
		buttonPanel.add(buttonUp, c);

		c.gridy++;
		buttonDown = UIUtilities.createIconButton(provider, "Field_down");
		buttonDown.addActionListener(this);
		buttonPanel.add(buttonDown, c);

		updateButtonsStatus();

	}

	private void updateButtonsStatus() {
		updateButtonsStatus(true);
	}

	/**
	 * New follows the argument. The other buttons depend on how many rows are selected: none
	 * disables all three, one enables Delete and enables Up unless it is the first row and Down
	 * unless it is the last, and several enable only Delete. For example, with 3 rows and row 2
	 * selected, Up is on and Down is off because 2 < 2 is false.
	 */
	private void updateButtonsStatus(boolean value) {
		int selectedrows = table.getSelectedRowCount();
		buttonNew.setEnabled(value);
		if (selectedrows == 0) {
			buttonDelete.setEnabled(false);
			buttonUp.setEnabled(false);
			buttonDown.setEnabled(false);
		} else if (selectedrows == 1) {
			int row = table.getSelectedRow();
			int rowCount = table.getRowCount();

			buttonDelete.setEnabled(true);
			buttonUp.setEnabled(row != 0);
			buttonDown.setEnabled(row < rowCount - 1);
		} else if (selectedrows > 1) {
			buttonDelete.setEnabled(true);
			buttonUp.setEnabled(false);
			buttonDown.setEnabled(false);
		}
	}

	@Override
	public JComponent getUIComponent() {
		return this;
	}

	@Override
	public Object getControlValue() {
		// The table's value is returned unchanged. Statistics mode only adds side effects on other
		// controls.
		Object obj = table.getControlValue();
		if (mIsAppStats)
		{
			Vector<String> cyclicFields = getCyclicFieldNames(obj);
			handlStatsValidations(cyclicFields);
		}
		return obj;
	}
	
	// Records the first cyclic field that is already used in the metric, target, input, both or forced field lists.
	private void handlStatsValidations(Vector<String> cyclicFields) {
	    // A non-null "metricFields" structure is the only source checked. Otherwise the target,
	    // input, both and forced lists are checked in that order, stopping at the first list with
	    // a match. Nothing is written when no match is found.
	    ArrayList<String> targetFieldList = null;
	    String duplicatedFieldName = "";
	    String usedFieldName = "";
	    boolean isFound = false;
	    
	    DefaultStructure metricStruct = (DefaultStructure)controlManager.getControlValue("metricFields");
	    if (metricStruct != null)
	    {
	        usedFieldName = getUsedFieldFromMetricField (cyclicFields, metricStruct);
	        if (usedFieldName.length() != 0)
	        {
	        	controlManager.setControlValue(sUsedFieldInMetric, usedFieldName);
	        }
	    }
	    else
	    {
	        // Each list read from the manager must be non-null, because checkTargetWithCyclicTable
	        // calls size on it.
	        targetFieldList = (ArrayList<String>)controlManager.getControlValue("targetOnlyMetricFieldList");
	        duplicatedFieldName = checkTargetWithCyclicTable (targetFieldList, cyclicFields);
	        if (duplicatedFieldName.length() > 0)
	        {
	            isFound = true;
	        	controlManager.setControlValue(sUsedFieldInTarget, duplicatedFieldName);
	        }

	        if (!isFound)
	        {
	            targetFieldList = (ArrayList<String>)controlManager.getControlValue("candidateInputMetricFieldList");
	            duplicatedFieldName = checkTargetWithCyclicTable (targetFieldList, cyclicFields);
	            if (duplicatedFieldName.length() > 0)
	            {
	                isFound = true;
	                controlManager.setControlValue(sUsedFieldInInput, duplicatedFieldName);
	            }
	        }

	        if (!isFound)
	        {
	            targetFieldList = (ArrayList<String>)controlManager.getControlValue("bothMetricFieldList");
	            duplicatedFieldName = checkTargetWithCyclicTable (targetFieldList, cyclicFields);
	            if (duplicatedFieldName.length() > 0)
	            {
	                isFound = true;
	                controlManager.setControlValue(sUsedFieldInBoth, duplicatedFieldName);
	            }
	        }

	        if (!isFound)
	        {
	            targetFieldList = (ArrayList<String>)controlManager.getControlValue("forcedInputMetricFieldList");
	            duplicatedFieldName = checkTargetWithCyclicTable (targetFieldList, cyclicFields);
	            if (duplicatedFieldName.length() > 0)
	            {
	                isFound = true;
	                controlManager.setControlValue(sUsedFieldInForced, duplicatedFieldName);
	            }
	        }
	        
	    }
	    
	}
	
	/**
	 * Collects the distinct names from the structure's "items", taking "fieldName" or else
	 * "metricfieldname" and skipping items that have neither. It returns the first cyclic field,
	 * in cyclic-table order, that appears among those names, or "" if none does or the structure
	 * is null.
	 */
	String getUsedFieldFromMetricField(Vector<String> cyclicFields, DefaultStructure metricStruct) {
	    String result = "";
	    if (metricStruct == null)
	    {
	        return result;
	    }
	    
	    Vector<String> mfNames = new Vector<String>();
	    List<Structure> metricFieldItems = (List<Structure>)metricStruct.getAttributeValue("items");
	    
	    for(Structure metricField : metricFieldItems)
	    {
	    	Object fname = metricField.getAttributeValue("fieldName");
	    	if (fname == null)
	    	{
	    		fname = metricField.getAttributeValue("metricfieldname");
	    	}
	    	if (fname == null)
	    	{
	    		continue;
	    	}

            String metricFieldName = fname.toString();
            if (!mfNames.contains(metricFieldName)) {
                mfNames.add(metricFieldName);
            }
	    }
	    
	    boolean isOK = true;
	    // isOK stops the outer loop after a match, and break ends the inner one. For cyclic [A, B]
	    // and metric names [B, A], the result is A because the cyclic list drives the order.
	    for (int i = 0; i < cyclicFields.size() && isOK; i++) {
	        String cyclicFieldName = cyclicFields.get(i);
	        for (int j = 0; j < mfNames.size() && isOK; j++) {
	            if (cyclicFieldName.equals(mfNames.get(j))) {
	                isOK = false;
	                result = cyclicFieldName;
	                break;
	            }
	        }
	    }
	    
	    return result;
	}


	
	/**
	 * Expects a list of DefaultStructure and copies each "fieldName" in row order. A row without a
	 * name adds null.
	 */
	private Vector<String> getCyclicFieldNames(Object obj)
	{
		Vector<String> cyclicFieldNames = new Vector<String>();
		List<Object> list = (List<Object>) obj;
		for (int l = 0; l < list.size(); l++) {
			DefaultStructure struct = (DefaultStructure) list.get(l);
			String fieldName = (String) struct.getAttributeValue("fieldName");
			cyclicFieldNames.add(fieldName);
		}
		return cyclicFieldNames;
	}
	
	/**
	 * Uses the same matching as getUsedFieldFromMetricField and returns the first cyclic field
	 * found in targetFields, or "" when there is none. An empty target list returns "" at once.
	 */
	private String checkTargetWithCyclicTable(ArrayList<String> targetFields, Vector<String> cyclicFields) {

	    String result = "";
	    if (targetFields.size() == 0)
	    {
	        return result;
	    }
	    
	    boolean isOK = true;
	    for (int i = 0; i < cyclicFields.size() && isOK; i++) {
	        String cyclicFieldName = cyclicFields.get(i);
	        for (int j = 0; j < targetFields.size() && isOK; j++) {
	            if (cyclicFieldName.equals(targetFields.get(j))) {
	                isOK = false;
	                result = cyclicFieldName;
	                break;
	            }
	        }
	    }
	    
	    return result;
	}

	@Override
	public void setControlValue(Object value) {
		// The old and new values are compared before table.setControlValue, because after that
		// call the table already holds the new value.
		boolean isRefreshEstimation = false;
		// Falls back to the modeler's time-stamp control when the first is absent; at least one of
		// them must be non-null, or getLabel fails.
		CFEnum useTimeStampEnum = (CFEnum) controlManager.getControlValue("useTimeStampVariable");
		if (useTimeStampEnum == null){
			useTimeStampEnum = (CFEnum) controlManager.getControlValue("useTimeStampVarModeler");
		}
		String useTimeStampLabel = useTimeStampEnum.getLabel();
		boolean isSameControlValue = true;
		ArrayList<Structure> fields = (ArrayList<Structure>) table.getControlValue();
		ArrayList<Structure> newControlValues = (ArrayList<Structure>) value;
		// Rows are compared by position on level, fieldName, cyclicLength and cyclicStartingValue,
		// and a size difference counts as a change. For example, old [A at level 1] against new [A
		// at level 2] differs on level, so the value has changed.
		if (fields.size() == newControlValues.size()){
			int size = fields.size();
			for (int i = 0; i < size; i++){
				Structure field = fields.get(i);
				Structure newControlValue = newControlValues.get(i);

				if( !field.getAttributeValue("level").equals( newControlValue.getAttributeValue("level"))){
					isSameControlValue = false;
					break;
				}
				else if ( !field.getAttributeValue("fieldName").equals( newControlValue.getAttributeValue("fieldName"))){
					isSameControlValue = false;
					break;
				}
				else if ( !field.getAttributeValue("cyclicLength").equals( newControlValue.getAttributeValue("cyclicLength"))){
					isSameControlValue = false;
					break;
				}
				else if ( !field.getAttributeValue("cyclicStartingValue").equals( newControlValue.getAttributeValue("cyclicStartingValue"))){
					isSameControlValue = false;
					break;
				}
				else {
					isSameControlValue = true;
				}
			}
		} else {
			isSameControlValue = false;
		}
		// The estimation panel and output interval are refreshed only when the value changed and
		// the time-stamp label is not "TIMESTAMP".
		if (!isSameControlValue && !useTimeStampLabel.equals("TIMESTAMP"))
		{
			isRefreshEstimation = true;
		}
		// Installs the new rows, re-fires the table structure, re-registers the selection listener
		// and reapplies the column renderers, in that order.
		table.setControlValue(value);
		refreshTable();
		checkInvalideRows();

		if (isRefreshEstimation) {
			refreshEstimationPeriodPanel();
			refreshOutputTimeIntervalControl();
		}
		// The radio group is refreshed whether or not the value changed.
		refreshIsSameRadioGroupControl();
	}

	@Override
	public void setControlEnabled(boolean value) {
		table.setControlEnabled(value);
		if (value) {
			updateButtonsStatus(value);
		} else {
			updateAllButtonStatus(value);
		}
	}

	private void updateAllButtonStatus(boolean value) {
		buttonDelete.setEnabled(value);
		buttonDown.setEnabled(value);
		buttonNew.setEnabled(value);
		buttonUp.setEnabled(value);
	}

	@Override
	public boolean isControlEnabled() {
		return table.isControlEnabled();
	}

	@Override
	public void dataModelUpdated(DataModel dataModel) {
		checkInvalideRows();
	}

	private void checkInvalideRows() {
		table.setColumnsRender();
	}

	@Override
	public void disposeControl() {
	}

	@Override
	public boolean isValueSelected(Object value) {
		for (int i = 0; i < table.getCyclicPeriodsModel().getRowCount(); i++) {
			Object fieldName = table.getCyclicPeriodsModel().getValueAt(i, 1);

			if (fieldName.toString().equals(value.toString())) {
				return true;
			}
		}
		return false;
	}

	private void refreshTable() {
		// The listener is removed before it is added, so repeated refreshes leave this panel
		// registered once rather than stacking duplicate notifications.
		table.getCyclicPeriodsModel().fireTableStructureChanged();
		table.getSelectionModel().removeListSelectionListener(this);
		table.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	public void setEnabled(boolean value) {
		table.setEnabled(value);
		if (value) {
			updateButtonsStatus(value);
		} else {
			updateAllButtonStatus(value);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		updateButtonsStatus();
		refreshEstimationPeriodPanel();
	}

	public void setEstimationPeriodPanel(EstimationPeriodPanel espPanel) {
		this.espPanel = espPanel;
	}

	/**
	 * Sends the period field, increment, start value and the manager's current cyclic periods to
	 * the estimation panel. It reads the periods through the manager, not from the table.
	 */
	private void refreshEstimationPeriodPanel() {
		if (espPanel != null) {
			String periodField = (String) controlManager.getControlValue("periodField");
			Integer periodIncrement = (Integer) controlManager
					.getControlValue("cyclicPeriodIncreament");
			Integer periodStart = (Integer) controlManager.getControlValue("periodStartValue");
			espPanel.setObservations(periodField, periodIncrement, periodStart,
					(List<DefaultStructure>) controlManager.getControlValue("tsdp.cyclicPeriods"));
		}
        //else do nothing
	}

	public void setOutputTimeIntControl(OutputTimeIntervalComboBoxControl control) {
		this.outputTimeIntControl = control;
	}

	/**
	 * Passes the manager's current cyclic periods list to the output interval control.
	 */
	private void refreshOutputTimeIntervalControl() {
		if (outputTimeIntControl != null) {
			outputTimeIntControl.setCyclicFieldContent((List<DefaultStructure>) controlManager
					.getControlValue("tsdp.cyclicPeriods"), false);
		}
	}
	
	public void setIsSameRadioGroupControl (RadioEnumControl control) {
		isSameRadioButtonControl = control;
	}
	
	/**
	 * A non-empty cyclic list sets "isCyclicTableEmpty" to false. A null or empty list resets the
	 * radio group to SAME (index 0) and sets the property to true. Nothing happens until the radio
	 * group setter has been called.
	 */
	public void refreshIsSameRadioGroupControl (){
		if (isSameRadioButtonControl != null){
			List<DefaultStructure> cyclicFields = (List<DefaultStructure>) controlManager
			.getControlValue("tsdp.cyclicPeriods");
			if ( cyclicFields!= null && cyclicFields.size() > 0){
				if (featureUI!= null){
					featureUI.getExtensionObject().setProperty("isCyclicTableEmpty", false);
				}
			}
			else {
				// an empty cyclic table resets the choice to "SAME"
				isSameRadioButtonControl.setControlValue(new CFEnum(0,"SAME"));
				if (featureUI != null) {
					featureUI.getExtensionObject().setProperty("isCyclicTableEmpty", true);
				}
			}
		}
	}
}

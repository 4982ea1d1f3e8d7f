package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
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

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 *         PropertyControl for the selection of a single field from a list of
 *         available fields in the Dataset.
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")

public class SelectFieldChooserControl 
	extends JPanel 
	implements PropertyControl, 
			   ActionListener, 
			   SelectionProvider {
	

	/**
	 * Primary button to open the single field selection dialog
	 */

	private AbstractButton selectFieldButton;		
	private JTextField textField;

	/**
	 * Label for the period field selection
	 */
	
	private JLabel periodsLabel;
	String periodName = "";				
	
	/**
	 * Field list model who's value is updated to reflect the currently selected fields for
	 * the dataset
	 */

	private SelectFieldListModel selectableListModel;
	private FieldSelectionListModel selectionListModel;
	private SingleFieldSelectionPanel selectorPanel;
	
	// Fetching SL properties for ControlManager context.
	private ControlManager controlManager;

	/**
	 * Provides access to the current data model. This control is updated when the data model is modified
	 */

	private DataModelProvider dataModelProvider;
	private SwingFeatureUI featureUI;

	/**
	 * Resource Provider
	 */
	private SwingResourceProvider provider;

	/**
	 * UI element for visual feedback.
	 */
	private EstimationPeriodPanel espPanel;

	/**
	 * UI control for passing Period field to viewer.
	 */
	private LabelControl labelControl;

	/**
	 *  In App Statistics, the selection list will contain no string, date and time fields
	 *  whereas otherwise it will contain only integer storage fields. So, we are maintaining the flag to filter the list.	
	 */
	
	private boolean mIsAppStats;
	
	private static final String BUTTONICON = "singleFieldButton";
	private static final String TEXTFIELD = "singleFieldTextField";
	private static final String PERIODSLABEL = "singleFieldLabel";

   /**
	* Constructor
	*/

	//*********************************************************************************
	//Start : Constructor	
	//*********************************************************************************
	public SelectFieldChooserControl(){
	}
    //*********************************************************************************
	//End : Constructor	
	//*********************************************************************************
	
   /**
	* This method show the single field selection dialog box to select a single field.
	*/

	//*********************************************************************************
	//Start : Action Perform	
	//*********************************************************************************
	
	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		Window parent = SwingUtilities.getWindowAncestor(this);

		if (source == selectFieldButton) { // Launch field picker dialog
			// It needs a list of all available fields
			dataModelProvider = controlManager.getDataModelProvider();
			List<MeasurementType> measures = new ArrayList<MeasurementType>();
			
			// Every listed measure is allowed; the same list feeds both the storage filter and the
			// selection panel.
			measures.add(MeasurementType.continuous);
			measures.add(MeasurementType.discrete);
			measures.add(MeasurementType.flag);
			measures.add(MeasurementType.nominal);
			measures.add(MeasurementType.ordinal);
			measures.add(MeasurementType.typeless);
			measures.add(MeasurementType.unknown);

			List<String> includes = new ArrayList<String>();
			List<String> excludes = new ArrayList<String>();


			// Cyclic period fields are excluded so one field cannot serve as both period field and
			// cyclic period; tsdp.cyclicPeriods must hold a non-null list.
			List<DefaultStructure> cyclicPeriods = (List<DefaultStructure>)controlManager.getControlValue("tsdp.cyclicPeriods");
			// get all cyclic field names and add into excluded List. Cyclic periods selected by user in Cyclic period dialog box.
			for (int i = 0; i < cyclicPeriods.size(); i++) {
				String fieldName = (String)cyclicPeriods.get(i).getAttributeValue("fieldName");
				excludes.add(fieldName);			
			}
			selectableListModel = new SelectFieldListModel(controlManager, includes, excludes);
			
			selectableListModel.setDataModelProvider(dataModelProvider);

			selectionListModel = new DefaultFieldSelectionListModel();

			// For App statistics we need to allow all fields which are not of string and date type.
			// Otherwise only integer storage fields are offered.
			if (mIsAppStats)
				selectableListModel.setFieldFilter(FieldFilterFactory.createNoneDateNumericFilter());
			else{	
				List<StorageType> storageTypes = new ArrayList<StorageType>();

				// we only show fields with integer storage
				storageTypes.add(StorageType.integer);
				selectableListModel.setFieldFilter(FieldFilterFactory.createStorageMeasureFilter(storageTypes, measures));
			}

			selectorPanel = new SingleFieldSelectionPanel(selectableListModel, this, provider.getSystemResourceProvider(),measures);
			
			// shows dialog for field chooser
			Dialog parentDlg = null;
			// The dialog gets an owner only when this control sits inside a Dialog; otherwise the
			// owner is null.
			if(parent instanceof Dialog)
				parentDlg = (Dialog) parent;
			SingleFieldSelectionDialog singleFieldDlg = new SingleFieldSelectionDialog(parentDlg, selectorPanel, selectionListModel, null, false, provider);

			singleFieldDlg.setLocationRelativeTo(this);
			singleFieldDlg.setVisible(true);

			// get selection
			
			if (singleFieldDlg.isValueUpdated()) { // OK pressed with a new selection
				
				periodName = singleFieldDlg.getStringValue();
				
				setControlValue(periodName);
				
				// Disable the cycle period dialog button if the period is not selected.
				if (featureUI != null ) {
					// The tsdp.cyclicPeriods control must be a CyclicPeriodsPanel for this cast to
					// succeed.
					CyclicPeriodsPanel cyclicPeriodsPanel = (CyclicPeriodsPanel)featureUI.getExtensionObjectUI().getPropertyControl("tsdp.cyclicPeriods");
					if (periodName == ""){
						cyclicPeriodsPanel.setEnabled(false);
					} else {
						cyclicPeriodsPanel.setEnabled(true);
					}						
				}
				refreshEstimationPeriodPanel();
			}

		}
		// Set the "periodField" property to the new period.
		featureUI.getExtensionObject().setProperty("periodField", this.getControlValue());
		refreshLabelControl();
	}
	
	//*********************************************************************************
	//End : Action Perform	
	//*********************************************************************************
	

   /**
	* Implemention of SL methods for Single Field Chooser Control.
	*/
	
	//*********************************************************************************
	//Start : SL methods for Single Field Chooser Control.
	//*********************************************************************************

	public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext) {
		this.setLayout(new GridBagLayout());

		// The context must be a SwingFeatureUI, or the cast throws ClassCastException.
		featureUI = (SwingFeatureUI) propertyControlContext;
		//Fetching resource provider.
		provider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();

		periodsLabel = UIUtilities.createLabel(provider,PERIODSLABEL);
		textField = UIUtilities.createTextFiled(provider, TEXTFIELD);
		selectFieldButton = UIUtilities.createIconButton(provider, BUTTONICON);

		selectFieldButton.addActionListener(this);
		periodsLabel.setLabelFor(selectFieldButton);

		textField.setText(provider.getString("Selection.emptySelection.LABEL"));
		textField.setEditable(false);

		// To determine caller
		mIsAppStats = featureUI.getUISession().getApplication().getInternalName().equals("statistics");

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		add(periodsLabel,c);

		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		add(textField, c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		add(selectFieldButton, c);
		
		// actionPerformed and dataModelUpdated both use controlManager, so initControl must run
		// before them.
		controlManager = featureUI.getControlManager();
		
	}

	public JComponent getUIComponent() {
		return this;
	}

	public Object getControlValue() {
		// Return blank if empty selection or no field selected
		if(periodName != null){
			if(provider.getString("Selection.emptySelection.LABEL").compareTo(periodName) == 0 || periodName.length() == 0)
				return "";
			else
				return textField.getText();// title string
		}
		return "";
	}

	public void setControlValue(Object value) {
		// Blanking
		if( value.toString().compareTo("") == 0) {
			textField.setText(provider.getString("Selection.emptySelection.LABEL"));
			periodName = "";
		}
		else if(provider.getString("Selection.emptySelection.LABEL").compareTo(value.toString()) == 0)
			periodName =  "";
		else {
			periodName =  value.toString();
			textField.setText(value.toString());
		}
	}

	/**
	 * Enabling is done through setEnabled, which toggles both the text field and the button.
	 */
	public void setControlEnabled(boolean value) {
		// Intentionally does nothing; enabling is done through setEnabled.
	}

	public boolean isControlEnabled() {
		return textField.isEnabled();
	}


	/**
	 * enable the control
	 */

	public void setEnabled(boolean value){
		textField.setEnabled(value);
		selectFieldButton.setEnabled(value);
	}


	// This method is used to detect external datamodel change
	public void dataModelUpdated(DataModel dataModel) {
		dataModelProvider = controlManager.getDataModelProvider();

		// Only a non-empty name missing from the data model turns red; an empty name is always
		// black.
		if (!dataModelProvider.getDataModel().containsField(periodName) && periodName.length() > 0)
		{
			textField.setForeground(Color.RED);
		}
		else
		{
			textField.setForeground(Color.BLACK);
		}

	}

	public void disposeControl()	{
	}

	// is the currently chosen field "value" selected in this panel?
	public boolean isValueSelected(Object value) {
		// An empty value never counts as selected, even when periodName is empty.
		if (value.toString().length() > 0 && periodName.equals(value.toString()))
			return true;
		else
			return false;
	}

	//*********************************************************************************
	//End : SL methods for SingleFieldChooser Control.
	//*********************************************************************************

	//*********************************************************************************
	//Start : Methods to update the estimation panel
	//*********************************************************************************

	public void setEstimationPeriodPanel(EstimationPeriodPanel espPanel)
	{
		this.espPanel = espPanel;
	}

	public void setLabelControl(LabelControl inputControl)
	{
		labelControl = inputControl;
	}

	private void refreshEstimationPeriodPanel(){

			// Refresh the estimation panel.
		if(espPanel != null)
		{
			// The casts require periodField to be a String, both increment and start to be
			// Integer, and tsdp.cyclicPeriods to be a list of DefaultStructure.
			String periodField = (String)controlManager.getControlValue("periodField");
			Integer periodIncrement = (Integer)controlManager.getControlValue("cyclicPeriodIncreament");
			Integer periodStart = (Integer)controlManager.getControlValue("periodStartValue");
			espPanel.setObservations(periodField,periodIncrement,periodStart, (List<DefaultStructure>)controlManager.getControlValue("tsdp.cyclicPeriods"));
		}

	}

	private void refreshLabelControl()
	{
		if(labelControl != null)
		{
			String periodField = (String)controlManager.getControlValue("periodField");
			// LabelControl shows its NONE label for an empty name.
			labelControl.setPeriodFieldName(periodField);
		}
	}

	//*********************************************************************************
	//End : Methods to update the estimation panel
	//*********************************************************************************
}

/*
 * Backs a Swing dialog for a time-series extension object by wiring its controls together and
 * keeping dependent panels in step as the user edits. initSwingUI stores the UI object and
 * resource provider, sets the visibility of the week/day/hour spinners, and links the
 * dimension-reorder, cyclic-period, estimation-period, output-interval and label controls to one
 * another. After that, onSwingUIEvent receives the name of each changed property as event data and
 * pushes derived values into the affected panels, finally writing the chosen target fields back to
 * the extension object. handleAction sends help, preview and rearrange actions to the framework.
 * Every handler reads the fields set in initSwingUI, so that method must run first.
 */
package com.obvezo.timeseries.tcm.ui.peer;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.timeseries.tcm.ui.control.DimensionReorder;
import com.obvezo.timeseries.tcm.ui.panel.MetricFieldsPanel;
import com.obvezo.timeseries.tsdp.ui.control.AggAndDisPanel;
import com.obvezo.timeseries.tsdp.ui.control.CyclicPeriodsPanel;
import com.obvezo.timeseries.tsdp.ui.control.LabelControl;
import com.obvezo.timeseries.tsdp.ui.control.OutputTimeIntervalComboBoxControl;
import com.obvezo.timeseries.tsdp.ui.control.SelectFieldChooserControl;
import com.obvezo.timeseries.tsdp.ui.panel.EstimationPeriodPanel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TimeIntervalType;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.ComboBoxEnumControl;
import com.obvezo.ui.swing.control.RadioBooleanControl;
import com.obvezo.ui.swing.control.RadioEnumControl;
import com.obvezo.ui.swing.control.SpinnerControl;
import com.obvezo.ui.swing.control.TargetFieldChooserControl;

import java.util.ArrayList;
import java.util.List;

/**
 * One peer instance serves one dialog and holds the UI object and resource provider between calls.
 */
@Copyright(
		"\r\n\r\n" + //$NON-NLS-1$
		"Licensed Materials - Property of Northwind\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"Northwind Analytics Products: <Analytic Components>\r\n" +//$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"\u00a9 Copyright Northwind Corp. 1994, 2014\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + //$NON-NLS-1$
		"Schedule Contract with Northwind Corp.\r\n" + //$NON-NLS-1$
		"\r\n"  //$NON-NLS-1$
	)
public class TCMSwingUIPeer implements ExtensionObjectSwingUIPeer {

	/**
	 * Property-control names of the two DimensionReorder controls that initSwingUI attaches to the
	 * dimFieldList and fieldsToDisplay choosers.
	 */
	private static final String DIMENSION_REORDER = "dimensionReorder"; //$NON-NLS-1$
	private static final String DIMENSION_REORDER_FOR_SERIES_DISPLAY = "dimensionReorderforSeriesDisplay"; //$NON-NLS-1$
	/**
	 * Names of the controls whose change events carry these same strings; their current values are
	 * forwarded unchanged into the aggAndDistSetting panel.
	 */
	private static final String DEFAULT_DIST = "defaultDist"; //$NON-NLS-1$
	private static final String DEFAULT_AGG = "defaultAgg"; //$NON-NLS-1$
	private static final String DEFAULT_GROUP = "defaultGroup"; //$NON-NLS-1$
	
	
	/**
	 * Stays null until initSwingUI runs, which is why most event branches test it before using it.
	 */
	private ExtensionObjectSwingUI extensionObjectSwingUI = null;

	/**
	 * Taken from the peer context in initSwingUI and used only to fetch the "observation" label
	 * for sequential mode.
	 */
	private SwingResourceProvider		resourceProvider;

	/**
	 * Boolean control; when the user sets it to false, handlePredefineChooser resets the metric
	 * roles to their predefined values.
	 */
	private static final String PROPERTY_ROLE_USE 		= "role_use"; //$NON-NLS-1$
	private static final String PROPERTY_METRIC_FIELDS 		= "metricFields"; //$NON-NLS-1$
	private static final String PROPERTY_SERIES_TO_DISPLAY 		= "seriesToDisplay"; //$NON-NLS-1$

	/**
	 *This one is called when the dialog is initially activated.  
	 *The UI Object passed is the root UI view object for this extension object and
	 *the properties object passed in is the initial deep copy of the properties for this extension object
	 *as they are currently set in the editor.  After this method is called the framework
	 *works with methods from sub-interface(s) of {@link FrameworkUI} to extract information
	 *from the UI object at various stages of the dialog to either set the values in or to respond
	 *to changes in a property control.
	 */
	public void initSwingUI(ExtensionObjectSwingUI uiObject, Properties properties, ExtensionObjectSwingUIContext peerContext) {

		//  keep reference to the UI object. 
		extensionObjectSwingUI = uiObject;

		// the SwingResourceProvider used for getting access to UI resources, .  
		resourceProvider = peerContext.getExtensionObjectUI().getSwingResourceProvider();

		// Runs before any wiring so the spinner visibility matches the stored input interval and
		// increment when the dialog opens; inputInterval and timeStampIncreament must already hold
		// values here.
		handelInputParameters();
		
		// set target field chooser to use dimension re-order
		// the target filed is selected from dimFieldList, 
		// the dimension field is completely dependent on the target field
		TargetFieldChooserControl targetField = (TargetFieldChooserControl)((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("dimFieldList");
		
		// The dimFieldList chooser may be absent from the layout; the reorder wiring happens only
		// when it exists.
		if (targetField != null) {
			
			// The reorder control is cast and used without a null check, so a layout that has
			// dimFieldList is expected to define dimensionReorder as well.
			DimensionReorder reorder = (DimensionReorder)extensionObjectSwingUI.getPropertyControl(DIMENSION_REORDER);
			reorder.setTargetFieldControl(targetField);
			
			// Registering the reorder control as a selection listener lets it follow every change
			// in the chooser's field list.
			targetField.getFieldList().addListSelectionListener(reorder);
		}
        
		//fields to display 
		TargetFieldChooserControl targetFieldForSeriesDisplay = (TargetFieldChooserControl)((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("fieldsToDisplay");
		
		// Same wiring as above, this time for the series-to-display chooser and its own reorder
		// control.
		if (targetFieldForSeriesDisplay != null) {
			
			DimensionReorder reorderForSeriesDisplay = (DimensionReorder)extensionObjectSwingUI.getPropertyControl(DIMENSION_REORDER_FOR_SERIES_DISPLAY);
			reorderForSeriesDisplay.setTargetFieldControl(targetFieldForSeriesDisplay);
			
			targetFieldForSeriesDisplay.getFieldList().addListSelectionListener(reorderForSeriesDisplay);
		}
		
        //set estimationPeriodPanel to SelectFieldChooserControl
		CyclicPeriodsPanel cyclicPeriodsPanel = (CyclicPeriodsPanel)extensionObjectSwingUI.getPropertyControl("tsdp.cyclicPeriods");
		// Each lookup below may return null when the layout lacks that control, so each link is
		// made only when both of its ends exist.
		EstimationPeriodPanel estimationPeriodPanel = (EstimationPeriodPanel)extensionObjectSwingUI.getPropertyControl("observations");
		SelectFieldChooserControl periodControl = (SelectFieldChooserControl)extensionObjectSwingUI.getPropertyControl("periodField");
		OutputTimeIntervalComboBoxControl outputTimeIntControl = (OutputTimeIntervalComboBoxControl)extensionObjectSwingUI.getPropertyControl("tsdp.outputInterval");
		SwingFeatureUI swingUI = (SwingFeatureUI)extensionObjectSwingUI;
		RadioEnumControl radioGroup = (RadioEnumControl)swingUI.getControlManager().getControl("isSameInterval"); 	
		LabelControl labelControl = (LabelControl)extensionObjectSwingUI.getPropertyControl("intervalText");
		
		// Both the cyclic-period panel and the period-field chooser receive the estimation-period
		// panel so they can update the observations it shows.
		if(estimationPeriodPanel != null){
			
			if(cyclicPeriodsPanel != null){
				cyclicPeriodsPanel.setEstimationPeriodPanel(estimationPeriodPanel);
			}
			
			if(periodControl != null){
				periodControl.setEstimationPeriodPanel(estimationPeriodPanel);
			}
		}
		// Gives the cyclic-period panel direct access to the output interval combo box.
		if(outputTimeIntControl != null && cyclicPeriodsPanel != null){
			cyclicPeriodsPanel.setOutputTimeIntControl(outputTimeIntControl);
		}
		
		// The isSameInterval radio group comes from the control manager, not from
		// getPropertyControl, like the choosers above.
		if(radioGroup != null && cyclicPeriodsPanel != null){
			cyclicPeriodsPanel.setIsSameRadioGroupControl(radioGroup);
		}
		
		// Lets the period-field chooser update the intervalText label.
		if(labelControl != null && periodControl != null){
			periodControl.setLabelControl(labelControl);
		}
	}

	/**
	 * This method is called when the associated dialog is disposed of while closing. All resources should be released and
	 * the implementation should make sure that this method gets called so that the overall dialog works appropriately.
	 */
	public void disposeSwingUI() {
	}



	/**
	 * The implementation can register to listen for individual notifications of various types
	 * of events related to the UI. 
	 * The valid event types are defined by constants in the {@link FrameworkUI} class
	 *
	 * The peer have a change to modify the extension object with objects in eventData
	 *
	 * @param event - the event object, never null
	 */
	public void onSwingUIEvent(SwingUIEvent event) {

		event.getEventType();
		// The event data is the name of the changed property, and each block below compares its
		// string form to one name. The blocks are not exclusive: "inputInterval" runs both
		// interval blocks, and "useTimeStampVariable" runs the observations block and the
		// interval-text block.
		Object eventData = event.getEventData();

		// Events without data carry no property name, so nothing here applies to them.
		if (eventData == null) {		
			return;
		}
		// A new dimension selection is pushed into both metric-field panels.
		if(event.getEventData()!=null&&event.getEventData().toString().equals("dimFieldList")&&extensionObjectSwingUI != null){
			List<String> dimFieldList=(List<String>)extensionObjectSwingUI.getControlValue("dimFieldList");
			MetricFieldsPanel fieldsPanel = (MetricFieldsPanel)extensionObjectSwingUI.getPropertyControl(PROPERTY_METRIC_FIELDS);
			MetricFieldsPanel seriesToDisplayPanel = (MetricFieldsPanel)extensionObjectSwingUI.getPropertyControl(PROPERTY_SERIES_TO_DISPLAY);
			
			if(fieldsPanel != null){
				//disable  dim button if required 
				Object obj = extensionObjectSwingUI.getControlValue("disableDimButton");				
				// The dimension button is disabled only when the value is Boolean true; null or
				// any non-Boolean value enables it.
				if(obj != null && obj instanceof Boolean && (Boolean) obj == true){
					fieldsPanel.setDimButtonDisable(true);
				}else{
					fieldsPanel.setDimButtonDisable(false);
				}
				// role_use is unboxed by the negation on the next line, so it must hold a non-null
				// Boolean whenever dimFieldList changes.
				Boolean roleUse = (Boolean)extensionObjectSwingUI.getControlValue("role_use");
				// The flag passed is the inverse of role_use, so role_use true passes false.
				fieldsPanel.setDimensionFields(dimFieldList, !roleUse);
			}
			
			if(seriesToDisplayPanel != null){
				
				seriesToDisplayPanel.setDimensionFields(dimFieldList, false);//always allow the dimension can be used in series to display
			}
		}			
		// Turning role_use off resets the metric roles.
		if(event.getEventData()!=null&&event.getEventData().toString().equals("role_use")&&extensionObjectSwingUI != null){
			
			handlePredefineChooser();
			
		}
		
		if(event.getEventData()!=null&&event.getEventData().toString().equals(DEFAULT_GROUP) &&extensionObjectSwingUI != null){
			
			// The current defaultGroup value is passed through to the aggregation panel as is.
			AggAndDisPanel panel = (AggAndDisPanel)extensionObjectSwingUI.getPropertyControl("aggAndDistSetting");			
			panel.setDefaultGroupType(extensionObjectSwingUI.getControlValue(DEFAULT_GROUP));
			 
		}
		
		if(event.getEventData()!=null&&event.getEventData().toString().equals(DEFAULT_AGG) &&extensionObjectSwingUI != null){
			
			AggAndDisPanel panel = (AggAndDisPanel)extensionObjectSwingUI.getPropertyControl("aggAndDistSetting");
			if(panel != null){
				// Same forwarding for the default aggregation type.
				panel.setDefaultAggType(extensionObjectSwingUI.getControlValue(DEFAULT_AGG));
			}
		}
		
		if(event.getEventData()!=null&&event.getEventData().toString().equals(DEFAULT_DIST) &&extensionObjectSwingUI != null){
			
			AggAndDisPanel panel = (AggAndDisPanel)extensionObjectSwingUI.getPropertyControl("aggAndDistSetting");	
			// Same forwarding for the default distribution type.
			panel.setDefaultDistType(extensionObjectSwingUI.getControlValue(DEFAULT_DIST));
			
		}
		
		// Any of these controls can change where the observations come from, so the
		// estimation-period panel is rebuilt from the current timestamp mode.
		if(((event.getEventData()!=null&&event.getEventData().toString().equals("dateTimeField")) || (event.getEventData().toString().equals("useTimeStampVariable")) 
				||(event.getEventData().toString().equals("useTimeStampVarModeler"))
				||(event.getEventData().toString().equals("tsdp.cyclicPeriods")) || event.getEventData().toString().equals("periodField") 
				|| event.getEventData().toString().equals("cyclicPeriodIncreament") 
				|| event.getEventData().toString().equals("periodStartValue") || event.getEventData().toString().equals("stringTimeField")
				|| event.getEventData().toString().equals("date_time"))&&extensionObjectSwingUI != null){
			
			EstimationPeriodPanel panel = (EstimationPeriodPanel)extensionObjectSwingUI.getPropertyControl("observations");
			
			if(panel != null){
				
				// The dialog exposes one of two timestamp-mode controls; when useTimeStampVariable
				// has no value, the useTimeStampVarModeler control is read instead.
				CFEnum useTimeStampEnum = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVariable");
				if(useTimeStampEnum == null){
					useTimeStampEnum = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVarModeler");					
				}
				
				// The label selects one of three modes: TIMESTAMP, SEQUENTIAL, or cyclic for any
				// other label.
				String useTimeStampLabel = useTimeStampEnum.getLabel();
				CyclicPeriodsPanel cycPeriodPanel = (CyclicPeriodsPanel)extensionObjectSwingUI.getPropertyControl("tsdp.cyclicPeriods");		
				if(useTimeStampLabel.equals("TIMESTAMP")){
					
					// The date_time radio exists only in some layouts; without it the date-time
					// field is used with an empty pattern.
					Object dateTimeRadio = ((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("date_time");
					
					String dateTimeField = "";
					String datePattern = "";
					if(dateTimeRadio == null){
						dateTimeField = (String)extensionObjectSwingUI.getControlValue("dateTimeField");
					}else{
						RadioBooleanControl radioControl = (RadioBooleanControl)dateTimeRadio;	
						// true means a real date-time field with no pattern. false means a string
						// field parsed with a pattern taken from the input interval; for example,
						// DAY gives "yyyy-MM-dd".
						boolean isDateTime = ((Boolean)radioControl.getControlValue()).booleanValue();					
						if(isDateTime == true){
							dateTimeField = (String)extensionObjectSwingUI.getControlValue("dateTimeField");					
						}else{
							dateTimeField = (String)extensionObjectSwingUI.getControlValue("stringTimeField");
							datePattern= getStringFieldDatePattern();
						}
					}
					
					panel.setObservations(dateTimeField,datePattern);
					// Cyclic periods play no part in timestamp mode, so their panel is disabled.
					cycPeriodPanel.setEnabled(false);
					
				}else if (useTimeStampLabel.equals("SEQUENTIAL")){								
					// Sequential mode numbers the observations under a resource label, starting at
					// 1 with increment 1 and no cyclic periods.
					String colName =  resourceProvider.getLabel("observation");
					List<DefaultStructure> obs = new ArrayList<DefaultStructure>();							
					panel.setObservations(colName, Integer.valueOf(1), Integer.valueOf(1), obs);		
					
				}else {
					
					// In cyclic mode the observations come from the period field, its increment
					// and start value, and the period list.
					String periodField = (String)extensionObjectSwingUI.getControlValue("periodField");
					Integer periodIncrement = (Integer)extensionObjectSwingUI.getControlValue("cyclicPeriodIncreament");	
					Integer periodStart = (Integer)extensionObjectSwingUI.getControlValue("periodStartValue");
					
					// The cyclic panel is enabled only when the period field is not the empty
					// string; a null value also enables it, because "".equals(null) is false.
					if(!"".equals(periodField)){
						cycPeriodPanel.setEnabled(true);
					}else{
						cycPeriodPanel.setEnabled(false);
					}
					List<DefaultStructure> cyclicPeriods=(List<DefaultStructure>)extensionObjectSwingUI.getControlValue("tsdp.cyclicPeriods");
					
					panel.setObservations(periodField,periodIncrement,periodStart,cyclicPeriods);	
			
				}
			}
		}
		
		// A change to either of these controls re-evaluates the spinner visibility before the
		// change-specific updates below.
		if(((event.getEventData()!=null&&event.getEventData().toString().equals("inputInterval")) || (event.getEventData().toString().equals("timeStampIncreament"))) 
				&&extensionObjectSwingUI != null){
		
		
			//handle the increament(second,minute,hour,day) of the given time field
			handelInputParameters();
			
			// A new increment only changes the output interval choices.
			if(event.getEventData().toString().equals("timeStampIncreament")){
				handleOutputTimeIntervalComboBox();
			}
			
			// A new interval changes the date pattern, so the string-field observations are
			// rebuilt.
			if(event.getEventData().toString().equals("inputInterval")){
				handleStringEstimationTable();
			}
		}
		
		if(((event.getEventData()!=null&&event.getEventData().toString().equals("inputInterval")) ||event.getEventData().toString().equals("useTimeStampVariable")
				||event.getEventData().toString().equals("useTimeStampVarModeler")) 
				&&extensionObjectSwingUI != null){
			// Same timestamp-mode fallback as in the observations block above.
			CFEnum useTimeStampEnum = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVariable");
			if(useTimeStampEnum == null){
				useTimeStampEnum = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVarModeler");					
			}
			String useTimeStampLabel = useTimeStampEnum.getLabel();			
			boolean useTimeStamp=useTimeStampLabel.compareTo("TIMESTAMP")==0;
			String inputTimeInterval = ((CFEnum)extensionObjectSwingUI.getControlValue("inputInterval")).getLabel();
			SwingFeatureUI swingUI = (SwingFeatureUI)extensionObjectSwingUI;
			RadioEnumControl radioGroup = (RadioEnumControl)swingUI.getControlManager().getControl("isSameInterval"); 
				
			OutputTimeIntervalComboBoxControl outputComboBoxControl = (OutputTimeIntervalComboBoxControl)extensionObjectSwingUI.getPropertyControl("tsdp.outputInterval");
			if(useTimeStamp == true){	
				
				// In timestamp mode the interval label shows the input interval's label.
				extensionObjectSwingUI.setControlValue("intervalText", inputTimeInterval);
				
				if(outputComboBoxControl != null){
					
					outputComboBoxControl.setComboBoxContent(useTimeStamp,inputTimeInterval);
					// Re-applies the current selection after the item list has been rebuilt from
					// the new input interval.
					outputComboBoxControl.setControlValue(outputComboBoxControl.getControlValue());
				}
				
				// An UNKNOWN input interval forces the isSameInterval group to NOTSAME, the enum
				// entry with value 1.
				if(inputTimeInterval.compareTo("UNKNOWN") == 0 && radioGroup != null){
					
					radioGroup.setControlValue(new CFEnum(1, "NOTSAME"));
				}
			}else if(useTimeStampLabel.equals("SEQUENTIAL")){
				// The sequential and cyclic modes show fixed keys in the interval label instead of
				// an interval name.
				extensionObjectSwingUI.setControlValue("intervalText", "SQUENTIAL_PERIOD");
			}else{
				extensionObjectSwingUI.setControlValue("intervalText", "CYCLIC_PERIOD");
				
				// In cyclic mode the output choices come from the cyclic period list, and they are
				// refreshed only when the isSameInterval group exists.
				if(radioGroup != null){
					List<DefaultStructure> cyclicPeriods=(List<DefaultStructure>)extensionObjectSwingUI.getControlValue("tsdp.cyclicPeriods");
					
					if(outputComboBoxControl != null){
						outputComboBoxControl.setCyclicFieldContent(cyclicPeriods,true);
						outputComboBoxControl.setControlValue(outputComboBoxControl.getControlValue());
					}
				}
			}
			
		}
		
		// Each clause carries its own null test, because && binds tighter than ||.
		if (event.getEventData() != null && event.getEventData().toString().equals(PROPERTY_METRIC_FIELDS) || 
			event.getEventData() != null && event.getEventData().toString().equals("targetOnlyMetricFieldList") ||
			event.getEventData() != null && event.getEventData().toString().equals("bothMetricFieldList")) {
			
			// A fresh list is built on each event, so the TargetField property is replaced rather
			// than added to.
			List<String> targetFields = new ArrayList<String>();
			if (extensionObjectSwingUI != null && extensionObjectSwingUI.getControlValue("dataStructure") != null) {
				String mode = ((CFEnum)extensionObjectSwingUI.getControlValue("dataStructure")).toString();	            
				// SINGLE concatenates the target-only list and then the both list; for example,
				// [a] and [b, c] give [a, b, c]. Any other mode asks the metric panel for its
				// target fields.
				if (mode.equals("SINGLE")) {
					targetFields.addAll((List<String>)extensionObjectSwingUI.getControlValue("targetOnlyMetricFieldList"));
					targetFields.addAll((List<String>)extensionObjectSwingUI.getControlValue("bothMetricFieldList"));
				}else {

					MetricFieldsPanel metricFieldsPanel = (MetricFieldsPanel)extensionObjectSwingUI.getPropertyControl(PROPERTY_METRIC_FIELDS);
					targetFields.addAll(metricFieldsPanel.getTargetMetricFieldsName());

				}
				
				// The result is written straight to the extension object, not to a control.
				extensionObjectSwingUI.getExtensionObject().setProperty("TargetField", targetFields);
				
			}
		}
	}

	/**
	 * This method is called when some action happened. Particularly, for actions on
	 * buttons such as Help button and Add New button are handled here.
	 *
	 * @param actionName
	 *            the name of the action
	 * @param parameter
	 *            the parameter of the action
	 * @param properties
	 *            the current settings
	 */
	public void handleAction(String actionName, String parameter, Properties properties) {
		
		if(actionName.equals("refresh")){
			
		}
		// Each action name is tested on its own, and any name not matched here is ignored.
		if (actionName.equals("helpButton")) {
			handleHelpButton();
		}
		if(actionName.equals("previewTable")){
			handlePreviewTable(actionName);
		}
		if(actionName.equals("rearrange")){
			handleRearrange();
		}
	}

	/**
	 * This method is called when the Help button is pressed. 
	 *
	 */	
	private void handleHelpButton(){
		((FrameworkSwingSupport)getUISession().getFrameworkUISupport()).helpRequested( extensionObjectSwingUI );
	}
	/**
	 * Retrieves the UISession instance
	 *
	 * @return UISession
	 */
	private UISession getUISession() {
		// The session is reached through the UI object's own resource provider, not the field set
		// in initSwingUI.
		return extensionObjectSwingUI.getSwingResourceProvider().getUISession();
	}

	//see UICallbackRequest and UIRequestManager for more examples of the supported ways to invoke a UI Call back
	private void handlePreviewTable(String actionName){
		// The callback is named after the action and carries no parameter.
		UICallbackRequest request = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
		Object responseCode = extensionObjectSwingUI.invokeUICallback(request);
		// A null response means the application did not handle the action; this is only logged to
		// standard error.
		if(responseCode == null) {
			System.err.println("Action " + request.getActionName() + " not handled by the Application"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	//see UICallbackRequest and UIRequestManager for more examples of the supported ways to invoke a UI Call back
	private void handleRearrange(){
		
		// Rearranging asks the application to run its "readData" callback and ignores the
		// response.
		UICallbackRequest readDataRequest = extensionObjectSwingUI.newUICallbackRequest("readData", null);
		extensionObjectSwingUI.invokeUICallback(readDataRequest);
	}
	
	//reset the role of table as predefined when "manual" action check box is disabled.
	private void handlePredefineChooser(){		
		// roleUse is unboxed by the comparison below, so a null value would throw.
		Boolean roleUse=(Boolean)extensionObjectSwingUI.getControlValue(PROPERTY_ROLE_USE);
		
		// Only false resets the roles; true leaves any manual roles as they are.
		if(roleUse == false){
			
			MetricFieldsPanel fieldsPanel = (MetricFieldsPanel)extensionObjectSwingUI.getPropertyControl(PROPERTY_METRIC_FIELDS);
			
			if(fieldsPanel != null){
				fieldsPanel.resetRoleAsPredefined();
			}
		}
	}
	
	/**
	 * Decides which week, day and hour spinners to show from the input interval and the timestamp
	 * increment.
	 */
	private void handelInputParameters(){
		
		// The upper-cased label must match a TimeIntervalType constant, or valueOf throws
		// IllegalArgumentException.
		String inputInterval = ((CFEnum)extensionObjectSwingUI.getControlValue("inputInterval")).getLabel();
		// The increment is parsed from the value's string form, so either an Integer or a numeric
		// string works.
		int timeStampIncreament=Integer.parseInt(extensionObjectSwingUI.getControlValue("timeStampIncreament").toString());
		TimeIntervalType inputTimeIntervalType = TimeIntervalType.valueOf(inputInterval.toUpperCase());
		
		SpinnerControl numOfDaysPerWeek = (SpinnerControl)((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("numOfDaysPerWeek");
		ComboBoxEnumControl startDayOfWeek = (ComboBoxEnumControl)((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("startDayOfWeek");
		SpinnerControl numOfHoursPerDay = (SpinnerControl)((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("numOfHoursPerDay");
		SpinnerControl startHourOfDay = (SpinnerControl)((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("startHourOfDay");
		SpinnerControl numOfValidPointsPerDay = (SpinnerControl)((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("numOfValidPointsPerDay");
		
		// All five spinners are hidden first, so an interval with no case below, such as MONTH,
		// leaves every one hidden.
		numOfDaysPerWeek.setVisible(false);
		startDayOfWeek.setVisible(false);
		
		numOfHoursPerDay.setVisible(false);
		startHourOfDay.setVisible(false);
		
		numOfValidPointsPerDay.setVisible(false);
		
		switch(inputTimeIntervalType) {
			case DAY: 
				// Day-of-week settings appear only for an increment of exactly one day.
				if(timeStampIncreament == 1){ //for DAY time interval 
					numOfDaysPerWeek.setVisible(true);
					startDayOfWeek.setVisible(true);
				}else{
					numOfDaysPerWeek.setVisible(false);
					startDayOfWeek.setVisible(false);
				}			
				break;
			case MINUTE: 
				// The increment must divide 60 evenly: 15 shows the controls (60 % 15 = 0), and 7
				// hides them (60 % 7 = 4). The zero test comes first because 60 % 0 would throw
				// ArithmeticException.
				if(timeStampIncreament == 0||60%timeStampIncreament==0){ //for MINUTE time interval 
					numOfDaysPerWeek.setVisible(true);
					startDayOfWeek.setVisible(true);
					numOfHoursPerDay.setVisible(true);
					startHourOfDay.setVisible(true);
				}else{
					numOfDaysPerWeek.setVisible(false);
					startDayOfWeek.setVisible(false);
					numOfHoursPerDay.setVisible(false);
					startHourOfDay.setVisible(false);
				}			
				break;			
			case SECOND: 
				// Seconds use the same rule as minutes: the increment must divide 60.
				if(timeStampIncreament == 0||60%timeStampIncreament==0){ //for Second time interval 
					numOfDaysPerWeek.setVisible(true);
					startDayOfWeek.setVisible(true);
					
					numOfHoursPerDay.setVisible(true);
					startHourOfDay.setVisible(true);
				}else{
					numOfDaysPerWeek.setVisible(false);
					startDayOfWeek.setVisible(false);
					numOfHoursPerDay.setVisible(false);
					startHourOfDay.setVisible(false);
				}			
				break;
			case HOUR: 
				// Hours require a divisor of 24: 6 shows the controls and 5 hides them. This case
				// shows the start hour and valid points per day but never numOfHoursPerDay.
				if(timeStampIncreament == 0||24%timeStampIncreament==0){ //for HOUR time interval 
					numOfDaysPerWeek.setVisible(true);
					startDayOfWeek.setVisible(true);
					
					startHourOfDay.setVisible(true);
					numOfValidPointsPerDay.setVisible(true);
				}else{
					numOfDaysPerWeek.setVisible(false);
					startDayOfWeek.setVisible(false);
					startHourOfDay.setVisible(false);					
					numOfValidPointsPerDay.setVisible(false);
				}			
				break;
			default:
		}
		
	}
	
	
	/**
	 * Rebuilds the output interval choices from the input interval, and only in TIMESTAMP mode.
	 */
	private void handleOutputTimeIntervalComboBox(){
		
		CFEnum useTimeStampEnum = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVariable");
		if(useTimeStampEnum == null){
			useTimeStampEnum = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVarModeler");					
		}
		String useTimeStampLabel = useTimeStampEnum.getLabel();		
		boolean useTimeStamp=useTimeStampLabel.compareTo("TIMESTAMP")==0;
		String inputTimeInterval = ((CFEnum)extensionObjectSwingUI.getControlValue("inputInterval")).getLabel();
		OutputTimeIntervalComboBoxControl outputComboBoxControl = (OutputTimeIntervalComboBoxControl)extensionObjectSwingUI.getPropertyControl("tsdp.outputInterval");
		
		if(useTimeStamp == true && outputComboBoxControl != null){
			outputComboBoxControl.setComboBoxContent(useTimeStamp,inputTimeInterval);	
			outputComboBoxControl.setControlValue(outputComboBoxControl.getControlValue());
		}
		
	}
	
	/**
	 * Handles only layouts that have the date_time radio and a useTimeStampVariable value; the
	 * modeler control is not consulted here.
	 */
	private void handleStringEstimationTable(){
		Object dateTimeRadio = ((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("date_time");
		
		if(dateTimeRadio == null){
			return;
		}
		
		CFEnum useTimeStampEnum = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVariable");
		if(useTimeStampEnum == null){
			return;
		}
		
		EstimationPeriodPanel panel = (EstimationPeriodPanel)extensionObjectSwingUI.getPropertyControl("observations");
		String useTimeStampLabel = useTimeStampEnum.getLabel();
		CyclicPeriodsPanel cycPeriodPanel = (CyclicPeriodsPanel)extensionObjectSwingUI.getPropertyControl("tsdp.cyclicPeriods");		
		// Only a string time field in timestamp mode needs its pattern refreshed when the interval
		// changes.
		if(useTimeStampLabel.equals("TIMESTAMP")){
		
			String dateTimeField = "";			
			RadioBooleanControl radioControl = (RadioBooleanControl)dateTimeRadio;	
			boolean isDateTime = ((Boolean)radioControl.getControlValue()).booleanValue();					
			if(isDateTime == false){
				dateTimeField = (String)extensionObjectSwingUI.getControlValue("stringTimeField");
				panel.setObservations(dateTimeField,getStringFieldDatePattern());
				cycPeriodPanel.setEnabled(false);
			}			
		}
	}
	
	/**
	 * Maps the input interval to a date pattern for parsing string time fields; an unmatched
	 * constant falls back to the full date-time pattern.
	 */
	private String getStringFieldDatePattern(){
		String inputInterval = ((CFEnum)extensionObjectSwingUI.getControlValue("inputInterval")).getLabel();
		TimeIntervalType inputTimeIntervalType = TimeIntervalType.valueOf(inputInterval.toUpperCase());
		String pattern = "";
		switch(inputTimeIntervalType) {
			// Sub-day intervals and UNKNOWN need both date and time.
			case UNKNOWN: 
			case MINUTE: 
			case SECOND: 
			case HOUR: 
				pattern = "yyyy-MM-dd HH:mm:ss";
				break;			
			// Intervals of a day or longer need only the date.
			case YEAR: 
			case QUARTER: 
			case MONTH: 
			case WEEK: 
			case DAY: 
				pattern = "yyyy-MM-dd";
				break;
			// The non-period intervals use a time of day only, with no date.
			case HOUR_NONPERIOD: 
			case MINUTE_NONPERIOD: 
			case SECOND_NONPERIOD: 
				pattern = "HH:mm:ss";
				break;				
			default:
				pattern = "yyyy-MM-dd HH:mm:ss";
				break;
		}
		
		return pattern;
	}
	

	
}

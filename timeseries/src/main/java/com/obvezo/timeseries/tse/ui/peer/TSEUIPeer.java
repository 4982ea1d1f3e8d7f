/*
 * Connects the time-series dialog's Swing controls to one another, then keeps dependent controls
 * in step as the user edits. initSwingUI stores the UI and wires linked controls together once:
 * reorder panels listen to field lists, and the cyclic-periods panel and period-field chooser get
 * the estimation-period panel. onSwingUIEvent treats the event data's string as a control ID and
 * runs a series of independent checks, so one ID can fire several blocks. For example,
 * useTimeStampVariable updates both the observations and the interval controls. handleAction
 * forwards help, preview and rearrange requests to the framework or the application. Every handler
 * reads controls through the UI stored by initSwingUI, so initSwingUI must run first.
 */
package com.obvezo.timeseries.tse.ui.peer;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.timeseries.tcm.ui.control.DimensionReorder;
import com.obvezo.timeseries.tcm.ui.panel.MetricFieldsPanel;
import com.obvezo.timeseries.tsdp.ui.control.AggAndDisPanel;
import com.obvezo.timeseries.tsdp.ui.control.CyclicPeriodsPanel;
import com.obvezo.timeseries.tsdp.ui.control.OutputTimeIntervalComboBoxControl;
import com.obvezo.timeseries.tsdp.ui.control.SelectFieldChooserControl;
import com.obvezo.timeseries.tsdp.ui.panel.EstimationPeriodPanel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.RadioEnumControl;
import com.obvezo.ui.swing.control.TargetFieldChooserControl;

import java.util.List;

/**
 * Swing UI Peer for TSE Swing UI.
 */
@Copyright("\r\n" + "\r\n" +
		"Licensed Materials - Property of Examplesoft\r\n" + "\r\n" + 
		"Examplesoft Products: <Analytic Components>\r\n" + "\r\n" + 
		"© Copyright Examplesoft 1994, 2014\r\n" + "\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
		"Schedule Contract with Examplesoft.\r\n" + "\r\n")
public class TSEUIPeer implements ExtensionObjectSwingUIPeer {

	/**
	 * Set by initSwingUI and read by every handler; onSwingUIEvent checks it for null in each
	 * block, but handleAction and its helpers use it directly.
	 */
	private ExtensionObjectSwingUI extensionObjectSwingUI;
	private ExtensionObjectSwingUIContext userInterfaceContext;
	
	/**
	 * Property IDs used to look up controls and values on the UI; the DEFAULT_* keys and
	 * PROPERTY_ROLE_USE are also matched against the ID carried by a SwingUIEvent.
	 */
	private static final String DIMENSION_REORDER = "dimensionReorder";
	private static final String DIMENSION_REORDER_FOR_SERIES_DISPLAY = "dimensionReorderforSeriesDisplay";
	private static final String DEFAULT_DIST = "defaultDist";
	private static final String DEFAULT_AGG = "defaultAgg";
	private static final String DEFAULT_GROUP = "defaultGroup";
	private static final String PROPERTY_ROLE_USE = "role_use";
	private static final String PROPERTY_METRIC_FIELDS = "metricFields";
	private static final String PROPERTY_SERIES_TO_DISPLAY = "seriesToDisplay";
	
	@Override
	public void disposeSwingUI() {
	}

	@Override
	public void initSwingUI(	ExtensionObjectSwingUI extensionObjectSwingUI,
								Properties properties,
								ExtensionObjectSwingUIContext extensionObjectSwingUIContext) {
		
		this.extensionObjectSwingUI = extensionObjectSwingUI;
		this.userInterfaceContext = extensionObjectSwingUIContext;
		

		// setup dimension reorder
		TargetFieldChooserControl dimFieldControl = (TargetFieldChooserControl)((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("dimFieldList");
		// A null control means this dialog has no dimension field list, and the reorder panel is
		// not wired. When the list exists, its reorder panel is cast and used without a null
		// check.
		if(dimFieldControl != null) {
			DimensionReorder reorderPanel = (DimensionReorder)extensionObjectSwingUI.getPropertyControl( DIMENSION_REORDER);
			reorderPanel.setTargetFieldControl(dimFieldControl);
			// Registering the panel as a selection listener lets it follow which dimensions are
			// selected in the list.
			dimFieldControl.getFieldList().addListSelectionListener(reorderPanel);
		}

		// setup dimension reorder for display
		TargetFieldChooserControl dimDisplayFieldControl = (TargetFieldChooserControl)((SwingFeatureUI)extensionObjectSwingUI).getControlManager().getControl("fieldsToDisplay");
		// Same wiring as above, but for the series-display field list and its own reorder panel.
		if(dimDisplayFieldControl != null) {
			DimensionReorder reorderPanel = (DimensionReorder)extensionObjectSwingUI.getPropertyControl( DIMENSION_REORDER_FOR_SERIES_DISPLAY);
			reorderPanel.setTargetFieldControl(dimDisplayFieldControl);
			dimDisplayFieldControl.getFieldList().addListSelectionListener(reorderPanel);
		}
		
		// Any of these lookups can return null when the control is not on this dialog. Each link
		// below is guarded, so only pairs that are both present get connected.
		CyclicPeriodsPanel cyclicPeriodsPanel = (CyclicPeriodsPanel)extensionObjectSwingUI.getPropertyControl( "tsdp.cyclicPeriods");
		EstimationPeriodPanel estimationPeriodPanel = (EstimationPeriodPanel)extensionObjectSwingUI.getPropertyControl("observations");
		SelectFieldChooserControl periodChoose = (SelectFieldChooserControl)extensionObjectSwingUI.getPropertyControl("periodField");
		OutputTimeIntervalComboBoxControl outputTimeIntControl = (OutputTimeIntervalComboBoxControl)extensionObjectSwingUI.getPropertyControl("tsdp.outputInterval");
		SwingFeatureUI swingFeatureUI = (SwingFeatureUI)extensionObjectSwingUI;
		RadioEnumControl isSameRadioGroupControl = (RadioEnumControl)swingFeatureUI.getControlManager().getControl("isSameInterval");
		
		// The estimation-period panel is shared, so the cyclic-periods panel and the period-field
		// chooser can each push changes into it.
		if(estimationPeriodPanel != null) {
			if(cyclicPeriodsPanel != null)
				cyclicPeriodsPanel.setEstimationPeriodPanel(estimationPeriodPanel);
			if(periodChoose != null)
				periodChoose.setEstimationPeriodPanel(estimationPeriodPanel);					
		}
		
		
		// The cyclic-periods panel also needs the output-interval control and the same-interval
		// radio group, each linked only when both ends exist.
		if(outputTimeIntControl != null && cyclicPeriodsPanel != null) {
			cyclicPeriodsPanel.setOutputTimeIntControl(outputTimeIntControl);		
		}
		if(isSameRadioGroupControl != null && cyclicPeriodsPanel != null)
			cyclicPeriodsPanel.setIsSameRadioGroupControl(isSameRadioGroupControl);
	}

	@Override
	public void onSwingUIEvent(SwingUIEvent event) {

		Object object = event.getEventData();
		// Events without data carry no control ID, so they are ignored.
		if(object == null)
			return;

		String controlPropertyID = null;
		if (event.getEventData() != null) {
			// The ID is the toString of the event data and is compared against control and
			// property names in each block below.
			controlPropertyID = event.getEventData().toString();

			if(object != null){

				// One dimension list goes to both metric panels. The flag is true for the
				// metric-fields panel and false for the series-to-display panel.
				if (controlPropertyID.equals("dimFieldList") && (extensionObjectSwingUI != null)){
					
					@SuppressWarnings("unchecked")
					List<String> dimensionList = (List<String>)extensionObjectSwingUI.getControlValue("dimFieldList");
					MetricFieldsPanel metricFieldsPanel = (MetricFieldsPanel)extensionObjectSwingUI.getPropertyControl( PROPERTY_METRIC_FIELDS);
					MetricFieldsPanel seriesToDisplayPanel = (MetricFieldsPanel)extensionObjectSwingUI.getPropertyControl( PROPERTY_SERIES_TO_DISPLAY);
					if(metricFieldsPanel != null)
						metricFieldsPanel.setDimensionFields(dimensionList, true);
					if(seriesToDisplayPanel != null)
						seriesToDisplayPanel.setDimensionFields(dimensionList, false);
				}
				
				if (controlPropertyID.equals(PROPERTY_ROLE_USE) && (extensionObjectSwingUI != null)){
					// Changing the role-use control may reset metric roles; see
					// handlePredefineChooser.
					handlePredefineChooser();					
				}				
				
				if (controlPropertyID.equals(DEFAULT_GROUP) && (extensionObjectSwingUI != null)){
						// Unlike the DEFAULT_AGG block, the aggregation panel here is used without
						// a null check.
						AggAndDisPanel agdPanel = (AggAndDisPanel)extensionObjectSwingUI.getPropertyControl( "aggAndDistSetting");
						agdPanel.setDefaultGroupType(extensionObjectSwingUI.getControlValue(DEFAULT_GROUP));					
				}

				if (controlPropertyID.equals(DEFAULT_AGG) && (extensionObjectSwingUI != null)){
					AggAndDisPanel agdPanel = (AggAndDisPanel)extensionObjectSwingUI.getPropertyControl( "aggAndDistSetting");
					if(agdPanel != null)
					    agdPanel.setDefaultAggType(extensionObjectSwingUI.getControlValue(DEFAULT_AGG));
				}

				// The default distribution type is pushed the same way as the group type, again
				// without a null check on the panel.
				if (controlPropertyID.equals(DEFAULT_DIST) && (extensionObjectSwingUI != null)){
					AggAndDisPanel agdPanel = (AggAndDisPanel)extensionObjectSwingUI.getPropertyControl( "aggAndDistSetting");
					agdPanel.setDefaultDistType(extensionObjectSwingUI.getControlValue(DEFAULT_DIST));
				}
				
				// Recomputes the estimation observations whenever the time source or period
				// settings change.
				if ((controlPropertyID.equals("dateTimeField") || event.getEventData().toString().equals("useTimeStampVariable") ||
					 event.getEventData().toString().equals("useTimeStampVarModeler") ||
					 event.getEventData().toString().equals("tsdp.cyclicPeriods") ||
					 event.getEventData().toString().equals("periodField") ||
					 event.getEventData().toString().equals("periodStartValue")) && (extensionObjectSwingUI != null)){
					
					EstimationPeriodPanel estPerPanel = (EstimationPeriodPanel)extensionObjectSwingUI.getPropertyControl("observations");
					// The modeler variant is read only when the first timestamp control gives
					// null, so at least one of the two must exist. Otherwise getLabel below
					// throws.
					CFEnum useTimeStamp = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVariable");
					if (useTimeStamp == null)
						useTimeStamp = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVarModeler");
					String timestampLabel = useTimeStamp.getLabel();
					CyclicPeriodsPanel cyclicPeriodsPanel = (CyclicPeriodsPanel)extensionObjectSwingUI.getPropertyControl("tsdp.cyclicPeriods");
				    // Example: label "TIMESTAMP" gives the observations from dateTimeField and
				    // disables the cyclic panel. Any other label builds them from the period
				    // field, increment, start value and cyclic list.
				    if(timestampLabel.equals("TIMESTAMP")){
				    	//timestamp mode: cyclic periods do not apply
				    	String dateTimeField = (String)extensionObjectSwingUI.getControlValue("dateTimeField");
						if(estPerPanel != null)
							estPerPanel.setObservations(dateTimeField);
						cyclicPeriodsPanel.setEnabled(false);
				    }
					else{					
						//cyclic period mode: observations come from the period field
						String periodField = (String)extensionObjectSwingUI.getControlValue("periodField");						
						Integer periodIncreament = (Integer)extensionObjectSwingUI.getControlValue("cyclicPeriodIncreament");
						Integer periodStartValue = (Integer)extensionObjectSwingUI.getControlValue("periodStartValue");					
						// An empty period field disables the cyclic panel. A null value passes the
						// check and enables it, because "".equals(null) is false.
						if(!"".equals(periodField))
							cyclicPeriodsPanel.setEnabled(true);
						else
							cyclicPeriodsPanel.setEnabled(false);
						@SuppressWarnings("unchecked")
						List<DefaultStructure> cyclicList = (List<DefaultStructure>)extensionObjectSwingUI.getControlValue("tsdp.cyclicPeriods");
						if(estPerPanel != null)
							estPerPanel.setObservations(periodField,periodIncreament,periodStartValue,cyclicList);
				    }
				}
				
				// Runs after the observations block, so a timestamp-control event updates the
				// observations first and then the interval display.
				if((controlPropertyID.equals("inputInterval") || event.getEventData().toString().equals("useTimeStampVariable") ||
				  event.getEventData().toString().equals("useTimeStampVarModeler")) && (extensionObjectSwingUI != null)){
					
					CFEnum useTimeStamp = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVariable");
					if(useTimeStamp == null)
						useTimeStamp = (CFEnum)extensionObjectSwingUI.getControlValue("useTimeStampVarModeler");
					String timestampLabel = useTimeStamp.getLabel();
				    // compareTo returning 0 means the label is exactly "TIMESTAMP". The
				    // input-interval label read next must be non-null.
				    boolean isTimeStamp = timestampLabel.compareTo("TIMESTAMP") == 0;
				    CFEnum inputTimeInt = (CFEnum)extensionObjectSwingUI.getControlValue("inputInterval");
				    String inputTimeIntLabel = inputTimeInt.getLabel();
				    SwingFeatureUI swingFeatureUI = (SwingFeatureUI)extensionObjectSwingUI;
					RadioEnumControl isSameRadioGroupControl = (RadioEnumControl)swingFeatureUI.getControlManager().getControl("isSameInterval");
					OutputTimeIntervalComboBoxControl outputTimeIntControl = (OutputTimeIntervalComboBoxControl)extensionObjectSwingUI.getPropertyControl("tsdp.outputInterval");
				    if (isTimeStamp)
				    {
				    	// In timestamp mode, the interval text shows the input interval label, and
				    	// the output choices are rebuilt from it.
				    	extensionObjectSwingUI.setControlValue("intervalText", inputTimeIntLabel);
				    	if(outputTimeIntControl != null)
				    		outputTimeIntControl.setComboBoxContent(isTimeStamp, inputTimeIntLabel);
				    	//an unknown input interval switches the output interval to "not same"
				    	if(inputTimeIntLabel.compareTo("UNKNOWN") == 0)
				    		if(isSameRadioGroupControl != null)
				    			isSameRadioGroupControl.setControlValue(new CFEnum(1,"NOTSAME"));
				    }
				    else
				    {
				    	// In cyclic mode, the interval text becomes "CYCLIC_PERIOD". Output
				    	// choices come from the cyclic periods list, but only when the
				    	// same-interval radio control exists.
				    	extensionObjectSwingUI.setControlValue("intervalText", "CYCLIC_PERIOD");
				    	//fill the output interval control with the cyclic periods
				    	if(isSameRadioGroupControl != null)
				    	{
				    		@SuppressWarnings("unchecked")
							List<DefaultStructure> cyclicList = (List<DefaultStructure>)extensionObjectSwingUI.getControlValue( "tsdp.cyclicPeriods");
							if(outputTimeIntControl != null)
								outputTimeIntControl.setCyclicFieldContent(cyclicList, true);
				    	}
				    }
				}				
			}
		}
	}

	/**
	 * Each action name is tested in turn by separate checks. Names matching none of them,
	 * including refresh, cause no call.
	 */
	public void handleAction(String actionName, String parameter, Properties properties) {
		if (actionName.equals("refresh")) {
		}

		if (actionName.equals("helpButton")) {
			handleHelpButton();
		}
		
		if (actionName.equals("previewTable")) {
			// The preview action name is passed through unchanged as the callback's action name.
			handlePreviewTable(actionName);
		}	
		
		if (actionName.equals("rearrange")) {
			handleRearrange();
		}
			
	}

	/**
	 * Handle the Help button.
	 */
	private void handleHelpButton() {
		// Help is handled by the session's framework support object, given this UI as the context.
		FrameworkSwingSupport support = (FrameworkSwingSupport) getUISession().getFrameworkUISupport();
		support.helpRequested(extensionObjectSwingUI);
	}

	private UISession getUISession() {
		return extensionObjectSwingUI.getSwingResourceProvider().getUISession();
	}

	private void handlePreviewTable(String actionName) {
		UICallbackRequest req = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
		// A null result means no application handler took the request. A message goes to standard
		// error, and no exception is thrown.
		Object result = extensionObjectSwingUI.invokeUICallback(req);
		if(result == null) {
			System.err.println("Action " + req.getActionName() + " not handled by the Application");
		}		
	}
	
	private void handleRearrange(){
		// Rearrange is sent to the application as a "readData" callback, and its result is not
		// checked.
		UICallbackRequest req = extensionObjectSwingUI.newUICallbackRequest("readData", null);
		extensionObjectSwingUI.invokeUICallback(req);		
	}	
	
	private void handlePredefineChooser(){
		// The Boolean is unboxed, so the role-use value must be non-null. Only false resets the
		// metric fields' roles to predefined; true leaves them as they are.
		Boolean roleUseField = (Boolean)extensionObjectSwingUI.getControlValue(PROPERTY_ROLE_USE);
		if (!roleUseField){
			MetricFieldsPanel metricPan = (MetricFieldsPanel)extensionObjectSwingUI.getPropertyControl( PROPERTY_METRIC_FIELDS);
			if (metricPan != null)
				metricPan.resetRoleAsPredefined();
		}
	}
}

/*
 * Swing peer that configures the scenario-analysis editors of a feature, moves values between its
 * controls and the feature's properties, and runs the feature's node from a background thread.
 * initSwingUI builds one of two editor sets, chosen by whether the feature is multi-dimensional:
 * single scenarios, or individual scenarios plus scenario groups. It registers this peer as a
 * structure listener on each adding and editing form, and as a property-set listener on the
 * feature. Actions from handleAction, structure changes and property-set events then keep the list
 * editors, the form structures, the expression editors and the scenario-values editors in step.
 * The last applied time period is kept in saTimePeriod, and score values are cached per series key
 * and pushed to the registered values editors.
 */
package com.obvezo.timeseries.tcm.ui.peer;

import com.obvezo.core.application.callback.GetAttributeCallbackRequest;
import com.obvezo.core.application.callback.GetAttributeCallbackResponse;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.core.property.PropertySetProvider;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UIElement;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.tcm.peer.TCMHelper;
import com.obvezo.timeseries.tcm.ui.control.IndividualScenariosEditor;
import com.obvezo.timeseries.tcm.ui.control.ScenarioGroupsEditor;
import com.obvezo.timeseries.tcm.ui.control.ScenarioValuesEditor;
import com.obvezo.timeseries.tcm.ui.control.ScenariosEditor;
import com.obvezo.timeseries.tcm.ui.panel.ExpressionEditorPanel;
import com.obvezo.timeseries.tcm.ui.panel.MetricFieldsPanel;
import com.obvezo.timeseries.tsdp.ui.model.SATimePeriod;
import com.obvezo.timeseries.util.UIHelper;
import com.obvezo.ui.common.FeatureUI;
import com.obvezo.ui.common.control.Control;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.common.control.StructureControlManager;
import com.obvezo.ui.common.control.StructureEvent;
import com.obvezo.ui.common.control.StructureListener;
import com.obvezo.ui.swing.control.CustomSwingControl;
import com.obvezo.ui.swing.control.SourceFieldsBrowser;
import com.obvezo.ui.swing.control.TargetFieldChooserControl;

import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

public class TCMModelSwingUIPeer extends UIHelper implements ExtensionObjectSwingUIPeer, StructureListener, PropertySetListener {
	/**
	 * some references for each control(based on dimension or not)
	 */
	private TCMModelUIHandler actionHandler = null;
	/**
	 * Set once in initSwingUI; it decides which group of editor fields below is filled, and the
	 * fields of the other group stay null.
	 */
	private boolean isMultiDimension;
	/**
	 * Target-series editor, only assigned in multi-dimensional mode.
	 */
	private MetricFieldsPanel scoringTargetsEditor;
	/**
	 * List editor for scenarios in single-dimension mode; its selection drives the scenarioEditing
	 * form through propertySetChanged.
	 */
	private ScenariosEditor scenariosEditor;
	private IndividualScenariosEditor individualScenariosEditor;
	private ScenarioGroupsEditor scenarioGroupsEditor;

	/**
	 * Root chooser of the scenario adding form; structureChanged only clears the expression when
	 * this chooser is showing.
	 */
	private TargetFieldChooserControl root_addingScenario;
	private ExpressionEditorPanel expressionEditor_addingScenario;
	private ScenarioValuesEditor scenarioValuesEditor_addingScenario;

	private TargetFieldChooserControl root_editingScenario;
	private ExpressionEditorPanel expressionEditor_editingScenario;
	private ScenarioValuesEditor scenarioValuesEditor_editingScenario;

	/**
	 * Multi-dimensional editors for the individual-scenario adding form; each adding/editing pair
	 * is wired the same way but bound to a different structure.
	 */
	private MetricFieldsPanel rootSeriesEditor_addingIndividualScenario;
	private MetricFieldsPanel targetSeriesEditor_addingIndividualScenario;
	private ExpressionEditorPanel expressionEditor_addingIndividualScenario;
	private ScenarioValuesEditor scenarioValuesEditor_addingIndividualScenario;

	private MetricFieldsPanel rootSeriesEditor_editingIndividualScenario;
	private MetricFieldsPanel targetSeriesEditor_editingIndividualScenario;
	private ExpressionEditorPanel expressionEditor_editingIndividualScenario;
	private ScenarioValuesEditor scenarioValuesEditor_editingIndividualScenario;

	/**
	 * Scenario groups have no values editor, so only roots, targets and expression editors are
	 * kept for them.
	 */
	private MetricFieldsPanel rootSeriesEditor_addingScenarioGroup;
	private MetricFieldsPanel targetSeriesEditor_addingScenarioGroup;
	private ExpressionEditorPanel expressionEditor_addingScenarioGroup;

	private MetricFieldsPanel rootSeriesEditor_editingScenarioGroup;
	private MetricFieldsPanel targetSeriesEditor_editingScenarioGroup;
	private ExpressionEditorPanel expressionEditor_editingScenarioGroup;
	/**
	 * Host UI passed to initSwingUI; every control and property accessor below goes through it, so
	 * nothing works before initSwingUI.
	 */
	private ExtensionObjectSwingUI ui;
	/**
	 * Attribute name asked of the session in getDataTimeFormat to learn the stream's date-time
	 * pattern.
	 */
	private static final String ATTRIBUTE_STREAM_DATETIME_FORMAT = "stream.datetimeformat";

	/**
	 * Unregisters the property-set listener added in initSwingUI; the cast assumes the extension
	 * object is a PropertySetProvider, while initSwingUI only registers when it is.
	 */
	public void disposeSwingUI() {
		// remove listeners
		PropertySetProvider provider = (PropertySetProvider)this.getExtensionObject();
		provider.removePropertySetListener(this);
	}

	/**
	 * Copies one control's value into another control of the same manager, used to move an edited
	 * expression into a structure's "expression" attribute.
	 */
	public static void copyControlVaue(ControlManager controlManager, String targetProperty, String sourceProperty) {
		controlManager.setControlValue(targetProperty, controlManager.getControlValue(sourceProperty));
	}

	/**
	 * Reads the declared default for a property from the extension object's descriptor; used to
	 * reset adding forms.
	 */
	public Object getPropertyDefaultValue(String propertyName) {
		return getExtensionObject().getPropertyValueDescriptor(propertyName).getDefaultValue();
	}

	@Override
	public void handleAction(String actionId, String actionArg, Properties options) {
		// Runs the node on a worker thread so the event thread is not blocked while the
		// synchronous executeNode callback runs.
		if ("runScenarioAnalysis".equals(actionId)) {
			new Thread(new Runnable() {
				public void run() {
					// UI values are first copied into the "...UI" properties so the run sees the
					// current editor state; "analysis" is true only for the length of this run.
					getUIValues();
					setProperty("analysis", Boolean.TRUE);
					UICallbackRequest executeReq = getUi().newUICallbackRequest("executeNode",
				    		null);
			    	executeReq.setProperty("synchronize", true);
			    	getUi().invokeUICallback(executeReq);
					setProperty("analysis", Boolean.FALSE);
				}
			}).start();
		} else if ("setTimePeriod".equals(actionId)) {
			// Asks the node to compute the time period: it sends the editing copies of the period
			// controls, runs executeNode with calculateSATP set, then applies the result on the
			// event thread.
			new Thread(new Runnable() {
				public void run() {
					getSATPUIValues();
					// While calculateSATP is true, a property-set event carrying it makes
					// propertySetChanged show the "requestingTimePeriod" busy indicator, and the
					// false value hides it again.
					setProperty("calculateSATP", Boolean.TRUE);
					UICallbackRequest executeReq = getUi().newUICallbackRequest("executeNode",
				    		null);
			    	executeReq.setProperty("synchronize", true);
			    	getUi().invokeUICallback(executeReq);
					setProperty("calculateSATP", Boolean.FALSE);

					// Control updates are posted with invokeLater because this code runs on the
					// worker thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Commits the editing copies into the visible time-period controls,
							// and takes SATPValue from the SATPValueUI property read after the
							// run.
							setControlValue("SATimePeriod", getControlValue("SATimePeriodEditing"));
							setControlValue("SATPAnalysis", getControlValue("SATPAnalysisEditing"));
							setControlValue("SATPStart", getControlValue("SATPStartEditing"));
							setControlValue("SATPEnd", getControlValue("SATPEndEditing"));
							setControlValue("SATPPredict", getControlValue("SATPPredictEditing"));
							setControlValue("SATPValue", getProperty("SATPValueUI"));
							SATimePeriod newSaTimePeriod = TCMHelper.createSATimePeriod(getControlValue("SATPValue"));
							// SATPSpecified is true only when a period could be built from the new
							// value.
							setControlValue("SATPSpecified", newSaTimePeriod != null);

							// Scenario values are remapped only when the period changed; this
							// comparison needs the old saTimePeriod, so saTimePeriod is updated
							// only at the end of this block.
							if (!SATimePeriod.isIdentical(newSaTimePeriod, saTimePeriod)) {
								if (isMultiDimension) {
									List<Structure> individualScenario = (List<Structure>) getControlValue("individualScenarios");
									// Warns only when at least one scenario holds explicit values,
									// that is when useExpression is false; scenarios driven by
									// expressions are not remapped.
									if (individualScenario != null && individualScenario.size() > 0 && hasScenarioDefinedScenarioValues(individualScenario)) {
										showWarnMessageKey(individualScenariosEditor.getUIComponent(), "scenarioValuesHasBeenChanged");
									}
									List<Structure> newScenario = changeScenarios(saTimePeriod, newSaTimePeriod, (List<Structure>) getControlValue("individualScenarios"));
									setControlValue("individualScenarios", newScenario);
									// Selections are cleared because the list was replaced by new
									// Structure instances, so the old selected item no longer
									// matches.
									individualScenariosEditor.clearSelection();
									scenarioGroupsEditor.clearSelection();
								} else {
									List<Structure> scenarios = (List<Structure>) getControlValue("scenarios");
									if (scenarios != null && scenarios.size() > 0 && hasScenarioDefinedScenarioValues(scenarios)) {
										showWarnMessageKey(scenariosEditor.getUIComponent(), "scenarioValuesHasBeenChanged");
									}
									List<Structure> newScenario = changeScenarios(saTimePeriod, newSaTimePeriod, (List<Structure>) getControlValue("scenarios"));
									setControlValue("scenarios", newScenario);
									scenariosEditor.clearSelection();
								}
							}

							// Every values editor of the active mode gets the new period, whether
							// or not it changed, so its interval columns match the committed
							// period.
							if (isMultiDimension) {
								scenarioValuesEditor_addingIndividualScenario.setTimePeriod(newSaTimePeriod).refreshUI();
								scenarioValuesEditor_editingIndividualScenario.setTimePeriod(newSaTimePeriod).refreshUI();
							} else {
								scenarioValuesEditor_addingScenario.setTimePeriod(newSaTimePeriod).refreshUI();
								scenarioValuesEditor_editingScenario.setTimePeriod(newSaTimePeriod).refreshUI();
							}
							saTimePeriod = newSaTimePeriod;
						}
					});

				}
			}).start();
		} else if ("addScenario_apply".equals(actionId)) {
			// "_apply" adds the form's scenario but leaves the form as it is, so the user can add
			// similar scenarios.
			Structure scenario = (Structure) getControlValue("scenarioAdding");
			scenariosEditor.addScenario(scenario);
		} else if ("addScenario".equals(actionId)) {
			// Plain "addScenario" also resets the form to its default structure and pushes the
			// default root and expression into the editors that are not bound to the structure
			// directly.
			Structure scenario = (Structure) getControlValue("scenarioAdding");
			scenariosEditor.addScenario(scenario);
			Structure defaultValue = (Structure) getPropertyDefaultValue("scenarioAdding");
			setControlValue("scenarioAdding", defaultValue);
			scenarioValuesEditor_addingScenario.setRoot(defaultValue.getAttributeValue("root")).refreshUI();
			expressionEditor_addingScenario.setControlValue(defaultValue.getAttributeValue("expression"));
		} else if ("editExpression_addingScenario".equals(actionId)) {
			// Commits the text of the separate expression editor into the adding structure's
			// "expression" attribute.
			copyControlVaue(getStrucutureControlManager("scenarioAdding"), "expression", "expressionEditing_addingScenario");
		} else if ("editScenario".equals(actionId)) {
			// Replaces the list entry that was selected when editing began with the edited
			// structure.
			Structure scenario = (Structure) getControlValue("scenarioEditing");
			scenariosEditor.replaceSelectedScenario(scenario);
		} else if ("editExpression_editingScenario".equals(actionId)) {
			copyControlVaue(getStrucutureControlManager("scenarioEditing"), "expression", "expressionEditing_editingScenario");
		} else if ("addIndividualScenario_apply".equals(actionId)) {
			// Individual-scenario actions mirror the single-scenario ones but act on the
			// individual scenarios list editor.
			Structure scenario = (Structure) getControlValue("individualScenarioAdding");
			individualScenariosEditor.addScenario(scenario);
		} else if ("addIndividualScenario".equals(actionId)) {
			Structure scenario = (Structure) getControlValue("individualScenarioAdding");
			individualScenariosEditor.addScenario(scenario);
			Structure defaultValue = (Structure) getPropertyDefaultValue("individualScenarioAdding");
			setControlValue("individualScenarioAdding", defaultValue);
			scenarioValuesEditor_addingIndividualScenario.setRoot(defaultValue.getAttributeValue("root")).refreshUI();
			expressionEditor_addingIndividualScenario.setControlValue(defaultValue.getAttributeValue("expression"));
		} else if ("editExpression_addingIndividualScenario".equals(actionId)) {
			copyControlVaue(getStrucutureControlManager("individualScenarioAdding"), "expression", "expressionEditing_addingIndividualScenario");
		} else if ("editIndividualScenario".equals(actionId)) {
			Structure scenario = (Structure) getControlValue("individualScenarioEditing");
			individualScenariosEditor.replaceSelectedScenario(scenario);
		} else if ("editExpression_editingIndividualScenario".equals(actionId)) {
			copyControlVaue(getStrucutureControlManager("individualScenarioEditing"), "expression", "expressionEditing_editingIndividualScenario");
		} else if ("addScenarioGroup_apply".equals(actionId)) {
			// Scenario-group actions mirror the above but have no values editor to reset.
			Structure scenario = (Structure) getControlValue("scenarioGroupAdding");
			scenarioGroupsEditor.addScenario(scenario);
		} else if ("addScenarioGroup".equals(actionId)) {
			Structure scenario = (Structure) getControlValue("scenarioGroupAdding");
			scenarioGroupsEditor.addScenario(scenario);
			Structure defaultValue = (Structure) getPropertyDefaultValue("scenarioGroupAdding");
			setControlValue("scenarioGroupAdding", defaultValue);
			expressionEditor_addingScenarioGroup.setControlValue(defaultValue.getAttributeValue("expression"));
		} else if ("editExpression_addingScenarioGroup".equals(actionId)) {
			copyControlVaue(getStrucutureControlManager("scenarioGroupAdding"), "expression", "expressionEditing_addingScenarioGroup");
		} else if ("editScenarioGroup".equals(actionId)) {
			Structure scenario = (Structure) getControlValue("scenarioGroupEditing");
			scenarioGroupsEditor.replaceSelectedScenario(scenario);
		} else if ("editExpression_editingScenarioGroup".equals(actionId)) {
			copyControlVaue(getStrucutureControlManager("scenarioGroupEditing"), "expression", "expressionEditing_editingScenarioGroup");
		} else if (actionHandler != null) {
			actionHandler.handleAction(actionId, actionArg);
		}
	}

	public ExtensionObjectSwingUI getUi() {
		return ui;
	}

	public ExtensionObject getExtensionObject() {
		return this.getUi().getExtensionObject();
	}

	/**
	 * Must run before any other method, since it stores the UI and builds the helpers the rest
	 * relies on. Order matters: the date formats and saTimePeriod are set before the values
	 * editors receive them.
	 */
	public void initSwingUI(final ExtensionObjectSwingUI ui, Properties options, ExtensionObjectSwingUIContext context) {

		this.ui = ui;
		this.actionHandler = new TCMModelUIHandler(ui);

		// Filled here, before the values editors below receive the dateTimeFormaters map.
		initDateTimeFormat();

		setSwingResourceProvider(ui.getSwingResourceProvider());
		// Seeds saTimePeriod from the saved SATPValue, so the first setTimePeriod action compares
		// against the stored period rather than null.
		Object satpValue = getProperty("SATPValue");
		if (satpValue != null) {
			saTimePeriod = TCMHelper.createSATimePeriod(satpValue);
		} else {
			saTimePeriod = null;
		}

		ExtensionObject extensionObject = ui.getExtensionObject();
		// Only a PropertySetProvider can report property changes; otherwise propertySetChanged is
		// never called and editing-status changes are not picked up.
		if (extensionObject instanceof PropertySetProvider) {
			PropertySetProvider propertySetProvider = (PropertySetProvider)extensionObject;
			propertySetProvider.addPropertySetListener(this);
		}

		List<List<String>> allTimeSeries = (List<List<String>>)(extensionObject.getProperty("allTimeSeries"));
		List<List<String>> targetTimeSeries = (List<List<String>>)(extensionObject.getProperty("targetTimeSeries"));
		// Expression editors are given the feature's input data model so they can offer input
		// fields.
		DataModel inputDataModel = ((Feature)extensionObject).getInputDataModelProvider().getDataModel();
		List<String> observisionFieldList = (List<String>) extensionObject.getProperty("observationFieldList");
		isMultiDimension = TCMHelper.isMultiDimension(extensionObject.getProperties());
		// Single-dimension mode: the root and target choosers all share one data model built from
		// the allDataModel field list.
		if (!isMultiDimension) {
			List<Structure> fields = (List<Structure>) extensionObject.getProperty("allDataModel");
			DataModel allDataModel = new MetricFieldsPanel.TSDataModel(fields);
			DataModelProvider allDataModelProvider = new MetricFieldsPanel.CustomDataModelProvider(allDataModel);

			scenariosEditor = (ScenariosEditor) getPropertyControl("scenarios");
			// The list editor reports start of editing through scenarioEditingStatus, which
			// propertySetChanged watches.
			scenariosEditor.setEditStatusProperty("scenarioEditingStatus");

			// Each form is first reset to its default structure before its child controls are
			// looked up and configured.
			setControlValue("scenarioAdding");
			// Controls inside a form are reached by path: the first name is the form's child
			// control manager and the second is the control id.
			SourceFieldsBrowser rootAndTargets_addingScenario = (SourceFieldsBrowser)getUIElement("scenarioAdding", "rootAndTargets");
			rootAndTargets_addingScenario.setDataModelProvider(allDataModelProvider);
			root_addingScenario = (TargetFieldChooserControl)getControl("scenarioAdding", "root");
			root_addingScenario.setDataModelProvider(allDataModelProvider);
			TargetFieldChooserControl targets_addingScenario = (TargetFieldChooserControl)getControl("scenarioAdding", "targets");
			targets_addingScenario.setDataModelProvider(allDataModelProvider);
			expressionEditor_addingScenario = (ExpressionEditorPanel)getPropertyControl("scenarioAdding", "expressionEditing_addingScenario");
			expressionEditor_addingScenario.setInputDataModel(inputDataModel);
			scenarioValuesEditor_addingScenario = (ScenarioValuesEditor)getPropertyControl("scenarioAdding", "values");
			scenarioValuesEditor_addingScenario.setDateTimeFormats(dateTimeFormaters).setObservisionFieldList(observisionFieldList).setIsMultiDimension(isMultiDimension).setTimePeriod(saTimePeriod).refreshUI();
			// Registers the values editor so fillScoreDataValues can push score values into it.
			addScoreDataListener(scenarioValuesEditor_addingScenario);

			// structureChanged reacts to edits in this form by syncing the root and expression.
			getStrucutureControlManager("scenarioAdding").addStructureListener(this);

			setControlValue("scenarioEditing");
			SourceFieldsBrowser rootAndTargets_editingScenario = (SourceFieldsBrowser)getUIElement("scenarioEditing", "rootAndTargets");
			rootAndTargets_editingScenario.setDataModelProvider(allDataModelProvider);
			root_editingScenario = (TargetFieldChooserControl)getControl("scenarioEditing", "root");
			root_editingScenario.setDataModelProvider(allDataModelProvider);
			TargetFieldChooserControl targets_editingScenario = (TargetFieldChooserControl)getControl("scenarioEditing", "targets");
			targets_editingScenario.setDataModelProvider(allDataModelProvider);
			expressionEditor_editingScenario = (ExpressionEditorPanel)getPropertyControl("scenarioEditing", "expressionEditing_editingScenario");
			expressionEditor_editingScenario.setInputDataModel(inputDataModel);
			scenarioValuesEditor_editingScenario = (ScenarioValuesEditor)getPropertyControl("scenarioEditing", "values");
			scenarioValuesEditor_editingScenario.setDateTimeFormats(dateTimeFormaters).setObservisionFieldList(observisionFieldList).setIsMultiDimension(isMultiDimension).setTimePeriod(saTimePeriod).refreshUI();
			addScoreDataListener(scenarioValuesEditor_editingScenario);

			getStrucutureControlManager("scenarioEditing").addStructureListener(this);
		} else {
			// Multi-dimensional mode: the root editors use allDataModel and the target editors use
			// targetDataModel, with the dimension fields configured the same way on each.
			List<String> dimensions = (List<String>) extensionObject.getProperty("dimFieldList");
			Object allDataModel = extensionObject.getProperty("allDataModel");
			Object targetDataModel = extensionObject.getProperty("targetDataModel");

			scoringTargetsEditor = (MetricFieldsPanel) getPropertyControl("targetSeries");
			scoringTargetsEditor.setDataModel(targetDataModel).setDimensionFields(dimensions, false);
			individualScenariosEditor = (IndividualScenariosEditor)getPropertyControl("individualScenarios");
			individualScenariosEditor.setDimensions(dimensions).setEditStatusProperty("individualScenarioEditingStatus");
			scenarioGroupsEditor = (ScenarioGroupsEditor)getPropertyControl("scenarioGroups");
			scenarioGroupsEditor.setDimensions(dimensions).setEditStatusProperty("scenarioGroupEditingStatus");

			setControlValue("individualScenarioAdding");
			rootSeriesEditor_addingIndividualScenario = (MetricFieldsPanel) getPropertyControl("individualScenarioAdding", "root");
			// The status property set here reports whether a root series has been chosen in this
			// form.
			rootSeriesEditor_addingIndividualScenario.setDimensionFields(dimensions, false).setStatusProperty("rootSpecified_addingIndividualScenario").setDataModel(allDataModel);
			targetSeriesEditor_addingIndividualScenario = (MetricFieldsPanel) getPropertyControl("individualScenarioAdding", "targets");
			targetSeriesEditor_addingIndividualScenario.setDimensionFields(dimensions, false).setDataModel(targetDataModel);
			scenarioValuesEditor_addingIndividualScenario = (ScenarioValuesEditor)getPropertyControl("individualScenarioAdding", "values");
			scenarioValuesEditor_addingIndividualScenario.setDateTimeFormats(dateTimeFormaters).setObservisionFieldList(observisionFieldList).setIsMultiDimension(isMultiDimension).setTimePeriod(saTimePeriod).refreshUI();
			addScoreDataListener(scenarioValuesEditor_addingIndividualScenario);
			expressionEditor_addingIndividualScenario = (ExpressionEditorPanel)getPropertyControl("individualScenarioAdding", "expressionEditing_addingIndividualScenario");
			expressionEditor_addingIndividualScenario.setInputDataModel(inputDataModel);

			getStrucutureControlManager("individualScenarioAdding").addStructureListener(this);

			setControlValue("individualScenarioEditing");
			rootSeriesEditor_editingIndividualScenario = (MetricFieldsPanel) getPropertyControl("individualScenarioEditing", "root");
			rootSeriesEditor_editingIndividualScenario.setDimensionFields(dimensions, false).setStatusProperty("rootSpecified_editingIndividualScenario").setDataModel(allDataModel);
			targetSeriesEditor_editingIndividualScenario = (MetricFieldsPanel) getPropertyControl("individualScenarioEditing", "targets");
			targetSeriesEditor_editingIndividualScenario.setDimensionFields(dimensions, false).setDataModel(targetDataModel);
			scenarioValuesEditor_editingIndividualScenario = (ScenarioValuesEditor)getPropertyControl("individualScenarioEditing", "values");
			scenarioValuesEditor_editingIndividualScenario.setDateTimeFormats(dateTimeFormaters).setObservisionFieldList(observisionFieldList).setIsMultiDimension(isMultiDimension).setTimePeriod(saTimePeriod).refreshUI();
			addScoreDataListener(scenarioValuesEditor_editingIndividualScenario);
			expressionEditor_editingIndividualScenario = (ExpressionEditorPanel)getPropertyControl("individualScenarioEditing", "expressionEditing_editingIndividualScenario");
			expressionEditor_editingIndividualScenario.setInputDataModel(inputDataModel);

			getStrucutureControlManager("individualScenarioEditing").addStructureListener(this);

			setControlValue("scenarioGroupAdding");
			// Scenario-group forms keep their root series under the child id "roots" rather than
			// "root".
			rootSeriesEditor_addingScenarioGroup = (MetricFieldsPanel) getPropertyControl("scenarioGroupAdding", "roots");
			rootSeriesEditor_addingScenarioGroup.setDimensionFields(dimensions, false).setStatusProperty("rootSpecified_addingScenarioGroup").setDataModel(allDataModel);
			targetSeriesEditor_addingScenarioGroup = (MetricFieldsPanel) getPropertyControl("scenarioGroupAdding", "targets");
			targetSeriesEditor_addingScenarioGroup.setDimensionFields(dimensions, false).setDataModel(targetDataModel);
			expressionEditor_addingScenarioGroup = (ExpressionEditorPanel)getPropertyControl("scenarioGroupAdding", "expressionEditing_addingScenarioGroup");
			expressionEditor_addingScenarioGroup.setInputDataModel(inputDataModel);

			getStrucutureControlManager("scenarioGroupAdding").addStructureListener(this);

			setControlValue("scenarioGroupEditing");
			rootSeriesEditor_editingScenarioGroup = (MetricFieldsPanel) getPropertyControl("scenarioGroupEditing", "roots");
			rootSeriesEditor_editingScenarioGroup.setDimensionFields(dimensions, false).setStatusProperty("rootSpecified_editingScenarioGroup").setDataModel(allDataModel);
			targetSeriesEditor_editingScenarioGroup = (MetricFieldsPanel) getPropertyControl("scenarioGroupEditing", "targets");
			targetSeriesEditor_editingScenarioGroup.setDimensionFields(dimensions, false).setDataModel(targetDataModel);
			expressionEditor_editingScenarioGroup = (ExpressionEditorPanel)getPropertyControl("scenarioGroupEditing", "expressionEditing_editingScenarioGroup");
			expressionEditor_editingScenarioGroup.setInputDataModel(inputDataModel);

			getStrucutureControlManager("scenarioGroupEditing").addStructureListener(this);
		}
	}

	private String getDataTimeFormat() {
		// Asks the session for the stream's date-time pattern; returns an empty string when no
		// handler answers the callback.
		GetAttributeCallbackRequest req = new GetAttributeCallbackRequest(ATTRIBUTE_STREAM_DATETIME_FORMAT, getExtensionObject());
		GetAttributeCallbackResponse res = new GetAttributeCallbackResponse();
		if (((FeatureImpl)getExtensionObject()).getSession().handleCallback(req, res)) {
			return (String)res.getAtrribute();
		}
		return "";
	}

	/**
	 * Formatters keyed by StorageType name (date, time, timestamp), shared by reference with every
	 * values editor.
	 */
	private Map<String, SimpleDateFormat> dateTimeFormaters = new HashMap<String, SimpleDateFormat>();

	/**
	 * Splits the stream pattern at its last space into a date part and a time part, e.g.
	 * "dd/MM/yyyy HH:mm" gives "dd/MM/yyyy" and "HH:mm". If there is no space, or it is the first
	 * character, the ISO-like defaults are kept. All three use UTC so that formatting does not
	 * depend on the local zone.
	 */
	private void initDateTimeFormat() {
		String dateTimeFormat = getDataTimeFormat();
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormater = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat dateTimeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Index 0 is excluded because the date part would then be empty.
		int index = dateTimeFormat.lastIndexOf(" ");
		if (index > 0) {
			String df = dateTimeFormat.substring(0, index);
			String tf = dateTimeFormat.substring(index + 1);

			dateFormater = new SimpleDateFormat(df);
			timeFormater = new SimpleDateFormat(tf);
			dateTimeFormater = new SimpleDateFormat(dateTimeFormat);
		}

		TimeZone tz = TimeZone.getTimeZone("UTC");
		dateFormater.setTimeZone(tz);
		timeFormater.setTimeZone(tz);
		dateTimeFormater.setTimeZone(tz);

		// set formaters
		dateTimeFormaters.clear();
		dateTimeFormaters.put(StorageType.date.name(), dateFormater);
		dateTimeFormaters.put(StorageType.time.name(), timeFormater);
		dateTimeFormaters.put(StorageType.timestamp.name(), dateTimeFormater);
	}

	public void setProperty(String property, Object value) {
		this.getExtensionObject().setProperty(property, value);
	}

	public Object getProperty(String property) {
		return this.getExtensionObject().getProperty(property);
	}

	public void setControlValue(String property, Object value) {
		getUi().setControlValue(property, value);
	}

	/**
	 * Resets a control to its property's declared default.
	 */
	public void setControlValue(String property) {
		setControlValue(property, getPropertyDefaultValue(property));
	}

	public Object getControlValue(String property) {
		return getUi().getControlValue(property);
	}

	public ControlManager getControlManager() {
		return ((FeatureUI)getUi()).getControlManager();
	}

	/**
	 * Returns the property control wrapped by a custom Swing control, or null when the control
	 * found is of another kind.
	 */
	public PropertyControl getPropertyControl(String property, String... others) {
		Control control = getControl(property, others);
		if (control instanceof CustomSwingControl) {
			return ((CustomSwingControl)control).getPropertyControl();
		}
		return null;
	}

	/**
	 * Walks nested child control managers: the first name and every extra name except the last
	 * select managers, and the last extra name is the control id. With no extras the first name is
	 * itself the control id. getControl("a","b","c") reads control c in manager b under manager a.
	 */
	public Control getControl(String property, String... others) {
		ControlManager controlManager = this.getControlManager();
		if (others.length == 0) {
			return controlManager.getControl(property);
		} else {
			ControlManager childControlManager = controlManager.getChildControlManager(property);
			for (int i = 0; i < others.length - 1; i++) {
				childControlManager = childControlManager.getChildControlManager(others[i]);
			}
			return childControlManager.getControl(others[others.length - 1]);
		}
	}

	/**
	 * Same path walk as getControl, but returns a UI element such as a layout browser rather than
	 * a control.
	 */
	public UIElement getUIElement(String id, String... others) {
		ControlManager controlManager = this.getControlManager();
		if (others.length == 0) {
			return controlManager.getUIElement(id);
		} else {
			ControlManager childControlManager = controlManager.getChildControlManager(id);
			for (int i = 0; i < others.length - 1;i++) {
				childControlManager = childControlManager.getChildControlManager(others[i]);
			}
			return childControlManager.getUIElement(others[others.length - 1]);
		}
	}

	/**
	 * Unlike getControl, every name here selects a manager, so the result is the structure manager
	 * of the whole path.
	 */
	public StructureControlManager getStrucutureControlManager(String structureProperty, String... others) {
		StructureControlManager childControlManager = (StructureControlManager) getControlManager().getChildControlManager(structureProperty);
		for (int i = 0; i < others.length; i++) {
			childControlManager = (StructureControlManager) childControlManager.getChildControlManager(others[i]);
		}
		return childControlManager;
	}

	/**
	 * Copies the current editor state into the "...UI" properties that runScenarioAnalysis sends
	 * with the node run.
	 */
	private void getUIValues() {
		//time period
		getSATPUIValues();

		// The mode is worked out again from the properties here, so only the list editors of that
		// mode are read.
		if (!TCMHelper.isMultiDimension(this.getExtensionObject().getProperties())) {
			List<Structure> scenarios = (List<Structure>) scenariosEditor.getControlValue();
			this.setProperty("scenariosUI", scenarios);
		} else {
			List<Structure> scenarios = (List<Structure>) individualScenariosEditor.getControlValue();
			List<Structure> scenarioGroups = (List<Structure>) scenarioGroupsEditor.getControlValue();

			this.setProperty("individualScenariosUI", scenarios);
			this.setProperty("scenarioGroupsUI", scenarioGroups);
		}

		Object maxLevel = this.getControlManager().getControlValue("maxOutputLevel");
		this.setProperty("maxOutputLevelUI", maxLevel);
		Object maxTargets = this.getControlManager().getControlValue("maxOutputTargets");
		this.setProperty("maxOutputTargetsUI", maxTargets);
		Object impactDiagram = this.getControlManager().getControlValue("outputImpactDiagram");
		this.setProperty("outputImpactDiagramUI", impactDiagram);
		Object seriesPlot = this.getControlManager().getControlValue("outputSeriesPlot");
		this.setProperty("outputSeriesPlotUI", seriesPlot);
		Object forecastTable = this.getControlManager().getControlValue("outputForecastTable");
		this.setProperty("outputForecastTableUI", forecastTable);
		Object confidenceIntervals = this.getControlManager().getControlValue("outputConfidenceIntervels");
		this.setProperty("outputConfidenceIntervelsUI", confidenceIntervals);
		Object confIntervalWidth = this.getControlManager().getControlValue("confidenceIntervalWidth");
		this.setProperty("confidenceIntervalWidthUI", confIntervalWidth);
	}

	/**
	 * Writes the editing copies of the time-period controls into the "...UI" properties. For
	 * STARTEND only the analysis value is sent; any other type sends start, end and predict
	 * counts.
	 */
	private void getSATPUIValues() {
		CFEnum satpType = (CFEnum)getControlValue("SATimePeriodEditing");
		this.setProperty("SATimePeriodUI", satpType);
		if ("STARTEND".equals(satpType.toString())) {
			Object satpAnalysis = getControlValue("SATPAnalysisEditing");
			this.setProperty("SATPAnalysisUI", satpAnalysis);
		} else {
			Integer satpStart = (Integer)getControlValue("SATPStartEditing");
			Integer satpEnd = (Integer)getControlValue("SATPEndEditing");
			Integer satpPredict = (Integer)getControlValue("SATPPredictEditing");
			this.setProperty("SATPStartUI", satpStart);
			this.setProperty("SATPEndUI", satpEnd);
			this.setProperty("SATPPredictUI", satpPredict);
		}

		// The current value and the specified flag are always sent, whatever the period type.
		this.setProperty("SATPValueUI", getControlValue("SATPValue"));
		this.setProperty("SATPSpecifiedUI", getControlValue("SATPSpecified"));
	}

	@Override
	public void onSwingUIEvent(SwingUIEvent event) {
		Object data = event.getEventData();
		switch (event.getEventType()) {
		case controlValueChanged:
			String propertyName = (String)data;
			if ("SATimePeriod".equals(propertyName)) {
				setControlValue("SATimePeriodEditing", getControlValue(propertyName));
				// Any period type except STARTEND is given as time intervals, so the values
				// editors of the active mode show interval columns only then.
				boolean specifiedByTimeIntervals = !"STARTEND".equals(((CFEnum) getControlValue("SATimePeriod")).getLabel());
				if (isMultiDimension) {
					scenarioValuesEditor_addingIndividualScenario.setShowTimeIntervals(specifiedByTimeIntervals).refreshUI();
					scenarioValuesEditor_editingIndividualScenario.setShowTimeIntervals(specifiedByTimeIntervals).refreshUI();
				} else {
					scenarioValuesEditor_addingScenario.setShowTimeIntervals(specifiedByTimeIntervals).refreshUI();
					scenarioValuesEditor_editingScenario.setShowTimeIntervals(specifiedByTimeIntervals).refreshUI();
				}
			} else if ("SATPAnalysis".equals(propertyName)) {
				setControlValue("SATPAnalysisEditing", getControlValue(propertyName));
			} else if ("SATPStart".equals(propertyName)) {
				setControlValue("SATPStartEditing", getControlValue(propertyName));
			} else if ("SATPEnd".equals(propertyName)) {
				setControlValue("SATPEndEditing", getControlValue(propertyName));
			} else if ("SATPPredict".equals(propertyName)) {
				setControlValue("SATPPredictEditing", getControlValue(propertyName));
			}
			break;
		}
	}

	/**
	 * Last applied time period, compared in setTimePeriod to decide whether scenario values must
	 * be remapped.
	 */
	private SATimePeriod saTimePeriod = null;
	/**
	 * Root values last seen in each form by structureChanged; a different new root causes the
	 * expression to be cleared. Single-scenario roots are field names; multi-dimensional roots are
	 * structures.
	 */
	private String oldRootField_addingScenario;
	private String oldRootField_editingScenario;
	private Object oldRootMetric_addingIndividualScenario;
	private Object oldRootMetric_editingIndividualScenario;
	private Object oldRootMetric_addingScenarioGroup;
	private Object oldRootMetric_editingScenarioGroup;

	/**
	 * Builds a new list with each scenario's values realigned from the old to the new period's
	 * intervals. A null new period yields empty value lists, and a null old period yields all-null
	 * values.
	 */
	private List<Structure> changeScenarios(SATimePeriod oldSaTimePeriod, SATimePeriod newSaTimePeriod, List<Structure> scenarios) {
		List<Integer> oldTimeIntervals = oldSaTimePeriod == null ? null : oldSaTimePeriod.getTimeIntervals();
		List<Integer> newTimeIntervals = newSaTimePeriod == null ? new ArrayList<Integer>() : newSaTimePeriod.getTimeIntervals();

		List<Structure> newScenarios = new ArrayList<Structure>();
		for (Structure scenario : scenarios) {
			newScenarios.add(changeScenarioValues(oldTimeIntervals, newTimeIntervals, scenario));
		}
		return newScenarios;
	}

	private Structure changeScenarioValues(List<Integer> oldTimeIntervals, List<Integer> newTimeIntervals, Structure scenario) {
		// Scenarios that use an expression have no per-interval values and are returned unchanged.
		if ((Boolean)scenario.getAttributeValue("useExpression")) {
			return scenario;
		}

		List<Double> newValues = new ArrayList<Double>();
		// Without old intervals nothing can be carried over, so each new interval gets a null
		// value.
		if (oldTimeIntervals == null || oldTimeIntervals.size() == 0) {
			for (Integer timeInterval : newTimeIntervals) {
				newValues.add(null);
			}
		} else {
			Integer oldStart = oldTimeIntervals.get(0);
			Integer oldEnd = oldTimeIntervals.get(oldTimeIntervals.size() - 1);
			List<Double> oldValues = (List<Double>)scenario.getAttributeValue("values");
			for (Integer timeInterval : newTimeIntervals) {
				// The value for interval t is taken at position t minus the first old interval.
				// With old intervals [3,4,5] and values [a,b,c], new intervals [4,5,6,7] give
				// [b,c,null,null].
				if (timeInterval.intValue() >= oldStart.intValue() && timeInterval.intValue() <= oldEnd.intValue()) {
					newValues.add(oldValues.get(timeInterval.intValue() - oldStart.intValue()));
				} else {
					newValues.add(null);
				}
			}
		}

		// Returns a changed copy through changeAttributeValue, addressed by the index of the
		// "values" attribute.
		return scenario.changeAttributeValue(scenario.getStructureDefinition().getAttributeIndex("values"), newValues);
	}

	/**
	 * True when any scenario holds explicit values; an empty list gives false.
	 */
	private boolean hasScenarioDefinedScenarioValues(List<Structure> scenarios) {
		for (Structure scenario : scenarios) {
			if (isScenarioValuesDefined(scenario)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A scenario counts as having defined values exactly when useExpression is false.
	 */
	private boolean isScenarioValuesDefined(Structure scenario) {
		if ((Boolean)scenario.getAttributeValue("useExpression")) {
			return false;
		}
		return true;
	}

	/**
	 * Called when a registered form's structure changes; it branches on the structure definition
	 * id, then on the form path, to find that form's editors. For each form it may clear the
	 * expression, updates the values editor root, mirrors "expression" into the form's
	 * expression-editing control, and stores the root for the next comparison.
	 */
	public void structureChanged(StructureEvent event) {
		StructureControlManager structureControlManager = (StructureControlManager)event.getSource();
		String structurePath = structureControlManager.getControlManagerPath();
		Object root = structureControlManager.getControlValue("root");

		if (structureControlManager.getStructureDefinition().getID().equals("Scenario")) {
			if ("scenarioAdding".equals(structurePath)) {
				// The expression is cleared only when the root chooser is showing and the root
				// actually changed, so loading a structure into a hidden form keeps its
				// expression.
				if (root_addingScenario.getLayoutComponent().isShowing() && rootFieldChanged(oldRootField_addingScenario, root)) {
					structureControlManager.setControlValue("expression", "");//explicitly clear the expression
				}
				// Single-scenario roots are compared as plain strings, and the values editor is
				// told the new root each time.
				scenarioValuesEditor_addingScenario.setRoot(root).refreshUI();
				structureControlManager.setControlValue("expressionEditing_addingScenario", structureControlManager.getControlValue("expression"));
				oldRootField_addingScenario = (String)root;
			} else if ("scenarioEditing".equals(structurePath)) {
				if (root_editingScenario.getLayoutComponent().isShowing() && rootFieldChanged(oldRootField_editingScenario, root)) {
					structureControlManager.setControlValue("expression", "");//explicitly clear the expression
				}
				scenarioValuesEditor_editingScenario.setRoot(root).refreshUI();
				structureControlManager.setControlValue("expressionEditing_editingScenario", structureControlManager.getControlValue("expression"));
				oldRootField_editingScenario = (String)root;
			}
		} else if (structureControlManager.getStructureDefinition().getID().equals("IndividualScenario")) {
			if ("individualScenarioAdding".equals(structurePath)) {
				// Multi-dimensional roots are structures, compared by their single metric field
				// name.
				if (rootSeriesEditor_addingIndividualScenario.getUIComponent().isShowing() && metricChanged(oldRootMetric_addingIndividualScenario, root)) {
					structureControlManager.setControlValue("expression", "");//explicitly clear the expression
				}
				scenarioValuesEditor_addingIndividualScenario.setRoot(root).refreshUI();
				structureControlManager.setControlValue("expressionEditing_addingIndividualScenario", structureControlManager.getControlValue("expression"));
				oldRootMetric_addingIndividualScenario = root;
			} else if ("individualScenarioEditing".equals(structurePath)) {
				if (rootSeriesEditor_editingIndividualScenario.getUIComponent().isShowing() && metricChanged(oldRootMetric_editingIndividualScenario, root)) {
					structureControlManager.setControlValue("expression", "");//explicitly clear the expression
				}
				scenarioValuesEditor_editingIndividualScenario.setRoot(root).refreshUI();
				structureControlManager.setControlValue("expressionEditing_editingIndividualScenario", structureControlManager.getControlValue("expression"));
				oldRootMetric_editingIndividualScenario = root;
			}
		} else if (structureControlManager.getStructureDefinition().getID().equals("ScenarioGroup")) {
			// Scenario groups have no values editor, so only the expression is handled.
			if ("scenarioGroupAdding".equals(structurePath)) {
				if (rootSeriesEditor_addingScenarioGroup.getUIComponent().isShowing() && metricChanged(oldRootMetric_addingScenarioGroup, root)) {
					structureControlManager.setControlValue("expression", "");//explicitly clear the expression
				}
				structureControlManager.setControlValue("expressionEditing_addingScenarioGroup", structureControlManager.getControlValue("expression"));
				oldRootMetric_addingScenarioGroup = root;
			} else if ("scenarioGroupEditing".equals(structurePath)) {
				if (rootSeriesEditor_editingScenarioGroup.getUIComponent().isShowing() && metricChanged(oldRootMetric_editingScenarioGroup, root)) {
					structureControlManager.setControlValue("expression", "");//explicitly clear the expression
				}
				structureControlManager.setControlValue("expressionEditing_editingScenarioGroup", structureControlManager.getControlValue("expression"));
				oldRootMetric_editingScenarioGroup = root;
			}
		}
	}

	/**
	 * Returns the metricfieldname of a root structure whose "items" list has exactly one structure
	 * entry. Every other shape gives "", so two roots with several items compare as unchanged.
	 */
	private String getRootMetricField(Object root) {
		if (root == null || !(root instanceof Structure)) {
			return "";
		}
		Structure metricFieldType = (Structure)root;
		Object items = metricFieldType.getAttributeValue("items");
		if (items == null || !(items instanceof List<?>)) {
			return "";
		}

		@SuppressWarnings("rawtypes")
		List metricFieldList = (List)items;
		if (metricFieldList.size() != 1) {
			return "";
		}
		Object metricField = metricFieldList.get(0);
		if (metricField == null || !(metricField instanceof Structure)) {
			return "";
		}
		Structure metricFieldStruct = (Structure)metricField;
		Object metricFieldName = metricFieldStruct.getAttributeValue("metricfieldname");
		if (metricFieldName != null && metricFieldName instanceof String) {
			return (String)metricFieldName;
		} else {
			return "";
		}
	}

	/**
	 * Two roots count as changed when their extracted metric names differ; null and malformed
	 * roots both give "".
	 */
	private boolean metricChanged(Object root1, Object root2) {
		return !getRootMetricField(root1).equals(getRootMetricField(root2));
	}

	/**
	 * Non-string and null roots both become "", so null to "" is not counted as a change.
	 */
	private String getRootField(Object root) {
		if (root == null || !(root instanceof String)) {
			return "";
		}
		return (String)root;
	}

	private boolean rootFieldChanged(Object root1, Object root2) {
		return !getRootField(root1).equals(getRootField(root2));
	}

	/**
	 * Values editors that receive pushed score values; initSwingUI registers the values editors of
	 * the active mode.
	 */
	List<ScoreDataListener> scoreValueListeners = new ArrayList<ScoreDataListener>();
	public void addScoreDataListener(ScoreDataListener scoreDataListener) {
		scoreValueListeners.add(scoreDataListener);
	}

	/**
	 * "#" separates key parts, and a "#" inside a part is doubled so that parts cannot run
	 * together.
	 */
	private String SEPERATOR = "#";
	private String SEPERATOR_ESCAP = "##";
	/**
	 * Key is root#predict followed by name#value for each dimension, with names sorted so the
	 * map's iteration order does not change the key. Root "a#b", predict "p" and {region: east}
	 * give "a##b#p#region#east".
	 */
	private String getScoreDataKey(String rootField, String rootPredictField, Map<String, String> dimensionValues) {
		String key = rootField.replaceAll(SEPERATOR, SEPERATOR_ESCAP) + SEPERATOR + rootPredictField.replaceAll(SEPERATOR, SEPERATOR_ESCAP);
		if (dimensionValues != null && dimensionValues.keySet().size() > 0) {
			List<String> dimensionNames = new ArrayList<String>(dimensionValues.keySet());
			Collections.sort(dimensionNames);
			for (String name : dimensionNames) {
				key = key + SEPERATOR + name.replaceAll(SEPERATOR, SEPERATOR_ESCAP);
				key = key + SEPERATOR + dimensionValues.get(name).replaceAll(SEPERATOR, SEPERATOR_ESCAP);
			}
		}
		return key;
	}

	/**
	 * Score values cached by series key, mapping time interval to value.
	 */
	Map<String, Map<Integer, Double>> scoreData = new HashMap<String, Map<Integer, Double>>();
	Map<String, Integer> maxInterval;
	Map<String, Integer> minInterval;
	/**
	 * For a key already cached, the new entries are merged in and override values at the same
	 * interval. Otherwise the given map itself is stored, so later merges write into that same map
	 * object. Listeners receive only the passed values, not the merged map.
	 */
	public void fillScoreDataValues(String rootField, String rootPredictField, Map<String, String> dimensionValues, Map<Integer, Double> values) {
		String key = getScoreDataKey(rootField, rootPredictField, dimensionValues);
		if (scoreData.containsKey(key)) {
			Map<Integer, Double> data = scoreData.get(key);
			for (Integer timeInterval : values.keySet()) { // fill all values
				data.put(timeInterval, values.get(timeInterval));
			}
		} else {
			scoreData.put(key, values);
		}
		fireScoreDataValuesChanged(rootField, rootPredictField, dimensionValues, values);
	}

	/**
	 * Returns null for a series that has not been filled.
	 */
	public Map<Integer, Double> getScoreDataValues(String rootField, String rootPredictField, Map<String, String> dimensionValues) {
		return scoreData.get(getScoreDataKey(rootField, rootPredictField, dimensionValues));
	}

	private void fireScoreDataValuesChanged(String rootField, String rootPredictField, Map<String, String> dimensionValues, Map<Integer, Double> values) {
		for (ScoreDataListener listener : scoreValueListeners) {
			listener.scoreDataChanged(rootField, rootPredictField, dimensionValues, values);
		}
	}

	/**
	 * Implemented by values editors that want to hear when score values for a series arrive.
	 */
	public static interface ScoreDataListener {
		public void scoreDataChanged(String rootField, String rootPredictField, Map<String, String> dimensionValues, Map<Integer, Double> values);
	}

	@Override
	public void propertySetChanged(PropertySetEvent event) {
		Properties properties = event.getProperties();
		if (properties.containsProperty("scenarioEditingStatus") && (Boolean) properties.getProperty("scenarioEditingStatus")) {
			Structure editValue = scenariosEditor.getSelectedScenario();
			setControlValue("scenarioEditing", editValue);
			setProperty("scenariosNotEditing", scenariosEditor.getUnselectedScenario());

			// The values and expression editors are not bound to the structure directly, so they
			// are loaded from the selected item by hand.
			scenarioValuesEditor_editingScenario.setRoot(editValue.getAttributeValue("root")).refreshUI();
			expressionEditor_editingScenario.setControlValue(editValue.getAttributeValue("expression"));
		} else if (properties.containsProperty("individualScenarioEditingStatus") && (Boolean) properties.getProperty("individualScenarioEditingStatus")) {
			Structure editValue = individualScenariosEditor.getSelectedScenario();
			setControlValue("individualScenarioEditing", editValue);
			setProperty("individualScenariosNotEditing", individualScenariosEditor.getUnselectedScenario());

			scenarioValuesEditor_editingIndividualScenario.setRoot(editValue.getAttributeValue("root")).refreshUI();
			expressionEditor_editingIndividualScenario.setControlValue(editValue.getAttributeValue("expression"));
		} else if (properties.containsProperty("scenarioGroupEditingStatus") && (Boolean) properties.getProperty("scenarioGroupEditingStatus")) {
			Structure editValue = scenarioGroupsEditor.getSelectedScenario();
			setControlValue("scenarioGroupEditing", editValue);
			setProperty("scenarioGroupsNotEditing", scenarioGroupsEditor.getUnselectedScenario());
			
			expressionEditor_editingScenarioGroup.setControlValue(editValue.getAttributeValue("expression"));
		} else if (properties.containsProperty("calculateSATP")) {
			Boolean calculateSATP = (Boolean) properties.getProperty("calculateSATP");
			if (calculateSATP) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Container parent = null;
						if (isMultiDimension) {
							parent = scenarioGroupsEditor.getUIComponent().getTopLevelAncestor();
						} else {
							parent = scenariosEditor.getUIComponent().getTopLevelAncestor();
						}
						begainProcessing(parent, "requestingTimePeriod");
					}
				});
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						endProcessing();
					}
				});
			}
		}
	}
}

package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.extension.feature.DiagnosticImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Analytics Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class TCMHelper {

	private class ScenarioExpression {

		String id;
		String expression;
		String field;

		public ScenarioExpression(String id, String expression, String field) {
	            super();
	            this.id = id;
	            this.expression = expression;
	            this.field = field;
        }

		public String getId() {
        	return id;
        }
		public void setId(String id) {
        	this.id = id;
        }
		public String getExpression() {
        	return expression;
        }
		public void setExpression(String expression) {
        	this.expression = expression;
        }
		public String getField() {
        	return field;
        }
		public void setField(String field) {
        	this.field = field;
        }
		
	}

	public static final String PROPERTY_SCENARIO_GROUPS_UI = "scenarioGroupsUI";
	public static final String PROPERTY_MAX_OUTPUT_LEVEL = "maxOutputLevel";
	public static final String PROPERTY_MAX_OUTPUT_TARGETS = "maxOutputTargets";
	public static final String PROPERTY_OUTPUT_IMPACT_DIAGRAM = "outputImpactDiagram";
	public static final String PROPERTY_OUTPUT_SERIES_PLOT = "outputSeriesPlot";
	public static final String PROPERTY_OUTPUT_FORECAST_TABLE = "outputForecastTable";
	public static final String PROPERTY_OUTPUT_CONFIDENCE_INTERVALS = "outputConfidenceIntervels";
	public static final String PROPERTY_CONFIDENCE_INTERVAL_WIDTH = "confidenceIntervalWidth";
	public static final String PROPERTY_MAX_OUTPUT_LEVEL_UI = "maxOutputLevelUI";
	public static final String PROPERTY_MAX_OUTPUT_TARGETS_UI = "maxOutputTargetsUI";
	public static final String PROPERTY_OUTPUT_IMPACT_DIAGRAM_UI = "outputImpactDiagramUI";
	public static final String PROPERTY_OUTPUT_SERIES_PLOT_UI = "outputSeriesPlotUI";
	public static final String PROPERTY_OUTPUT_FORECAST_TABLE_UI = "outputForecastTableUI";
	public static final String PROPERTY_OUTPUT_CONFIDENCE_INTERVALS_UI = "outputConfidenceIntervelsUI";
	public static final String PROPERTY_CONFIDENCE_INTERVAL_WIDTH_UI = "confidenceIntervalWidthUI";
	public static final String PROPERTY_ANALYSIS = "analysis";
	public static final String PROPERTY_CALCULATE_SATP = "calculateSATP";
	public static final String PROPERTY_READ_VALUES = "readValues";
	public static final String PROPERTY_READ_VALUES_ROOT_METRIC = "readValues_root_metric";
	public static final String PROPERTY_READ_VALUES_ROOT = "readValues_root";
	public static final String PROPERTY_TSDP_TIME_VARIABLE = "TSDPTimeVariable";
	public static final String PROPERTY_SA_ESTIMATION_PERIOD = "SAEstimationPeriod";
	public static final String PROPERTY_TSDP_TIME_PERIOD_VALUE = "SATPValue";
	public static final String PROPERTY_TSDP_TIME_PERIOD_VALUE_UI = "SATPValueUI";
	public static final String PROPERTY_SA_TIME_PERIOD = "SATimePeriod";
	public static final String PROPERTY_SA_TIME_PERIOD_EDITING = "SATimePeriodEditing";
	public static final String PROPERTY_SA_TIME_PERIOD_UI = "SATimePeriodUI";
	public static final String PROPERTY_SA_TIME_PERIOD_STARTEND = "STARTEND";
	public static final String PROPERTY_SATP_ANALYSIS = "SATPAnalysis";
	public static final String PROPERTY_SATP_ANALYSIS_EDITING = "SATPAnalysisEditing";
	public static final String PROPERTY_SATP_ANALYSIS_UI = "SATPAnalysisUI";
	public static final String PROPERTY_SATP_START = "SATPStart";
	public static final String PROPERTY_SATP_START_EDITING = "SATPStartEditing";
	public static final String PROPERTY_SATP_START_UI = "SATPStartUI";
	public static final String PROPERTY_SATP_END = "SATPEnd";
	public static final String PROPERTY_SATP_END_EDITING = "SATPEndEditing";
	public static final String PROPERTY_SATP_END_UI = "SATPEndUI";
	public static final String PROPERTY_SATP_PREDICT = "SATPPredict";
	public static final String PROPERTY_SATP_PREDICT_EDITING = "SATPPredictEditing";
	public static final String PROPERTY_SATP_PREDICT_UI = "SATPPredictUI";
	public static final String PROPERTY_SATP_SPECIFIED = "SATPSpecified";
	public static final String PROPERTY_SATP_SPECIFIED_UI = "SATPSpecifiedUI";
	public static final String PROPERTY_INTERACTIVE_GEN_IMPACT_DIAGRAM = "interactiveGenImpactDiagram";
	public static final String PROPERTY_INTERACTIVE_ORCA = "interactiveORCA";
	public static final String PROPERTY_INTERACTIVE_OUTLIER_ANALYSIS = "interactiveOutlierAnalysis";

	private static final String PROPERTY_INTERACTIVE_GEN_IMPACT_DIAGRAM_TARGET = "interactiveGenImpactDiagramTarget";
	private static final String PROPERTY_INTERACTIVE_GEN_IMPACT_DIAGRAM_LEVEL = "interactiveGenImpactDiagramLevel";
	private static final String PROPERTY_INTERACTIVE_GEN_IMPACT_DIAGRAM_TYPE = "interactiveGenImpactDiagramType";

	private static final String CONTAINER_TCMXML = "TCMXML";
	private static final String CONTAINER_TSDPSETTING = "TSDPSetting";
	public static final String MODEL_CONTAINER_TCMXML = "InputTCMXML";
	public static final String MODEL_CONTAINER_TSDPSETTING = "InputTSDPSetting";
	
	public static final String CONTAINER_OUTLIER = "OUTLIER";

	public static final String FIELD_SUFFIX_PREDICTED = "_predicted";
	public static final String FIELD_SUFFIX_READ = "_$$$";

	private static final String FIELD_SUFFIX_LCI = "LCI-";
	private static final String FIELD_SUFFIX_UCI = "UCI-";
	private static final String FIELD_RESIDUALS = "Residual-";
	private static final String FIELD_SUFFIX_LCI_OLD = "_LCI";
	private static final String FIELD_SUFFIX_UCI_OLD = "_UCI";
	private static final String FIELD_RESIDUALS_OLD = "_residual";

	public static final String FIELD_FUTURE_FLAG = "$FutureFlag";
	private static final String FIELD_SA_EXPR = "$Expr";
	private static final String FIELD_SUFFIX = "$TCM";

	public static final String OUTPUT_CONTAINER = "Output";
	public static final String OUTPUT_ITEMS = "outputItems";
	public static final String OUTPUT_OPTIONS = "outputOptions";
	public static final String INTERACTIVE_OUTPUT_CONTAINER = "interactiveOutput";

	private static final String APPLICATION_DATETIME_FORMAT = "stream.datetimeformat";//$NON-NLS-N$
	private static final String APPLICATION_LOCALE = "application.locale";//$NON-NLS-N$

	private ExtensionObject extensionObject;
	
	public static enum PeerType {
		BUILD, SCORE, STREAMING
	}

	private boolean needResiduals = false;

	private LinkedHashMap<String, ASPathRelative> scenarioContainerMap;
	private Map<String, Structure> scenarioSettingMap;
	private Map<String, ASPathRelative> saBuildContainerMap = new HashMap<String, ASPathRelative>();
	private List<ScenarioExpression> scenarioExpressionList = new ArrayList<ScenarioExpression>();
	private Map<String, Object> dimensionMeasureIsTypelessMap = new HashMap<String, Object>();

	// if the data model is modified, then TSDP must be updated
	private boolean needsUpdateTSDPDataModel = false;
	
	Map<String, ASPathRelative> rcaContainerMap;
	Map<String, ASPathRelative> rcaOutputContainerMap;

	private Map<String, AslFunction> orcaFnMap;

	public static final String TCM_SERIES_OUTPUT = "TCMSeriesOutput";
	public static final String TCM_TOPMODEL_OUTPUT = "TCMTopModelOutput";

	private Map<String, OutputFlag> outputFlagMap;

	private static final int SERIES_COUNT_LIMITATION = 30;
	private boolean hasSeriesToDisplay = false;
	private boolean hasSASeriesPlotOutput = false;
	private boolean hasSAImpactDiagram = false;
	private boolean hasSAForecastTable = false;

	private static final String DVREQUIRED_SERIES_TO_DISPLAY = "dimensionValueRequired_seriestoDisplay";
	private static final String OUTPUT_GREATER_THAN_INPUT = "outputTimeIntervalGreaterThanInput";
	private static final String FIELD_FOR_MULTIPLE_PURPOSE = "field_for_multiple_purposes";
	private static final String DIMENSION_FIELDS = "dimension_fields";
	private static final String METRIC_FIELDS = "metric_fields";
	private static final String DATETIME_FIELD = "datetime_field";
	private static final String PERIOD_FIELD = "period_field";
	private static final String CYCLIC_FIELDS = "cyclic_fields";
	private static final String SORT_ASCENDING = "ascending";

	public TCMHelper(ExtensionObject extensionObject) {
		this.extensionObject = extensionObject;
    }
	
	public AslFunction generateBuildASL(AslProgram program,
			List<AslFunction> inputs, AslGenerationContext context,
			ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath)
			throws AslGeneratorException {

		// TSDP function
		AslFunction tsdpFn = createTsdpFunction(program, inputs, null,
				tsdpContainerPath, null, context);
		// TCM build function
		AslFunction tcmBuildFn = createTcmBuildFunction(program, tsdpFn, context, tcmContainerPath,tsdpContainerPath);


		return tcmBuildFn;
	}
	
	public AslFunction generateReEstimateASL(AslProgram program,
			List<AslFunction> inputs, AslGenerationContext context,
			ASPathRelative inTcmContainerPath, ASPathRelative inTsdpContainerPath, 
			ASPathRelative outTcmContainerPath, ASPathRelative outTsdpContainerPath)
			throws AslGeneratorException {

		// TSDP function
		AslFunction tsdpFn = createTsdpFunction(program, inputs, inTsdpContainerPath,
				outTsdpContainerPath, null, context);
		// TCM re-estimate function
		AslFunction tcmReestimateFn = createTcmReestimateFunction(program, tsdpFn, context, 
				inTcmContainerPath, inTsdpContainerPath, outTcmContainerPath);

		return tcmReestimateFn;
	}
	
	private AslFunction createTsdpFunction(AslProgram program,
			List<AslFunction> inputs, ASPathRelative inTsdpContainerPath,
			ASPathRelative outTsdpContainerPath, ASPathRelative tsdpDataQualityPath,
			AslGenerationContext context) throws AslGeneratorException {


		return createTsdpFunction(extensionObject.getProperties(), program,
				inputs, inTsdpContainerPath, outTsdpContainerPath,
				tsdpDataQualityPath, context, null);
	}
	
	private AslFunction createTsdpFunction(Properties properties, AslProgram program,
			List<AslFunction> inputs, ASPathRelative inTsdpContainerPath,
			ASPathRelative outTsdpContainerPath, ASPathRelative tsdpDataQualityPath,
			AslGenerationContext context) throws AslGeneratorException {

		return createTsdpFunction(properties, program,
				inputs, inTsdpContainerPath, outTsdpContainerPath,
				tsdpDataQualityPath, context, null);
	}
	
	private AslFunction createTsdpFunction(Properties properties, AslProgram program,
			List<AslFunction> inputs, ASPathRelative inTsdpContainerPath,
			ASPathRelative outTsdpContainerPath, ASPathRelative tsdpDataQualityPath,
			AslGenerationContext context, JSONObject tsdpSettings) throws AslGeneratorException {
		AslFunction updateDataModelFn = updateDataModelBeforeTSDP(properties, program, inputs,
				context);

		if (inTsdpContainerPath != null && tsdpSettings == null) {
			// settingSource == CONTAINER
			((DefaultProperties)properties).addProperty("settingSource", new CFEnum(1,"CONTAINER"));
			((DefaultProperties)properties).addProperty("settingSourceURL", inTsdpContainerPath.asString());
			if (needsUpdateTSDPDataModel) {
				Container tsdpOutputContainer = extensionObject.getContainer(MODEL_CONTAINER_TSDPSETTING);
				tsdpSettings = getTsdpSettings(tsdpOutputContainer);
			}
		} else {
			// settingSource == PARAMETERS
			((DefaultProperties)properties).addProperty("settingSource", new CFEnum(1,"PARAMETERS"));
			((DefaultProperties)properties).addProperty("settingSourceURL", "");
		}
		AslFunction tsdpFn = TSDPUtilities.generateTSDPAsl(program, updateDataModelFn,
				outTsdpContainerPath, tsdpDataQualityPath, properties, needsUpdateTSDPDataModel, tsdpSettings);
		return tsdpFn;
	}

	public boolean validateTSDPInputs(List<Diagnostic> diagnostics) {
		// validate dimension values required in Series To Display
		// validate if fields are used only for one purpose when multiple
		// series
		// validate output time interval is greater than input time interval

		boolean validation = true;
		Properties properties = extensionObject.getProperties();
		String mode = properties.getProperty("dataStructure").toString();

		validation = validateDimensionValueRequiredInSeriesDisplay(properties,
				mode, diagnostics);
		if (validation) {
			validation = validateFieldsMultiplePurpose(properties, mode,
					diagnostics);
		}
		if (validation) {
			validation = outputShorterThanInput(properties, diagnostics);
		}

		if (!validation) {
			return false;
		}

		return true;
	}

	private boolean validateDimensionValueRequiredInSeriesDisplay(
			Properties properties, String mode, List<Diagnostic> diagnostics) {
		if (mode.equals("MULTIPLE")) {
			// seriesToDisplay
			Structure metricFields = (Structure) properties
					.getProperty("seriesToDisplay");
			List<Structure> metricFieldItems = (List<Structure>) metricFields
					.getAttributeValue("items");
			for (Structure metricField : metricFieldItems) {
				List<Structure> dimValues = (List<Structure>) metricField
						.getAttributeValue("dimensionValues");
				if (dimValues != null && !dimValues.isEmpty()) {
					for (Structure dimValue : dimValues) {
						List<String> values = (List<String>) dimValue
								.getAttributeValue("valueList");
						// exactly one non-blank value is required
						if (values == null || values.size()!=1) {
							DiagnosticImpl diagnostic = new DiagnosticImpl(
									Diagnostic.Severity.ERROR,
									extensionObject
											.getLocalizedMessage(
													DVREQUIRED_SERIES_TO_DISPLAY,
													(Object[]) new Object[] { }));
							diagnostics.add(diagnostic);
							return false;
						}
						else if ( values.get(0).toString().trim().length()<=0) {
							DiagnosticImpl diagnostic = new DiagnosticImpl(
									Diagnostic.Severity.ERROR,
									extensionObject
											.getLocalizedMessage(
													DVREQUIRED_SERIES_TO_DISPLAY,
													(Object[]) new Object[] { }));
							diagnostics.add(diagnostic);
							return false;							
						}						

					}
				}
			}
		}
		return true;
	}

}

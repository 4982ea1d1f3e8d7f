/*
 * Builds ASL programs for time-series modeling from the node's properties. Each public generate
 * method adds a TSDP preparation step, often writes it out and reads it back through temporary
 * paths, then adds tcm:* model, score, outlier, root-cause or scenario functions, rtsdp, and
 * output-component functions, linked by containers and explicit dependencies. Settings travel as
 * JSON made from DefaultProperties, maps and lists. Instance fields carry state between calls, so
 * order matters: updateDataModelBeforeTSDP feeds createTimeSeries, generateBuildAndScoreASL
 * creates the root-cause maps that createTcmOutputFunction reads, and createTcmOutputFunction and
 * generateSAAsl set the flags the output-option methods read. Validation, data model operations
 * and time-period parsing support these steps.
 */
package com.obvezo.timeseries.tcm.peer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.application.callback.GenerateAslExpressionRequest;
import com.obvezo.core.application.callback.GenerateAslExpressionResponse;
import com.obvezo.core.application.callback.GetAttributeCallbackRequest;
import com.obvezo.core.application.callback.GetAttributeCallbackResponse;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.extension.feature.DiagnosticImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.BooleanProperty;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.DoubleListProperty;
import com.obvezo.core.property.descriptor.StringListProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.core.property.descriptor.StructureProperty;
import com.obvezo.framework.common.ExtendedValue;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.core.ValueType;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.ModelOutputDescriptor;
import com.obvezo.framework.common.data.ModelOutputRole;
import com.obvezo.framework.common.data.RuleFeatureType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tsdp.ui.model.EstimationPeriodModel;
import com.obvezo.timeseries.tsdp.ui.model.Observations;
import com.obvezo.timeseries.tsdp.ui.model.PeriodValue;
import com.obvezo.timeseries.tsdp.ui.model.SATimePeriod;
import com.obvezo.timeseries.tsdp.ui.model.SATimeVariable;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.OutputItemOptionHelper;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.timeseries.util.TimeIntervalType;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslExpression;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import com.spss.ae.aslhelpers.impl.AslExpressionConditional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class TCMHelper {

	
	
	
	/**
	 * Keys of the JSON configs handed to the output and analysis functions. The methods below
	 * write the same texts as literals, so a key must be changed in both places together.
	 */
	private static final String PARA_IS_DATA_ENCODED = "isDataEncoded";
	private static final String PARA_IS_ENCODED = "isEncoded";
	private static final String PARA_LOCALE = "locale";
	private static final String PARA_TIME_FORMAT = "timeFormat";
	private static final String PARA_DATE_FORMAT = "dateFormat";
	private static final String PARA_TIME_ZONE = "timeZone";


	/**
	 * Key under which every output-component config carries its list of artifact maps; each map
	 * names one report item and may carry a target list or level.
	 */
	private static final String PARA_ARTICFACTS = "artifacts";
	private static final String PARA_VALUE = "value";
	
	/**
	 * Key for the series an artifact or analysis request is about; its value is a list of series,
	 * each a list of dimension values ending with the metric field name.
	 */
	private static final String PARA_TARGET = "target";

	
	/**
	 * Key of the single-element list produced by createTargetPredictorSetting for the tcm:tcm
	 * config; the nested target and predictor lists are added to it only when non-empty.
	 */
	private static final String PARA_TARGET_PREDICTOR_LIST = "targetPredictorList";

	private static final String PARA_TARGET_LIST = "targetList";
	
	private static final String PARA_TARGET_EXCLUDE_LIST = "targetExcludeList";
	

	private static final String PARA_PREDICTOR_INCLUDE_LIST = "predictorIncludeList";
	
	
	private static final String PARA_PREDICTOR_CANDIDATE_LIST = "predictorCandidateList";
	

	private static final String PARA_PREDICTOR_EXCLUDE_IST = "predictorExcludeList";
	

	/**
	 * Key of the map that picks series for scoring: fieldType says whether seriesIDList includes
	 * or excludes the listed series, and fieldNameList wraps that list.
	 */
	private static final String PARA_FIELD_SETTING = "fieldSetting";
	
	
	private static final String PARA_FIELD_NAME_LIST = "fieldNameList";
	
	
	private static final String PARA_CONFIDENCE_LEVEL = "confidenceLevel";
	private static final String PARA_MAX_NUMBER_OF_PREDICTOR = "maxNumberOfPredictor";
	private static final String PARA_USE_DEFAULT = "useDefault";
	private static final String PARA_MAX_LAG = "maxLag";
	private static final String PARA_SOURCE = "source";
	private static final String PARA_EPSILON = "epsilon";
	
	
	/**
	 * Key shared by the re-estimate flag in the node properties and in the score configs;
	 * createReEstimatePropreties copies the node value, while the scoring configs always write
	 * false.
	 */
	private static final String PARA_RE_ESTIMATE = "re-estimate";

	/**
	 * Values of fieldType; an excluded list holding no series is what the getFieldSetting methods
	 * write when no targets are named for tcm:score.
	 */
	private static final String PARA_EXCLUDED_TARGET_LIST = "EXCLUDED_TARGET_LIST";
	private static final String PARA_INCLUDED_TARGET_LIST = "INCLUDED_TARGET_LIST";
	
	private static final String PARA_FIELD_TYPE = "fieldType";
	private static final String PARA_SERIES_ID_LIST = "seriesIDList";

	private static final String PARA_DO_FORECAST = "doForecast";

	/**
	 * Forecast and fit sub-map keys, written by getForcastSetting and getFitSetting into every
	 * score config.
	 */
	private static final String PARA_FORECAST = "forecast";
	private static final String PARA_FORECASTED = "forecasted";
	private static final String PARA_FIT = "fit";

	private static final String PARA_OUTPUT_ORIGINAL_VALUE = "outputOriginalValue";
	private static final String PARA_OUTPUT_INPUT_DATA = "isOutputInputData";
	
	private static final String PARA_FORCAST_SPAN = "forecastSpan";
	private static final String PARA_FORECAST_INTERVAL = "forecastInterval";
	
	private static final String PARA_DO_FIT = "doFit";
	private static final String PARA_FIT_INTERVAL = "fitInterval";
	private static final String PARA_FIT_RESIDUALS = "fitResidual";
	private static final String PARA_FUTURE_FLAG = "exportFutureFlag";
	
	/**
	 * Written as the maxLag source by createTCMProperties, next to the value taken from the node's
	 * maxLag property.
	 */
	private static final String PARA_VALUE_SETTING = "SETTING";
	private static final String PARA_NAME = "name";
	private static final String PARA_LEVEL = "level";
	private static final String PARA_MODEL_QUALITY_METHOD = "modelQuality";
	/**
	 * Model-quality names placed in the modelQuality lists of the quality histogram and dot plot
	 * artifacts, and as topModelQuality for the top-model report.
	 */
	private static final String PARA_MODEL_QUALITY_METHOD_RMSPE = "RMSPE";
	private static final String PARA_MODEL_QUALITY_METHOD_BIC = "BIC";
	private static final String PARA_MODEL_QUALITY_METHOD_RSQ = "r-Squared";
	private static final String PARA_MODEL_QUALITY_METHOD_AIC = "AIC";
	private static final String PARA_MODEL_QUALITY_METHOD_RMSE = "RMSE";

	/**
	 * Artifact names the output component receives, grouped by report section prefix (review,
	 * evaluation, interpretation, action); createOutputProperties and its add helpers write the
	 * same texts.
	 */
	private static final String PARA_MODEL_SPEC_TABLE = "review.modelSpecificationsTable";
	private static final String PARA_TEMPORAL_INFO_TABLE = "review.temporalInformationTable";
	private static final String PARA_TRANSFORMATIONS_TABLE = "review.transformationsTable";
	
	private static final String PARA_OVERALL_MODEL_QUALITY_HIS = "evaluation.overallModelQualityHistogram";
	private static final String PARA_OVERALL_MODEL_QUALITY_DOTPLOT = "evaluation.overallModelQualityDotplot";
	private static final String PARA_OVERALL_OUTLIER_HIS = "evaluation.outlierDistributionHistogram";
	private static final String PARA_OVERALL_OUTLIER_DOTPLOT = "evaluation.outlierDistributionDotplot";
	
	private static final String PARA_OVERALL_MODEL_SYSTEM = "interpretation.overallModelSystem";
	private static final String PARA_IMPACT_DIAGRAM_CAUSES = "interpretation.impactDiagramCauses";
	private static final String PARA_IMPACT_DIAGRAM_EFFECTS = "interpretation.impactDiagramEffects";
	private static final String PARA_OBSERVED_PREDICTED = "interpretation.observedAndPredicted";
	private static final String PARA_RESIDUALS_BY_TIME = "interpretation.residualsbyTimeforTarget";
	private static final String PARA_MODEL_EFFECTS = "interpretation.testOfModelEffectsForTargetTable";
	private static final String PARA_TOP_INPUTS = "interpretation.topInputsforTarget";
	private static final String PARA_PARAMETER_ESTIMATES = "interpretation.parameterEstimatesForTarget";
	private static final String PARA_FORECASTED_VALUES_MODEL = "interpretation.forecastedValuesForModel";
	
	private static final String PARA_FORECAST_VALUES_TARGETS = "action.forecastedValuesForTargetsTable";
	
	
	private static final String PARA_MODEL_FIT_STATS_TABLE = "interpretation.modelFitStatisticsTable";
	private static final String PARA_SERIES_OUTLIERS_TABLE = "interpretation.seriesWithOutliersTable";
	
	private static final String PARA_STOP_WITHOUT_OUTLIER = "isStopWhenNoOutlierTimePoints";

	private static final String PARA_OD_THRESHOLD = "threshold";
	private static final String PARA_TOP_MODEL = "topModel";
	private static final String PARA_TOP_MODEL_PERCENT = "topModelPercent";
	private static final String PARA_TOP_MODEL_QUALITY = "topModelQuality";
	
	private static final String PARA_SA_AUTO_TARGET_DETECTION = "autoScenarioTargetDetection";
	/**
	 * Enum texts of the goodnessOfFitMeasure property; createOutputProperties maps each to a
	 * model-quality name above, for example ROOTMEAN to RMSE and RSQUARE to r-Squared.
	 */
	private static final String FIT_MEASURE_VALUE_RSQ = "RSQUARE";
	private static final String FIT_MEASURE_VALUE_RMSPE = "RMSPE";
	private static final String FIT_MEASURE_VALUE_RMSE = "ROOTMEAN";
	private static final String FIT_MEASURE_VALUE_BIC = "BIC";
	private static final String FIT_MEASURE_VALUE_AIC = "AIC";

	private static final String PARA_SA_SERIES = "action.ScenarioAnalysisforSeries";

	private static final String PARA_SA_TABLE = "action.scenarioTable";
	
	private static final String PARA_SA_FORECAST_VALUES_TABLE = "action.ForecastedValuesForScenarioTable";

	private static final String PARA_ORCA_SERIES = "action.OutlierRootCauseAnalysisforSeries";
	private static final String PARA_ORCA_OUTLIERS_TABLE = "action.outliersTable";
	
	/**
	 * Keys of the scenario and root-cause configs: the std* keys carry single time values for
	 * date, time or timestamp formats, the nonStd* keys carry per-field integer lists for cyclic
	 * periods.
	 */
	private static final String PARA_STD_START_TIME = "stdStartTime";
	private static final String PARA_STD_END_TIME = "stdEndTime";
	private static final String PARA_NON_STD_START_TIME = "nonStdStartTime";
	private static final String PARA_NON_STD_END_TIME = "nonStdEndTime";
	private static final String PARA_ROOT_TIME_SERIES = "rootTimeSeries";
	private static final String PARA_SUBSTITUDE_VALUES_FROM_DATA = "getSubstitutedValuesFromData";
	private static final String PARA_SUBSTITUDE_VALUES = "substitutedValues";
	private static final String PARA_SUBSTITUDE_VALUES_SERIES = "substitutedValuesSeries";
	private static final String PARA_SUBSTITUDE_VALUES_START_INDEX_IN_SERIES = "substitutedValuesStartIndexInSeries";
	private static final String PARA_STD_FURTHEST_TIME = "stdFurthestTime";
	private static final String PARA_NON_STD_FURTHEST_TIME = "nonStdFurthestTime";
	private static final String PARA_TARGET_TIME_SERIES = "targetTimeSeries";
	private static final String PARA_MAX_TARGETS_NUM = "maxTargetsNum";
	private static final String PARA_YOUNGEST_GENERATION = "youngestGeneration";
	private static final String PARA_IS_RAW_VALUES = "isRawValues";
	private static final String PARA_IS_CONFIDENCE_INTERVALS = "isConfidenceIntervals";
	private static final String PARA_STD_OUTLIER_TIMEPOINTS = "stdOutlierTimePoints";
	private static final String PARA_NON_STD_OUTLIER_TIMEPOINTS = "nonStdOutlierTimePoints";
	private static final String PARA_AUTO_OUTLIER_DETECTION = "autoOutlierDetection";
	private static final String PARA_OUTLIER_DETECTION = "outlierDetection";
	private static final String PARA_OLDEST_GENERATION = "oldestGeneration";
	private static final String PARA_SUBSTITUDE_VALUES_METHOD = "substituedValuesMethod";
	private static final String PATA_IS_READ_ONLY_ORIGINAL_DATA = "isReadOnlyOriginalData";
	
	
	/**
	 * Public property names of the node, read through Properties. The casts in the methods below
	 * (lists, structures, CFEnum, Boolean, Integer, Double) must match the types the node stores
	 * under these names.
	 */
	public static final String PROPERTY_AUTO_DISPLAYLABEL = "tcmAutoDisplayLabel";
	
	public static final String PROPERTY_DIMENSION_FIELD_LIST = "dimFieldList";

	
	public static final String PROPERTY_CONFIDENCE_LEVEL = "confidenceLevel";
	
	
	public static final String PROPERTY_RE_ESTIMATE = "re-estimate";
	public static final String PROPERTY_ENABLE_RE_ESTIMATE = "enableReestimate";
	public static final String PROPERTY_NOISES_RESIDUALS = "noisesResiduals";
	public static final String PROPERTY_CONFIDENCE_LIMITS = "confidenceLimits";
	public static final String PROPERTY_INDICATE_FORECASTS = "indicateforecasts";

	
	/**
	 * dataStructure is a CFEnum whose label is MULTIPLE when dimension fields split each metric
	 * into several series; any other label makes each metric field a one-element series.
	 */
	public static final String PROPERTY_DATA_STRUCTURE = "dataStructure";
	public static final String PROPERTY_OBSERVATION_FIELD_LIST = "observationFieldList";
	public static final String PROPERTY_DATA_STRUCTURE_SINGLE = "SINGLE";	
	public static final String PROPERTY_DATA_STRUCTURE_MULTIPLE = "MULTIPLE";

	
	/**
	 * Single-mode target list and multiple-mode target structure read by getFieldSetting and
	 * getTargetMetricFields; targetTimeSeries and allTimeSeries hold lists of structures whose
	 * values attribute is a series.
	 */
	public static final String PROPERTY_TARGET_FIELDS = "targetFields";
	public static final String PROPERTY_CANDIDATE_TARGET_FIELDS = "candidateTargetFields";
	public static final String PROPERTY_TARGET_SERIES = "targetSeries";
	public static final String PROPERTY_ALL_TIME_SERIES = "allTimeSeries";
	public static final String PROPERTY_TARGET_TIME_SERIES = "targetTimeSeries";
	
	public static final String PROPERTY_TARGET_DATA_MODEL = "targetDataModel";
	public static final String PROPERTY_ALL_DATA_MODEL = "allDataModel";
	
	/**
	 * metricFields is a structure whose items attribute lists per-metric structures with
	 * metricfieldname, role, dimensionValues and seriesCount; role is compared with targetonly,
	 * both, candidateinput and forcedinput.
	 */
	public static final String PROPERTY_METRIC_FIELDS = "metricFields";
	public static final String PROPERTY_METRIC_FIELDS_DIMESION_NAMES = "dimensionNames";
	public static final String PROPERTY_METRIC_FIELDS_ITEMS = "items";
	public static final String PROPERTY_METRIC_FIELD_NAME = "metricfieldname";
	public static final String PROPERTY_TARGET_FIELD = "TargetField"; 
	
	public static final String PROPERTY_ROLE_USE = "role_use";

	/**
	 * Single-mode role lists for target-only and target-and-input fields; the candidate and forced
	 * input lists are declared below.
	 */
	public static final String PROPERTY_BOTH_METRIC_FIELD = "bothMetricFieldList";
	public static final String PROPERTY_TARGET_ONLY_FIELD = "targetOnlyMetricFieldList";
	


	private static final String PROPERTY_MAX_LAG = "maxLag";
	private static final String PROPERTY_MAX_NUMBER_OF_PREDICTOR = "maxNumberOfPredictor";
	private static final String PROPERTY_EPSILON = "epsilon";
	private static final String PROPERTY_CANDIDATE_INPUT_FIELD = "candidateInputMetricFieldList";
	private static final String PROPERTY_FORCED_INPUT_FIELD = "forcedInputMetricFieldList";
	
	private static final String PROPERTY_METRIC_FIELD_ROLE = "role";
	
	/**
	 * Attribute names inside each dimensionValues entry: name, type (ALL or SELECT), valueList,
	 * allValueList and includeMode, all read by createTimeSeries.
	 */
	public static final String PROPERTY_METRIC_FIELD_DIM_VALUE = "dimensionValues";
	private static final String PROPERTY_DIM_VALUE_NAME = "name";
	private static final String PROPERTY_DIM_VALUE_TYPE = "type";
	private static final String PROPERTY_DIM_VALUE_VALUE_LIST = "valueList";
	private static final String PROPERTY_DIM_VALUE_ALL_VALUE_LIST = "allValueList";
	private static final String PROPERTY_DIM_VALUE_INCLUDE_MODE = "includeMode";
	

	

	/**
	 * Forecast settings: extendsToFuture enables forecasting and extendsToFutureNumber gives the
	 * span; needScore requires the flag to be true and the span to be above zero.
	 */
	public static final String PROPERTY_EXTEND_TO_FUTURE = "extendsToFuture";
	public static final String PROPERTY_EXTEND_TO_FUTURE_NUMBER = "extendsToFutureNumber";
	public static final String PROPERTY_OD_THRESHOLD = "threshold";
	public static final String PROPERTY_FIELDS_TO_DISPLAY = "fieldsToDisplay";
	public static final String PROPERTY_SERIES_TO_DISPLAY = "seriesToDisplay";

	/**
	 * Top-model selection: displayTargets chooses FIXEDNUMBER with fixedNumberOfTargets, any other
	 * value uses percentageOfTargets; goodnessOfFitMeasure picks the ranking measure.
	 */
	public static final String PROPERTY_DISPLAY_TARGETS = "displayTargets";
	public static final String PROPERTY_FIXED_NUMBER_OF_TARGETS = "fixedNumberOfTargets";
	public static final String PROPERTY_PERCENTAGE_OF_TARGETS = "percentageOfTargets";
	public static final String PROPERTY_GOODNESS_OF_FIT_MEASURE = "goodnessOfFitMeasure";
	public static final String PROPERTY_NETWORK_GRAPH_TARGET = "networkGraphForTarget";
	public static final String PROPERTY_SIGNIFICANT_LEVEL_TARGET = "significantLevelForTarget";
	
	public static final String PROPERTY_NETWORK_GRAPH_SERIES = "networkGraphForSeries";
	public static final String PROPERTY_SIGNIFICANT_LEVEL_SERIES = "significantLevelForSeries";
	
	public static final String PROPERTY_MODEL_FIT_OUTLIER_TARGET = "modelFitStatsAndOutlierForTarget";
	public static final String PROPERTY_MODEL_FIT_OUTLIER_SERIES = "modelFitStatsAndOutlierForSeries";
	
	/**
	 * When true, the ForSeries flags are ignored and the matching ForTarget flag governs the
	 * series report as well; see hasOutput.
	 */
	public static final String PROPERTY_SAME_AS_TARGET = "sameAsForTarget";
	
	private static final String PROPERTY_MODEL_EFFECT_TARGET = "modelEffectSummaryAndParameterForTarget";
	private static final String PROPERTY_IMPACT_DIAGRAM_TARGET = "impactDiagramForTarget";
	private static final String PROPERTY_DIAGRAM_TYPE_TARGET = "impactDiagramTypeForTarget";
	private static final String PROPERTY_DIAGRAM_LEVEL_TARGET =	"impactDiagramLevelForTarget";
	private static final String PROPERTY_SERIES_PLOT_TARGET = "seriesPlotForTarget";
	private static final String PROPERTY_RESIDUALS_PLOT_TARGET = "residualPlotForTarget";
	private static final String PROPERTY_TOP_INPUTS_TARGET = "topInputsCheckForTarget";
	private static final String PROPERTY_FORECAST_TABLE_TARGET = "forecastTableForTarget";

	private static final String PROPERTY_MODEL_EFFECT_SERIES = "modelEffectSummaryAndParameterForSeries";
	private static final String PROPERTY_IMPACT_DIAGRAM_SERIES = "impactDiagramForSeries";
	private static final String PROPERTY_DIAGRAM_TYPE_SERIES = "impactDiagramTypeForSeries";
	private static final String PROPERTY_DIAGRAM_LEVEL_SERIES =	"impactDiagramLevelForSeries";
	private static final String PROPERTY_SERIES_PLOT_SERIES = "seriesPlotForSeries";
	private static final String PROPERTY_RESIDUALS_PLOT_SERIES = "residualPlotForSeries";
	private static final String PROPERTY_TOP_INPUTS_SERIES = "topInputsCheckForSeries";
	private static final String PROPERTY_FORECAST_TABLE_SERIES = "forecastTableForSeries";
	
	
	/**
	 * Boolean properties selecting which fit measures appear in the model-quality histogram and
	 * dot plot.
	 */
	private static final String PROPERTY_RSQ = "rSquare";
	private static final String PROPERTY_RMSPE = "rmspError";
	private static final String PROPERTY_RMSE = "rootMeanSq";
	private static final String PROPERTY_BIC = "BIC";
	private static final String PROPERTY_AIC = "aic";

	
	private static final String PROPERTY_OUTLIER_OVERTIME = "outliersOverTime";

	
	private static final String PROPERTY_SERIES_TRANSFROM = "seriesTransformation";
	
	/**
	 * Root-cause settings: the on/off flag, the causal levels written as oldestGeneration, and the
	 * outliers table type compared against pivot.
	 */
	public static final String PROPERTY_ORCA= "outlierRootCauseAnalysis";
	public static final String PROPERTY_CAUSAL_LEVELS = "causalLevels";
	public static final String PROPERTY_OUTLIER_TABLE = "outliersTable";
	
	/**
	 * Property names of the scenario editing UI; of these, createScenarioMap reads the UI-suffixed
	 * lists scenariosUI, individualScenariosUI and scenarioGroupsUI.
	 */
	public static final String PROPERTY_SCENARIOS = "scenarios";
	public static final String PROPERTY_SCENARIOS_NOT_EDITING = "scenariosNotEditing";
	public static final String PROPERTY_SCENARIO_ADDING = "scenarioAdding";
	public static final String PROPERTY_SCENARIO_EDITING = "scenarioEditing";
	public static final String PROPERTY_SCENARIO_EDITING_STATUS = "scenarioEditingStatus";
	public static final String PROPERTY_SCENARIO_ADDING_EXPRESSION = "expressionEditing_addingScenario";
	public static final String PROPERTY_SCENARIO_ADDING_EXPRESSION_STATUS = "editExpression_addingScenario";
	public static final String PROPERTY_SCENARIO_EDITING_EXPRESSION = "expressionEditing_editingScenario";
	public static final String PROPERTY_SCENARIO_EDITING_EXPRESSION_STATUS = "editExpression_editingScenario";
	
	public static final String PROPERTY_INDIVIDUAL_SCENARIOS = "individualScenarios";
	public static final String PROPERTY_INDIVIDUAL_SCENARIOS_NOT_EDITING = "individualScenariosNotEditing";
	public static final String PROPERTY_INDIVIDUAL_SCENARIO_ADDING = "individualScenarioAdding";
	public static final String PROPERTY_INDIVIDUAL_SCENARIO_EDITING = "individualScenarioEditing";
	public static final String PROPERTY_INDIVIDUAL_SCENARIO_EDITING_STATUS = "individualScenarioEditingStatus";
	public static final String PROPERTY_INDIVIDUAL_SCENARIO_ADDING_EXPRESSION = "expressionEditing_addingIndividualScenario";
	public static final String PROPERTY_INDIVIDUAL_SCENARIO_ADDING_EXPRESSION_STATUS = "editExpression_addingIndividualScenario";
	public static final String PROPERTY_INDIVIDUAL_SCENARIO_EDITING_EXPRESSION = "expressionEditing_editingIndividualScenario";
	public static final String PROPERTY_INDIVIDUAL_SCENARIO_EDITING_EXPRESSION_STATUS = "editExpression_editingIndividualScenario";
	
	public static final String PROPERTY_SCENARIO_GROUPS = "scenarioGroups";
	public static final String PROPERTY_SCENARIO_GROUPS_NOT_EDITING = "scenarioGroupsNotEditing";
	public static final String PROPERTY_SCENARIO_GROUP_ADDING = "scenarioGroupAdding";
	public static final String PROPERTY_SCENARIO_GROUP_EDITING = "scenarioGroupEditing";
	public static final String PROPERTY_SCENARIO_GROUP_EDITING_STATUS = "scenarioGroupEditingStatus";
	public static final String PROPERTY_SCENARIO_GROUP_ADDING_EXPRESSION = "expressionEditing_addingScenarioGroup";
	public static final String PROPERTY_SCENARIO_GROUP_ADDING_EXPRESSION_STATUS = "editExpression_addingScenarioGroup";
	public static final String PROPERTY_SCENARIO_GROUP_EDITING_EXPRESSION = "expressionEditing_editingScenarioGroup";
	public static final String PROPERTY_SCENARIO_GROUP_EDITING_EXPRESSION_STATUS = "editExpression_editingScenarioGroup";
	
	public static final String PROPERTY_ROOT_CAUSE_ANALYSIS = "outlierRootCauseAnalysis";
	
	public static final String PROPERTY_SCENARIOS_UI = "scenariosUI";
	public static final String PROPERTY_INDIVIDUAL_SCENARIOS_UI = "individualScenariosUI";

	/**
	 * Pairs a scenario or group id with its expression text and the derived field that holds the
	 * expression's value, named $Expr_ plus the id; createScenarioMap fills the list and
	 * generateSAAsl compiles each entry.
	 */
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

	/**
	 * Scenario output options read by getSAOptions from the UI-suffixed properties; the interval
	 * width is later passed to tcm:sa as confidenceLevel.
	 */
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
	/**
	 * Scenario time-period properties: SATimePeriodUI chooses STARTEND or an index-based period,
	 * SATPStartUI, SATPEndUI and SATPPredictUI are interval offsets, and SATPValueUI holds the
	 * stored period read by getSATimePeriod.
	 */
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

	/**
	 * Container names passed to createContainer; tcm:tcm writes TCMXML and reads TSDPSetting,
	 * while scoring, re-estimation and the analysis functions read the Input-prefixed names.
	 */
	private static final String CONTAINER_TCMXML = "TCMXML";
	private static final String CONTAINER_TSDPSETTING = "TSDPSetting";
	public static final String MODEL_CONTAINER_TCMXML = "InputTCMXML";
	public static final String MODEL_CONTAINER_TSDPSETTING = "InputTSDPSetting";
	
	public static final String CONTAINER_OUTLIER = "OUTLIER";

	/**
	 * Suffix of predicted fields read from score output, for example sales_predicted;
	 * selectTargetSeries and generateSAAsl read it and renameScoreFields copies it to $TCM-sales.
	 */
	public static final String FIELD_SUFFIX_PREDICTED = "_predicted";
	/**
	 * Suffix of the single value field produced by selectTargetSeries and declared by
	 * getReadValueDataModelOperations, for example sales_$$$.
	 */
	public static final String FIELD_SUFFIX_READ = "_$$$";

	/**
	 * Prefix and suffix forms of interval and residual names; renameScoreFields reads the suffix
	 * forms such as sales_LCI and writes the prefix forms such as $TCMLCI-sales.
	 */
	private static final String FIELD_SUFFIX_LCI = "LCI-";
	private static final String FIELD_SUFFIX_UCI = "UCI-";
	private static final String FIELD_RESIDUALS = "Residual-";
	private static final String FIELD_SUFFIX_LCI_OLD = "_LCI";
	private static final String FIELD_SUFFIX_UCI_OLD = "_UCI";
	private static final String FIELD_RESIDUALS_OLD = "_residual";

	/**
	 * Integer field equal to 1 on forecast rows; selectTargetSeries and generateSAAsl switch to
	 * predicted values when it is 1, and getDataModelOperations declares it when indicateforecasts
	 * is true.
	 */
	public static final String FIELD_FUTURE_FLAG = "$FutureFlag";
	/**
	 * Prefix of derived expression fields; createScenarioMap appends an underscore and the
	 * scenario id or group prefix.
	 */
	private static final String FIELD_SA_EXPR = "$Expr";
	/**
	 * Joined with a hyphen and optional LCI-, UCI- or Residual- to form scored output names such
	 * as $TCM-sales and $TCMResidual-sales.
	 */
	private static final String FIELD_SUFFIX = "$TCM";

	public static final String OUTPUT_CONTAINER = "Output";
	public static final String OUTPUT_ITEMS = "outputItems";
	public static final String OUTPUT_OPTIONS = "outputOptions";
	public static final String INTERACTIVE_OUTPUT_CONTAINER = "interactiveOutput";

	/**
	 * Attribute names asked of the session through callbacks in getDateTimeFormat and getLocale.
	 */
	private static final String APPLICATION_DATETIME_FORMAT = "stream.datetimeformat";//$NON-NLS-N$
	private static final String APPLICATION_LOCALE = "application.locale";//$NON-NLS-N$

	/**
	 * Source of properties, containers and localized messages and, once cast to FeatureImpl, of
	 * the session used for callbacks.
	 */
	private ExtensionObject extensionObject;
	
	/**
	 * Selects which properties getTargetMetricFields and getDataModelOperations read: SCORE uses
	 * the stored target fields, STREAMING the role lists; BUILD matches neither branch and yields
	 * no observation or target fields.
	 */
	public static enum PeerType {
		BUILD, SCORE, STREAMING
	}

	/**
	 * Set by generateBuildWithOutputASL when residual plots are requested; getFitSetting then
	 * forces fitResidual on once and clears it, so only the next fit setting built is affected.
	 */
	private boolean needResiduals = false;

	/**
	 * Scenario id to temporary report path, in insertion order; rebuilt by createScenarioMap on
	 * each generateSAAsl call and handed out by getScenarioContainerMap.
	 */
	private LinkedHashMap<String, ASPathRelative> scenarioContainerMap;
	/**
	 * Scenario id to its settings structure; in MULTIPLE mode these are rebuilt structures
	 * carrying rootSeries and exprSeries attributes.
	 */
	private Map<String, Structure> scenarioSettingMap;
	/**
	 * Scenario id to the tcm:sa analysis container path, added by generateSAAsl; entries
	 * accumulate across calls on the same helper.
	 */
	private Map<String, ASPathRelative> saBuildContainerMap = new HashMap<String, ASPathRelative>();
	/**
	 * Expressions gathered by createScenarioMap, which clears the list at its start.
	 */
	private List<ScenarioExpression> scenarioExpressionList = new ArrayList<ScenarioExpression>();
	/**
	 * Dimension name to Boolean, true when updateDataModelBeforeTSDP found the dimension typeless;
	 * createTimeSeries then ignores the stored values for that dimension. Empty until a
	 * MULTIPLE-mode TSDP function has been created.
	 */
	private Map<String, Object> dimensionMeasureIsTypelessMap = new HashMap<String, Object>();

	// if the data model is modified, then TSDP must be updated
	private boolean needsUpdateTSDPDataModel = false;
	
	/**
	 * Series key (List.toString of the target, e.g. [East, sales]) to the tcm:rca container path
	 * and to the path of its report; both maps are recreated in generateBuildAndScoreASL.
	 */
	Map<String, ASPathRelative> rcaContainerMap;
	Map<String, ASPathRelative> rcaOutputContainerMap;

	/**
	 * Same keys as rcaContainerMap, mapping to each tcm:rca function so createTcmOutputFunction
	 * can make the matching report depend on it.
	 */
	private Map<String, AslFunction> orcaFnMap;

	/**
	 * Keys of outputFlagMap for the series report and the top-model report.
	 */
	public static final String TCM_SERIES_OUTPUT = "TCMSeriesOutput";
	public static final String TCM_TOPMODEL_OUTPUT = "TCMTopModelOutput";

	/**
	 * Records which report items each output-component call requested; generateOutputOptions reads
	 * it to list only requested items, so createTcmOutputFunction must run first.
	 */
	private Map<String, OutputFlag> outputFlagMap;

	/**
	 * Passed as itemCountLimitation for the model specifications item.
	 */
	private static final int SERIES_COUNT_LIMITATION = 30;
	/**
	 * Set by createTcmOutputFunction; true when a series-specific report was generated.
	 */
	private boolean hasSeriesToDisplay = false;
	/**
	 * SA report flags, cleared and then set per scenario by generateBuildAndOutputSAAsl, so they
	 * describe the last scenario built; generateSAOutputOptions reads them.
	 */
	private boolean hasSASeriesPlotOutput = false;
	private boolean hasSAImpactDiagram = false;
	private boolean hasSAForecastTable = false;

	/**
	 * Message keys for validation diagnostics and for the role names substituted into the
	 * multiple-purpose message.
	 */
	private static final String DVREQUIRED_SERIES_TO_DISPLAY = "dimensionValueRequired_seriestoDisplay";
	private static final String OUTPUT_GREATER_THAN_INPUT = "outputTimeIntervalGreaterThanInput";
	private static final String FIELD_FOR_MULTIPLE_PURPOSE = "field_for_multiple_purposes";
	private static final String DIMENSION_FIELDS = "dimension_fields";
	private static final String METRIC_FIELDS = "metric_fields";
	private static final String DATETIME_FIELD = "datetime_field";
	private static final String PERIOD_FIELD = "period_field";
	private static final String CYCLIC_FIELDS = "cyclic_fields";
	private static final String SORT_ASCENDING = "ascending";

	/**
	 * Stores the extension object; all properties, containers, messages and session callbacks are
	 * reached through it.
	 */
	public TCMHelper(ExtensionObject extensionObject) {
		this.extensionObject = extensionObject;
    }
	
	/**
	 * Build-only chain: TSDP with no input settings container, so it takes its settings as
	 * PARAMETERS and writes them to tsdpContainerPath, then tcm:tcm reading those settings and
	 * writing the model to tcmContainerPath. Returns the tcm:tcm function.
	 */
	public AslFunction generateBuildASL(AslProgram program,
			List<AslFunction> inputs, AslGenerationContext context,
			ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath)
			throws AslGeneratorException {

		// TSDP function
		AslFunction tsdpFn = createTsdpFunction(program, inputs, null,
				tsdpContainerPath, null, context);
		// TCM build function
		return createTcmBuildFunction(program, tsdpFn, context, tcmContainerPath,tsdpContainerPath);
	}
	
	/**
	 * Re-estimate chain: TSDP reads stored settings from inTsdpContainerPath and writes to
	 * outTsdpContainerPath, then tcm:score runs with re-estimate settings on the input model and
	 * input settings and writes a new model to outTcmContainerPath.
	 */
	public AslFunction generateReEstimateASL(AslProgram program,
			List<AslFunction> inputs, AslGenerationContext context,
			ASPathRelative inTcmContainerPath, ASPathRelative inTsdpContainerPath, 
			ASPathRelative outTcmContainerPath, ASPathRelative outTsdpContainerPath)
			throws AslGeneratorException {

		// TSDP function
		AslFunction tsdpFn = createTsdpFunction(program, inputs, inTsdpContainerPath,
				outTsdpContainerPath, null, context);
		// TCM re-estimate function
		return createTcmReestimateFunction(program, tsdpFn, context, 
				inTcmContainerPath, inTsdpContainerPath, outTcmContainerPath);
	}
	
	/**
	 * Uses the extension object's properties; createTsdpFunction adds settingSource and
	 * settingSourceURL to whatever Properties it receives, here those returned by getProperties.
	 */
	private AslFunction createTsdpFunction(AslProgram program,
			List<AslFunction> inputs, ASPathRelative inTsdpContainerPath,
			ASPathRelative outTsdpContainerPath, ASPathRelative tsdpDataQualityPath,
			AslGenerationContext context) throws AslGeneratorException {


		return createTsdpFunction(extensionObject.getProperties(), program,
				inputs, inTsdpContainerPath, outTsdpContainerPath,
				tsdpDataQualityPath, context, null);
	}
	
	/**
	 * Overload for callers holding their own Properties, such as the scenario copy in
	 * generateSAAsl; passes no explicit TSDP settings.
	 */
	private AslFunction createTsdpFunction(Properties properties, AslProgram program,
			List<AslFunction> inputs, ASPathRelative inTsdpContainerPath,
			ASPathRelative outTsdpContainerPath, ASPathRelative tsdpDataQualityPath,
			AslGenerationContext context) throws AslGeneratorException {

		return createTsdpFunction(properties, program,
				inputs, inTsdpContainerPath, outTsdpContainerPath,
				tsdpDataQualityPath, context, null);
	}
	
	/**
	 * Adds the optional updateDataModel step, records where TSDP takes its settings and generates
	 * the TSDP function. With an input container and no explicit settings the source is CONTAINER
	 * with that path; otherwise PARAMETERS with an empty URL, which also covers generateSAAsl
	 * passing edited settings. properties must be a DefaultProperties for the casts.
	 */
	private AslFunction createTsdpFunction(Properties properties, AslProgram program,
			List<AslFunction> inputs, ASPathRelative inTsdpContainerPath,
			ASPathRelative outTsdpContainerPath, ASPathRelative tsdpDataQualityPath,
			AslGenerationContext context, JSONObject tsdpSettings) throws AslGeneratorException {
		// Must run before the checks below because it sets needsUpdateTSDPDataModel, which decides
		// whether stored settings are loaded and is passed on to the generator.
		AslFunction updateDataModelFn = updateDataModelBeforeTSDP(properties, program, inputs,
				context);

		if (inTsdpContainerPath != null && tsdpSettings == null) {
			// settingSource == CONTAINER
			((DefaultProperties)properties).addProperty("settingSource", new CFEnum(1,"CONTAINER"));
			((DefaultProperties)properties).addProperty("settingSourceURL", inTsdpContainerPath.asString());
			// When the data model changes, the stored settings from the InputTSDPSetting container
			// are handed over explicitly; getTsdpSettings returns null if the file is missing or
			// cannot be read.
			if (needsUpdateTSDPDataModel) {
				Container tsdpOutputContainer = extensionObject.getContainer(MODEL_CONTAINER_TSDPSETTING);
				tsdpSettings = getTsdpSettings(tsdpOutputContainer);
			}
		} else {
			// settingSource == PARAMETERS
			((DefaultProperties)properties).addProperty("settingSource", new CFEnum(1,"PARAMETERS"));
			((DefaultProperties)properties).addProperty("settingSourceURL", "");
		}
		// tsdpDataQualityPath may be null; needsUpdateTSDPDataModel keeps whatever value the last
		// updateDataModelBeforeTSDP call on this helper left.
		return TSDPUtilities.generateTSDPAsl(program, updateDataModelFn,
				outTsdpContainerPath, tsdpDataQualityPath, properties, needsUpdateTSDPDataModel, tsdpSettings);
	}

	/**
	 * Runs three checks in a fixed order and stops at the first failure, so at most one error
	 * diagnostic is added; returns true only when every check passes.
	 */
	public boolean validateTSDPInputs(List<Diagnostic> diagnostics) {
		// validate dimension values required in Series To Display
		// validate if fields are used only for one purpose when multiple
		// series
		// validate output time interval is greater than input time interval

		boolean validation = true;
		Properties properties = extensionObject.getProperties();
		// The CFEnum text is compared with MULTIPLE by the checks; any other value is treated as
		// long data.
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

	/**
	 * Only in MULTIPLE mode: every dimension entry of every series-to-display item must hold
	 * exactly one value, and that value must not be blank after trimming. A valueList of [East,
	 * West] or [" "] fails, [East] passes. Items with no dimension entries are skipped.
	 */
	private boolean validateDimensionValueRequiredInSeriesDisplay(
			Properties properties, String mode, List<Diagnostic> diagnostics) {
		if (mode.equals("MULTIPLE")) {
			// seriesToDisplay
			Structure metricFields = (Structure) properties
					.getProperty("seriesToDisplay");
			List<Structure> metricFieldItems = (List<Structure>) metricFields
					.getAttributeValue("items");
			// Returns false on the first offending entry with one DVREQUIRED diagnostic; later
			// items are not examined.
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
													new Object[] { }));
							diagnostics.add(diagnostic);
							return false;
						}
						else if ( values.get(0).toString().trim().length()<=0) {
							DiagnosticImpl diagnostic = new DiagnosticImpl(
									Diagnostic.Severity.ERROR,
									extensionObject
											.getLocalizedMessage(
													DVREQUIRED_SERIES_TO_DISPLAY,
													new Object[] { }));
							diagnostics.add(diagnostic);
							return false;							
						}						

					}
				}
			}
		}
		return true;
	}

    /**
     * Checks that no field serves two purposes: metric fields may not be dimension fields, the
     * datetime field, or the period field and cyclic fields, may be neither dimension nor metric
     * fields, and a cyclic field may not be the period field. The first clash adds one formatted
     * error and returns false. dimFieldList, the role lists and the timestamp properties must be
     * present.
     */
    private boolean validateFieldsMultiplePurpose(Properties properties, String mode, List<Diagnostic> diagnostics) {
        // metric field can not be dim field
        List<String> dimFields = (List)properties.getProperty("dimFieldList");
        List<String> metricFieldNames = new ArrayList<String>();
        // Localized once; it is a format string with three %s slots filled by
        // convertDimensionMetricErrorMessage.
        String errorMessage = extensionObject.getLocalizedMessage("field_for_multiple_purposes", new Object[0]);
        // MULTIPLE mode takes metric names from the metricFields items, long data from the four
        // role lists cast to ArrayList; either way metricFieldNames collects each distinct name
        // once for the time-field checks below.
        if (mode.equals("MULTIPLE")) {
            Structure metricFields = (Structure)properties.getProperty("metricFields");
            List<Structure> metricFieldItems = (List) metricFields.getAttributeValue("items");
            for (Structure metricField : metricFieldItems) {
                String metricFieldName = metricField.getAttributeValue("metricfieldname").toString();
                if (!dimFields.contains(metricFieldName)) {
                    if (!metricFieldNames.contains(metricFieldName)) {
                        metricFieldNames.add(metricFieldName);
                    }
                } else {
                    convertDimensionMetricErrorMessage(errorMessage, metricFieldName, "dimension_fields", "metric_fields", diagnostics);
                    return false;
                }
            }
        } else {   // long data
            // Each role list is scanned the same way, so a name that appears in several lists is
            // recorded once and a dimension clash is reported for the first list containing it.
            ArrayList<String> targetOnlyMetricFieldList = (ArrayList<String>)properties.getProperty("targetOnlyMetricFieldList");
            ArrayList<String> candidateInputMetricFieldList = (ArrayList<String>)properties.getProperty("candidateInputMetricFieldList");
            ArrayList<String> bothMetricFieldList = (ArrayList<String>) properties.getProperty("bothMetricFieldList");
            ArrayList<String> forcedInputMetricFieldList = (ArrayList<String>) properties.getProperty("forcedInputMetricFieldList");
            if (targetOnlyMetricFieldList.size() > 0) {
                for (String s : targetOnlyMetricFieldList) {
                    if (!dimFields.contains(s)) {
                        if (!metricFieldNames.contains(s)) {
                            metricFieldNames.add(s);
                        }
                    } else {
                        convertDimensionMetricErrorMessage(errorMessage, s, "dimension_fields", "metric_fields", diagnostics);
                        return false;
                    }
                }
            }
            if (candidateInputMetricFieldList.size() > 0) {
                for (String s : candidateInputMetricFieldList) {
                    if (!dimFields.contains(s)) {
                        if (!metricFieldNames.contains(s)) {
                            metricFieldNames.add(s);
                        }
                    } else {
                        convertDimensionMetricErrorMessage(errorMessage, s, "dimension_fields", "metric_fields", diagnostics);
                        return false;
                    }
                }
            }
            if (bothMetricFieldList.size() > 0) {
                for (String s : bothMetricFieldList) {
                    if (!dimFields.contains(s)) {
                        if (!metricFieldNames.contains(s)) {
                            metricFieldNames.add(s);
                        }
                    } else {
                        convertDimensionMetricErrorMessage(errorMessage, s, "dimension_fields", "metric_fields", diagnostics);
                        return false;
                    }
                }
            }
            if (forcedInputMetricFieldList.size() > 0) {
                for (String s : forcedInputMetricFieldList) {
                    if (!dimFields.contains(s)) {
                        if (!metricFieldNames.contains(s)) {
                            metricFieldNames.add(s);
                        }
                    } else {
                        convertDimensionMetricErrorMessage(errorMessage, s, "dimension_fields", "metric_fields", diagnostics);
                        return false;
                    }
                }
            }
        }

        // datetime field and cyclic fields can not be dim field
        CFEnum useTimeStampEnum = (CFEnum) properties.getProperty("useTimeStampVarModeler");
        // useTimeStampVarModeler takes precedence and useTimeStampVariable is the fallback when it
        // is absent; outputShorterThanInput and sortByObservation use the same precedence.
        if(useTimeStampEnum == null){
            useTimeStampEnum = (CFEnum) properties.getProperty("useTimeStampVariable");
        }
        String useTimeStampLabel = useTimeStampEnum.getLabel();
        // Only the label TIMESTAMP selects the datetime-field check; any other label selects the
        // period and cyclic-field checks.
        boolean useTimeStamp = (useTimeStampLabel.compareTo("TIMESTAMP") == 0);
        
        // Get dateTimeField and test
        if(useTimeStamp) {
            String dateTimeField  = properties.getProperty("dateTimeField").toString();
            if(dimFields.contains(dateTimeField)){
                convertDimensionMetricErrorMessage(errorMessage, dateTimeField, "dimension_fields", "datetime_field", diagnostics);
                return false;
            }else if(metricFieldNames.contains(dateTimeField)){
                convertDimensionMetricErrorMessage(errorMessage, dateTimeField, "metric_fields", "datetime_field", diagnostics);
                return false;
            }
        } else {
            String periodField  = properties.getProperty("periodField").toString();
            List<DefaultStructure> cyclicPeriods = (List<DefaultStructure>)properties.getProperty("tsdp.cyclicPeriods");
            if(dimFields.contains(periodField)){
                convertDimensionMetricErrorMessage(errorMessage, periodField, "dimension_fields", "period_field", diagnostics);
                return false;
            } else if(metricFieldNames.contains(periodField)){
                convertDimensionMetricErrorMessage(errorMessage, periodField, "metric_fields", "period_field", diagnostics);
                return false;
            } else if(cyclicPeriods !=null && cyclicPeriods.size()>0){
                for(DefaultStructure cyclic : cyclicPeriods){
                    String cyclicFieldName = cyclic.getAttributeValue("fieldName").toString();
                    if(cyclicFieldName.equals(periodField)){
                        convertDimensionMetricErrorMessage(errorMessage, cyclicFieldName, "period_field", "cyclic_fields", diagnostics);
                        return false;
                    }else if(dimFields.contains(cyclicFieldName)){
                        convertDimensionMetricErrorMessage(errorMessage, cyclicFieldName, "dimension_fields", "cyclic_fields", diagnostics);
                        return false;
                    }else if(metricFieldNames.contains(cyclicFieldName)){
                        convertDimensionMetricErrorMessage(errorMessage, cyclicFieldName, "metric_fields", "cyclic_fields", diagnostics);
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Fills the three %s slots with the field name and the localized names of the two clashing
     * purposes, then adds the text as an error. With field region, type1 dimension_fields and
     * type2 metric_fields, the message names region and then both localized role names in that
     * order.
     */
    private void convertDimensionMetricErrorMessage(String errorMessage, String fieldName, String type1, String type2, List<Diagnostic> diagnostics){
        errorMessage = String.format(errorMessage, fieldName, extensionObject.getLocalizedMessage(type1, new Object[0]), extensionObject.getLocalizedMessage(type2, new Object[0]));
        DiagnosticImpl diagnostic = new DiagnosticImpl(Diagnostic.Severity.ERROR, errorMessage);
        diagnostics.add(diagnostic);
    }

    /**
     * Returns false with an error when timestamps are grouped and the output interval comes later
     * than the input interval in TimeIntervalType order. Only a timeStampIncreament above 1
     * triggers the check, and NONE, UNKNOWN, QUARTER and WEEK inputs always pass.
     */
    private boolean outputShorterThanInput(Properties properties, List<Diagnostic> diagnostics){
        CFEnum useTimeStampEnum = (CFEnum) properties.getProperty("useTimeStampVarModeler");
        if(useTimeStampEnum == null){
            useTimeStampEnum = (CFEnum) properties.getProperty("useTimeStampVariable");
        }
        String useTimeStampLabel = useTimeStampEnum.getLabel();
        boolean useTimeStamp = (useTimeStampLabel.compareTo("TIMESTAMP") == 0);
        if(useTimeStamp) {
            // Parsed from the property's text, so a non-numeric value throws
            // NumberFormatException.
            int timeStampIncreament = Integer.parseInt(properties.getProperty("timeStampIncreament").toString());
            if(timeStampIncreament > 1){
                CFEnum value = (CFEnum) properties.getProperty("inputInterval");
                String inputInterval = value.toString();
                // The CFEnum text is upper-cased to match the TimeIntervalType constant names; an
                // unmatched text makes valueOf throw IllegalArgumentException.
                TimeIntervalType inputTimeIntervalType = TimeIntervalType.valueOf(inputInterval.toUpperCase());
                int inputCode;
                switch(inputTimeIntervalType){
                    case NONE:
                    case UNKNOWN: 
                    case QUARTER:
                    case WEEK:
                        return true;
                    default :
                        // compare the input interval with the output interval by their ordinal
                        inputCode = inputTimeIntervalType.ordinal();
                        String outputInterval = TSDPUtilities.getOutputTimeInterval(properties);
                        TimeIntervalType outputIntervalType = TimeIntervalType.valueOf(outputInterval.toUpperCase());
                        int outputCode = outputIntervalType.ordinal();
                        // Compares declaration positions: an error is raised when the input's
                        // position is lower than the output's, and equal positions pass.
                        if (inputCode < outputCode){
                            String errorMessage = extensionObject.getLocalizedMessage("outputTimeIntervalGreaterThanInput", new Object[0]);
                            DiagnosticImpl diagnostic = new DiagnosticImpl(Diagnostic.Severity.ERROR, errorMessage);
                            diagnostics.add(diagnostic);
                            return false;
                        }
                }
            }
        }
        return true;
    }

    /**
     * In MULTIPLE mode, looks up each dimension in the input data model. Typeless dimensions are
     * recorded as such and queued for a change to ordinal; the others are recorded as not
     * typeless. If anything was queued, returns a new updateDataModel function on the first input,
     * otherwise the first input itself. Also sets needsUpdateTSDPDataModel for createTsdpFunction.
     */
    private AslFunction updateDataModelBeforeTSDP(Properties properties, AslProgram program, List<AslFunction> inputs, AslGenerationContext context) {
        String mode = properties.getProperty("dataStructure").toString();
        if (mode.equals("MULTIPLE")) {
            DataModel dm = context.getInputDataModel(); 
            ArrayList<String> dimList = (ArrayList<String>)properties.getProperty("dimFieldList");
            JSONArray fieldsArray = new JSONArray();
            if (dimList != null && dimList.size() > 0    // has Dimension field
                    && dm != null){               // data model exists
                for(String dim: dimList){
                    // Every listed dimension must exist in the data model; the name stored in the
                    // map is the model's field name.
                    Field dimField = dm.getField(dim);
                    String name=dimField.getFieldName();
                    if (dimField.getFieldMeasurement() == MeasurementType.typeless) {
                        // change measure from typeless to ordinal
                        JSONObject field = new JSONObject();
                        String measure = "ordinal";
                        field.put("name", name);
                        field.put("measure", measure);
                        fieldsArray.add(field);
                        dimensionMeasureIsTypelessMap.put(name, true);
                        needsUpdateTSDPDataModel=true;
                    } else {
                        // A non-typeless dimension with no valid values also needs the update;
                        // otherwise the flag keeps its value from earlier dimensions in this loop
                        // or from an earlier call.
                        if(dimField.getValidValueDescriptor().getValueCount()==0){
                            this.needsUpdateTSDPDataModel = true;
                        }else if(needsUpdateTSDPDataModel)
                            this.needsUpdateTSDPDataModel = true;
                        else
                            this.needsUpdateTSDPDataModel = false;
                        dimensionMeasureIsTypelessMap.put(name, false);
                    }
                }
            }
            // Each queued entry becomes name and measure in a fields array, e.g.
            // {"fields":[{"name":"region","measure":"ordinal"}]}.
            if (!fieldsArray.isEmpty()) {
                JSONObject config = new JSONObject();
                config.put("fields", fieldsArray);
                return program.createAslFunction("updateDataModel",config,inputs.get(0));
            }
        }
        // Single mode, no dimensions, no data model or nothing typeless: the first input passes
        // through unchanged.
        return inputs.get(0);
    }

    /**
     * Creates tcm:tcm reading TSDP settings from tsdpContainerPath and writing the model to
     * tcmContainerPath under the name TCMXML; its config comes from createTCMProperties on the
     * node properties.
     */
    private AslFunction createTcmBuildFunction(AslProgram program, AslFunction input, 
        AslGenerationContext context, ASPathRelative tcmContainerPath, 
        ASPathRelative tsdpContainerPath) throws AslGeneratorException{
        List<AslContainer> outputContainers = new ArrayList<AslContainer>();
        // The third createContainer argument is true for every output container in this class and
        // false for every input container.
        AslContainer tcmContainer = program.createContainer("TCMXML",tcmContainerPath.asString(),true);
        outputContainers.add(tcmContainer);
        List<AslContainer> inContainers = new ArrayList<AslContainer>();
        inContainers.add(program.createContainer("TSDPSetting",tsdpContainerPath.asString(),false));
        DefaultProperties tcmProperties = createTCMProperties(extensionObject.getProperties());
        JSONObject  config = context.createJSONConfig(tcmProperties);
        return program.createAslFunction("tcm:tcm",config,inContainers,outputContainers,input);
    }

    /**
     * Runs tcm:score as a re-estimation: createReEstimatePropreties turns forecasting off, names
     * no series to exclude and copies the node's re-estimate value; the new model is written to
     * outTcmContainerPath.
     */
    private AslFunction createTcmReestimateFunction(AslProgram program, AslFunction input, 
        AslGenerationContext context, ASPathRelative inTcmContainerPath, 
        ASPathRelative inTsdpContainerPath, ASPathRelative outTcmContainerPath) throws AslGeneratorException{
        List<AslContainer> inContainers = new ArrayList<AslContainer>();
        inContainers.add(program.createContainer("InputTCMXML",inTcmContainerPath.asString(),false));
        inContainers.add(program.createContainer("InputTSDPSetting",inTsdpContainerPath.asString(),false));

        List<AslContainer> outputContainers = new ArrayList<AslContainer>();
        AslContainer tcmContainer = program.createContainer("TCMXML",outTcmContainerPath.asString(),true);
        outputContainers.add(tcmContainer);

        DefaultProperties tcmProperties = createReEstimatePropreties(extensionObject.getProperties());
        JSONObject  config = context.createJSONConfig(tcmProperties);

        return program.createAslFunction("tcm:score",config,inContainers,outputContainers,input);
    }

    /**
     * Interactive impact diagram for one target: reads the model as TCM and writes tcmStatJson.
     * Target, level and diagram type come from the interactiveGenImpactDiagram properties; the
     * target list wraps that single series, and an unrecognized type yields no artifact.
     */
    public AslFunction createTcmOutputFunction(AslProgram program, AslFunction input, 
        AslGenerationContext context, ASPathRelative tcmBuildContainerPath, 
        ASPathRelative outputContainerPath) throws AslGeneratorException{
        List<AslContainer> outputContainers = new ArrayList<AslContainer>();
        AslContainer tcmContainer = program.createContainer("tcmStatJson",outputContainerPath.asString(),true);
        outputContainers.add(tcmContainer);
        List<AslContainer> inContainers = new ArrayList<AslContainer>();
        inContainers.add(program.createContainer("TCM",tcmBuildContainerPath.asString(),false));
        Properties properties = extensionObject.getProperties();
        DefaultProperties outputProperties = createInitOutputProperties();
        ArrayList<Object> artifacts = new ArrayList<Object>();
        List<String> target = (List<String>)properties.getProperty("interactiveGenImpactDiagramTarget");
        List<List<String>> targetList = new ArrayList<List<String>>();
        targetList.add(target);
        Integer level = (Integer) properties.getProperty("interactiveGenImpactDiagramLevel");
        String type = (String) properties.getProperty("interactiveGenImpactDiagramType");
        addImpactDiagramArtifact(artifacts, targetList, level, type);
        
        outputProperties.addProperty("artifacts", artifacts);
        JSONObject  config = context.createJSONConfig(outputProperties);
        
        return program.createAslFunction("OutputComponent:TCMOutputComponent",config,inContainers,outputContainers,input);
    }
    
    /**
     * Report stage after a build. Sorts the scored data by time, wires the model, optional outlier
     * and data-quality containers, and creates the top-model report function, which is returned.
     * With series to display, a second report writes to outputContainerPath; with root-cause
     * analysis on, one report per target from generateORCAAsl is added. outputFlagMap and
     * hasSeriesToDisplay are rebuilt here for generateOutputOptions.
     */
    private AslFunction createTcmOutputFunction(AslProgram program, AslFunction input, 
            AslGenerationContext context, ASPathRelative outputContainerPath, ASPathRelative outputTopModelContainerPath, 
            ASPathRelative tcmBuildContainerPath, ASPathRelative outlierContainerPath, 
            ASPathRelative tsdpDataQualityContainerPath) throws AslGeneratorException{  
        
            Properties properties = extensionObject.getProperties();
            
            // The report functions receive rows sorted ascending on the time fields, lowest cyclic
            // level first; see sortByObservation.
            input = sortByObservation(program, input, properties);
        
            List<AslContainer> inContainers = new ArrayList<AslContainer>();
            inContainers.add(program.createContainer("TCM",tcmBuildContainerPath.asString(),false));

            // Outlier results are read only when a path exists and needOD agrees, the same
            // condition under which generateBuildAndScoreASL created tcm:od.
            if(outlierContainerPath != null && needOD()){
                inContainers.add(program.createContainer("TCMOD",outlierContainerPath.asString(),false));
            }
            // The TSDP data-quality container is read whenever seriesTransformation is on, so its
            // path must then be non-null.
            if((Boolean)properties.getProperty("seriesTransformation")) {
                inContainers.add(program.createContainer("TSDP",tsdpDataQualityContainerPath.asString(),false));
            }
        
            DefaultProperties tcmProperties=null;
            JSONObject  config = null;
        
            /*
             *  output of the top model to tcmStatJson
             */
            outputFlagMap = new HashMap<String,OutputFlag>();
            List<AslContainer> outputTopModelContainers = new ArrayList<AslContainer>();
            outputTopModelContainers.add(program.createContainer("tcmStatJson",outputTopModelContainerPath.asString(),true));
            OutputFlag topModelOutputFlag = new OutputFlag();
            // The top-model call passes no specified series, so only target flags apply and the
            // review and evaluation tables are included.
            tcmProperties = createOutputProperties(properties, false, new ArrayList<List<String>>(), topModelOutputFlag);
            outputFlagMap.put("TCMTopModelOutput", topModelOutputFlag);
            config = context.createJSONConfig(tcmProperties);
        
            // The input container list is shared with the series report below, so both read the
            // same model and analysis results.
            AslFunction tcmOutputFn = program.createAslFunction("OutputComponent:TCMOutputComponent",config,inContainers,outputTopModelContainers,input);
            
            /*
             * output of the specified series to tcmStatJson,
             * only if the "Series to display" list is not empty
             */
            List<List<String>> specifiedSeries = getSeriesToDisplayList(properties);
            // With series to display, a second config lists series-specific artifacts for those
            // series and records its flags under TCMSeriesOutput.
            if(specifiedSeries.size()>0){
                boolean displaySeries=true;
                hasSeriesToDisplay=true;
                List<AslContainer> outputContainers = new ArrayList<AslContainer>();
                outputContainers.add(program.createContainer("tcmStatJson",outputContainerPath.asString(),true));
                OutputFlag seriesOutputFlag = new OutputFlag();
                tcmProperties = createOutputProperties(properties, displaySeries, specifiedSeries, seriesOutputFlag);
                outputFlagMap.put("TCMSeriesOutput", seriesOutputFlag);
                config = context.createJSONConfig(tcmProperties);
                program.createAslFunction("OutputComponent:TCMOutputComponent",config,inContainers,outputContainers,input);
            } else {
                hasSeriesToDisplay=false;
            }
        
            // output for outlier root cause analysis
            if( (Boolean) extensionObject.getProperty("outlierRootCauseAnalysis")){
                
                // only generate OutputAsl for RCA if the series to display list is not empty
                if (getSeriesToDisplayList(properties).size() > 0) {
                    // Root-cause paths were created by generateBuildAndScoreASL, which must have
                    // run on this helper; keys are List.toString of each target series.
                    Map<String, ASPathRelative> rcaContainerMap = getRCAContainerMap();
                    Iterator<String> orcaIt = rcaContainerMap.keySet().iterator();
                    while (orcaIt.hasNext()) {
                        String target = orcaIt.next();
                        ASPathRelative rcaContainerPath = rcaContainerMap.get(target);
                        // Each target gets a fresh temporary report path, stored for
                        // getRCAOutputContainerMap.
                        ASPathRelative rcaOutputContainerPath = context.createTempRelativePath();
                        this.rcaOutputContainerMap.put(target, rcaOutputContainerPath);
    
                        AslFunction rcaOutFn = generateRCAOutputAsl(program, input, context, tcmBuildContainerPath, rcaContainerPath,rcaOutputContainerPath);
    
                        // make the dependency between the RCA output and the ORCA function
                        AslFunction orcaFn = orcaFnMap.get(target);
                        // A target's report must run after that target's tcm:rca function;
                        // orcaFnMap uses the same key as rcaContainerMap.
                        program.addDependency(rcaOutFn, orcaFn);
                    }
                }
            }
            return tcmOutputFn;
    }

	/**
	 * Adds a sort step ascending on the time fields. Timestamp mode sorts on the datetime field
	 * alone. Otherwise the period field is followed by the cyclic fields and the list is walked
	 * from its end, so the last cyclic field becomes the first key; indices below the aggregate
	 * level are skipped. Example: period P, cyclic [C1, C2]: keys C2, C1, P; with aggregate level
	 * 1: C2, C1.
	 */
	private AslFunction sortByObservation(AslProgram aslProgram, AslFunction aslfInput, Properties config ) {

		JSONObject sortProperties = new JSONObject();
		JSONArray sortFields = new JSONArray();
		
		// Use useTimeStampVarModeler if set, otherwise fall back to useTimeStampVariable
		CFEnum useTimeStampEnum = (CFEnum) config.getProperty("useTimeStampVarModeler");
		if ( useTimeStampEnum == null ) {
			useTimeStampEnum = (CFEnum) config.getProperty("useTimeStampVariable");
		}
		String useTimeStampLabel = useTimeStampEnum.getLabel();
		
		boolean useTimeStamp = (useTimeStampLabel.compareTo("TIMESTAMP") == 0);
			
		if (useTimeStamp) {
			String dateTimeField = config.getProperty("dateTimeField").toString();
			JSONObject sortField = new JSONObject();
			sortField.put("direction", "ascending");
			sortField.put("name", dateTimeField); 
			sortFields.add(sortField);
		} else {
			List<String> sortFieldList = new ArrayList();
			
			// The period field comes first
			String periodField = config.getProperty("periodField").toString();
			sortFieldList.add(periodField);

			// Cyclic periods are saved in a list called "tsdp.cyclicPeriods"
	        List<DefaultStructure> cyclicPeriods = (List<DefaultStructure>)config.getProperty("tsdp.cyclicPeriods");     
	
	        // Extract cyclic field names
	        for ( int i = 0; i<cyclicPeriods.size(); i++ ){
	        	// A missing tsdp.cyclicPeriods list throws here; an empty list leaves only the
	        	// period field.
	        	String cyclicName = (String) cyclicPeriods.get(i).getAttributeValue("fieldName");		        	
	        	sortFieldList.add(cyclicName);
	        	
	        }
	        
	        // If the intervals are not the same, fields before the aggregate level are left out
	        int aggregateLevel = 0;
	        CFEnum isSame = (CFEnum) config.getProperty("isSameInterval");
	        // The aggregate level stays 0 when input and output intervals are the same, so every
	        // field is used as a key.
	        if ( isSame.getLabel().compareTo("NOTSAME") == 0 ) {	// Only check if not the same interval
				aggregateLevel = TSDPUtilities.getAggregateLevel(config);
			}
	        
	        // The lowest cyclic field is at the maximum index in this list (so go backwards) and take into account the aggregateLevel (lowest level allowed)	        
	        for ( int i = sortFieldList.size()-1; i > (aggregateLevel-1) ; i-- ){
	        	String cyclicName = sortFieldList.get(i);	    	
	        	JSONObject cyclicField = new JSONObject();
				cyclicField.put("direction", "ascending");
				cyclicField.put("name", cyclicName); 
				sortFields.add(cyclicField);
	        }

		}
        sortProperties.put("sortFields",sortFields);   
        
        return aslProgram.createAslFunction("sort", sortProperties, aslfInput);               
	}

	public boolean hasSeriesToDisplay() {
		return hasSeriesToDisplay;
	}

	private String getDateTimeFormat() {
		
		// Asks the session for the stream date-time format; returns an empty string when the
		// callback is not handled, and createInitOutputProperties then omits the date and time
		// formats.
		GetAttributeCallbackRequest callbackReq = new GetAttributeCallbackRequest("stream.datetimeformat",extensionObject);
		GetAttributeCallbackResponse callbackRes = new GetAttributeCallbackResponse();
		
		boolean isSucess = ((FeatureImpl)extensionObject).getSession().handleCallback(callbackReq, callbackRes);
		if(isSucess) {
			return (String) callbackRes.getAtrribute();
		}
		return "";
	}

	private Locale getLocale() {
		
		// Asks the session for the application locale, falling back to the JVM default locale when
		// the callback is not handled.
		GetAttributeCallbackRequest callbackReq = new GetAttributeCallbackRequest("application.locale",extensionObject);
		GetAttributeCallbackResponse callbackRes = new GetAttributeCallbackResponse();
		
		boolean isSucess = ((FeatureImpl)extensionObject).getSession().handleCallback(callbackReq, callbackRes);
		
		if(isSucess) {
			return (Locale) callbackRes.getAtrribute();
		}
		return Locale.getDefault();
	}

	/**
	 * Base config for every report function: locale text, isEncoded false, and, when a date-time
	 * format is known, the part before its last space as dateFormat and the part after it as
	 * timeFormat. Example: "MM/dd/yyyy HH:mm:ss" gives "MM/dd/yyyy" and "HH:mm:ss".
	 */
	private DefaultProperties createInitOutputProperties() {
		DefaultProperties output = new DefaultProperties();
		
		// prepare datetime and locale infomation
		Locale locale = getLocale();
		output.addProperty("locale", locale.toString());
		output.addProperty("isEncoded", Boolean.FALSE);
			
		String dateTimeFormat = getDateTimeFormat();
		if (dateTimeFormat.length() > 0) {			
			int index= dateTimeFormat.lastIndexOf(" ");
			String dateFormat = dateTimeFormat.substring(0, index);
			String timeFormat = dateTimeFormat.substring(index + 1);
			output.addProperty("dateFormat", dateFormat);
			output.addProperty("timeFormat", timeFormat);
		}
		return output;
	}
	
	/**
	 * Adds impact-diagram artifacts for the given series and level: BOTH adds causes then effects,
	 * EFFECT and CAUSE add one each, and any other type, including null, adds nothing.
	 */
	private void addImpactDiagramArtifact(ArrayList<Object> artifacts, List<List<String>> specifiedSeries,
			Integer level, String type) {
		if ("BOTH".equals( type) ){			
			Map<String, Object> impactDiagramCause = new HashMap<String, Object>();
			impactDiagramCause.put("name", "interpretation.impactDiagramCauses");
			impactDiagramCause.put("target", specifiedSeries);
			impactDiagramCause.put("level", level);
			artifacts.add(impactDiagramCause); 
			
			Map<String, Object> impactDiagramEffects = new HashMap<String, Object>();
			impactDiagramEffects.put("name", "interpretation.impactDiagramEffects");
			impactDiagramEffects.put("target", specifiedSeries);
			impactDiagramEffects.put("level", level);			
			artifacts.add(impactDiagramEffects); 								
		}
		else if ("EFFECT".equals(type) ) {
			Map<String, Object> impactDiagramEffects = new HashMap<String, Object>();
			impactDiagramEffects.put("name", "interpretation.impactDiagramEffects");
			impactDiagramEffects.put("target", specifiedSeries);
			impactDiagramEffects.put("level", level);			
			artifacts.add(impactDiagramEffects); 
		}
		else if ("CAUSE".equals(type)) {
			Map<String, Object> impactDiagramCause = new HashMap<String, Object>();
			impactDiagramCause.put("name", "interpretation.impactDiagramCauses");
			impactDiagramCause.put("target", specifiedSeries);
			impactDiagramCause.put("level", level);
			artifacts.add(impactDiagramCause); 
		}
		
	}

	/**
	 * Builds the artifact list for one report call. isSpecifiedSeries false means the top-model
	 * report: it gets topModel or topModelPercent and topModelQuality, and its per-series items
	 * follow only the ForTarget flags. In a specified-series report an item appears when its
	 * ForTarget flag is set with sameAsForTarget true, or its ForSeries flag with sameAsForTarget
	 * false. Each added item also sets its flag on outputFlag; every Boolean read must be
	 * non-null.
	 */
	private DefaultProperties createOutputProperties(Properties config, boolean isSpecifiedSeries, List<List<String>> specifiedSeries, OutputFlag outputFlag) {
		DefaultProperties output = createInitOutputProperties();
		
		boolean tRequired = false; 
		boolean sRequired = false;
		
		boolean sameAs = (Boolean)config.getProperty("sameAsForTarget");
		 
		ArrayList<Object> artifacts = new ArrayList<>();
		if(!isSpecifiedSeries) {
			// Top-model size: FIXEDNUMBER gives an absolute count, any other displayTargets value
			// a percentage.
			if("FIXEDNUMBER".equals(((CFEnum)config.getProperty("displayTargets")).toString())){
				int topNum = (Integer)config.getProperty("fixedNumberOfTargets");			
				output.addProperty("topModel", topNum);
			}else{			
				int percentage = (Integer)config.getProperty("percentageOfTargets");		
				output.addProperty("topModelPercent", percentage);			
			}
			
			// Read from the extension object rather than from config; an unknown measure leaves
			// topModelQuality as an empty string.
			String fitMeasure = ((CFEnum)extensionObject.getProperty("goodnessOfFitMeasure")).toString();	
			String selectModel = "";
			if("ROOTMEAN".equals(fitMeasure)) {
				selectModel = "RMSE";
			}else if("BIC".equals(fitMeasure)) {
				selectModel = "BIC";
			}else if("RSQUARE".equals(fitMeasure)) {
				selectModel = "r-Squared";
			}else if("RMSPE".equals(fitMeasure)) {
				selectModel = "RMSPE";
			}else if("AIC".equals(fitMeasure)) {
				selectModel = "AIC";
			}
			output.addProperty("topModelQuality",selectModel);
		}
		
		// Review tables, transformations and model quality go into the series report, and into the
		// top-model report only when its series list is empty, which is how
		// createTcmOutputFunction calls it.
		if(isSpecifiedSeries || specifiedSeries.size()==0) {
			
			Map<String, Object> modelSpecTable = new HashMap<String, Object>();
			modelSpecTable.put("name", "review.modelSpecificationsTable");
			artifacts.add(modelSpecTable); 
			
			Map<String, Object> temporalInfoTable = new HashMap<String, Object>();
			temporalInfoTable.put("name", "review.temporalInformationTable");
			artifacts.add(temporalInfoTable); 
			
			if((Boolean)config.getProperty("seriesTransformation")) {
				outputFlag.setTransformationOutput();

				Map<String, Object> transTable = new HashMap<String, Object>();
				transTable.put("name", "review.transformationsTable");
				
				artifacts.add(transTable);					
			}
			
			// Histogram and dot plot share one list of the chosen measures in the fixed order
			// RMSPE, BIC, r-Squared, RMSE, AIC; for example rSquare and aic on give [r-Squared,
			// AIC].
			if((Boolean)config.getProperty("rmspError") || (Boolean)config.getProperty("BIC") || (Boolean)config.getProperty("rSquare") ||
					(Boolean)config.getProperty("aic") || (Boolean)config.getProperty("rootMeanSq")) {
				outputFlag.setModelQualityOutput();		
				Map<String, Object> modelQualityHistogram = new HashMap<String, Object>();
				Map<String, Object> modelQualityDotplot = new HashMap<String, Object>();

				modelQualityHistogram.put("name", "evaluation.overallModelQualityHistogram");
				modelQualityDotplot.put("name", "evaluation.overallModelQualityDotplot");
				
				List<String> methodList = new ArrayList<String>();
				
				if((Boolean)config.getProperty("rmspError")) {
					methodList.add("RMSPE");
				}
				
				if((Boolean)config.getProperty("BIC")) {
					methodList.add("BIC");
				}	
				
				if((Boolean)config.getProperty("rSquare")) {
					methodList.add("r-Squared");
				}
				
				if((Boolean)config.getProperty("rootMeanSq")) {
					methodList.add("RMSE");
				}
				
				if((Boolean)config.getProperty("aic")) {
					methodList.add("AIC");
				}
				
				modelQualityHistogram.put("modelQuality",methodList);				
				modelQualityDotplot.put("modelQuality",methodList);

				
				artifacts.add(modelQualityHistogram);
				artifacts.add(modelQualityDotplot);
			}
		}
		
		tRequired = (Boolean) config.getProperty("seriesPlotForTarget");
		sRequired = (Boolean) config.getProperty("seriesPlotForSeries");

		// hasOutput screens out the case where no applicable flag is set; the inner test then
		// picks the flag that governs this kind of report.
		if(hasOutput(tRequired, sRequired, sameAs)) {	
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {
					outputFlag.setSeriesPlotOutput();
					addSeriesPlot(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setSeriesPlotOutput();
					addSeriesPlot(artifacts, specifiedSeries);
				}
			}
		}
		
		tRequired = (Boolean) config.getProperty("residualPlotForTarget");
		sRequired = (Boolean) config.getProperty("residualPlotForSeries");
		
		if(hasOutput(tRequired, sRequired, sameAs)) {
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {
					outputFlag.setResidualsOutput();
					addResiduals(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setResidualsOutput();
					addResiduals(artifacts, specifiedSeries);
				}
			}
		}

		
		// Outlier distribution charts depend only on outliersOverTime, which has no target or
		// series variant, and are added to every report.
		if((Boolean) config.getProperty("outliersOverTime")) {
			outputFlag.setOutlierOutput();	

			Map<String, Object> outlierHist = new HashMap<String, Object>();
			outlierHist.put("name", "evaluation.outlierDistributionHistogram");
			artifacts.add(outlierHist);

			Map<String, Object> outlierPlot = new HashMap<String, Object>();
			outlierPlot.put("name", "evaluation.outlierDistributionDotplot");
			artifacts.add(outlierPlot);
		}
		
		tRequired = (Boolean) config.getProperty("modelEffectSummaryAndParameterForTarget");
		sRequired = (Boolean) config.getProperty("modelEffectSummaryAndParameterForSeries");
		
		if(hasOutput(tRequired, sRequired, sameAs)) {
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {		
					outputFlag.setTestModelEffectsOutput();	
					addModelEffects(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setTestModelEffectsOutput();
					addModelEffects(artifacts, specifiedSeries);
				}
			}			
		}
		
		// Network graph and model-fit flags are combined: either one adds the same three overall
		// artifacts once through addOverallModelSys, but each sets only its own output flag.
		tRequired = (Boolean) config.getProperty("networkGraphForTarget");
		sRequired = (Boolean) config.getProperty("networkGraphForSeries");
		boolean hasOverallOutput = hasOutput(tRequired, sRequired, sameAs);
		tRequired = (Boolean) config.getProperty("modelFitStatsAndOutlierForTarget");
		sRequired = (Boolean) config.getProperty("modelFitStatsAndOutlierForSeries");
		boolean hasModelFitOutlierOutput = hasOutput(tRequired, sRequired, sameAs);

		// Like the review tables, these overall artifacts appear in the series report, or in a
		// top-model report given an empty series list.
		if ((hasOverallOutput || hasModelFitOutlierOutput) && 
				(isSpecifiedSeries || (specifiedSeries.size()==0))) {

			if(hasOverallOutput) {
				outputFlag.setOverallModelSystemOutput();
			}
			if(hasModelFitOutlierOutput) {
				outputFlag.setModelFitOutlierOutput();
			}
			addOverallModelSys(artifacts);	
		}
		
		tRequired = (Boolean) config.getProperty("topInputsCheckForTarget");
		sRequired = (Boolean) config.getProperty("topInputsCheckForSeries");
	
		if(hasOutput(tRequired, sRequired, sameAs)) {
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {
					outputFlag.setTopInputsOutput();	
					addTopInputs(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setTopInputsOutput();	
					addTopInputs(artifacts, specifiedSeries);
				}
			}			
		}
		
		// Impact diagrams bypass hasOutput: with sameAs the target level and type apply, otherwise
		// the series level and type, each type read as CFEnum text BOTH, CAUSE or EFFECT.
		tRequired = (Boolean) config.getProperty("impactDiagramForTarget");
		sRequired = (Boolean) config.getProperty("impactDiagramForSeries");
		if (isSpecifiedSeries) {
			if (sameAs && tRequired) {
				outputFlag.setImpactDiagramOutput();
				Integer level = (Integer) config.getProperty("impactDiagramLevelForTarget");
				String type = ((CFEnum) config.getProperty("impactDiagramTypeForTarget")).toString();
				addImpactDiagramArtifact(artifacts, specifiedSeries, level, type);
			} else if (!sameAs && sRequired) {
				outputFlag.setImpactDiagramOutput();
				Integer tlevel = (Integer) config.getProperty("impactDiagramLevelForSeries");
				String type = ((CFEnum) config.getProperty("impactDiagramTypeForSeries")).toString();
				addImpactDiagramArtifact(artifacts, specifiedSeries, tlevel, type);
			}
		} else {
			if (tRequired) {
				outputFlag.setImpactDiagramOutput();
				Integer level = (Integer) config.getProperty("impactDiagramLevelForTarget");
				String type = ((CFEnum) config.getProperty("impactDiagramTypeForTarget")).toString();
				addImpactDiagramArtifact(artifacts, specifiedSeries, level, type);
			}
		}
		
		// The model-effects flags are read again: the setting that added the test of model effects
		// also adds parameter estimates.
		tRequired = (Boolean) config.getProperty("modelEffectSummaryAndParameterForTarget");
		sRequired = (Boolean) config.getProperty("modelEffectSummaryAndParameterForSeries");
		
		if(hasOutput(tRequired, sRequired, sameAs)) {
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {
					outputFlag.setParaEstimateOutput();	
					addParameterEst(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setParaEstimateOutput();
					addParameterEst(artifacts, specifiedSeries);
				}
			}			
		}
				
		tRequired = (Boolean) config.getProperty("forecastTableForTarget");
		sRequired = (Boolean) config.getProperty("forecastTableForSeries");

		// Forecast tables additionally need extendsToFuture to be true.
		if(hasOutput(tRequired, sRequired, sameAs) && 
				(Boolean) config.getProperty("extendsToFuture")) {
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {
					outputFlag.setForecastOutput();
					addForecastedValues(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setForecastOutput();	
					addForecastedValues(artifacts, specifiedSeries);
				}
			}					
		}	
					
		// score outputs				
		if(needScore()) {	
			// needScore reads the extension object, while the span written as forecasted is taken
			// from config.
			Integer number = (Integer)config.getProperty("extendsToFutureNumber");
			output.addProperty("forecasted", number);				
		}
	
		output.addProperty("artifacts", artifacts);
		return output;
	}
	
	
	/**
	 * With sameAs only the target flag counts, otherwise either flag. Example: tReq false and sReq
	 * true give false when sameAs is true and true when it is false.
	 */
	private boolean hasOutput(boolean tReq, boolean sReq, boolean sameAs) {
		if (sameAs) 
			return tReq;
		
		return tReq || sReq;
	}
	
	/**
	 * Artifacts carrying a target list name the series they cover; the list is empty in the
	 * top-model report.
	 */
	private void addSeriesPlot(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> seriesPlot = new HashMap<String, Object>();
		seriesPlot.put("name", "interpretation.observedAndPredicted");
		seriesPlot.put("target", specifiedSeries);				
		artifacts.add(seriesPlot);
	}
	
	private void addResiduals(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> residuals = new HashMap<String, Object>();
		residuals.put("name", "interpretation.residualsbyTimeforTarget");
		residuals.put("target", specifiedSeries);				
		artifacts.add(residuals);	
	}
	
	private void addModelEffects(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> modelEffects = new HashMap<String, Object>();
		modelEffects.put("name", "interpretation.testOfModelEffectsForTargetTable");
		modelEffects.put("target", specifiedSeries);
		artifacts.add(modelEffects);	
	}
	
	/**
	 * Adds three artifacts without targets: the overall model system, model fit statistics and the
	 * series-with-outliers table.
	 */
	private void addOverallModelSys(ArrayList<Object> artifacts) {
		Map<String, Object> networkGraph = new HashMap<String, Object>();
		networkGraph.put("name", "interpretation.overallModelSystem");
		artifacts.add(networkGraph);	
		
		Map<String, Object> modelFit = new HashMap<String, Object>();
		modelFit.put("name", "interpretation.modelFitStatisticsTable");
		artifacts.add(modelFit);	 

		Map<String, Object> outlierTable = new HashMap<String, Object>();
		outlierTable.put("name", "interpretation.seriesWithOutliersTable");
		artifacts.add(outlierTable);					
	}
	
	private void addTopInputs(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> topInputs = new HashMap<String, Object>();
		topInputs.put("name", "interpretation.topInputsforTarget");
		topInputs.put("target", specifiedSeries);				

		artifacts.add(topInputs);		
	}
	
	private void addParameterEst(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> paraEstimate = new HashMap<String, Object>();
		paraEstimate.put("name", "interpretation.parameterEstimatesForTarget");
		paraEstimate.put("target", specifiedSeries);				

		artifacts.add(paraEstimate);	
	}
	
	/**
	 * Adds the per-model forecast artifact for the given series and a targets table that carries
	 * no series list.
	 */
	private void addForecastedValues(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> forecastModel = new HashMap<String, Object>();
		forecastModel.put("name", "interpretation.forecastedValuesForModel");
		forecastModel.put("target", specifiedSeries);		
		artifacts.add(forecastModel);

		Map<String, Object> forecastTargets =new HashMap<String, Object>();
		forecastTargets.put("name", "action.forecastedValuesForTargetsTable");		
		artifacts.add(forecastTargets);					
	}
	
	// true if some series in s begins with all values of t
	private boolean containSeries(List<String> t, List<List<String>> s) {
		// Compares t with the leading elements of each list in s and stops at the first full
		// match. Example: t [East, sales] matches an entry [East, sales]; an empty t matches any
		// entry, so it counts as contained whenever s is non-empty. Each entry of s must be at
		// least as long as t.
		boolean isContained = false;
		
		Iterator<List<String>> it = s.iterator();
		while (it.hasNext()) {
			List<String> svalue = it.next();
			
			int i = 0;
			for (; i<t.size(); i++) {
				if (!svalue.get(i).equals(t.get(i))) {
					break;
				}
			}
			
			if (i == t.size()) {
				isContained = true;
				break;
			}
		}
		
		return isContained;
	}
	 	
	 
	/**
	 * Single mode turns each fieldsToDisplay name into a one-element series; MULTIPLE mode expands
	 * seriesToDisplay with excluded values converted to included ones and ALL dimensions listed
	 * value by value.
	 */
	private List<List<String>> getSeriesToDisplayList(Properties config) {
		List<List<String>> specifiedList = new ArrayList<>();
		
		if (!isMultiDimension(config)) {
			List<String> fields = (List<String>)config.getProperty("fieldsToDisplay");
			specifiedList.addAll(getSingleSeriesList(fields));
		} else {
			Structure metricFields = (Structure)config.getProperty("seriesToDisplay");
			specifiedList.addAll(getDimensionSeriesList(metricFields, true, true, false));						
		}
		
		return specifiedList;
	}

	/**
	 * One dimension and the values to combine; an entry of "" is the wildcard createTimeSeries
	 * inserts where a combination does not restrict that dimension.
	 */
	private class DimensionField {
		private String name;
		List<String> values;

		public DimensionField(String name, List<String> values) {
			this.name = name;
			this.values = values;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<String> getValues() {
			return values;
		}

		public void setValues(List<String> values) {
			this.values = values;
		}

	}

	/**
	 * Sorts each specified series into targets or inputs: it is a target when containSeries finds
	 * it at the head of some series built from the target-role fields, otherwise an input. In
	 * MULTIPLE mode the target series come from metricFields with exclusions converted and only
	 * targetonly or both roles kept.
	 */
	private void splitSpecifiedSeriesAsRole(Properties properties, List<List<String>> allSpecified, List<List<String>> inputs, List<List<String>> targets){
		List<List<String>> targetList = new ArrayList<List<String>>();
		if (!isMultiDimension(properties)) {
			List<String> target = (List<String>) properties.getProperty("targetOnlyMetricFieldList");
			List<String> target_and_input = (List<String>) properties.getProperty("bothMetricFieldList");
			targetList.addAll(getSingleSeriesList(target));
			targetList.addAll(getSingleSeriesList(target_and_input));
		} else {
			Structure metricFields = (Structure) properties.getProperty("metricFields");
			targetList.addAll(getDimensionSeriesList(metricFields,true,true,true));
		}
		Iterator<List<String>> it = allSpecified.iterator();
		while(it.hasNext()){
			List<String> specified = it.next();
			if(containSeries(specified,targetList)){
				targets.add(specified); 
			}else
				inputs.add(specified); 
		}
	}

	/**
	 * Re-estimation config: fieldSetting excludes an empty series list, forecasting is off, and
	 * re-estimate is copied from the node.
	 */
	private DefaultProperties createReEstimatePropreties(Properties properties){
		DefaultProperties tcmModelProperties = new DefaultProperties();
		Map<String, Object> fieldSetting = new HashMap<String, Object>();
		fieldSetting.put("fieldType", "EXCLUDED_TARGET_LIST");
		Map<String, Object> nameListSetting = new HashMap<String, Object>();
		nameListSetting.put("seriesIDList", new ArrayList<List<String>>());
		fieldSetting.put("fieldNameList", nameListSetting);
		tcmModelProperties.addProperty("fieldSetting", fieldSetting);
		Map<String, Object> forcastSetting = new HashMap<String, Object>();
		forcastSetting.put("doForecast", false);
		tcmModelProperties.addProperty("forecast", forcastSetting);
		tcmModelProperties.addProperty("re-estimate", properties.getProperty("re-estimate"));
		return tcmModelProperties;
	}

	/**
	 * tcm:tcm config: target and predictor lists, maxLag with source SETTING, maxNumberOfPredictor
	 * with useDefault false, and epsilon, each value copied from the node properties as stored.
	 */
	private DefaultProperties createTCMProperties(Properties properties){
		List<Object> targetPredictorList = createTargetPredictorSetting(properties);
		Map<String,Object> maxNumberOfPredictor = new HashMap<String,Object>();
		maxNumberOfPredictor.put("useDefault", false);
		maxNumberOfPredictor.put("value", properties.getProperty("maxNumberOfPredictor"));
		Map<String, Object> maxLag = new HashMap<String,Object>();
		maxLag.put("source", "SETTING");
		maxLag.put("value", properties.getProperty("maxLag"));
		DefaultProperties tcmProperties = new DefaultProperties();
		tcmProperties.addProperty("targetPredictorList", targetPredictorList);
		tcmProperties.addProperty("maxLag", maxLag);
		tcmProperties.addProperty("maxNumberOfPredictor", maxNumberOfPredictor);
		tcmProperties.addProperty("epsilon",properties.getProperty("epsilon"));
		return tcmProperties;
	}

	/**
	 * Builds one map of target and predictor series lists. Single mode splits each stored name on
	 * commas, so "sales" gives [sales] and "East,sales" gives [East, sales]; target-and-input
	 * names go to both targets and candidates. MULTIPLE mode expands each item with
	 * createTimeSeries and files include and exclude series by role, with forced inputs
	 * contributing includes only. Empty lists are left out of the map.
	 */
	private List<Object> createTargetPredictorSetting(
			Properties properties) {
		List<Object> targetPredictorList = new ArrayList<Object>();
		Map<String, Object> targetPredictor = new HashMap<String, Object>();
		List<List<String>> targetList = new ArrayList<List<String>>();
		List<List<String>> targetExcludeList = new ArrayList<List<String>>();
		List<List<String>> predictorCandidateList = new ArrayList<List<String>>();
		List<List<String>> predictorIncludeList = new ArrayList<List<String>>();
		List<List<String>> predictorExcludeList = new ArrayList<List<String>>();

		if (!isMultiDimension(properties)) {
			List<String> target = (List<String>) properties.getProperty("targetOnlyMetricFieldList");
			List<String> target_and_input = (List<String>) properties.getProperty("bothMetricFieldList");
			List<String> candidate_input = (List<String>) properties.getProperty("candidateInputMetricFieldList");
			List<String> forced_input = (List<String>) properties.getProperty("forcedInputMetricFieldList");

			for (String series : target) {
				targetList.add(Arrays.asList(series.split(",")));
			}
			for (String series : target_and_input) {
				targetList.add(Arrays.asList(series.split(",")));
				predictorCandidateList.add(Arrays.asList(series.split(",")));
			}
			for (String series : candidate_input) {
				predictorCandidateList.add(Arrays.asList(series.split(",")));
			}
			for (String series : forced_input) {
				predictorIncludeList.add(Arrays.asList(series.split(",")));
			}
		} else {// for Dimension Structure
			Structure metricFields = (Structure) properties.getProperty("metricFields");
			List<Structure> metricFieldItems= (List<Structure>)metricFields.getAttributeValue("items");
			for (Structure metricField : metricFieldItems) {
				String metricfieldname = (String) metricField.getAttributeValue("metricfieldname");
				String role = (String) metricField.getAttributeValue("role");
				List<Structure> dimValues = (List<Structure>) metricField.getAttributeValue("dimensionValues");
				// Items without dimension entries contribute no series.
				if(dimValues==null || dimValues.isEmpty()){
					continue;
				}
				TimeSeries timeSeries = createTimeSeries(metricfieldname, dimValues,false,false);
				
				if (role.equals("targetonly")) {
					targetList.addAll(timeSeries.getIncludeSeries());
					targetExcludeList.addAll(timeSeries.getExcludeSeries());
				} else if (role.equals("both")) {
					targetList.addAll(timeSeries.getIncludeSeries());
					predictorCandidateList.addAll(timeSeries.getIncludeSeries());
					targetExcludeList.addAll(timeSeries.getExcludeSeries());
					predictorExcludeList.addAll(timeSeries.getExcludeSeries());
				} else if (role.equals("candidateinput")) {
					predictorCandidateList.addAll(timeSeries.getIncludeSeries());
					predictorExcludeList.addAll(timeSeries.getExcludeSeries());
				} else if (role.equals("forcedinput")) {
					predictorIncludeList.addAll(timeSeries.getIncludeSeries());
				}
			}
		}

		if (!targetList.isEmpty()) {
			targetPredictor.put("targetList", targetList);
		}
		if (!targetExcludeList.isEmpty()) {
			targetPredictor.put("targetExcludeList", targetExcludeList);
		}
		if (!predictorCandidateList.isEmpty()) {
			targetPredictor.put("predictorCandidateList",
					predictorCandidateList);
		}
		if (!predictorIncludeList.isEmpty()) {
			targetPredictor.put("predictorIncludeList", predictorIncludeList);
		}
		if (!predictorExcludeList.isEmpty()) {
			targetPredictor.put("predictorExcludeList", predictorExcludeList);
		}
		targetPredictorList.add(targetPredictor);
		return targetPredictorList;
	}

	/**
	 * Turns one metric field's dimension settings into include and exclude combinations of
	 * DimensionField. Included dimensions add their values to every combination; an excluded
	 * dimension adds a wildcard "" to the include list and its values to the exclude lists.
	 * Example: D1 include [x, y] and D2 exclude [z] with metric m give include series [x, "", m],
	 * [y, "", m] and exclude series [x, z, m], [y, z, m].
	 */
	@SuppressWarnings("unchecked")
	private TimeSeries createTimeSeries(String metricfieldname, 
			List<Structure> dimValues, boolean convertExcludeToInclude, boolean parseAllValues) {
		List<List<DimensionField>> includeList = new ArrayList<List<DimensionField>>();
		List<List<DimensionField>> excludeList = new ArrayList<List<DimensionField>>();
		List<DimensionField> include = new ArrayList<DimensionField>();
		includeList.add(include);

		excludeList.add(new ArrayList<DimensionField>());
		int excludeCnt = 0;

		for (int i = 0; i < dimValues.size(); i++) {
			Structure dimValue = dimValues.get(i);
			String name = (String) dimValue.getAttributeValue("name");
			String dimValueType = (String) dimValue.getAttributeValue("type");
			List<String> valueList = new ArrayList<String>();
			List<String> newValueList = new ArrayList<String>();

			Boolean isTypeless = false;
			if (dimensionMeasureIsTypelessMap.get(name) != null){
				isTypeless = (Boolean) dimensionMeasureIsTypelessMap.get(name);
			}

			// Typeless dimensions, as recorded by updateDataModelBeforeTSDP, take no values from
			// the structure, so newValueList stays empty unless the ALL branch below fills it.
			if (isTypeless) {
				valueList.clear();
				valueList.add("");
			} else {
				valueList = (List<String>) dimValue
						.getAttributeValue("valueList");
				newValueList.addAll(valueList);
			}

			boolean includeMode = true;
			// ALL without parseAllValues collapses to a single wildcard; with parseAllValues the
			// stored values are listed one by one. ALL entries always count as included.
			if (dimValueType.equals(DimensionValue.DimensionValueType.ALL.toString())) {
				if (!parseAllValues) {
					newValueList.clear();
					newValueList.add("");
				}
			} else if (dimValueType.equals(DimensionValue.DimensionValueType.SELECT
					.toString())) {
				// Only SELECT entries carry includeMode; other types count as included.
				includeMode = (Boolean) dimValue.getAttributeValue("includeMode");
			} 

			// With convertExcludeToInclude an excluded non-typeless SELECT becomes an inclusion of
			// allValueList; other excluded entries become an empty value list.
			if (!includeMode && convertExcludeToInclude) {
				includeMode = true;
				if (dimValueType.equals(DimensionValue.DimensionValueType.SELECT.toString()) & !isTypeless) {
					newValueList = (List<String>) dimValue
							.getAttributeValue("allValueList");
				} else {
					newValueList = new ArrayList<String>();
				}
			}

			DimensionField field = new DimensionField(name, newValueList);

			// Wildcard field for this dimension, used where a combination must not restrict it.
			List<String> wildcard = new ArrayList<String>();
			wildcard.add("");
			DimensionField wildcardField = new DimensionField(name, wildcard);

			// Included values join the include list and every exclude combination, so exclusions
			// are always taken within the included values.
			if (includeMode) {
				include.add(field);
				for (List<DimensionField> exclude : excludeList) {
					exclude.add(field);
				}
			} else {
				// from the second excluded dimension on, each exclusion gets its own combination
				if (++excludeCnt > 1) {
					// Second or later exclusion: existing exclude combinations get this
					// dimension's wildcard, and a new combination pairs the include fields so far
					// with this dimension's excluded values. Continuing the example with D3
					// exclude [w]: [x|y, "", w, m] is added and the earlier one becomes [x|y, z,
					// "", m].
					for (List<DimensionField> exclude : excludeList) {
						exclude.add(wildcardField);
					}
					List<DimensionField> exclude = new ArrayList<DimensionField>();
					exclude.addAll(include);
					exclude.add(field);
					excludeList.add(exclude);
				} else {
					for (List<DimensionField> exclude : excludeList) {
						exclude.add(field);
					}
				}
				include.add(wildcardField);
			}
		}

		// Without exclusions the single exclude combination would repeat the include fields, so it
		// is dropped and getExcludeSeries returns nothing.
		if (excludeCnt == 0) {
			excludeList.clear();
		}

		return new TimeSeries(metricfieldname, includeList, excludeList);
	}
	
	/**
	 * Uses the CFEnum label, while the validation methods compare the CFEnum text.
	 */
	public static boolean isMultiDimension(Properties properties){
		return "MULTIPLE".equals(((CFEnum) properties.getProperty("dataStructure")).getLabel());
	}
	
	/**
	 * True when the series equals, element by element, one entry of targetTimeSeries.
	 */
	public boolean isTargetTimeSeries(Properties properties,List<String> series){
		List<List<String>> targetTimeSeries = getTargetTimeSeries(properties);
		for(List<String> target: targetTimeSeries){
			if(series.equals(target))
				return true;
		}
		return false;
	}

	/**
	 * Choose the series for analyzing
	 * 
	 * @param input
	 */
	public AslFunction selectTargetSeries(AslProgram p,
			AslFunction input, AslGenerationContext context,Properties properties,
			List<String> series,boolean includeDimensions,boolean hasPredcit) {
		// Narrows the data to one series and its value. series lists the dimension values in
		// dimFieldList order and ends with the metric field, e.g. [East, sales]. MULTIPLE mode
		// filters records on each dimension's value; then sales_$$$ is derived, taking
		// sales_predicted on rows whose $FutureFlag is 1 when hasPredcit is set; finally only
		// dimensions (if asked), observation fields and sales_$$$ remain.
		AslFunction aslFunction = input;
		String metricFieldName = series.get(series.size() - 1);
		List<String> dimensionNames = (List<String>) properties.getProperty("dimFieldList");
		if(isMultiDimension(properties)){
			AslExpression aslExpr = null;
			// Builds ((d1 == v1) and (d2 == v2)) left to right; series must hold at least one
			// leading value per dimension.
			for (int i = 0; i < dimensionNames.size(); i++) {
				String dimensionName = dimensionNames.get(i);
				String dimensionValue = series.get(i);
				AslExpression dimensionValueEquals = p.createAslExpression("(%s == %s)", 
						new AslExpression[]{p.createAslExpressionFieldReference(dimensionName),p.createAslExpressionLiteral(dimensionValue)});
				if (aslExpr == null) {
					aslExpr = dimensionValueEquals;
				}else{
					aslExpr = p.createAslExpression("(%s and %s)", new AslExpression[]{aslExpr,dimensionValueEquals});
				}
			}
			aslFunction = p.createAslFunctionFilterRecords(aslExpr, aslFunction);
		}
		
		String readFieldName = metricFieldName + "_$$$";
		List<String> observeFieldList = (List<String>)properties.getProperty("observationFieldList");
		if(hasPredcit){
			AslExpressionConditional.Clause clause = new AslExpressionConditional.Clause(p.createAslExpression("(%s == %s)", 
					new AslExpression[]{p.createAslExpressionFieldReference("$FutureFlag"),p.createAslExpressionLiteral(1)}),
					p.createAslExpressionFieldReference(metricFieldName+"_predicted"));
			AslExpression valueAslExpr = p.createAslExpressionConditional(Arrays.asList(clause),p.createAslExpressionFieldReference(metricFieldName));
			aslFunction = p.createAslFunctionDeriveFields(p.createAslFieldDerive(
					readFieldName,valueAslExpr), aslFunction);
		}else{
			aslFunction = p.createAslFunctionDeriveFields(p.createAslFieldDerive(
					readFieldName,p.createAslExpressionFieldReference(metricFieldName)), aslFunction );
		}
		JSONObject config = new JSONObject();
		JSONArray fieldsConfig = new JSONArray();
		// Field order of the result is dimensions, observation fields, then the read field, the
		// same order getReadValueDataModelOperations declares.
		if(includeDimensions && dimensionNames!=null)
			fieldsConfig.addAll(dimensionNames);
		fieldsConfig.addAll(observeFieldList);
		fieldsConfig.add(readFieldName);
		config.put("fields", fieldsConfig);
		aslFunction = p.createAslFunction("filterFields", config, aslFunction);
		return aslFunction;
	}
	
	/**
	 * Keeps only records inside the period. A cyclic period becomes one range filter over all
	 * fields as an ordered tuple. Otherwise each entry of the values map adds its own range filter
	 * on the first observation field, with the entry's first and last values in seconds as the
	 * ends.
	 */
	@SuppressWarnings("unchecked")
	public AslFunction selectTimePeroid(AslProgram p, AslFunction input, AslGenerationContext context, Properties properties,
			SATimePeriod saTimePeriod) {
		AslFunction fn = input;
		List<String> observeFieldList = (List<String>) properties.getProperty("observationFieldList");
		LinkedHashMap<String, List<Double>> valuesMap = saTimePeriod.getValues();
		String format = saTimePeriod.getFormat();
		if (SATimeVariable.FORMAT.CYCLIC_PERIOD.toString().equals(format)) {
			fn = p.createAslFunctionFilterRecords(generateFilterCyclicPeroidExpression(p, input, context, valuesMap), fn );
		} else {
			// Filters are stacked, so with several entries a record must lie inside every range.
			for (List<Double> values : valuesMap.values()) {
				Double startSeconds = values.get(0);
				Double endSeconds = values.get(values.size() - 1);
				String timeField = observeFieldList.get(0);
				if (SATimeVariable.FORMAT.date.toString().equals(format)) {
					fn = p.createAslFunctionFilterRecords(generateFilterDateExpression(p, input, context, timeField, startSeconds,
							endSeconds), fn );
				} else if (SATimeVariable.FORMAT.time.toString().equals(format)) {
					fn = p.createAslFunctionFilterRecords(generateFilterTimeExpression(p, input, context, timeField, startSeconds,
							endSeconds), fn );
				} else if (SATimeVariable.FORMAT.timestamp.toString().equals(format)) {
					fn = p.createAslFunctionFilterRecords(generateFilterTimeStampExpression(p, input, context, timeField, startSeconds,
							endSeconds), fn );
				}

			}
		}
		return fn;
		
	}


	/**
	 * Collects each field in map order with its first value as start and its last as end, then
	 * builds one range test over the fields as an ordered tuple.
	 */
	private AslExpression generateFilterCyclicPeroidExpression(AslProgram p,AslFunction input,AslGenerationContext context,LinkedHashMap<String, List<Double>> valuesMap) {
		List<Double> startTimes = new ArrayList<Double>();
		List<Double> endTimes = new ArrayList<Double>();
		List<String> fields = new ArrayList<String>();
		for (String field : valuesMap.keySet()) {
			fields.add(field);
			List<Double> values = valuesMap.get(field);
			startTimes.add(values.get(0));
			endTimes.add(values.get(values.size() - 1));
		}
		return generateListInExpression(p,input,context,fields, startTimes, endTimes);
	}
	
	/**
	 * A record is kept unless its tuple is greater than the end tuple or less than the start
	 * tuple, so both ends of the range are kept.
	 */
	private AslExpression generateListInExpression(AslProgram p, AslFunction input,
			AslGenerationContext context, List<String> fields,List<Double> startValues,List<Double> endValues) {
		AslExpression part1 = generateListGreaterThanExpresion(p,input,context,fields, endValues);
		AslExpression part2 = generateListLessThanExpresion(p,input,context,fields, startValues);
		AslExpression notInExpr = p.createAslExpression("(%s or %s)", new AslExpression[]{part1,part2}); 
		return p.createAslExpression("!%s", new AslExpression[]{notInExpr});
	}

	/**
	 * Builds tuple > values from the last field backwards: f0 > v0 or (f0 == v0 and (f1 > v1 or
	 * ...)). With fields [year, month] and values [2020, 6]: (year > 2020) or (year == 2020 and
	 * month > 6). fields and values must have equal length.
	 */
	private AslExpression generateListGreaterThanExpresion(AslProgram p, AslFunction input, AslGenerationContext context,
			List<String> fields, List<Double> values) {
		AslExpression part1 = null;
		AslExpression result = null;
		AslExpression tmp;
		for(int i = fields.size() - 1;i>=0;i--){
			String field = fields.get(i);
			Double value = values.get(i);
			if(i == fields.size() - 1){
				result = p.createAslExpression("(%s > %s)", 
						new AslExpression[]{p.createAslExpressionFieldReference(field),p.createAslExpressionLiteral(value)});
			}else{
				part1 = p.createAslExpression("(%s > %s)", 
						new AslExpression[]{p.createAslExpressionFieldReference(field),p.createAslExpressionLiteral(value)});
				tmp = p.createAslExpression("(%s == %s)", 
						new AslExpression[]{p.createAslExpressionFieldReference(field),p.createAslExpressionLiteral(value)});
				tmp = p.createAslExpression("(%s and %s)", new AslExpression[]{tmp,result});
				result = p.createAslExpression("(%s or %s)", new AslExpression[]{part1,tmp});
			}
		}
		return result;
	}
	
	/**
	 * Mirror of the greater-than builder using <; with [2020, 6] it gives (year < 2020) or (year
	 * == 2020 and month < 6).
	 */
	private AslExpression generateListLessThanExpresion(AslProgram p, AslFunction input, AslGenerationContext context,
			List<String> fields, List<Double> times) {
		AslExpression part1 = null;
		AslExpression result = null;
		AslExpression tmp;
		for(int i = fields.size() - 1;i>= 0;i--){
			String field = fields.get(i);
			Double time = times.get(i);
			if(i == fields.size() - 1){
				result = p.createAslExpression("(%s < %s)", 
						new AslExpression[]{p.createAslExpressionFieldReference(field),p.createAslExpressionLiteral(time)});
			}else{
				part1 = p.createAslExpression("(%s < %s)", 
						new AslExpression[]{p.createAslExpressionFieldReference(field),p.createAslExpressionLiteral(time)});
				tmp = p.createAslExpression("(%s == %s)", 
						new AslExpression[]{p.createAslExpressionFieldReference(field),p.createAslExpressionLiteral(time)});
				tmp = p.createAslExpression("(%s and %s)", new AslExpression[]{tmp,result});
				result = p.createAslExpression("(%s or %s)", new AslExpression[]{part1,tmp});
			}
		}
		return result;
	}

	/**
	 * Seconds are divided by 86400 for date(), so 172800 seconds becomes date(2.0); a record is
	 * dropped when dateBefore(date, start) or dateBefore(end, date) holds.
	 */
	private AslExpression generateFilterDateExpression(AslProgram p, AslFunction input,
			AslGenerationContext context, String timeField,Double startSeconds, Double endSeconds) {
		AslExpression date = p.createAslExpressionFieldReference(timeField);
		// seconds are converted to days
		AslExpression startDate = p.createAslExpression("date(%s)", 
				new AslExpression[]{p.createAslExpressionLiteral(startSeconds/86400.0)});
		AslExpression endDate = p.createAslExpression("date(%s)", 
				new AslExpression[]{p.createAslExpressionLiteral(endSeconds/86400.0)});
		
		AslExpression lowerLimit = p.createAslExpression("dateBefore(%s, %s)", 
				new AslExpression[]{date,startDate});
		AslExpression upperLimit = p.createAslExpression("dateBefore(%s, %s)", 
				new AslExpression[]{endDate,date});
		
		return p.createAslExpression("!(%s or %s)", 
				new AslExpression[]{lowerLimit,upperLimit});	
	}

	/**
	 * Same shape for time of day, passing the seconds to time() unchanged.
	 */
	private AslExpression generateFilterTimeExpression(AslProgram p, AslFunction input, AslGenerationContext context, String timeField, Double startSeconds, Double endSeconds) {
		AslExpression time = p.createAslExpressionFieldReference(timeField);
		AslExpression startTime = p.createAslExpression("time(%s)", p.createAslExpressionLiteral(startSeconds));
		AslExpression endTime = p.createAslExpression("time(%s)", p.createAslExpressionLiteral(endSeconds));
		AslExpression lowerLimit = p.createAslExpression("timeBefore(%s, %s)", time, startTime);
		AslExpression upperLimit = p.createAslExpression("timeBefore(%s, %s)", endTime, time);	
		return p.createAslExpression("!(%s or %s)", lowerLimit, upperLimit);
	}
	
	/**
	 * A record is dropped when its date is before the start date, or equals it with its time
	 * before the start time, and likewise past the end. Dates use the seconds divided by 60*60*24;
	 * times use the full seconds.
	 */
	private AslExpression generateFilterTimeStampExpression(AslProgram p, AslFunction input, AslGenerationContext context, String timestampField, Double startSeconds, Double endSeconds) {
		
		// construct date expressions
		AslExpression timestamp = p.createAslExpression("toTimestamp(%s)", p.createAslExpressionFieldReference(timestampField));
		AslExpression date = p.createAslExpression("toDate(%s)", timestamp);
		AslExpression startDate = p.createAslExpression("date(%s)", p.createAslExpressionLiteral(Double.valueOf(startSeconds/(60*60*24)))); 
		AslExpression endDate = p.createAslExpression("date(%s)", p.createAslExpressionLiteral(Double.valueOf(endSeconds/(60*60*24)))); 
		
		// construct date limit expressions
		AslExpression dateLowerLimit = p.createAslExpression("dateBefore(%s, %s)", date, startDate);
		AslExpression dateUpperLimit = p.createAslExpression("dateBefore(%s, %s)", endDate, date);
		
		// construct time expressions
		AslExpression time = p.createAslExpression("toTime(%s)", timestamp);
		AslExpression startTime = p.createAslExpression("time(%s)", p.createAslExpressionLiteral(startSeconds));
		AslExpression endTime = p.createAslExpression("time(%s)", p.createAslExpressionLiteral(endSeconds));
				
		// construct time limit expressions
		AslExpression timeLowerLimit = p.createAslExpression("timeBefore(%s, %s)", time, startTime);
		AslExpression timeUpperLimit = p.createAslExpression("timeBefore(%s, %s)", endTime, time);	
		
		// construct final limit expressions
		AslExpression lowerPart = p.createAslExpression("(%s or (%s == %s and %s))", dateLowerLimit, date, startDate, timeLowerLimit);
		AslExpression upperPart = p.createAslExpression("(%s or (%s == %s and %s))", dateUpperLimit, date, endDate, timeUpperLimit);
		
		// construct final expression
		return p.createAslExpression("!(%s or %s)", lowerPart, upperPart);
	}
	
	/**
	 * TSDP with stored settings followed directly by rtsdp reading the same input settings
	 * container.
	 */
	public AslFunction generateReadValueAsl(Properties properties, AslProgram program, List<AslFunction> inputs, 
			AslGenerationContext context, ASPathRelative inTsdpContainerPath, ASPathRelative outTsdpContainerPath) throws AslGeneratorException {
		AslFunction tsdpFn = createTsdpFunction(program, inputs, inTsdpContainerPath, outTsdpContainerPath, null, context);
		return creatRtsdpFunction(properties, program, tsdpFn, context, inTsdpContainerPath);
	}
	
	/**
	 * Scoring-peer chain: TSDP, tcm:score and rtsdp, then predicted, interval and residual fields
	 * copied to $TCM names, and the output cut to the fields getDataModelOperations declares, in
	 * that order.
	 */
	public AslFunction generateTcmScoreAsl(AslProgram program, List<AslFunction> inputs, AslGenerationContext context,
			ASPathRelative inTcmContainerPath, ASPathRelative inTsdpContainerPath, ASPathRelative outTsdpContainerPath)
			throws AslGeneratorException {
		Properties properties = this.extensionObject.getProperties();
		AslFunction asl = generateTcmScoreAsl(properties, program, inputs, context, inTcmContainerPath,
				inTsdpContainerPath, outTsdpContainerPath);
		asl = renameScoreFields(program, asl, properties, PeerType.SCORE);
		List<DataModelOperation> dmo = getDataModelOperations(context.getInputDataModel(), properties, PeerType.SCORE);
		return reorderFields(program, asl, dmo);
	}

	/**
	 * Keeps exactly the fields named by the operations, in their order; every operation must be an
	 * AddFieldImpl.
	 */
	public AslFunction reorderFields(AslProgram program, AslFunction input, List<DataModelOperation> dmo) {

		JSONObject filterConfig = new JSONObject();
		JSONArray keepArray = new JSONArray();

		for (DataModelOperation f : dmo) {
			keepArray.add(((AddFieldImpl) f).getFieldName());
		}
		filterConfig.put("fields", keepArray);

		return program.createAslFunction("filterFields", filterConfig, input);
	}

	/**
	 * TSDP with the given properties, then tcm:score with the node's target field setting and
	 * rtsdp.
	 */
	public AslFunction generateTcmScoreAsl(Properties properties, AslProgram program, List<AslFunction> inputs, AslGenerationContext context, 
			ASPathRelative inTcmContainerPath, ASPathRelative inTsdpContainerPath, ASPathRelative outTsdpContainerPath) throws AslGeneratorException
	{
		AslFunction tsdpFn = createTsdpFunction(properties, program, inputs, inTsdpContainerPath, outTsdpContainerPath, null, context);
		return createTcmScoreFunction(properties, program, tsdpFn, context, inTcmContainerPath, outTsdpContainerPath);
	}
	
	/**
	 * Scores TCM series with tcm:score and other series with tcm:ar, then applies rtsdp. Without
	 * AR series only the TCM run is made; without TCM series the AR result is unioned with the
	 * plain TSDP output; with both, the two score results are unioned. The AR run passes
	 * outputOriginalValue and doFit as false.
	 */
	public AslFunction generateTcmAndArScoreAsl(Properties properties, AslProgram program, List<AslFunction> inputs, AslGenerationContext context, 
			ASPathRelative inTcmContainerPath, ASPathRelative inTsdpContainerPath, ASPathRelative outTsdpContainerPath, List<List<String>> tcmSeries, List<List<String>> arSeries, boolean isOutputInputData) throws AslGeneratorException
	{
		AslFunction scoreFn = null;
		AslFunction tsdpFn = createTsdpFunction(properties, program, inputs, inTsdpContainerPath, outTsdpContainerPath, null, context);
		
		if (arSeries.isEmpty()) {
			scoreFn = createScoreFunction(properties, program, tsdpFn, context, inTcmContainerPath, outTsdpContainerPath, tcmSeries, true, isOutputInputData);
		}else {
			AslFunction arScoreFn = createScoreFunction(properties, program, tsdpFn, context, inTcmContainerPath, outTsdpContainerPath, arSeries, false, false, false, isOutputInputData);
			List<String> dimList = (List<String>) properties.getProperty("dimFieldList");
			if (tcmSeries.isEmpty()) {
				scoreFn = unionValues(program, context, dimList, tsdpFn, arScoreFn);
			}else {
				AslFunction tcmScoreFn = createScoreFunction(properties, program, tsdpFn, context, inTcmContainerPath, outTsdpContainerPath, tcmSeries, true, isOutputInputData);
				scoreFn = unionValues(program, context, dimList, tcmScoreFn, arScoreFn);
			}
		}
		
		return creatRtsdpFunction(properties, program, scoreFn, context, outTsdpContainerPath);
	}
	
	/**
	 * Passes the inputs through reencode, keyed on the dimension fields and metricField, then
	 * unions the results from a map keyed by function id, so inputs sharing an id would share one
	 * entry.
	 */
	private AslFunction unionValues(AslProgram program, AslGenerationContext context, List<String> dimList, AslFunction... inputs)throws AslGeneratorException {
		// reencode
		AslFunction[] reencodedInputs = reencode(program, context, dimList, inputs);
		// union
		Map<String, AslFunction> inputFunctionMap = new HashMap<String, AslFunction>();
		for (int i=0; i<reencodedInputs.length; i++) {
        	inputFunctionMap.put(reencodedInputs[i].getId(), reencodedInputs[i]);
        }
		return program.createAslFunction("union", null, inputFunctionMap);
	}

	/**
	 * A single input is returned unchanged. Otherwise each input gets a dataModelBuilder writing
	 * container DataModel_i at a temporary path, and a ref:ref_ function reading all those
	 * containers; every ref:ref_ depends on every builder, so no re-encoding starts before all
	 * data models are written.
	 */
	private AslFunction[] reencode(AslProgram program, AslGenerationContext context, List<String> dimList, AslFunction... inputs)
			throws AslGeneratorException {	
		if (inputs.length<=1)
			return inputs;
		
		List<AslContainer> reencodeInContainers = new ArrayList<AslContainer>();
		List<AslFunction> dataModelBuilderFunctions = new ArrayList<AslFunction>();
		for (int i = 0; i<inputs.length; i++)
		{
			ASPathRelative path = context.createTempRelativePath();
			AslContainer dataModelContainer = program.createContainer("DataModel_"+i, path.asString(), true);
			AslFunction dataModelContainerFn = createDataModelBuilderFunction(program, inputs[i], dataModelContainer);
			dataModelBuilderFunctions.add(dataModelContainerFn);
			reencodeInContainers.add(dataModelContainer);
		}

		DefaultProperties reencodeProperties = createReencodeProperties(dimList, inputs);
		JSONObject reencodeConfig = context.createJSONConfig(reencodeProperties);

		List<AslFunction> reencodeFunctions = new ArrayList<AslFunction>();
		for (int j = 0; j<inputs.length; j++) {
			AslFunction reencodeFunction = program.createAslFunction("ref:ref_", reencodeConfig, reencodeInContainers, null, inputs[j]);
			reencodeFunctions.add(reencodeFunction);			
			// reencode function depends on modelbuilder
			for(int k = 0; k < dataModelBuilderFunctions.size(); k++)
				program.addDependency(reencodeFunction, dataModelBuilderFunctions.get(k));
		}

		return reencodeFunctions.toArray(new AslFunction[inputs.length]);
	}

	/**
	 * Writes input to temporary data and model paths and returns a read of them that depends on
	 * the write.
	 */
	private AslFunction writeTempResult(AslProgram program, AslGenerationContext context, AslFunction input)
	{			
		ASPathRelative tempDataPath = context.createTempRelativePath();
		ASPathRelative tempDataModelPath = context.createTempRelativePath();

		AslFunction tempWriteFn = createWriteFunction(program, input, tempDataPath, tempDataModelPath);						
		AslFunction tempReadFn = createReadFunction(program, tempDataPath, tempDataModelPath);

		program.addDependency(tempReadFn, tempWriteFn);
		return tempReadFn;
	}	

	/**
	 * containerNameList must match the DataModel_i names created in reencode, index for index; the
	 * re-encoded fields are the dimensions followed by metricField, so dimList must be non-null.
	 */
	private DefaultProperties createReencodeProperties(List<String> dimList, AslFunction[] inputs)
	{		
		Map<String, Object> nominalFieldSetting = new HashMap<String, Object>();
		JSONArray containerNameList = new JSONArray();
		for (int i = 0; i<inputs.length; i++)
			containerNameList.add("DataModel_"+i);
		nominalFieldSetting.put("containerNameList", containerNameList);
		
		JSONArray reencodeFieldNameList = new JSONArray();
		reencodeFieldNameList.addAll(dimList);
		reencodeFieldNameList.add("metricField");
		Map<String, Object> reencodeFieldSetting = new HashMap<String, Object>();
		reencodeFieldSetting.put("reencodeFieldNameList", reencodeFieldNameList);
		reencodeFieldSetting.put("nominalFieldSetting", nominalFieldSetting);
		
		DefaultProperties reencodeConf = new DefaultProperties();
		reencodeConf.addProperty("reencodeFieldSetting", reencodeFieldSetting);
		
		return reencodeConf;
	}
	
	/**
	 * TSDP, then one score function, tcm:score when isTcm and tcm:ar otherwise, restricted to the
	 * given series, then rtsdp.
	 */
	public AslFunction generateTcmOrArScoreAsl(Properties properties, AslProgram program, List<AslFunction> inputs, AslGenerationContext context, 
			ASPathRelative inTcmContainerPath, ASPathRelative inTsdpContainerPath, ASPathRelative outTsdpContainerPath, List<List<String>> series, boolean isTcm, boolean isOutputInputData) throws AslGeneratorException
	{
		AslFunction tsdpFn = createTsdpFunction(properties, program, inputs, inTsdpContainerPath, outTsdpContainerPath, null, context);
		AslFunction scoreFn = createScoreFunction(properties, program, tsdpFn, context, inTcmContainerPath, outTsdpContainerPath, series, isTcm, isOutputInputData);
		return creatRtsdpFunction(properties, program, scoreFn, context, outTsdpContainerPath);
	}

	/**
	 * Defaults outputOriginalValue and doFit to true.
	 */
	private AslFunction createScoreFunction(Properties properties, AslProgram program, AslFunction input, AslGenerationContext context, ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath, List<List<String>> series, boolean isTcm, boolean isOutputInputData) throws AslGeneratorException {
		return createScoreFunction(properties, program, input, context, tcmContainerPath, tsdpContainerPath, series, isTcm, true, true, isOutputInputData);
	}
	
	/**
	 * Reads the model and TSDP settings as InputTCMXML and InputTSDPSetting, has no output
	 * containers, and takes its series and flags from createScoreProperties.
	 */
	private AslFunction createScoreFunction(Properties properties, AslProgram program, AslFunction input, AslGenerationContext context, ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath, List<List<String>> series, boolean isTcm, boolean outputOriginalValue, boolean doFit, boolean isOutputInputData) throws AslGeneratorException {
			
		// model inputs
        List<AslContainer> modelInContainers = new ArrayList<AslContainer>();
        modelInContainers.add(program.createContainer("InputTCMXML", tcmContainerPath.asString(), false));
        modelInContainers.add(program.createContainer("InputTSDPSetting", tsdpContainerPath.asString(), false));
        
		DefaultProperties scoreProperties = createScoreProperties(properties, series, isTcm, outputOriginalValue, doFit, isOutputInputData);
		JSONObject config = context.createJSONConfig(scoreProperties);
		String scoreFnName = isTcm ? "tcm:score" : "tcm:ar";
		return program.createAslFunction(scoreFnName, config, modelInContainers, null, input);	
	}
	
	/**
	 * confidenceLevel is stored as a percentage and passed as a fraction, so 95.0 becomes 0.95;
	 * re-estimate is always false for scoring.
	 */
	private DefaultProperties createScoreProperties(Properties properties, List<List<String>> series, boolean isTcm, boolean outputOriginalValue, boolean doFit, boolean isOutputInputData) {
		
		// model properties
        DefaultProperties tcmModelProperties = new DefaultProperties();
        tcmModelProperties.addProperty("fieldSetting", getFieldSetting(series, isTcm));
        tcmModelProperties.addProperty("re-estimate", false);
        tcmModelProperties.addProperty("forecast", getForcastSetting(properties));
        tcmModelProperties.addProperty("fit", getFitSetting(properties, doFit));
        tcmModelProperties.addProperty("confidenceLevel", (Double)properties.getProperty("confidenceLevel") / 100.0);
        tcmModelProperties.addProperty("outputOriginalValue", outputOriginalValue);
        tcmModelProperties.addProperty("isOutputInputData", isOutputInputData);
        
        return tcmModelProperties;
	}
	
	private AslFunction createTcmScoreFunction(AslProgram program, AslFunction input, AslGenerationContext context, ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath) throws AslGeneratorException
	{
		return createTcmScoreFunction(this.extensionObject.getProperties(), program, input, context, tcmContainerPath, tsdpContainerPath);
	}
	
	/**
	 * tcm:score with the node's target settings and full fit, followed by rtsdp on the same
	 * settings path.
	 */
	private AslFunction createTcmScoreFunction(Properties properties, AslProgram program, AslFunction input, AslGenerationContext context, ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath) throws AslGeneratorException
	{
		// model inputs
        List<AslContainer> modelInContainers = new ArrayList<AslContainer>();
        modelInContainers.add(program.createContainer("InputTCMXML", tcmContainerPath.asString(), false));
        modelInContainers.add(program.createContainer("InputTSDPSetting", tsdpContainerPath.asString(), false));
        
		DefaultProperties tcmProperties = createTCMModelProperties(properties);
		JSONObject config = context.createJSONConfig(tcmProperties);
		AslFunction tcmModelFn = program.createAslFunction("tcm:score", config, modelInContainers, null, input);		
		return creatRtsdpFunction(properties, program, tcmModelFn, context, tsdpContainerPath);
	}

	/**
	 * rtsdp reads TSDP settings from tsdpContainerPath; its only option, exportFutureFlag, follows
	 * indicateforecasts.
	 */
	private AslFunction creatRtsdpFunction(Properties properties, AslProgram program, AslFunction input, AslGenerationContext context, ASPathRelative tsdpContainerPath) {
		
		// model inputs
        List<AslContainer> rtsdpInContainers = new ArrayList<AslContainer>();
        rtsdpInContainers.add(program.createContainer("InputTSDPSetting", tsdpContainerPath.asString(), false));
        
		DefaultProperties rtsdpProperties = createRTSDPProperties(properties);
		JSONObject rtsdpConfig = context.createJSONConfig(rtsdpProperties);
		return program.createAslFunction("rtsdp:rtsdp", rtsdpConfig, rtsdpInContainers, null, input);
	}
	
	private DefaultProperties createTCMModelProperties(Properties properties) {
		
		// model properties
        DefaultProperties tcmModelProperties = new DefaultProperties();
        tcmModelProperties.addProperty("fieldSetting", getFieldSetting(properties));
        tcmModelProperties.addProperty("re-estimate", false);
        tcmModelProperties.addProperty("forecast", getForcastSetting(properties));
        tcmModelProperties.addProperty("fit", getFitSetting(properties, true));
        tcmModelProperties.addProperty("confidenceLevel", (Double)properties.getProperty("confidenceLevel") / 100.0);
        tcmModelProperties.addProperty("outputOriginalValue", true);
        tcmModelProperties.addProperty("isOutputInputData", false);
        
        return tcmModelProperties;
	}
	
	/**
	 * Includes the stored target series; when no targets are stored (null), switches to an
	 * excluded list that stays empty. Single mode reads targetFields, MULTIPLE mode expands
	 * targetSeries without converting exclusions or listing ALL values.
	 */
	private Object getFieldSetting(Properties properties)
	{
		Map<String, Object> fieldSetting = new HashMap<String, Object>();
		
		// field setting
		fieldSetting.put("fieldType", "INCLUDED_TARGET_LIST");        
        Map<String, Object> nameListSetting = new HashMap<String, Object>();
        List<List<String>> seriesIDs = new ArrayList<List<String>>();
        if (!isMultiDimension(properties))
        {
            List<String> fields = (List<String>) properties.getProperty("targetFields");
            if (fields != null) 
            	seriesIDs.addAll(getSingleSeriesList(fields));
            else
            	fieldSetting.put("fieldType", "EXCLUDED_TARGET_LIST");  
            		            	
        }
        else
        {
        	Structure metricFields = (Structure)properties.getProperty("targetSeries");
        	if (metricFields != null)
        		seriesIDs.addAll(getDimensionSeriesList(metricFields));
        	else
        		fieldSetting.put("fieldType", "EXCLUDED_TARGET_LIST");   
        }    
                
        nameListSetting.put("seriesIDList", seriesIDs);        
        fieldSetting.put("fieldNameList", nameListSetting);      
        
		return fieldSetting;
	}
	
	/**
	 * Each field name becomes a one-element series, so [a, b] gives [[a], [b]]; null gives an
	 * empty list.
	 */
	public List<List<String>> getSingleSeriesList(List<String> fields)
	{
		List<List<String>> seriesList = new ArrayList<List<String>>();
		
		if (fields != null)
		{			
			for(String field : fields){
				ArrayList<String> series = new ArrayList<String>();
				series.add(field);
				seriesList.add(series);
			}
		}
		
		return seriesList;
	}

	/**
	 * Plain expansion: exclusions stay excluded and ALL dimensions collapse to a wildcard.
	 */
	public List<List<String>> getDimensionSeriesList(Structure metricFields) {
		return getDimensionSeriesList(metricFields, false, false, false);
	}

    /**
     * Concatenates the include series of every item that has dimension entries, in item order;
     * with onlyTargetSeries, items whose role is neither targetonly nor both are skipped. Exclude
     * series are never added.
     */
    public List<List<String>> getDimensionSeriesList(Structure metricFields, boolean convertExcludeToInclude, boolean parseAllValues, boolean onlyTargetSeries) {
        List<List<String>> seriesList = new ArrayList<List<String>>();
        List<Structure> metricFieldItems = (List<Structure>) metricFields.getAttributeValue("items");
        for (Structure metricField : metricFieldItems) {
            String metricfieldname = (String)metricField.getAttributeValue("metricfieldname");
            String role = (String)metricField.getAttributeValue("role");
            List<Structure> dimValues = (List<Structure>) metricField.getAttributeValue("dimensionValues");
            if ( dimValues != null && !dimValues.isEmpty()) {
                TimeSeries timeSeries = createTimeSeries(metricfieldname, dimValues, convertExcludeToInclude, parseAllValues);
                if ( !onlyTargetSeries) {
                    seriesList.addAll(timeSeries.getIncludeSeries());
                } else if ( role.equals("targetonly") || role.equals("both")) {
                    seriesList.addAll(timeSeries.getIncludeSeries());
                }
            }
        }
        return seriesList;
    }

    /**
     * Label from the target-role items of metricFields: No Series with no targets, Multiple Series
     * with more than five distinct metric fields or more than five target series while some
     * dimension entry is not ALL, otherwise the field names joined with &, e.g. sales&cost. Every
     * target item must carry seriesCount.
     */
    public String getAutoLabelForDimensionSeries() {
    	Structure metricFields = (Structure)extensionObject.getProperty("metricFields");
        boolean isAllValues = true;
        int numTargetSeries = 0;
        List<String> metricFieldList = new ArrayList<String>();
        List<Structure> metricFieldItems = (List<Structure>) metricFields.getAttributeValue("items");
        for ( Structure metricField : metricFieldItems ) {
            String role = (String)metricField.getAttributeValue("role");
            boolean targetRole = role.equals("targetonly") || role.equals("both");
            if ( !targetRole ) {
                continue;
            }
            String metricfieldname = (String)metricField.getAttributeValue("metricfieldname");
            if ( !metricFieldList.contains(metricfieldname)) {
                metricFieldList.add(metricfieldname);
            }
            numTargetSeries += (Integer)metricField.getAttributeValue("seriesCount");
            List<Structure> dimValues = (List<Structure>) metricField.getAttributeValue("dimensionValues");
            if ( dimValues != null && !dimValues.isEmpty()) {
                // Once any dimension entry is not ALL, isAllValues stays false and later entries
                // are not checked.
                for ( int i = 0; isAllValues && i < dimValues.size(); i++) {
                    Structure dimValue = dimValues.get(i);
                    String dimValueType = (String)dimValue.getAttributeValue("type");
                    if ( !dimValueType.equals(DimensionValue.DimensionValueType.ALL.toString())) {
                        isAllValues = false;
                    }
                }
            }
        }
        String label = "No Series";
        if ( numTargetSeries == 0 || metricFieldList.size() == 0) {
            label = "No Series";
        } else if ( (!isAllValues && numTargetSeries > 5) || metricFieldList.size() > 5) {
            label = "Multiple Series";
        } else {
            label = metricFieldList.get(0);
            for ( int i = 1; i < metricFieldList.size(); i++) {
                label += "&" + metricFieldList.get(i);
            }
        }
        return label;
    }

    /**
     * With no series, tcm:score gets an excluded empty list while tcm:ar gets an included empty
     * list.
     */
    private Object getFieldSetting(List<List<String>> seriesIDs, boolean isTcm) {
        Map<String, Object> fieldSetting = new HashMap<String, Object>();
        Map<String, Object> nameListSetting = new HashMap<String, Object>();
        if ( seriesIDs.isEmpty() && isTcm ) {
            fieldSetting.put("fieldType", "EXCLUDED_TARGET_LIST");
        } else {
            fieldSetting.put("fieldType", "INCLUDED_TARGET_LIST");
        }
        nameListSetting.put("seriesIDList", seriesIDs);
        fieldSetting.put("fieldNameList", nameListSetting);
        return fieldSetting;
    }

    /**
     * Forecast sub-config: doForecast, forecastSpan and forecastInterval from extendsToFuture,
     * extendsToFutureNumber and confidenceLimits.
     */
    private Object getForcastSetting(Properties properties) {
        Map<String, Object> forcastSetting = new HashMap<String, Object>();
        forcastSetting.put("doForecast", properties.getProperty("extendsToFuture"));
        forcastSetting.put("forecastSpan",properties.getProperty("extendsToFutureNumber"));
        forcastSetting.put("forecastInterval", properties.getProperty("confidenceLimits"));
        return forcastSetting;
    }

    /**
     * Fit sub-config. fitResidual is forced true once after generateBuildWithOutputASL asked for
     * residual plots, otherwise it follows noisesResiduals; needResiduals is cleared here, so the
     * next call follows the property again.
     */
    private Object getFitSetting(Properties properties, boolean doFit) {
        Map<String, Object> fitSetting = new HashMap<String, Object>();
        fitSetting.put("doFit", doFit);
        fitSetting.put("fitInterval", properties.getProperty("confidenceLimits"));
        if ( needResiduals) {
            fitSetting.put("fitResidual", true);
        } else {
            fitSetting.put("fitResidual", properties.getProperty("noisesResiduals"));
        }
        needResiduals = false;
        return fitSetting;
    }

    private DefaultProperties createRTSDPProperties(Properties properties) {
        DefaultProperties rtsdpProperties = new DefaultProperties();
        rtsdpProperties.addProperty("exportFutureFlag", properties.getProperty("indicateforecasts"));
        return rtsdpProperties;
    }

    /**
     * Build and score from parameters: no input model or settings, no outlier or data-quality
     * paths.
     */
    public AslFunction generateBuildAndScoreASL(AslProgram program, List<AslFunction> inputs, AslGenerationContext context,
            ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath)
            throws AslGeneratorException {
        return generateBuildAndScoreASL(program, inputs, context, null, null, tcmContainerPath, tsdpContainerPath, null, null);
    }

    /**
     * Full pipeline. TSDP output is written to temporary storage and read back, and every later
     * step starts from that read. The model is built, or re-estimated when inTcmContainerPath is
     * given, after the write; tcm:od and root-cause functions follow the model; scoring, or rtsdp
     * alone when no forecast is needed, runs last. Returns the rtsdp function.
     */
    public AslFunction generateBuildAndScoreASL(AslProgram program, List<AslFunction> inputs, AslGenerationContext context,
            ASPathRelative inTcmContainerPath, ASPathRelative inTsdpContainerPath,
            ASPathRelative outTcmContainerPath, ASPathRelative outTsdpContainerPath,
            ASPathRelative outlierContainerPath, ASPathRelative tsdpDataQualityPath)
            throws AslGeneratorException {
        AslFunction tsdpFn = createTsdpFunction(program, inputs, inTsdpContainerPath, outTsdpContainerPath, tsdpDataQualityPath, context);
        ASPathRelative dataPath = context.createTempRelativePath();
        ASPathRelative dataModelPath = context.createTempRelativePath();
        // Write Data Function
        AslFunction writeFn = createWriteFunction(program, tsdpFn, dataPath, dataModelPath);
        // Import Data (Read Raw Data Function)
        AslFunction readFn = createReadFunction(program, dataPath, dataModelPath);
        AslFunction tcmFn = null;
        if ( inTcmContainerPath == null ) {
            tcmFn = createTcmBuildFunction(program, readFn, context, outTcmContainerPath, outTsdpContainerPath);
        } else {
            tcmFn = createTcmReestimateFunction(program, readFn, context, inTcmContainerPath, outTsdpContainerPath, outTcmContainerPath);
        }
        // The read has no input function, so the model step is made to wait for the write
        // explicitly.
        program.addDependency(tcmFn, writeFn);
        AslFunction outlierFn = null;
        if ( outlierContainerPath != null && needOD()) {
            outlierFn = generateOutlierASL(program, readFn, context, outTcmContainerPath, outlierContainerPath);
            program.addDependency(outlierFn, tcmFn);
        }
        // Root-cause maps are recreated on each call, before generateORCAAsl fills them and
        // createTcmOutputFunction reads them.
        rcaContainerMap = new HashMap<String, ASPathRelative>();
        rcaOutputContainerMap = new HashMap<String, ASPathRelative>();
        if ( (Boolean)extensionObject.getProperty("outlierRootCauseAnalysis")) {
            generateORCAAsl( program, readFn, context, outTcmContainerPath, tcmFn);
        }
        AslFunction tcmScoreFn = null;
        if ( needScore() ) {
            List<List<String>> targetSeries = new ArrayList<List<String>>();
            // Set on the extension object itself before its properties are read for scoring, so
            // the change stays in the node's properties.
            extensionObject.setProperty("confidenceLimits", true);
            // An empty series list with isTcm gives an excluded empty list in fieldSetting.
            AslFunction scoreFn = createScoreFunction(extensionObject.getProperties(), program, readFn, context,
                    outTcmContainerPath, outTsdpContainerPath, targetSeries, true, true);
            tcmScoreFn = creatRtsdpFunction(extensionObject.getProperties(), program, scoreFn, context, outTsdpContainerPath);
        } else {
            tcmScoreFn = creatRtsdpFunction(extensionObject.getProperties(), program, readFn, context, outTsdpContainerPath);
        }
        // Scoring waits for outlier detection when it exists, otherwise for the model.
        if ( outlierFn == null ) {
            program.addDependency(tcmScoreFn, tcmFn);
        } else {
            program.addDependency(tcmScoreFn, outlierFn);
        }
        return tcmScoreFn;
    }

    /**
     * True only when extendsToFuture is true and extendsToFutureNumber is above zero; both must be
     * set, since unboxing null throws.
     */
    private boolean needScore() {
        Boolean needForcast = (Boolean)extensionObject.getProperty("extendsToFuture");
        Integer forcastSpan = (Integer)extensionObject.getProperty("extendsToFutureNumber");
        return needForcast && forcastSpan > 0;
    }

    /**
     * Outlier detection is needed for the network graph, by the same target and series rule as its
     * report item, or for outliers over time.
     */
    private boolean needOD() {
        Properties properties = extensionObject.getProperties();
        boolean tRequired = (Boolean)(properties.getProperty("networkGraphForTarget"));
        boolean sRequired = (Boolean)(properties.getProperty("networkGraphForSeries"));
        boolean sameAs = (Boolean)(properties.getProperty("sameAsForTarget"));
        boolean outlierOverTime = (Boolean)(properties.getProperty("outliersOverTime"));
        return hasOutput(tRequired, sRequired, sameAs) || outlierOverTime;
    }

    /**
     * tcm:od reads the model and writes TCMAnalysis; the integer percentage threshold is passed as
     * a fraction, so 95 becomes 0.95.
     */
    private AslFunction generateOutlierASL(AslProgram program, AslFunction input, AslGenerationContext context,
            ASPathRelative tcmContainerPath, ASPathRelative outlierContainerPath)
            throws AslGeneratorException {
        List<AslContainer> outputContainers = new ArrayList<AslContainer>();
        outputContainers.add(
            program.createContainer("TCMAnalysis", outlierContainerPath.asString(), true));
        List<AslContainer> inContainers = new ArrayList<AslContainer>();
        inContainers.add(
            program.createContainer("InputTCMXML", tcmContainerPath.asString(), false));
        JSONObject config = new JSONObject();
        config.put("isDataEncoded", true);
        Properties properties = extensionObject.getProperties();
        double threshold = (int)properties.getProperty("threshold");
        config.put("threshold",  threshold/100.0);
        return program.createAslFunction("tcm:od", config, inContainers, outputContainers, input);
    }

    /**
     * Streaming chain: TSDP from parameters, write and read back, build the model, score with that
     * model and apply rtsdp, then rename and reorder fields for the node's input data model.
     * Scoring depends on the build, which depends on the write.
     */
    public AslFunction generateTCMStreamingASL(AslProgram program, List<AslFunction> inputs, AslGenerationContext context,
            ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath)
            throws AslGeneratorException {
        AslFunction tsdpFn = createTsdpFunction(program, inputs, null, tsdpContainerPath, null, context);
        ASPathRelative dataPath = context.createTempRelativePath();
        ASPathRelative dataModelPath = context.createTempRelativePath();
        // Write Data Function
        AslFunction writeFn = createWriteFunction(program, tsdpFn, dataPath, dataModelPath);
        // Import Data (Read Raw Data Function)
        AslFunction readFn = createReadFunction(program, dataPath, dataModelPath);
        AslFunction tcmFn = createTcmBuildFunction(program, readFn, context, tcmContainerPath, tsdpContainerPath);
        program.addDependency(tcmFn, writeFn);
        AslFunction tcmScoreFn = createTcmScoreFunction(extensionObject.getProperties(), program, readFn, context, tcmContainerPath, tsdpContainerPath);
        tcmScoreFn = renameScoreFields(program, tcmScoreFn, extensionObject.getProperties(), PeerType.STREAMING);
        List<DataModelOperation> dmo = getDataModelOperations(getOriginalDataModel(), 
        		extensionObject.getProperties(), PeerType.STREAMING);
        tcmScoreFn = reorderFields(program, tcmScoreFn, dmo);
        program.addDependency(tcmScoreFn, tcmFn);
        return tcmScoreFn;
    }

    /**
     * Data model supplied to the node itself, used for the streaming output fields.
     */
    private DataModel getOriginalDataModel() {
		FeatureImpl featureImpl = (FeatureImpl) extensionObject; 
		return featureImpl.getInputDataModelProvider().getDataModel();
	}

	/**
	 * For each target metric derives renamed copies of score fields: sales_predicted as
	 * $TCM-sales, and when enabled sales_LCI and sales_UCI as $TCMLCI-sales and $TCMUCI-sales, and
	 * sales_residual as $TCMResidual-sales. The originals remain until reorderFields keeps only
	 * the declared fields.
	 */
	private AslFunction renameScoreFields(AslProgram program, AslFunction input, Properties properties, PeerType peerType) {
        List<String> targetMetricFields = getTargetMetricFields(properties, peerType);
        AslFunction aslFunc = input;
        for (String fieldName : targetMetricFields) {
            // fieldName_predicted -> $TCM-fieldName
            String oldNamePredicted = fieldName + "_predicted";
            String newNamePredicted = "$TCM-" + fieldName;
            AslExpression predictedFieldRef = program.createAslExpressionFieldReference(oldNamePredicted);
            aslFunc = program.createAslFunctionDeriveFields(
                program.createAslFieldDerive(newNamePredicted, predictedFieldRef), aslFunc);
            // Judge confidence, generate LCI/UCI
            if (Boolean.parseBoolean(properties.getProperty("confidenceLimits").toString())) {
                // fieldName_LCI -> $TCMLCI-fieldName
                String oldNameLCI = fieldName + "_LCI";
                String newNameLCI = "$TCMLCI-" + fieldName;
                AslExpression LCIFieldRef = program.createAslExpressionFieldReference(oldNameLCI);
                aslFunc = program.createAslFunctionDeriveFields(
                    program.createAslFieldDerive(newNameLCI, LCIFieldRef), aslFunc);
                // fieldName_UCI -> $TCMUCI-fieldName
                String oldNameUCI = fieldName + "_UCI";
                String newNameUCI = "$TCMUCI-" + fieldName;
                AslExpression UCIFieldRef = program.createAslExpressionFieldReference(oldNameUCI);
                aslFunc = program.createAslFunctionDeriveFields(
                    program.createAslFieldDerive(newNameUCI, UCIFieldRef), aslFunc);
            }
            // Judge noisesResiduals, generate residuals
            if (Boolean.parseBoolean(properties.getProperty("noisesResiduals").toString())) {
                // fieldName_residual -> $TCMResidual-fieldName
                String oldNameResiduals = fieldName + "_residual";
                String newNameResiduals = "$TCMResidual-" + fieldName;
                AslExpression residualsFieldRef = program.createAslExpressionFieldReference(oldNameResiduals);
                aslFunc = program.createAslFunctionDeriveFields(
                    program.createAslFieldDerive(newNameResiduals, residualsFieldRef), aslFunc);
            }
        }
        return aslFunc;
    }

    /**
     * Residuals must be fitted whenever residual plots are wanted, so needResiduals is set before
     * the score config is built; build-and-score then runs and its result feeds the report
     * functions.
     */
    public AslFunction generateBuildWithOutputASL(AslProgram program, List<AslFunction> inputs, AslGenerationContext context,
            ASPathRelative inTcmContainerPath, ASPathRelative inTsdpContainerPath,
            ASPathRelative outTcmContainerPath, ASPathRelative outTsdpContainerPath,
            ASPathRelative outputContainerPath, ASPathRelative outputTopModelContainerPath,
            ASPathRelative outlierContainerPath, ASPathRelative tsdpDataQualityContainerPath)
            throws AslGeneratorException {
        Properties properties = extensionObject.getProperties();
        boolean tRequired = (Boolean)(properties.getProperty("residualPlotForTarget"));
        boolean sRequired = (Boolean)(properties.getProperty("residualPlotForSeries"));
        boolean sameAs = (Boolean)(properties.getProperty("sameAsForTarget"));
        if ( hasOutput(tRequired, sRequired, sameAs) ) {
            needResiduals = true;
        }
        AslFunction buildScoreFn = generateBuildAndScoreASL(program, inputs, context,
                inTcmContainerPath, inTsdpContainerPath, outTcmContainerPath, outTsdpContainerPath,
                outlierContainerPath, tsdpDataQualityContainerPath);
        return createTcmOutputFunction(program, buildScoreFn, context,
            outputContainerPath, outputTopModelContainerPath, outTcmContainerPath, outlierContainerPath,
            tsdpDataQualityContainerPath);
    }

	/**
	 * Rebuilds scenario state for generateSAAsl. Single mode uses each scenariosUI structure as
	 * is. MULTIPLE mode turns individual scenarios and scenario groups into IndividualScenario
	 * structures with rootSeries and exprSeries, each group yielding one scenario per root series.
	 * Every scenario gets a temporary report path, and each expression, once per group, joins
	 * scenarioExpressionList.
	 */
	private void createScenarioMap(AslGenerationContext context) {
		Properties properties = extensionObject.getProperties();
		scenarioExpressionList.clear();
		scenarioContainerMap = new LinkedHashMap<String, ASPathRelative>();
		scenarioSettingMap = new HashMap<String, Structure>();
        if (!isMultiDimension(properties)) {
    		for (Structure scenario : (List<Structure>) properties.getProperty("scenariosUI")) {
	            String id = (String)scenario.getAttributeValue("id");
	            scenarioSettingMap.put(id, scenario);
	            ASPathRelative saOutputContainerPath = context.createTempRelativePath();
	            scenarioContainerMap.put(id, saOutputContainerPath);
	
	            // Expression scenarios derive their values into $Expr_ plus the id, e.g. $Expr_s1.
	            boolean useExpression = (boolean)scenario.getAttributeValue("useExpression");
	            if (useExpression){
	                String exprField = "$Expr_"+id;
	                String expression = (String)scenario.getAttributeValue("expression");
	                scenarioExpressionList.add(new ScenarioExpression(id, expression, exprField));
	            }
	        }
    	}else{
    		DefaultStructureDefinition structureDefinition = new DefaultStructureDefinition("IndividualScenario",
					ValueType.STRUCTURE);
			structureDefinition.addAttribute(new StringProperty("id"));
			structureDefinition.addAttribute(new BooleanProperty("specifyTargets"));
			structureDefinition.addAttribute(new StructureProperty("targets"));
			structureDefinition.addAttribute(new BooleanProperty("useExpression"));
			structureDefinition.addAttribute(new StringProperty("expression"));
    		structureDefinition.addAttribute(new StringListProperty("rootSeries"));
			structureDefinition.addAttribute(new StringListProperty("exprSeries"));
			structureDefinition.addAttribute(new DoubleListProperty("values"));
    		for (Structure scenario : (List<Structure>) properties.getProperty("individualScenariosUI")) {
	            String id = (String)scenario.getAttributeValue("id");
	            boolean isSpecifiedTarget = (boolean)scenario.getAttributeValue("specifyTargets");
	            Structure targets = (Structure)scenario.getAttributeValue("targets");
	            String expression = (String)scenario.getAttributeValue("expression");
	            Structure root = (Structure)scenario.getAttributeValue("root");
	            // The root structure is expanded and its first series becomes the scenario root,
	            // for example [East, sales].
	            List<List<String>> seriesList = getDimensionSeriesList(root);
	            List<String> rootSeries = seriesList.get(0);
	            List<String> exprSeries = new ArrayList<String>();
	            boolean useExpression = (boolean)scenario.getAttributeValue("useExpression");
	            if (useExpression) {
	            	String exprField = "$Expr_"+id;
	            	scenarioExpressionList.add(new ScenarioExpression(id, expression, exprField));
	            	// The expression series keeps the root's dimension values and swaps the metric
	            	// for the expression field: root [East, sales] with id s1 gives [East,
	            	// $Expr_s1].
	            	for(int i=0; i< rootSeries.size()-1; i++) {
	            		exprSeries.add(rootSeries.get(i));
	            	}
	            	exprSeries.add(exprField);
	            }
	            List<Double> substitutedValues = (List<Double>) scenario.getAttributeValue("values");
				Object[] values = new Object[] {id, isSpecifiedTarget, targets, useExpression, expression,
						rootSeries, exprSeries, substitutedValues};
				Structure individualScenario = new DefaultStructure(structureDefinition,
						values);
	           	scenarioSettingMap.put(id, individualScenario);
	            ASPathRelative saOutputContainerPath = context.createTempRelativePath();
	            scenarioContainerMap.put(id, saOutputContainerPath);
	        }
    		for (Structure grpscenario : (List<Structure>) properties.getProperty("scenarioGroupsUI")) {
	            String idPrefix = (String)grpscenario.getAttributeValue("idPrefix");
	            Structure targets = (Structure)grpscenario.getAttributeValue("targets");
	            boolean isSpecifiedTarget = (boolean)grpscenario.getAttributeValue("specifyTargets");
	            // each group scenario based on only 1 expression
	            String expression = (String)grpscenario.getAttributeValue("expression");
	            String exprField = "$Expr_"+ idPrefix;
	            scenarioExpressionList.add(new ScenarioExpression(idPrefix, expression, exprField));

	            // for each root series, create an individual scenario based on the expression
	            Structure roots = (Structure)grpscenario.getAttributeValue("roots");
	            // Roots are expanded with exclusions converted and ALL values listed, so each
	            // concrete root series gets a scenario.
	            List<List<String>> rootSeriesList = getDimensionSeriesList(roots, true, true, false);
	    		for(List<String> rootSeries: rootSeriesList) {
		            // Member ids join the group prefix and the root's first element with an
		            // underscore, e.g. g1_East; two roots sharing that first element get the same
		            // id, and the later one replaces the earlier in both maps.
		            String id = idPrefix+"_"+ rootSeries.get(0);
		            List<String> exprSeries = new ArrayList<String>();
	            	for(int i=0; i< rootSeries.size()-1; i++) {
	            		exprSeries.add(rootSeries.get(i));
	            	}
	            	exprSeries.add(exprField);
	            	Object[] values = new Object[]{id, isSpecifiedTarget, targets, true, expression,
			 				rootSeries, exprSeries};
					Structure individualScenario = new DefaultStructure(structureDefinition,
							values);
			 	    scenarioSettingMap.put(id, individualScenario);
		            ASPathRelative saOutputContainerPath = context.createTempRelativePath();
		            scenarioContainerMap.put(id, saOutputContainerPath);
	    		}
	        }
    	}
	}

	public LinkedHashMap<String, ASPathRelative> getScenarioContainerMap() {
		return scenarioContainerMap;
	}

	public Map<String, ASPathRelative> getSABuildContainerMap() {
		return saBuildContainerMap;
	}

	/**
	 * Collects the scenario report options from the UI properties, all of which must be set.
	 */
	private SAOptions getSAOptions(boolean isReadOnlyOriginalData) {
		Properties properties = extensionObject.getProperties();
		int maxLevel = ((Integer) properties.getProperty("maxOutputLevelUI")).intValue();
		int maxAutoDected = ((Integer) properties.getProperty("maxOutputTargetsUI")).intValue();
		boolean impactDiagram = ((Boolean) properties.getProperty("outputImpactDiagramUI")).booleanValue();
		boolean seriesPlot = ((Boolean) properties.getProperty("outputSeriesPlotUI")).booleanValue();
		boolean forecastTable = ((Boolean) properties.getProperty("outputForecastTableUI")).booleanValue();
		boolean includeConfidLevel = ((Boolean) properties.getProperty("outputConfidenceIntervelsUI")).booleanValue();
		double confidLevelWidth = ((Double) properties.getProperty("confidenceIntervalWidthUI")).doubleValue();
		return new SAOptions(maxLevel, maxAutoDected, impactDiagram, seriesPlot, forecastTable,
				includeConfidLevel, confidLevelWidth, isReadOnlyOriginalData);
	}
	
	/**
	 * Scenario run. Compiles each expression; if one fails, adds an error and returns null. When
	 * the period reaches past the data and expressions exist, affected series are scored into the
	 * future and those values replace future rows of their metrics. Expression fields are then
	 * derived and added to edited TSDP settings, TSDP runs on the result and is cached, a second
	 * TSDP runs on the original inputs, and each scenario gets a build-and-report chain. Returns
	 * the last scenario's report function, or null with no scenarios.
	 */
	public AslFunction generateSAAsl(AslProgram program, List<AslFunction> inputs, AslGenerationContext context,
			List<Diagnostic> diagnostics, ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath,
			ASPathRelative tsdpOutContainerPath) throws AslGeneratorException {
		//use selected scenarios to create ASL function to build scenario analysis model
		createScenarioMap(context);//actually updates scenarioSettingMap & scenarioContainerMap variable in this object
		// step 1: compile expressions to be used in TSDP
		DefaultProperties properties = new DefaultProperties();
		// A copy, so the forecast overrides below do not reach the node's properties.
		properties.addProperties(extensionObject.getProperties());
		Map<String, AslExpression> scenarioExpressionMap = new HashMap<String, AslExpression>();
		for(ScenarioExpression expr: scenarioExpressionList){
			String expression = expr.getExpression();
			AslExpression aslExpr = getAslExpression(expression);
			if(aslExpr == null){
				diagnostics.add(new DiagnosticImpl(Diagnostic.Severity.ERROR,
						extensionObject.getLocalizedMessage("scenarioExpressionInvalid", new Object[0])));
				return null;
			}
			// Keyed by the derived field name, e.g. $Expr_s1.
			scenarioExpressionMap.put(expr.getField(), aslExpr);
		}
		// step 2: score affected series into the future
		// backup target fields
		HashSet<String> targetMetricFields = new LinkedHashSet<String>();
		SATimePeriod saTimePeriod = TCMHelper.getSATimePeriod(properties);
		List<Integer> timeInterval = saTimePeriod.getTimeIntervals(false);
		// Last interval of the period, counted from the last observation; above 0 means the period
		// runs that many steps into the future. Example: intervals [-2, 0, 3] give 3.
		Integer endInterval = timeInterval.get(timeInterval.size() - 1).intValue();
		AslFunction input = null;
		boolean isReadOnlyOriginalData = false;
		// Future scoring needs both a future period and at least one expression; otherwise the
		// first input flows on unchanged and isReadOnlyOriginalData stays false.
		if (endInterval > 0 && scenarioExpressionMap.size() > 0) {
			properties.addProperty("extendsToFuture", true);
			properties.addProperty("extendsToFutureNumber", endInterval);
			ASPathRelative outTsdpContainerPath = context.createTempRelativePath();
			HashSet<List<String>> tcmSeries = new HashSet<List<String>>();
			HashSet<List<String>> arSeries = new HashSet<List<String>>();
			getTargetMetricFields(properties, PeerType.SCORE);
			boolean isMultiDimension = isMultiDimension(properties);
			// Each scenario's named targets, or else the first target time series, are scored by
			// TCM; its root goes to TCM when it is a target series and to AR otherwise.
			for(String scenarioID: scenarioSettingMap.keySet()){
				Structure scenario = scenarioSettingMap.get(scenarioID);
				List<List<String>> targetList = getSAAffactedTargets(isMultiDimension, scenario);
				if (targetList.isEmpty()){// if empty, default to target time series
					List<List<String>> targetSeries = getTargetTimeSeries(properties);
					if(!targetSeries.isEmpty()){
						targetList.add(targetSeries.get(0));
					}
				}
				// affected targets are scored by TCM
				tcmSeries.addAll(targetList);
				
				// for scenario root
				List<String> rootSeries = null;
				if (!isMultiDimension) {
					String root = (String) scenario.getAttributeValue("root");
					rootSeries = new ArrayList<String>();
					rootSeries.add(root);
				} else {
					rootSeries = (List<String>) scenario.getAttributeValue("rootSeries");
				}
				if(isTargetTimeSeries(properties, rootSeries)){
					tcmSeries.add(rootSeries);
				}
				else{
					arSeries.add(rootSeries);
				}
			}
	    	// The metric field is the last element of each series; targetMetricFields keeps
	    	// first-seen order without duplicates.
	    	for(List<String> series: tcmSeries){
	    		targetMetricFields.add(series.get(series.size()-1));
	    	}
	    	for(List<String> series: arSeries){
	    		targetMetricFields.add(series.get(series.size()-1));
	    	}
			List<List<String>> tcmSeriesList = new ArrayList<List<String>>();
			List<List<String>> arSeriesList = new ArrayList<List<String>>();
			tcmSeriesList.addAll(tcmSeries);
			arSeriesList.addAll(arSeries);
			
			AslFunction scoreFn = generateTcmAndArScoreAsl(properties, program, inputs, context, 
					tcmContainerPath, tsdpContainerPath, outTsdpContainerPath,
					tcmSeriesList, arSeriesList, true);
			input = scoreFn;
			isReadOnlyOriginalData = true;
		}
		else{
			input = inputs.get(0);
		}

		JSONObject tsdpSettings = null;
		// TSDP settings are edited only when expressions exist; they are loaded from
		// InputTSDPSetting and must be present there.
		if (scenarioExpressionMap.size() > 0) {
			Container tsdpOutputContainer = extensionObject.getContainer("InputTSDPSetting");
			tsdpSettings = getTsdpSettings(tsdpOutputContainer);
			
			JSONArray metricFieldList = (JSONArray)tsdpSettings.get("metricFieldList");
			JSONObject aggregationType = (JSONObject)tsdpSettings.get("aggregationType");
			JSONObject distributionType = (JSONObject)tsdpSettings.get("distributionType");
			JSONObject groupType = (JSONObject)tsdpSettings.get("groupType");
			Integer numOfKeptValues = new Integer(tsdpSettings.get("numOfKeptValues").toString());
			HashSet<String> metricFields = new LinkedHashSet<String>(metricFieldList);
			HashSet<String> exprFields = new LinkedHashSet<String>();
			List<String> observeFieldList = (List<String>)properties.getProperty("observationFieldList");
			List<String> dimensionNames = (List<String>)properties.getProperty("dimFieldList");
			if (endInterval > 0) {
				for(String field: targetMetricFields){
					// Original values are kept as $sales_backup$ because the field itself is
					// overwritten below.
					String newName = "$"+field+"_backup$";
					AslExpression expr = program.createAslExpressionFieldReference(field);
					input = program.createAslFunctionDeriveFields(program.createAslFieldDerive(newName, expr), input);
				}
				
				// Keeps observation fields, $FutureFlag, dimensions in MULTIPLE mode, and for each
				// metric either its backup and predicted copy (scored metrics) or the field
				// itself.
				JSONObject config = new JSONObject();
				JSONArray fieldsConfig = new JSONArray();
				fieldsConfig.addAll(observeFieldList);
				fieldsConfig.add("$FutureFlag");
				if (isMultiDimension(properties)) {
					fieldsConfig.addAll(dimensionNames);
				}
				for(String field: metricFields){
					if(targetMetricFields.contains(field)){
						fieldsConfig.add("$"+field+"_backup$");
						fieldsConfig.add(field+"_predicted");
					}
					else{
						fieldsConfig.add(field);
					}
				}			
				config.put("fields", fieldsConfig);
				input = program.createAslFunction("filterFields", config, input);
				
				// Rebuilds each scored metric: the predicted value on rows whose $FutureFlag is 1,
				// the backed-up original on all other rows.
				for(String field: targetMetricFields){
					AslExpressionConditional.Clause clause = new AslExpressionConditional.Clause(
							program.createAslExpression("(%s == %s)", new AslExpression[]{
							program.createAslExpressionFieldReference("$FutureFlag"),
							program.createAslExpressionLiteral(new Integer(1))}),
							program.createAslExpressionFieldReference(field+"_predicted")
					);
					AslExpression expr = program.createAslExpressionConditional(
							Arrays.asList(clause), 
							program.createAslExpressionFieldReference("$"+field+"_backup$"));
					input = program.createAslFunctionDeriveFields(program.createAslFieldDerive(field, expr), input);
				}
				
				// Restores the original field layout; exprFields is still empty here and is filled
				// in the loop below.
				config = new JSONObject();
				fieldsConfig = new JSONArray();
				fieldsConfig.addAll(observeFieldList);
				if (isMultiDimension(properties)) {
					fieldsConfig.addAll(dimensionNames);
				}
				fieldsConfig.addAll(metricFields);
				fieldsConfig.addAll(exprFields);
				config.put("fields", fieldsConfig);
				input = program.createAslFunction("filterFields", config, input);
			}

			// Each expression becomes a derived field and a TSDP metric that copies the
			// aggregation, distribution and group types of the first entry in metricFieldList.
			for(Map.Entry<String, AslExpression> expr: scenarioExpressionMap.entrySet()) {
				String field = expr.getKey();
				AslExpression aslExpr = expr.getValue();
				exprFields.add(field);
				input = program.createAslFunctionDeriveFields(program.createAslFieldDerive(field, aslExpr), input);
				
				// add expression fields to TSDP setting
				metricFieldList.add(field);
				aggregationType.put(field, aggregationType.get(metricFieldList.get(0)));
				distributionType.put(field, distributionType.get(metricFieldList.get(0)));
				groupType.put(field, groupType.get(metricFieldList.get(0)));
			}
			
			// don't remove constants from expression series
			tsdpSettings.put("constValueHandlingThreshold", new Double(0.0));
			// Keeps the added future steps: 100 kept values with endInterval 3 become 103.
			if (endInterval > 0){
				tsdpSettings.put("numOfKeptValues", new Integer(numOfKeptValues
								+ endInterval));
			}
			// de-cyclic
			if (endInterval > 0) {
				// Removes the last aggreLevel entries from each cyclic list and sets aggreLevel to
				// 0. Example: cyclic fields [year, month, day] with aggreLevel 1 become [year,
				// month], and the period and offset lists lose their last entry too.
				JSONArray cyclicFieldList = (JSONArray)tsdpSettings.get("cyclicFieldList");
				JSONArray cycPeriodList = (JSONArray)tsdpSettings.get("cycPeriodList");
				JSONArray cycOffsetList = (JSONArray)tsdpSettings.get("cycOffsetList");
				Integer aggreLevel = new Integer(tsdpSettings.get("aggreLevel").toString());
				if (aggreLevel > 0) {
					JSONArray newCyclicFieldList = new JSONArray();
					for (int i = 0; i < cyclicFieldList.size() - aggreLevel; i++) {
						String name = cyclicFieldList.get(i).toString();
						newCyclicFieldList.add(name);
					}
					JSONArray newCycPeriodList = new JSONArray();
					for (int i = 0; i < cycPeriodList.size() - aggreLevel; i++) {
						Integer cycPeriod = new Integer(cycPeriodList.get(i).toString());
						newCycPeriodList.add(cycPeriod);
					}
					JSONArray newCycOffsetList = new JSONArray();
					for (int i = 0; i < cycOffsetList.size() - aggreLevel; i++) {
						Integer cycOffset = new Integer(cycOffsetList.get(i).toString());
						newCycOffsetList.add(cycOffset);
					}
					
					tsdpSettings.put("cyclicFieldList", newCyclicFieldList);
					tsdpSettings.put("cycPeriodList", newCycPeriodList);
					tsdpSettings.put("cycOffsetList", newCycOffsetList);
					tsdpSettings.put("aggreLevel", new Integer(0));
				}
			}
		}
		
		// step 3: Normal TSDP with new expression fields
		List<AslFunction> newInputs = new ArrayList<>();
		// With edited settings, createTsdpFunction records PARAMETERS as the source; without them
		// it reads tsdpContainerPath as CONTAINER.
		newInputs.add(input);
		AslFunction tsdpFn = createTsdpFunction(properties, program, newInputs, tsdpContainerPath, tsdpOutContainerPath, null, context, tsdpSettings);

		// step 4: Write to cache and then read from there for downstream blocks
		ASPathRelative dataPath = context.createTempRelativePath();
		ASPathRelative dataModelPath = context.createTempRelativePath();		
		AslFunction writeFn = createWriteFunction(program, tsdpFn, dataPath, dataModelPath);
		AslFunction readFn = createReadFunction(program, dataPath, dataModelPath);
		
		// step 5: TSDP on original data
		ASPathRelative tsdpOutContainerPathOutput = context.createTempRelativePath();
		// Second TSDP over the original inputs, writing to its own temporary settings path; it
		// feeds the scoring and report part of each scenario.
		AslFunction tsdpFnOutput = createTsdpFunction(properties, program, inputs, tsdpContainerPath, tsdpOutContainerPathOutput, null, context);

		// step 6: generate build code
		AslFunction saOutputFn = null;
		SAOptions saOptions = getSAOptions(isReadOnlyOriginalData);
		Set <String> scenarioIDs = scenarioContainerMap.keySet();
		// Each scenario gets its own analysis container, recorded in saBuildContainerMap, and
		// writes its report to the path from scenarioContainerMap.
		for(String scenarioID: scenarioIDs){
			ASPathRelative saContainerPath = context.createTempRelativePath();
			saBuildContainerMap.put(scenarioID, saContainerPath);
			ASPathRelative saOutputContainerPath = scenarioContainerMap.get(scenarioID);
			saOutputFn = generateBuildAndOutputSAAsl(program, readFn, writeFn, context, tcmContainerPath, 
					saContainerPath, saOutputContainerPath, scenarioID, saOptions, tsdpFnOutput, tsdpOutContainerPathOutput);
		}
		
		return saOutputFn;
	}

	// returns false when the expression refers to a target field other than the root field
	private boolean checkAslExpr(String expression, String rootField, List<String> allTargetFields) {
		// Returns false when the expression names any target field other than rootField as a whole
		// word; Pattern.quote keeps names with special characters literal. Example: fields [sales,
		// cost] with root sales: "sales*1.1" passes, "cost+1" fails, "costs" passes since no word
		// boundary falls after cost there.
		for(String field: allTargetFields){
			if(field.equals(rootField)) continue;
			Pattern pattern = Pattern.compile("\\b"+Pattern.quote(field)+"\\b");
			Matcher matcher = pattern.matcher(expression);
			if(matcher.find()){
				return false;
			}
		}
		return true;
	}

	/**
	 * The values list of each targetTimeSeries structure, in stored order.
	 */
	private List<List<String>> getTargetTimeSeries(Properties properties) {
		List<List<String>> targetSeries = new ArrayList<List<String>>();

		@SuppressWarnings("unchecked")
		List<DefaultStructure> targetTimeSeries = (List<DefaultStructure>) properties.getProperty("targetTimeSeries");
		for (DefaultStructure timeSeries : targetTimeSeries) {
			List<String> values = (List<String>) timeSeries.getAttributeValue("values");
			targetSeries.add(values);
		}

		return targetSeries;
	}


	private List<List<String>> getAllTimeSeries(Properties properties) {
		List<List<String>> allSeries = new ArrayList<List<String>>();
		@SuppressWarnings("unchecked")
		List<DefaultStructure> allTimeSeries = (List<DefaultStructure>) properties.getProperty("allTimeSeries");
		for (DefaultStructure timeSeries : allTimeSeries) {
			List<String> values = (List<String>) timeSeries.getAttributeValue("values");
			allSeries.add(values);
		}

		return allSeries;
	}

	/**
	 * Every series from allTimeSeries that equals no target series.
	 */
	private List<List<String>> getInputTimeSeries(Properties properties) {
		List<List<String>> allSeries = getAllTimeSeries(properties);
		List<List<String>> targetSeries = getTargetTimeSeries(properties);
		List<List<String>> inputSeries = new ArrayList<List<String>>();
		for (List<String> series : allSeries) {
			boolean isTarget = false;
			for (List<String> target : targetSeries) {
				if (series.equals(target)) {
					isTarget = true;
					break;
				}
			}

			if (!isTarget) {
				inputSeries.add(series);
			} 

		}

		return inputSeries;
	}

	/**
	 * Looks for the entry named TSDPOutput.json and returns its settings object; returns null when
	 * the entry is absent or lacks settings, or when reading or parsing throws.
	 */
	private JSONObject getTsdpSettings(Container tsdpOutputContainer)
	{
		JSONObject tsdpSettings = null;
		try {
			Iterator<Container.Key> ikey = tsdpOutputContainer.getKeyIterator();
			while (ikey.hasNext()) {
				Container.Key key = ikey.next();
				String fileName = key.toString();
				if (!fileName.equals("TSDPOutput.json")) continue;
				JSONObject tsdp = JSONObject.parse(tsdpOutputContainer.getContentFromInputStream(key));
				tsdpSettings = (JSONObject) tsdp.get("settings");
				break;
			}
		}
		catch (Exception ex) {
		}
		return tsdpSettings;
	}

	/**
	 * Asks the session to compile the text as an aggregate expression; returns null if the
	 * callback throws or sets no expression, which generateSAAsl reports as invalid.
	 */
	private AslExpression getAslExpression(String expression)
	{

		try {
			GenerateAslExpressionRequest request = new GenerateAslExpressionRequest(expression, extensionObject);
			request.setProperty("isAggregateExpr", true);
			GenerateAslExpressionResponse response = new GenerateAslExpressionResponse();

			((FeatureImpl) extensionObject).getSession().handleCallback(request, response);
			return (AslExpression) response.getAslExpression();
		}
		catch (Exception e) {
			return null;
		}
	}
	/**
	 * Runs tsdp:convertor on the first input, reading JSON settings from tsdpContainerPath and
	 * writing JSON to tsdpOutContainerPath, with the time-period request from
	 * createSATPProperties.
	 */
	public AslFunction generateCalculateTimeVariableAsl(AslProgram program, List<AslFunction> inputs, AslGenerationContext context, ASPathRelative tsdpContainerPath, ASPathRelative tsdpOutContainerPath) {

		List<AslContainer> outputContainers = new ArrayList<AslContainer>();
		outputContainers.add(program.createContainer("JSON", tsdpOutContainerPath.asString(), true));	
		List<AslContainer> inContainers = new ArrayList<AslContainer>();
		inContainers.add(program.createContainer("JSON", tsdpContainerPath.asString(), false));	
		Properties properties = extensionObject.getProperties();
		DefaultProperties satpProperties = createSATPProperties(properties);
		JSONObject config = context.createJSONConfig(satpProperties);
		return program.createAslFunction("tsdp:convertor", config, inContainers, outputContainers, inputs.get(0));
	}
	
	/**
	 * STARTEND periods become apiType TIME: date-time observations give stdStartTime and
	 * stdEndTime, period observations give the nonStd lists. Other types become apiType NEWEST
	 * with start and end indexes. Both ask for the end time to be expanded once.
	 */
	private DefaultProperties createSATPProperties(Properties properties) {
		DefaultProperties satpProperties = new DefaultProperties();
		CFEnum satpType = (CFEnum)properties.getProperty("SATimePeriodUI");
		
		if ("STARTEND".equals(satpType.toString())) {
			satpProperties.addProperty("apiType", "TIME");
			DefaultStructure satpAnalysis = (DefaultStructure)properties.getProperty("SATPAnalysisUI");
			Observations observation = new Observations(3);	    		
			EstimationPeriodModel.setObservations(observation, satpAnalysis);
			String type = observation.getType(); 
			
			if (type.equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString())) {				
				// The default marker value stands in for each observation not set; an unset
				// prediction falls back to the end value.
				Double startValue = Double.parseDouble(EstimationPeriodModel.DEFAULT_DATE_TIME_VALUE);
				Double endValue = startValue;   
				Double perdictValue = endValue;	
				
				String dateTimeValue = observation.getValues().get(0).getDateTimeValue().getValue();
				if(null != dateTimeValue && !dateTimeValue.equals(EstimationPeriodModel.DEFAULT_DATE_TIME_VALUE))
					startValue = Double.parseDouble(dateTimeValue);
				
				dateTimeValue = observation.getValues().get(1).getDateTimeValue().getValue();
				if(null != dateTimeValue && !dateTimeValue.equals(EstimationPeriodModel.DEFAULT_DATE_TIME_VALUE))
					endValue = Double.parseDouble(dateTimeValue);
				
				dateTimeValue =observation.getValues().get(2).getDateTimeValue().getValue();
				if(null != dateTimeValue && !dateTimeValue.equals(EstimationPeriodModel.DEFAULT_DATE_TIME_VALUE))
					perdictValue = Double.parseDouble(dateTimeValue);
				else
					perdictValue = endValue;
				
				// The range sent ends at the prediction point, not at the analysis end.
				satpProperties.addProperty("stdStartTime", startValue.longValue());
				satpProperties.addProperty("stdEndTime", perdictValue.longValue());
				
			} 
			else if (type.equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString())) {				
				JSONArray start = new JSONArray();
				JSONArray end = new JSONArray();
				JSONArray perdict = new JSONArray();
				
				List<PeriodValue> startValues = observation.getValues().get(0).getPeriodValues();
				for(final PeriodValue value : startValues) {
					start.add(value.getValue());
				}
				List<PeriodValue> endValues = observation.getValues().get(1).getPeriodValues();
				for(final PeriodValue value : endValues) {
					end.add(value.getValue());
				}
				List<Integer> perdictValues = new ArrayList<Integer>();
				boolean predictPeriodValueSpecified = true;
				List<PeriodValue> perdictPeriodValues = observation.getValues().get(2).getPeriodValues();
				for(final PeriodValue value : perdictPeriodValues) {
					// Any default entry among the prediction values marks the prediction as unset,
					// and the end values are sent instead.
					if(value.getValue() == EstimationPeriodModel.DEFAULT_PERIOD_VALUE.intValue()) {
						predictPeriodValueSpecified = false;
						break;
					}				 
					perdictValues.add(value.getValue());
				}
				if(predictPeriodValueSpecified)
					perdict.addAll(perdictValues);
				else
					perdict.addAll(end);					
				
				satpProperties.addProperty("nonStdStartTime",start);
				satpProperties.addProperty("nonStdEndTime",perdict);
			}
			
		}

		else {
			Integer satpStart = (Integer)properties.getProperty("SATPStartUI");
			Integer satpEnd = (Integer)properties.getProperty("SATPEndUI");
			Integer satpPredict = (Integer)properties.getProperty("SATPPredictUI");
			// The end index is raised to the prediction index when smaller: end 2 and predict 5
			// give endIndex 5.
			if (satpEnd.intValue() < satpPredict.intValue())
				satpEnd = satpPredict;
			satpProperties.addProperty("apiType", "NEWEST");
			satpProperties.addProperty("startIndex", satpStart);
			satpProperties.addProperty("endIndex", satpEnd);
		}
		satpProperties.addProperty("expandEndTime", true);
		satpProperties.addProperty("numOfExpandedTimes", 1);
		return satpProperties;
	}
		
	/**
	 * Furthest interval of the stored scenario period, used as the forecast span.
	 */
	private int saForecastedNumber(Properties properties)
	{
		SATimePeriod saTime = getSATimePeriod(properties);
		return saTime.getFurthestInterval();
	}
	
	/**
	 * Per scenario: tcm:sa on the cached data writes TCMAnalysis once the cache write is done; the
	 * original-data TSDP output is scored into the future when the furthest interval is positive
	 * and passed through rtsdp; a report function then reads the model and the analysis and writes
	 * tcmStatJson. Also sets the SA flags for generateSAOutputOptions.
	 */
	private AslFunction generateBuildAndOutputSAAsl(AslProgram program, AslFunction input, AslFunction writeFn,
	    AslGenerationContext context, ASPathRelative tcmContainerPath, ASPathRelative saContainerPath, ASPathRelative saOutputContainerPath, 
	    String scenarioID, SAOptions saOptions, AslFunction tsdpFnOutput, ASPathRelative tsdpOutContainerPathOutput) throws AslGeneratorException {

		Properties properties = extensionObject.getProperties();
	
		List<AslContainer> outputContainers = new ArrayList<AslContainer>();
		outputContainers.add(program.createContainer("TCMAnalysis", saContainerPath.asString(), true));	
		List<AslContainer> inContainers = new ArrayList<AslContainer>();
		inContainers.add(program.createContainer("InputTCMXML", tcmContainerPath.asString(), false));

		DefaultProperties saProperties = createSAProperties(properties, scenarioID, saOptions); 
		JSONObject config = context.createJSONConfig(saProperties);
		AslFunction saFn = program.createAslFunction("tcm:sa", config, inContainers, outputContainers, input);
		program.addDependency(saFn, writeFn);

		int forecastedNumber = saForecastedNumber(properties);
		if (forecastedNumber > 0) {
			DefaultProperties scoreProperties = new DefaultProperties();
			scoreProperties.addProperties(properties);	
			// Confidence limits follow the scenario option in a copy of the properties.
			if (saOptions.isIncludeConfidLevel())
			    scoreProperties.addProperty("confidenceLimits", true);
			else
			    scoreProperties.addProperty("confidenceLimits", false);
			scoreProperties.addProperty("extendsToFutureNumber", forecastedNumber);
            List<List<String>> targetSeries = new ArrayList<List<String>>();
            // An empty series list with isTcm gives an excluded empty list in fieldSetting.
            AslFunction scoreFn = this.createScoreFunction(scoreProperties, program, tsdpFnOutput, context, tcmContainerPath,
				tsdpOutContainerPathOutput, targetSeries, true, true);
			input = creatRtsdpFunction(scoreProperties, program, scoreFn, context, tsdpOutContainerPathOutput);	
		}
		else
			input = creatRtsdpFunction(properties, program, tsdpFnOutput, context, tsdpOutContainerPathOutput);	

		List<AslContainer> saOutputContainers = new ArrayList<AslContainer>();
		saOutputContainers.add(program.createContainer("tcmStatJson", saOutputContainerPath.asString(), true));
		List<AslContainer> saInContainers = new ArrayList<AslContainer>();
		saInContainers.add(program.createContainer("TCM", tcmContainerPath.asString(), false));	
		saInContainers.add(program.createContainer("TCMSA", saContainerPath.asString(), false));
		DefaultProperties outputProperties = createInitOutputProperties();

		if (forecastedNumber > 0) {
			outputProperties.addProperty("forecasted", forecastedNumber);
		}
        // Flags are cleared and then set from saOptions, which every scenario shares, so after
        // generateSAAsl's loop they describe the last scenario.
        cliearSAOptions();	

		ArrayList<Object> artifacts = new ArrayList<Object>();
		Map<String, Object> saSeries = new HashMap<String, Object>();
		saSeries.put("name", "action.ScenarioAnalysisforSeries");
		artifacts.add(saSeries);
		Map<String, Object> saSeriesTable = new HashMap<String, Object>();
		saSeriesTable.put("name", "action.scenarioTable");
		artifacts.add(saSeriesTable);

		if (saOptions.isImpactDiagram())
			hasSAImpactDiagram = true;
		
		if (saOptions.hasSeriesPlot()) {
			hasSASeriesPlotOutput = true;	
		}
	
		if (saOptions.isForecastTable()) {
			hasSAForecastTable = true;
			Map<String, Object> forecastModel = new HashMap<String, Object>();
			forecastModel.put("name", "action.ForecastedValuesForScenarioTable");
			artifacts.add(forecastModel);
		}
				
		outputProperties.addProperty("artifacts", artifacts);
		JSONObject saConfig = context.createJSONConfig(outputProperties);
		AslFunction saOutputFn = program.createAslFunction("OutputComponent:TCMOutputComponent", saConfig, saInContainers, saOutputContainers, input);

		// The report reads the tcm:sa result, so it must wait for that function.
		program.addDependency(saOutputFn, saFn);

		return saOutputFn;
	}
	

	private void cliearSAOptions() {
		hasSASeriesPlotOutput = false;
		hasSAImpactDiagram = false;
		hasSAForecastTable = false;
	}

	private boolean hasSASeriesPlotOutput() {
		return hasSASeriesPlotOutput;
	}

	private boolean hasSAImpactDiagram() {
		return hasSAImpactDiagram;
	}

	private boolean hasSAForecastTable() {
		return hasSAForecastTable;
	}

	/**
	 * Targets named in the scenario when specifyTargets is true, as one-element series in single
	 * mode or expanded series in MULTIPLE mode; otherwise an empty list.
	 */
	@SuppressWarnings("unchecked")
	private List<List<String>> getSAAffactedTargets(boolean isMultiDimension, Structure scenario)
	{
		List<List<String>> targetList = new ArrayList<List<String>>();
		boolean isSpecifiedTarget = (boolean)scenario.getAttributeValue("specifyTargets");
		if (isSpecifiedTarget)
		{
			if (!isMultiDimension) {
				List<String> target = (List<String>)scenario.getAttributeValue("targets");
				targetList.addAll(getSingleSeriesList(target));
			}
			else {
				Structure metricFields = (Structure)scenario.getAttributeValue("targets");
				targetList.addAll(getDimensionSeriesList(metricFields));
			}
		}
		return targetList;
	}

	/**
	 * Returns a new list with the same values in the same order.
	 */
	@SuppressWarnings("unchecked")
	private List<Double> getSAValues(List<Double> values)
	{
		List<Double> substitute = new ArrayList<Double>();
		for (int i = 0; i < values.size();i++)
		{
			substitute.add(values.get(i));
		}
		return substitute;
	}
	
	/**
	 * tcm:sa config for one scenario: root series, substituted values given directly or read from
	 * the expression series, named targets or else maxTargetsNum, the period's start, end and
	 * furthest times, and the report options. The root is also stored on saOptions.
	 */
	private DefaultProperties createSAProperties(Properties properties, String scenarioID, SAOptions saOptions) {
		DefaultProperties outputProperties = new DefaultProperties();		
		Boolean isMultiDimension = isMultiDimension(properties);

		Structure scenario = scenarioSettingMap.get(scenarioID);
		SATimePeriod saTime = getSATimePeriod(properties);		
		List<List<String>> targetList = getSAAffactedTargets(isMultiDimension, scenario);
		boolean useExpression = (boolean)scenario.getAttributeValue("useExpression");

		List<Double> values = null;
		if (!useExpression)
			values = getSAValues((List<Double>)scenario.getAttributeValue("values"));
		
		if (!isMultiDimension) {	
			String id = (String)scenario.getAttributeValue("id");
			String root = (String)scenario.getAttributeValue("root");
			List<String> rootList = new ArrayList<String>();
			rootList.add(root);
			
			outputProperties.addProperty("rootTimeSeries", rootList);
			if (!useExpression) {
				outputProperties.addProperty("getSubstitutedValuesFromData", false);
				outputProperties.addProperty("substitutedValues", values);
			}
			else
			{
				outputProperties.addProperty("getSubstitutedValuesFromData", true);
				List<String> exprSeries = new ArrayList<String>();
				exprSeries.add("$Expr_"+id);
				outputProperties.addProperty("substitutedValuesSeries",exprSeries);
				// Substitution starts at the first time index of the period within the expression
				// series.
				outputProperties.addProperty("substitutedValuesStartIndexInSeries", saTime.getTimeIndexs(false).get(0));
			}
			if (targetList != null && targetList.size() > 0)
				outputProperties.addProperty("targetTimeSeries", targetList);
			saOptions.setRoot(rootList);
		}
		else {
			List<String> rootSeries = (List<String>)scenario.getAttributeValue("rootSeries");
			List<String> exprSeries = (List<String>)scenario.getAttributeValue("exprSeries");
			saOptions.setRoot(rootSeries);
			outputProperties.addProperty("rootTimeSeries", rootSeries);
			if (!useExpression) {
				outputProperties.addProperty("getSubstitutedValuesFromData", false);
				outputProperties.addProperty("substitutedValues", values);
			}
			else
			{
				outputProperties.addProperty("getSubstitutedValuesFromData", true);
				outputProperties.addProperty("substitutedValuesSeries", exprSeries);
				outputProperties.addProperty("substitutedValuesStartIndexInSeries", saTime.getTimeIndexs(false).get(0));
			}
			if (targetList != null && targetList.size() > 0)
				outputProperties.addProperty("targetTimeSeries", targetList);

		}

		Object startTime = null;
    	Object endTime = null;
    	Object furtherestTime = null;
		String saTimeFormat = saTime.getFormat();
		// Cyclic periods send integer lists: per field the first value as start, the last as end,
		// plus the furthest values; other formats send single integers.
		if (saTimeFormat.equals(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString())) {	
			List<Integer> start = new ArrayList<Integer>();
	        List<Integer> end = new ArrayList<Integer>();			                
	        for (Iterator<List<Double>> it = saTime.getValues().values().iterator(); it.hasNext();) {		            	
				List<Double> timeValues = it.next(); 
				start.add(timeValues.get(0).intValue());
				end.add(timeValues.get(timeValues.size()-1).intValue());
			}		      
			startTime = start;
			endTime = end;		  
	        List<Double> furthest = saTime.getFurthest();
	        List<Integer> furthestInt = new ArrayList<Integer>();
	        for(Double f : furthest) {
	        	furthestInt.add(f.intValue());
	        }
	        furtherestTime = furthestInt;
			outputProperties.addProperty("nonStdStartTime", startTime);
			outputProperties.addProperty("nonStdEndTime", endTime);
			outputProperties.addProperty("nonStdFurthestTime", furtherestTime);
		}
		else {
			// only the first time variable is used for standard time
	    	Iterator<List<Double>> it = saTime.getValues().values().iterator();
			// Only the first time variable is used; its seconds are cut to int.
			List<Double> timeValues = it.next(); 		
			startTime = timeValues.get(0).intValue();
			endTime = timeValues.get(timeValues.size()-1).intValue();		
	        furtherestTime = saTime.getFurthest().get(0).intValue();	        
	        outputProperties.addProperty("stdStartTime", startTime);
			outputProperties.addProperty("stdEndTime", endTime);
			outputProperties.addProperty("stdFurthestTime", furtherestTime);
    	}

		// Without named targets, the number of targets to detect is sent instead.
		if (targetList == null || targetList.size() == 0) {
			outputProperties.addProperty("maxTargetsNum", saOptions.getMaxAutoDected());
		}
		
		outputProperties.addProperty("youngestGeneration", saOptions.getMaxLevel());
		outputProperties.addProperty("isDataEncoded", Boolean.TRUE);		
		outputProperties.addProperty("isRawValues", Boolean.TRUE);
		outputProperties.addProperty("isConfidenceIntervals", saOptions.isIncludeConfidLevel());
		outputProperties.addProperty("confidenceLevel", saOptions.getConfidLevelWidth());
		outputProperties.addProperty("isReadOnlyOriginalData", saOptions.isReadOnlyOriginalData());

		return outputProperties;
	}	

    /**
     * One metric field's include and exclude dimension combinations from createTimeSeries; the
     * get*Series methods expand them into concrete series lists.
     */
    private class TimeSeries {
        private String metricField;
        private List<List<DimensionField>> includeList;
        private List<List<DimensionField>> excludeList;
        
        public TimeSeries(String metricField, List<List<DimensionField>> includeList, List<List<DimensionField>> excludeList) {
			this.metricField = metricField;
			this.includeList = includeList;
			this.excludeList = excludeList;
		}

        public String getMetricField() {
            return metricField;
        }

        public void setMetricField(String metricField) {
            this.metricField = metricField;
        }

        public List<List<DimensionField>> getIncludeList() {
            return includeList;
        }

        public void setIncludeList(List<List<DimensionField>> includeList) {
            this.includeList = includeList;
        }

        public List<List<DimensionField>> getExcludeList() {
            return excludeList;
        }

        public void setExcludeList(List<List<DimensionField>> excludeList) {
            this.excludeList = excludeList;
        }
        
        /**
         * Expands every include combination into series of dimension values followed by the metric
         * field.
         */
        public List<List<String>> getIncludeSeries() {
            List<List<String>> series = new ArrayList<List<String>>();
            for(List<DimensionField> dimList : includeList) {
                series.addAll(getTimeSeries(0, new ArrayList<List<String>>(), dimList, metricField));
            }
            
            return series;
        }
        
        public List<List<String>> getExcludeSeries() {
            List<List<String>> series = new ArrayList<List<String>>();
            for(List<DimensionField> dimList : excludeList) {
                series.addAll(getTimeSeries(0, new ArrayList<List<String>>(), dimList, metricField));
            }
            
            return series;
        }
        
        /**
         * Recursive cross product: at each dimension every partial series is extended by each of
         * its values, and at the end the metric field is appended. Example: D1 {a, b} and D2 {x}
         * with metric m give [a, x, m] and [b, x, m]. A dimension with no values, or an empty
         * dimension list, yields no series.
         */
        private List<List<String>> getTimeSeries(int index, List<List<String>> timeSeries, List<DimensionField> dimList, String metricfieldname) {
            List<List<String>> retSeries = new ArrayList<List<String>>();
            
            if(index == dimList.size()) {
                for(List<String> ts : timeSeries) {
                    List<String> s = new ArrayList<String>(ts);
                    s.add(metricfieldname);
                    retSeries.add(s);
                }
            } else {
                DimensionField dimField = dimList.get(index);
                for(String value : dimField.getValues()) {
                    List<List<String>> series = new ArrayList<List<String>>();
                    if(timeSeries.isEmpty()) {
                        List<String> s = new ArrayList<String>();
                        s.add(value);
                        series.add(s);
                    } else {
                        for(List<String> ts : timeSeries) {
                            List<String> s = new ArrayList<String>(ts);
                            s.add(value);
                            series.add(s);
                        }
                    }
                    List<List<String>> subSeries = getTimeSeries(index+1, series, dimList, metricfieldname);
                    retSeries.addAll(subSeries);
                }
               
            }
            
            return retSeries;
        }
    }
    
    /**
     * For each specified series that splitSpecifiedSeriesAsRole files as a target, adds a tcm:rca
     * function with automatic outlier detection after the model function and records its path and
     * function under List.toString of the series, e.g. [East, sales]. rcaContainerMap must already
     * exist. Returns the last function created, or null when nothing is specified.
     */
    public AslFunction generateORCAAsl(AslProgram program, AslFunction input, AslGenerationContext context, 
            ASPathRelative tcmContainerPath, AslFunction tcmFn) throws AslGeneratorException {
        
        AslFunction orcaFn = null;
        
        Properties properties = extensionObject.getProperties();
        List<List<String>> specifiedSeries = getSeriesToDisplayList(properties);
        List<List<String>> targetList = new ArrayList<List<String>>();
        List<List<String>> inputList = new ArrayList<List<String>>();
        
        orcaFnMap = new HashMap<String, AslFunction>();
        boolean hasSpecified = specifiedSeries.size()>0;
        if(hasSpecified) {
	        splitSpecifiedSeriesAsRole(properties, specifiedSeries, inputList, targetList);
			
			Iterator<List<String>> it = targetList.iterator();
			while(it.hasNext()) {
			    
			    List<String> target = it.next();
			    String targetStr = target.toString();
			    
			    ASPathRelative rcaContainerPath = context.createTempRelativePath();
			    rcaContainerMap.put(targetStr, rcaContainerPath);
			    orcaFn = generateRCAAsl(program, input, context, tcmContainerPath, rcaContainerPath, target, true);
		        program.addDependency(orcaFn, tcmFn);
		        
		        orcaFnMap.put(targetStr, orcaFn);
			}
        }

        return orcaFn;
    }
    
    public Map<String, ASPathRelative> getRCAContainerMap() {
        return rcaContainerMap;
    }
    
    public Map<String, ASPathRelative> getRCAOutputContainerMap() {
        return rcaOutputContainerMap;
    }
    
    private AslFunction generateRCAAsl(AslProgram program, AslFunction input, AslGenerationContext context,
			ASPathRelative tcmContainerPath, ASPathRelative rcaContainerPath, List<String> target, boolean autoDetection)
			throws AslGeneratorException {

		List<AslContainer> outputContainers = new ArrayList<AslContainer>();
		outputContainers.add(program.createContainer("TCMAnalysis", rcaContainerPath.asString(), true));

		List<AslContainer> inContainers = new ArrayList<AslContainer>();
        inContainers.add(program.createContainer("InputTCMXML", tcmContainerPath.asString(), false));
		
		Properties properties = extensionObject.getProperties();
        DefaultProperties rcaProperties = createRCAProperties(properties, target, autoDetection);
        
		JSONObject config = context.createJSONConfig(rcaProperties);
		return program.createAslFunction("tcm:rca", config, inContainers, outputContainers, input);
	}
    
    /**
     * Automatic mode sends the integer threshold as a fraction, so 95 gives 0.95, and does not
     * stop when no outlier points are found. Manual mode reads the time variable and sends an
     * empty cyclic point list or a single fixed standard point. Both modes send causalLevels as
     * oldestGeneration.
     */
    private DefaultProperties createRCAProperties(Properties properties, List<String> target, boolean autoDetection) {
        DefaultProperties outputProperties = new DefaultProperties();
        
        outputProperties.addProperty("targetTimeSeries", target);
        
        if(autoDetection) {
            outputProperties.addProperty("autoOutlierDetection", Boolean.TRUE);
            
            Map<String, Object> threshold = new HashMap<String, Object>();
            double thresholdValue = ((Integer)properties.getProperty("threshold")).intValue();
            threshold.put("threshold", thresholdValue/100);
            outputProperties.addProperty("outlierDetection", threshold);
            outputProperties.addProperty("isStopWhenNoOutlierTimePoints", Boolean.FALSE);
        } else {
            SATimeVariable timeVariable = createSATimeVariable(properties.getProperty("TSDPTimeVariable"));
            outputProperties.addProperty("autoOutlierDetection", Boolean.FALSE);
            if(timeVariable.getFormat().equals(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString())) {
                List<List<Integer>> timePoints = new ArrayList<List<Integer>>();
                outputProperties.addProperty("nonStdOutlierTimePoints", timePoints);
            } else {
                List<Integer> timePoints = new ArrayList<Integer>();
                timePoints.add(1291075200);
                outputProperties.addProperty("stdOutlierTimePoints", timePoints);
            }
        }
        
        int level = ((Integer)this.extensionObject.getProperty("causalLevels")).intValue();
        outputProperties.addProperty("oldestGeneration", level);
        
        // Other defaults
        outputProperties.addProperty("substituedValuesMethod", "ALL_PREDICTED");
        outputProperties.addProperty("isDataEncoded", Boolean.TRUE);

        return outputProperties;
    }
	
	/**
	 * Report for one root-cause result: reads the model as TCM and the analysis as TCMRCA and
	 * writes tcmStatJson. The series diagram is left out when the table type is pivot; the table
	 * is always added, and forecasted is set when needScore holds.
	 */
	private AslFunction generateRCAOutputAsl(AslProgram program, AslFunction input, AslGenerationContext context,
	        ASPathRelative tcmContainerPath, ASPathRelative rcaContainerPath, ASPathRelative rcaOutputContainerPath) 
			throws AslGeneratorException {
		
		// generate output
        List<AslContainer> rcaOutputContainers = new ArrayList<AslContainer>();
        rcaOutputContainers.add(program.createContainer("tcmStatJson", rcaOutputContainerPath.asString(), true));

		List<AslContainer> rcaInContainers = new ArrayList<AslContainer>();
		rcaInContainers.add(program.createContainer("TCM", tcmContainerPath.asString(), false));
		rcaInContainers.add(program.createContainer("TCMRCA", rcaContainerPath.asString(), false));

        DefaultProperties outputProperties = createInitOutputProperties();
        
        ArrayList<Object> artifacts = new ArrayList<Object>();
        String outputType = ((CFEnum)extensionObject.getProperty("outliersTable")).toString();
        if(!"pivot".equals(outputType)) {
            Map<String, Object> rcaDiagram = new HashMap<String, Object>();
            rcaDiagram.put("name", "action.OutlierRootCauseAnalysisforSeries");
            artifacts.add(rcaDiagram);
        }
        Map<String, Object> orcaTable = new HashMap<String, Object>();
        orcaTable.put("name", "action.outliersTable");
        
        artifacts.add(orcaTable);
        
        if(needScore()) {
            Integer number = (Integer)extensionObject.getProperty("extendsToFutureNumber");
            outputProperties.addProperty("forecasted", number);
        }
        
        outputProperties.addProperty("artifacts", artifacts);
        
        JSONObject rcaConfig = context.createJSONConfig(outputProperties);
        
        final String schema = "OutputComponent";
        final String tcmOutputComponentId = schema + ":" + "TCMOutputComponent";
        
        return program.createAslFunction(tcmOutputComponentId, rcaConfig, rcaInContainers, rcaOutputContainers, input);
	}
	
    /**
     * Writes the stream in asbf format to the data path and its data model to the model path.
     */
    private AslFunction createWriteFunction(AslProgram program, AslFunction tsdpFn, ASPathRelative dataPath, ASPathRelative dataModelPath) {
        JSONObject writeConfig = new JSONObject();
        writeConfig.put("dataDestination", dataPath.asString());
        writeConfig.put("dataModelDestination", dataModelPath.asString());
        writeConfig.put("type", "asbf");
        
        return program.createAslFunction("write", writeConfig, tsdpFn);
    }

    /**
     * Reads asbf data back from the path with the stored data model; the read has no input
     * function, so callers add the dependency on the write.
     */
    private AslFunction createReadFunction(AslProgram program, ASPathRelative dataPath, ASPathRelative dataModelPath) {
        JSONObject readConfig = new JSONObject();

        JSONObject config = new JSONObject();
        config.put("listFormat", true);
        config.put("hasHeader", false);
        config.put("stopOnBlankRow", true);
      
        JSONObject parser = new JSONObject();
        parser.put("name", "asbf");
        parser.put("config", config);
      
        JSONObject location = new JSONObject();
        location.put("path", dataPath.asString());
        location.put("parser", parser);
      
        JSONArray locations = new JSONArray();
        locations.add(location);
      
        JSONObject filesystem = new JSONObject();
        filesystem.put("dataModel", dataModelPath.asString());
        filesystem.put("locations", locations);
      
        readConfig.put("filesystem", filesystem);
        
        return program.createAslFunction("read", readConfig);
    }
    
    /**
     * dataModelBuilder with its output described as a serialized JSON string; escaped slashes are
     * restored, so "a\/b" becomes "a/b". A serialization failure becomes an AslGeneratorException.
     */
    private AslFunction createDataModelBuilderFunction(AslProgram program, AslFunction input, AslContainer dataModelContainer) throws AslGeneratorException {
        JSONObject config = new JSONObject();
        
        JSONObject outputJson = new JSONObject();
        outputJson.put("export", dataModelContainer.isExported());
        outputJson.put("name", "outputDataModel");
        outputJson.put("uri", dataModelContainer.getUri());
      
        String outputConfig;
        try {
            outputConfig = outputJson.serialize(true).replace("\\/", "/");
        } catch (IOException e) {
            throw new AslGeneratorException(e);
        }
      
        return program.createAslFunctionGeneral("dataModelBuilder", config, new String[] {outputConfig}, input);
    }
    
    /**
     * Declares the output of selectTargetSeries: observation fields and, if asked in MULTIPLE
     * mode, dimensions, each with its input storage type, then the read field as real. Fields
     * missing from the input model are skipped.
     */
    public List<DataModelOperation> getReadValueDataModelOperations(DataModel inputDataModel, Properties properties,
            List<String> series, boolean includeDimension) {
        
        List<DataModelOperation> dmops = new ArrayList<DataModelOperation>();

        List<String> observationFieldList = (List<String>) properties.getProperty("observationFieldList");
        for (String fieldName : observationFieldList) {
            Field field = inputDataModel.getField(fieldName);
            if (field != null) {
                FieldBase outputField = new FieldBase();
                outputField.setStorageType(field.getFieldStorage());
                dmops.add(new AddFieldImpl(fieldName, outputField));
            }
        }
        
        if(includeDimension && isMultiDimension(properties)) {          
            List<String> dimFieldList = (List<String>)properties.getProperty("dimFieldList");
            for(String fieldName : dimFieldList) {
                Field field = inputDataModel.getField(fieldName);
                if (field != null) {
                    FieldBase outputField = new FieldBase();
                    outputField.setStorageType(field.getFieldStorage());
                    dmops.add(new AddFieldImpl(fieldName, outputField));
                }
            }
        }
        
        // Metric Field
        String metricFieldName = series.get(series.size()-1);
        Field field = inputDataModel.getField(metricFieldName);
        if (field != null) {
            FieldBase metricField = new FieldBase();
            metricField.setStorageType(StorageType.real);
            
            String readFieldName = metricFieldName + "_$$$";
            dmops.add(new AddFieldImpl(readFieldName, metricField));
        }

        return dmops;
    }
    
    /**
     * Declares scored output in order: observation fields, $FutureFlag when indicateforecasts is
     * true, dimensions in MULTIPLE mode, then per target metric found in the input model the
     * metric, its $TCM- field and optional $TCMLCI-, $TCMUCI- and $TCMResidual- fields.
     * reorderFields keeps this order, so it must match the names renameScoreFields derives.
     */
    public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties, PeerType peerType) {
        
        List<DataModelOperation> dmops = new ArrayList<DataModelOperation>();

        // Observation fields
        List<String> observationFieldList = new ArrayList<String>();
        if (peerType.equals(PeerType.SCORE)) {
            observationFieldList = (List<String>) properties.getProperty("observationFieldList");
        } else if (peerType.equals(PeerType.STREAMING)) {
            // Streaming derives the observation fields from the time settings; BUILD leaves the
            // list empty.
            observationFieldList = getObservationFieldList(properties);
        }
        
        for (String fieldName : observationFieldList) {
            Field field = inputDataModel.getField(fieldName);
            if (field != null) {
                FieldBase outputField = new FieldBase();
                outputField.setStorageType(field.getFieldStorage());
                outputField.setMeasurementType(field.getFieldMeasurement());
                dmops.add(new AddFieldImpl(fieldName, outputField));
            }
        }
        
        if(Boolean.parseBoolean(properties.getProperty("indicateforecasts").toString())) {
		    FieldBase futureFlagField = new FieldBase();
		    futureFlagField.setStorageType(StorageType.integer);
		    dmops.add(new AddFieldImpl("$FutureFlag", futureFlagField));
		}
        
        // Dimension fields
        if(isMultiDimension(properties)) {          
            List<String> dimFieldList = (List<String>) properties.getProperty("dimFieldList");
            for (String fieldName : dimFieldList) {
                Field field = inputDataModel.getField(fieldName);
                if (field != null) {
                    FieldBase outputField = new FieldBase();
                    outputField.setStorageType(field.getFieldStorage());
                    outputField.setMeasurementType(field.getFieldMeasurement());
                    dmops.add(new AddFieldImpl(fieldName, outputField));
                }
            }
        }
        
        List<String> targetMetricFields = new ArrayList<String>();
        targetMetricFields = getTargetMetricFields(properties, peerType);
        for (String fieldName : targetMetricFields) {
            Field field = inputDataModel.getField(fieldName);
            if (field != null) {
                // Metric field
                FieldBase metricField = new FieldBase();
                metricField.setStorageType(StorageType.real);
                dmops.add(new AddFieldImpl(fieldName, metricField));

                // Predicted field
                FieldBase predictedField = new FieldBase();
                predictedField.setStorageType(StorageType.real);
                // Marks the predicted field as a predicted value for its metric.
                TCMModelOutputDescriptor descriptor = new TCMModelOutputDescriptor(ModelOutputRole.predictedValue, null,
                        fieldName, null, null, null);
                predictedField.setModelOutputDescriptor(descriptor);
                dmops.add(new AddFieldImpl("$TCM-" + fieldName, predictedField));
                
                // Confidence Intervals
                if(Boolean.parseBoolean(properties.getProperty("confidenceLimits").toString())) {
                    FieldBase lciField = new FieldBase();
                    lciField.setStorageType(StorageType.real);
                    dmops.add(new AddFieldImpl("$TCMLCI-" + fieldName, lciField));
                    
                    FieldBase uciField = new FieldBase();
                    uciField.setStorageType(StorageType.real);
                    dmops.add(new AddFieldImpl("$TCMUCI-" + fieldName, uciField));
                }
                
                // Residuals
                if(Boolean.parseBoolean(properties.getProperty("noisesResiduals").toString())) {
                    FieldBase residualField = new FieldBase();
                    residualField.setStorageType(StorageType.real);
                    dmops.add(new AddFieldImpl("$TCMResidual-" + fieldName, residualField));
                }
            }
        }
        
        return dmops;
    }
    
    /**
     * SCORE uses targetFields or the targetSeries items; STREAMING uses the target-role lists or
     * the metricFields items. MULTIPLE mode lists one name per item, so a metric in several items
     * repeats.
     */
    private List<String> getTargetMetricFields(Properties properties, PeerType peerType) {
        List<String> targetMetricFields = new ArrayList<String>();
        if(!isMultiDimension(properties)) {
            if (peerType.equals(PeerType.SCORE)) {
                targetMetricFields = (List<String>)properties.getProperty("targetFields");
            } else if (peerType.equals(PeerType.STREAMING)) {
                List<String> target = (List<String>)properties.getProperty("targetOnlyMetricFieldList");
                List<String> target_and_input = (List<String>)properties.getProperty("bothMetricFieldList");
                if (target != null) {
                    targetMetricFields.addAll(target);
                }
                if (target_and_input != null) {
                    targetMetricFields.addAll(target_and_input);
                }
            }
        } else {
            Structure metricFields = null;
            if (peerType.equals(PeerType.SCORE)) {
                metricFields = (Structure)properties.getProperty("targetSeries");
            } else if (peerType.equals(PeerType.STREAMING)) {
                metricFields = (Structure)properties.getProperty("metricFields");
            }
            if(metricFields != null) {
                // Collect the metric field name of each item
                List<Structure> metricFieldItems = (List<Structure>)metricFields.getAttributeValue("items");
                for (Structure metricField : metricFieldItems) {
                    String metricfieldname = (String) metricField.getAttributeValue("metricfieldname");
                    targetMetricFields.add(metricfieldname);
                }
            }
        }
        
        return targetMetricFields;
    }
    
    /**
     * Timestamp mode gives the datetime field; otherwise the cyclic fields in reverse order, then
     * the period field, minus the last aggregateLevel entries. Example: cyclic [C1, C2], period P,
     * level 1 give [C2, C1], the same fields sortByObservation sorts on.
     */
    public static List<String> getObservationFieldList(Properties properties) {
        List<String> observationFieldList = new ArrayList<String>();
        
        CFEnum useTimeStampEnum = (CFEnum) properties.getProperty("useTimeStampVarModeler");
        String useTimeStampLabel = useTimeStampEnum.getLabel();
        if (useTimeStampLabel.equals("TIMESTAMP")) {
            String dateTimeField = (String) properties.getProperty("dateTimeField");
            observationFieldList.add(dateTimeField);
        } else {
            List<DefaultStructure> cyclicPeriods = (List<DefaultStructure>) properties.getProperty("tsdp.cyclicPeriods");
            for (int i = cyclicPeriods.size() - 1; i >= 0; i--) {
                DefaultStructure cyclicPeriod = cyclicPeriods.get(i);
                String fieldName = (String) cyclicPeriod.getAttributeValue("fieldName");
                observationFieldList.add(fieldName);
            }
            
            String periodField = (String) properties.getProperty("periodField");
            observationFieldList.add(periodField);
            
            int aggregateLevel = TSDPUtilities.getAggregateLevel(properties);
            observationFieldList = observationFieldList.subList(0, observationFieldList.size() - aggregateLevel);
        }
        
        return observationFieldList;
    }

    /**
     * create time variable from TSDP settings and output.
     * @param tsdp - a JSONObject holding TSDP "settings" and "output".
     * @param properties - ExtensionObject Properties.
     * @return the time variable
     */
    public static SATimeVariable createSATimeVariable(JSONObject tsdp, Properties properties) 
    {
    	// create SATimeVariable instance
    	SATimeVariable saTimeVariable = new SATimeVariable();
    	// internal time variable
    	LinkedHashMap<String, List<Double>> variableMap = null;
    	int valueSize = 0; 
    	// get setting value.
    	JSONObject tsdpSettings = (JSONObject) tsdp.get("settings");
    	JSONArray  cyclicFieldList = (JSONArray) tsdpSettings.get("cyclicFieldList");
    	// get output value.
    	JSONObject tsdpOutput = (JSONObject) tsdp.get("output");
    	// get time format type.
        String timeFormat = (String)tsdpOutput.get("timeFormat");
        // cycle period format
        if (timeFormat.equals("CYCLIC_PERIOD")) {
        	// Cyclic fields past size minus aggregateLevel are skipped, so the aggregated levels
        	// get no entry; each field's JSON values are parsed from text to Double.
        	variableMap = new LinkedHashMap<String, List<Double>>();
        	JSONObject timeVariable = (JSONObject) tsdpOutput.get("timeVariable");
        	// get aggregation level.
        	int aggregateLevel = TSDPUtilities.getAggregateLevel(properties);
        	for (int i = 0; i < cyclicFieldList.size() - aggregateLevel; i++) {
        		String name = cyclicFieldList.get(i).toString();
        		JSONArray value = (JSONArray) timeVariable.get(name);
        		List<Double> valueList = new ArrayList<Double>();
        		valueSize = value.size();
        		// get values.
        		for (int j = 0; j < valueSize; j++) {
        			Double v = new Double(value.get(j).toString());
        			valueList.add(v);
        		}
        		variableMap.put(name, valueList);
        	}
        }
        // other time format.
        else {
        	variableMap = new LinkedHashMap<String, List<Double>>();
        	JSONArray timeVariable = (JSONArray) tsdpOutput.get("timeVariable");
        	// check for date format.
        	boolean isDate = timeFormat.equals("date");
        	List<Double> valueList = new ArrayList<Double>();
        	// Non-cyclic values must be JSON doubles; date values are multiplied by 86400, so 2.0
        	// days becomes 172800 seconds.
        	valueSize = timeVariable.size();
        	// get values.
        	for (int i = 0; i < valueSize; i++) {
        		// date values are scaled from days to seconds
        		Double v = (isDate) ? ((Double) timeVariable.get(i)).doubleValue() * 86400 : ((Double) timeVariable.get(i)).doubleValue();
        		valueList.add(v);
        	}
        	variableMap.put(timeFormat, valueList);
        }
		// set values for SATimeVariable instance
    	saTimeVariable.setFormat(timeFormat);
    	saTimeVariable.setValues(variableMap);
    	
    	return saTimeVariable;
    }
    
    /**
     * Reads the format and named value lists from a stored structure; a missing variable list
     * gives an empty map.
     */
    public static SATimeVariable createSATimeVariable(Object propertyValue) 
    {    	
    	SATimeVariable saTimeVariable = new SATimeVariable();
		String format = (String) ((DefaultStructure) propertyValue).getAttributeValue("format");
		@SuppressWarnings("unchecked")
		List<DefaultStructure> variables = (List<DefaultStructure>) ((DefaultStructure) propertyValue).getAttributeValue("variable");
		LinkedHashMap<String, List<Double>> variableMap = new LinkedHashMap<String, List<Double>>();
		if (variables != null) {
			for (DefaultStructure variable : variables) {
				String name = (String) variable.getAttributeValue("name");
				@SuppressWarnings("unchecked")
				List<Double> valueList = (List<Double>) variable.getAttributeValue("values");
				variableMap.put(name, valueList);
			}
		}
    	
    	saTimeVariable.setFormat(format);
    	saTimeVariable.setValues(variableMap);
    	return saTimeVariable;
    }
    
    /**
     * get time period by reading a property value.
     * @param propertyValue - a DefaultStructure describing the time period
     * @return the time period
     */
    public static SATimePeriod createSATimePeriod(Object propertyValue) 
    {    	
    	// Null yields null. Missing furthestInterval and furthestIndex default to the last
    	// interval and index, and numOfExpandedTimes to 0; those defaults need non-empty intervals
    	// and indexs lists.
    	if (propertyValue == null) return null;
    	SATimePeriod timePeriod = new SATimePeriod();
		// get time format
		String format = (String) ((DefaultStructure) propertyValue).getAttributeValue("format");
		// read property value.
		@SuppressWarnings("unchecked")
		List<DefaultStructure> variables = (List<DefaultStructure>) ((DefaultStructure) propertyValue).getAttributeValue("variable");
		LinkedHashMap<String, List<Double>> variableMap = new LinkedHashMap<String, List<Double>>();
		if (variables != null) {
			// get values
			for (DefaultStructure variable : variables) {
				String name = (String) variable.getAttributeValue("name");
				@SuppressWarnings("unchecked")
				List<Double> valueList = (List<Double>) variable.getAttributeValue("values");
				variableMap.put(name, valueList);
			}
		}
		// get time interval
		@SuppressWarnings("unchecked")
		List<Integer> intervals = (List<Integer>) ((DefaultStructure) propertyValue).getAttributeValue("intervals");
		// get time index
		@SuppressWarnings("unchecked")
		List<Integer> indexs = (List<Integer>) ((DefaultStructure) propertyValue).getAttributeValue("indexs");
		// get furthest value
		@SuppressWarnings("unchecked")
		List<Double> furthest = (List<Double>) ((DefaultStructure) propertyValue).getAttributeValue("furthest");
		Object furthestInterval = ((DefaultStructure) propertyValue).getAttributeValue("furthestInterval");
		Object furthestIndex = ((DefaultStructure) propertyValue).getAttributeValue("furthestIndex");
		Object numOfExpandedTimes = ((DefaultStructure) propertyValue).getAttributeValue("numOfExpandedTimes");
		if (furthestInterval == null) {
			furthestInterval = intervals.get(intervals.size() - 1);
		}
		if (furthestIndex == null) {
			furthestIndex = indexs.get(indexs.size() - 1);
		}
		if (numOfExpandedTimes == null) {
			numOfExpandedTimes = 0;
		}
		// set values for SATimePeriod instance
    	timePeriod.setFormat(format);
    	timePeriod.setValues(variableMap);
    	timePeriod.setTimeIntervals(intervals);
    	timePeriod.setFurthest(furthest);
    	timePeriod.setTimeIndexs(indexs);
    	timePeriod.setFurthestInterval((Integer) furthestInterval);
    	timePeriod.setFurthestIndex((Integer) furthestIndex);
    	timePeriod.setNumOfExpandedTimes((Integer) numOfExpandedTimes);
    	return timePeriod;
    }
    
    public static SATimePeriod getSATimePeriod(Properties properties) 
    {  		
		// Null when the period was never stored.
		Object satpValue = properties.getProperty("SATPValueUI");
		return createSATimePeriod(satpValue);
    }
    
    /**
     * get time period from the time point settings and, for a start/end period, SATPAnalysisUI.
     * @param properties - ExtensionObject Properties
     * @param satpObject - JSONObject holding time points, intervals and settings.
     * @return the time period; partially filled if reading fails
     */
    public SATimePeriod createSATimePeriod(Properties properties, JSONObject satpObject) {
    	// tPoints holds one double per point, or one integer array per point for cyclic periods;
    	// referIndexFromLastObservation holds the matching interval numbers relative to the last
    	// observation.
    	SATimePeriod timePeriod = new SATimePeriod();
    	try
    	{
        	// Get time points.
        	JSONArray tPoints = (JSONArray) satpObject.get("timePoints");
        	JSONArray futureFlags = (JSONArray) satpObject.get("futureFlags");
        	JSONArray tIntervals = (JSONArray) satpObject.get("referIndexFromLastObservation"); 
        	
        	// Get settings.
        	JSONObject settings = (JSONObject) satpObject.get("settings");
        	
        	// Get value for "expandEndTime" option.
        	Boolean expandEndTime = Boolean.parseBoolean(settings.get("expandEndTime").toString());
        	
        	// Stays 0 unless the settings ask for the end time to be expanded.
        	Integer numOfExpandedTimes = 0;
        	
        	if (expandEndTime) {
            	numOfExpandedTimes = Integer.parseInt(settings.get("numOfExpandedTimes").toString());
        	}
        	
        	// Get time variable from properties.
        	SATimeVariable timeVariable = createSATimeVariable(properties.getProperty("TSDPTimeVariable"));
        	
        	// Non-STARTEND periods count points by interval; STARTEND periods compare points with
        	// the end value read from SATPAnalysisUI.
        	CFEnum satpType = (CFEnum) properties.getProperty("SATimePeriodUI");
        	
        	// any type other than start/end period
        	if (!"STARTEND".equals(satpType.toString()))
        	{
        		// SATPStart,SATPEndTime and predict time.
        		Integer satpStart = (Integer) properties.getProperty("SATPStartUI");
        		Integer satpEnd = (Integer) properties.getProperty("SATPEndUI");
        		Integer satpPredict = (Integer) properties.getProperty("SATPPredictUI");
        		// Set  values for variables and predict time.
        		LinkedHashMap<String, List<Double>> tpValuesMap = new LinkedHashMap<String, List<Double>>();        		
        		//set Values Map & futhestValues/futureIntevals
        		LinkedHashMap<String, List<Double>> tvValuesMap = timeVariable.getValues();
        		List<Double> perdictValue = new ArrayList<Double>();
        		Integer predictValueInterval = 0;
        		Integer predictValueIndex = 0;
        		// get point count.
        		int pointsCount = 0;
        		// Counts leading points whose interval does not exceed SATPEndUI. Example:
        		// intervals [-3, -2, -1, 0, 1, 2] with end 0 give 4.
        		for(Object index : tIntervals)
        		{
        			if((Long)index > satpEnd)
        			{
        				break;
        			}
        			pointsCount++;
         		}
        		
        		// Adds the expanded points only if they fit: 4 counted, 1 expanded and 6 points
        		// give 5; with 6 counted nothing is added.
        		if (expandEndTime) {
        			// Modify pointsCount when expandEndTime is true by add numOfExpandedTimes value.
        			if (pointsCount + numOfExpandedTimes <= tPoints.size()) {
        				pointsCount += numOfExpandedTimes;
        			}
        		}
        		if(!timeVariable.getFormat().equals(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString()))
        		{        			
        			// getFurthestValues from tPoints -> predict time point
        			perdictValue.add((Double)tPoints.get(tPoints.size()-1));
        			// Non-cyclic periods store their values under the first time variable's name.
        			Map.Entry<String, List<Double>> tvEntry = tvValuesMap.entrySet().iterator().next();
        			String name = tvEntry.getKey();
        			List<Double> tpValues = new ArrayList<Double>();
        			for(int i=0; i < pointsCount; i++)
        			{
        				Double point = (Double)tPoints.get(i);
        				tpValues.add(point);
        			}
        			tpValuesMap.put(name, tpValues);	
    			}        		
    			// if CP
        		else
        		{
	        		// getFurthestValues from tPoints -> predict time point
	        		JSONArray lastPoints = (JSONArray) tPoints.get(tPoints.size() -1 );
	        		// The cyclic furthest value is the last point's field values; time values are
	        		// listed per field by position in each point.
	        		for(Object point : lastPoints)
	        		{
	        			perdictValue.add(new Double((Long)point));
	        		}
	    			// get name list.
	    			List<String> names = new ArrayList<String>(tvValuesMap.keySet());
	    			// get time point value.
	    			for (int i = 0; i < names.size(); i++) {
	    				List<Double> tpValues = new ArrayList<Double>();
	    				for (int j = 0; j < pointsCount; j++) {
	    					JSONArray points = (JSONArray) tPoints.get(j);
	    					tpValues.add(new Double((Long) points.get(i)));
	    				}
	    				tpValuesMap.put(names.get(i), tpValues);
	    			}    	
        		}    			
    			// set tipmeIntervals for UI
    			List<Integer> timeIntervals = new ArrayList<Integer>();
    			// set timeIndexs for UI
    			List<Integer> timeIndexs = new ArrayList<Integer>();
    			// get value counts of timeVariable
    			Integer timeVariablesCount = timeVariable.getValues().values().iterator().next().size();
    			// Each index is the interval plus the number of time-variable values: with 100
    			// values, interval -3 gives index 97 and interval 2 gives 102.
    			for(int i = 0; i < pointsCount; i++)
    			{
    				// timeIntervals
    				int interval = ((Long)tIntervals.get(i)).intValue();
    				timeIntervals.add(interval);
    				//timeIndexs
    				timeIndexs.add(interval + timeVariablesCount);
    			}
    			// predict value(interval & index)
        		predictValueInterval = ((Long)tIntervals.get(tIntervals.size() -1)).intValue();
        		// The furthest interval and index come from the last interval entry, not from
        		// pointsCount.
        		predictValueIndex = predictValueInterval + timeVariablesCount;
				
    			// set value for mebmers
            	timePeriod.setFormat(timeVariable.getFormat());
    			timePeriod.setFurthest(perdictValue);
        		timePeriod.setValues(tpValuesMap);
        		timePeriod.setTimeIntervals(timeIntervals);
        		timePeriod.setTimeIndexs(timeIndexs);
        		timePeriod.setFurthestInterval(predictValueInterval);
        		timePeriod.setFurthestIndex(predictValueIndex);
        		timePeriod.setNumOfExpandedTimes(numOfExpandedTimes);
        		
         		return timePeriod;
        	}
        	
        	// Start/end period: the end of the period is read from SATPAnalysisUI.
        	DefaultStructure satpAnalysis = (DefaultStructure)properties.getProperty("SATPAnalysisUI");
        	Observations observation = new Observations(3);
        	EstimationPeriodModel.setObservations(observation, satpAnalysis);
        	observation.getType();


			// Set  values for variables and predict time.
    		LinkedHashMap<String, List<Double>> tpValuesMap = new LinkedHashMap<String, List<Double>>();        		
    		//set Values Map & futhestValues/futureIntevals
    		LinkedHashMap<String, List<Double>> tvValuesMap = timeVariable.getValues();
    		List<Double> perdictValue = new ArrayList<Double>();
    		Integer predictValueInterval = 0;
    		Integer predictValueIndex = 0;
    		
    		// get point count.
    		int pointsCount = 0;
    		
    		// non CP
            if(!timeVariable.getFormat().equals(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString()))
            {	
            	// get endValue
            	Double endValue = Double.parseDouble(EstimationPeriodModel.DEFAULT_DATE_TIME_VALUE);
            	// The end value defaults to the marker when unset; points are counted while they
            	// do not exceed it.
            	String sValue = observation.getValues().get(1).getDateTimeValue().getValue();
            	if(sValue != null && !sValue.equals(EstimationPeriodModel.DEFAULT_DATE_TIME_VALUE))
            	{
            		endValue = Double.parseDouble(sValue);
            	}
    			// get names.
            	Map.Entry<String, List<Double>> tvEntry = tvValuesMap.entrySet().iterator().next();
    			String name = tvEntry.getKey();
    			List<Double> tpValues = new ArrayList<Double>();    			
    			// get point count.    			
    			for (Object point : tPoints)
    			{
    				// Points must be JSON doubles in this branch.
    				if ((Double)point > endValue)
    				{
    					break;
    				}
    				pointsCount++;
    			}
    			
    			if (expandEndTime) {
    				// Modify pointsCount when expandEndTime is true by add numOfExpandedTimes value.
    				if (pointsCount + numOfExpandedTimes <= tPoints.size()) {
    					pointsCount += numOfExpandedTimes;
    				}
    			}    			
    			for (int i = 0; i < pointsCount; i++) {
    				tpValues.add((Double)tPoints.get(i));
    			}
    			tpValuesMap.put(name, tpValues);
    			// getFurthestValues from tPoints -> predict time point
    			Object lastPoint = tPoints.get(tPoints.size() - 1);
                perdictValue.add((Double)lastPoint);    			
    		}
    		else // CP
    		{
    			List<Double> endValues = new ArrayList<Double>();
    			List<Double> seasonIndexs = new ArrayList<Double>();
            	List<PeriodValue> endPeriodValues = observation.getValues().get(1).getPeriodValues();
                for (PeriodValue value : endPeriodValues) {
                    endValues.add(new Double(value.getValue()));
                }
                // get point count.
                boolean checkNextPoint = true;
                // Counts leading cyclic points not greater than the end tuple, comparing field by
                // field: with end [2020, 6], [2020, 5] and [2020, 6] are counted and [2020, 7]
                // stops the loop. A point equal in every field keeps the previous decision, which
                // is true whenever the loop reaches it.
                for(Object point : tPoints)
                {         
                	// compare the cyclic point with the end values field by field
                	JSONArray points = (JSONArray)point;
                	for(int i=0; i< points.size(); i++)
                	{
                		if((Long)points.get(i) > endValues.get(i).longValue())
                		{ 
                			checkNextPoint = false;
                			break;
                		}
                		else if((Long)points.get(i) < endValues.get(i).longValue())
                		{
                			checkNextPoint = true;
                			break;
                		}
                	}
                	if(checkNextPoint == false)
                		break;
                	pointsCount++;
                }
                
    			if (expandEndTime) {
    				// Modify pointsCount when expandEndTime is true by add numOfExpandedTimes value.
    				if (pointsCount + numOfExpandedTimes <= tPoints.size()) {
    					pointsCount += numOfExpandedTimes;
    				}
    			}     			
    			// get names.
    			List<String> names = new ArrayList<String>();
    			names.addAll(tvValuesMap.keySet());
    			for(int i = 0; i < names.size(); i++)
    			{
    				List<Double> tpValues = new ArrayList<Double>();
    				for(int j = 0; j < pointsCount ; j++ )
    				{
    					JSONArray points = (JSONArray)tPoints.get(j);
        				tpValues.add(new Double((Long)points.get(i)));
    				}
    				tpValuesMap.put(names.get(i), tpValues);
    			}
    			// getFurthestValues from tPoints -> predict time point
    			JSONArray lastPoints = (JSONArray) tPoints.get(tPoints.size() -1 );
        		for(Object point : lastPoints)
        		{
        			perdictValue.add(new Double((Long)point));
        		}
    		}
            
			// set tipmeIntervals for UI
			List<Integer> timeIntervals = new ArrayList<Integer>();
			// set timeIndexs for UI
			List<Integer> timeIndexs = new ArrayList<Integer>();
			// get value counts of timeVariable
			Integer timeVariablesCount = timeVariable.getValues().values().iterator().next().size();
			for(int i = 0; i < pointsCount; i++)
			{
				// timeIntervals
				int interval = ((Long)tIntervals.get(i)).intValue();
				timeIntervals.add(interval);
				//timeIndexs
				timeIndexs.add(interval + timeVariablesCount);
			}
			// predict value(interval & index)
    		predictValueInterval = ((Long)tIntervals.get(tIntervals.size() -1)).intValue();
    		predictValueIndex = predictValueInterval + timeVariablesCount;
			
			// set value for mebmers
        	timePeriod.setFormat(timeVariable.getFormat());
			timePeriod.setFurthest(perdictValue);
    		timePeriod.setValues(tpValuesMap);
    		timePeriod.setTimeIntervals(timeIntervals);
    		timePeriod.setTimeIndexs(timeIndexs);
    		timePeriod.setFurthestInterval(predictValueInterval);
    		timePeriod.setFurthestIndex(predictValueIndex);
    		timePeriod.setNumOfExpandedTimes(numOfExpandedTimes);

    		return timePeriod;
        }
    	catch(Exception ex)
    	{
    	}
		return timePeriod;
    }
    
	private String getLocalString(String key) {
		return extensionObject.getLocalizedMessage(key, new Object[] {});
	}

	/**
	 * Adds the outliers item under a fixed path with a localized title.
	 */
	public void generateOutlierOutputOptions(
			List<String> outputItems, List<Structure> outputOptions) {
		
		String item = "tcm/action/outliers";
		outputItems.add(item);
		String path = "Outliers Analysis";		
		outputOptions.add(OutputItemOptionHelper.createOutputItemOption(item, path, 
				getLocalString("outputTreeTitle.outliers")));

	}
	
	/**
	 * Adds the locale item, then the root-cause diagram and table items for one target, each with
	 * outputType and seriesName options under localized folder paths.
	 */
	public void generateRCAOutputOptions(
			List<String> outputItems, List<Structure> outputOptions, String target) {
		
		String TCMTitle = getLocalString("outputTreeTitle.temporalCausalModeling") + 
							 "/" + getLocalString("outputTreeTitle.interpretation");
		
		String item = "tcm/action/outlierRootCauseAnalysisforSeries";		
		outputItems.add(item);
		// RCA Series Target
		String path = TCMTitle + "/" + 
						 getLocalString("outputTreeTitle.orca");
		Feature feature = (Feature)extensionObject;
	    Locale locale = feature.getSession().getResourceLocale();
	    outputItems.add("locale");
	    outputOptions.add(OutputItemOptionHelper.createOutputItemOption("locale", locale.toString(), locale.toString()));
		Map<String, String> outOptions = new HashMap<String, String>();
		String outputType = ((CFEnum)extensionObject.getProperty("outliersTable")).toString();
		outOptions.put("outputType", outputType);
		outOptions.put("seriesName", target);
		outputOptions.add(OutputItemOptionHelper.createOutputItemOption(item, path, target, outOptions));
		
		item = "tcm/action/outliersTable";		
		outputItems.add(item);
		// RCA Table
		path = TCMTitle + "/" + 
				 getLocalString("outputTreeTitle.orcaTable");
		outOptions = new HashMap<String, String>();
		outputType = ((CFEnum)extensionObject.getProperty("outliersTable")).toString();
		outOptions.put("outputType", outputType);
		outOptions.put("seriesName", target);
		outputOptions.add(OutputItemOptionHelper.createOutputItemOption(item, path, target, outOptions));
	}
	
	/**
	 * Adds the scenario table, then impact diagram, forecast table and series plot items according
	 * to the SA flags left by the last generateBuildAndOutputSAAsl call; the series plot goes into
	 * its own subfolder.
	 */
	public void generateSAOutputOptions(
			List<String> outputItems, List<Structure> outputOptions, String scenarioID) {
		
		String SATitle = getLocalString("outputTreeTitle.scenarioAnalysis");		
		String SeriesTitlePrefix = getLocalString("outputTreeTitle.scenarioAnalysisforSeries");
		
		String path = SATitle + "/" + SeriesTitlePrefix + ": " + scenarioID;		
		String item = "tcm/action/scenario";		
		outputItems.add(item);
		outputOptions.add(OutputItemOptionHelper.createOutputItemOption(item, path, 
				getLocalString("outputTreeTitle.saTable")));
		
		if (hasSAImpactDiagram()) {
			item = "tcm/action/scenarioAnalysisInteractive";
			outputItems.add(item);					
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(item, path, 
					getLocalString("outputTreeTitle.impactDiagram")));
		}
		if (hasSAForecastTable()) {			
			item = "tcm/action/forecastedValuesforScenario";	
			outputItems.add(item);
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(item, path, 
					getLocalString("outputTreeTitle.forecastedValuesforScenario")));
		}
		if(hasSASeriesPlotOutput()) {
			// SA Series Target
			item = "tcm/action/scenarioAnalysisSeriesPlotforSeries";
			outputItems.add(item);
			path = path + "/" + getLocalString("outputTreeTitle.saSeriesPlots");
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(item, path, 
					getLocalString("outputTreeTitle.saSeriesPlots")));
		}
	}

	/**
	 * Lists report items and options for one report, mirroring the artifacts
	 * createOutputProperties requested. isTopModel selects the flags under TCMTopModelOutput,
	 * otherwise those under TCMSeriesOutput, which exist only when series to display were found;
	 * the series variant also orders items by the specified series.
	 */
	public void generateOutputOptions(List<String> outputItems,
			List<Structure> outputOptions, boolean isTopModel) {
		
		String TCMTitle = getLocalString("outputTreeTitle.temporalCausalModeling");

		String modelInfoTitle = getLocalString("outputTreeTitle.modelInformation");
		String modelEvaTitle = getLocalString("outputTreeTitle.evaluation");
		
		String modelResultTitle = getLocalString("outputTreeTitle.interpretation");

		List<List<String>> specifiedSeries = getSeriesToDisplayList(extensionObject.getProperties());
		
		Map<String, String> seriesOption = null;
		
		OutputFlag outputFlag;
		
		if(isTopModel){
			outputFlag = outputFlagMap.get("TCMTopModelOutput");
		}else{
			// getSpecifiedSeriesOption needs at least one specified series.
			seriesOption = getSpecifiedSeriesOption(specifiedSeries);
			outputFlag = outputFlagMap.get("TCMSeriesOutput");
		}
		
		Feature feature = (Feature)extensionObject;
		Locale locale = feature.getSession().getResourceLocale();
		outputItems.add("locale");
		outputOptions.add(OutputItemOptionHelper.createOutputItemOption("locale", locale.toString(), locale.toString()));
		
		//For model information
		String itemName = null;
		String parentFolderName = null;
		String label = null;
		
		// Model information and overall evaluation items appear in the series report, or in the
		// top-model report only when no series are specified.
		if(!isTopModel ||specifiedSeries.size() == 0){
			String modelInfo = "tcm/review";
			//Model specifications
			itemName = modelInfo + "/specifications";
			outputItems.add(itemName);
			parentFolderName = TCMTitle + "/" + modelInfoTitle;
	
			// Caps the specifications item at SERIES_COUNT_LIMITATION entries.
			Map<String,String> options = new HashMap<String, String>();
			options.put("itemCountLimitation", String.valueOf(SERIES_COUNT_LIMITATION));
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
					this.getLocalString("outputTreeTitle.specifications"), options));
	
			//Temporal information
			itemName = modelInfo + "/temporalInformation";
			outputItems.add(itemName);
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
					this.getLocalString("outputTreeTitle.temporalInformation")));
			
			//Transformations:
			if(outputFlag.hasTransformationOutput()){
				itemName = modelInfo + "/transformations";
				outputItems.add(itemName);
				label = this.getLocalString("outputTreeTitle.transformations");
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}
		}
		
		String modelEvaluation = "tcm/evaluation";
		parentFolderName = TCMTitle + "/" + modelEvaTitle;

		//Overall Model Quality
		if(!isTopModel || specifiedSeries.size() == 0){
			//show overall model quality for series output, or if no target is specified
			if(outputFlag.hasModelQualityOutput()){
				//overallModelQualityHistogram
				itemName = modelEvaluation + "/overallModelQualityHistogram";
				outputItems.add(itemName);
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						this.getLocalString("outputTreeTitle.overallModelQuality")));
			}
			
			//Outlier Distribution
			if(outputFlag.hasOutlierOutput()){
				itemName = modelEvaluation + "/outlierDistributionHistogram";
				outputItems.add(itemName);
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						this.getLocalString("outputTreeTitle.outlierDistribution")));
			}
		}
		
		//Test of Model Effects for Targets
		if(outputFlag.hasTestModelEffectsOutput()){
			itemName = modelEvaluation + "/testOfModelEffectsForTarget";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.testOfModelEffectsForTarget");
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
		//Series Plot: Observed and Predicted
		if(outputFlag.hasSeriesPlotOutput()){
			itemName = modelEvaluation + "/observedAndPredicted";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.observedAndPredicted");
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
		//Residuals by Time for Target
		if(outputFlag.hasResidualsOutput()){
			itemName = modelEvaluation + "/residualsbyTimeforTarget";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.residualsbyTimeforTarget");
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
		//Forecasted values for targets
		if(outputFlag.hasForecastOutput()){
			itemName = "tcm/action/forecastedValuesForTargets";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.forecastedValuesForTargets");
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
		String modelSystem = "tcm/interpretation";
		parentFolderName = TCMTitle + "/" + modelResultTitle;

		//Overall Model System
		if(outputFlag.hasOverallModelSystemOutput()){
			// Overall model system and impact diagram items open in a TopModels or SingleSeries
			// view, the latter with the specified series as a comma-separated list.
			itemName = modelSystem + "/overallModelSystem";
			outputItems.add(itemName);
			String parentFolder = parentFolderName + "/" + this.getLocalString("outputTreeTitle.overallModelSystem");
			if(isTopModel){
				String initialView = "TopModels";
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolder,
						initialView, getModelSystemOptions(""), ""));
			}else{
				String initialView = "SingleSeries";
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolder,
						initialView, getModelSystemOptions(getSeriesOrderList(specifiedSeries)), ""));
			}
		}
		
		
		//Model Fit Statistics and Series with Outliers
		if(outputFlag.hasModelFitOutlierOutput()){
			//Model Fit Statistics
			itemName = modelSystem + "/modelFitStatistics";
			outputItems.add(itemName);
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
					this.getLocalString("outputTreeTitle.modelFitStatistics")));
			
			//Series with Outliers
			itemName = modelSystem + "/seriesWithOutliers";
			outputItems.add(itemName);
			// Series with outliers carries its own no-outliers warning instead of the generic one.
			Map<String, String> customOptions = new HashMap<String, String>();
			customOptions.put("warningMsg", this.getLocalString("outputWarning.noOutliers"));
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
					this.getLocalString("outputTreeTitle.seriesWithOutliers"), customOptions));
		}
		
		//Impact Diagram
		if(outputFlag.hasImpactDiagramOutput()){
			itemName = modelSystem + "/impactDiagramCauses";
			outputItems.add(itemName);
			String parentFolder = parentFolderName + "/" + this.getLocalString("outputTreeTitle.impactDiagram");
			
			if(isTopModel){
				String initialView = "TopModels";
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolder,
						initialView, getImpactDiagramOptions(""), ""));
			}else{
				String initialView = "SingleSeries";
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolder,
						initialView, getImpactDiagramOptions(getSeriesOrderList(specifiedSeries)), ""));
			}
		}
		
		//Top Inputs for Target
		if(outputFlag.hasTopInputsOutput()){
			itemName = modelSystem + "/topInputsforTarget";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.topInputsforTarget");
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
		//Parameter Estimates for Target
		if(outputFlag.hasParaEstimateOutput()){
			itemName = modelSystem + "/parameterEstimatesForTarget";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.ParameterEstimatesForTarget");
			
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
	}


	/**
	 * Adds a warningMsg made of the no-output text and the label, creating a map when none is
	 * given; a given map is changed in place and returned, and generateOutputOptions passes the
	 * same seriesOption map to several items.
	 */
	private Map<String, String> getWarningOption(Map<String, String> customOptions, String label){
		if(customOptions == null){
			customOptions = new HashMap<String, String>();
		}
		
		customOptions.put("warningMsg", this.getLocalString("outputWarning.noOutput")+" "+label);
		
		return customOptions;
	}
	
	/**
	 * Joins the specified series with commas; in MULTIPLE mode each series is its elements joined
	 * by hyphens. Example: [[East, sales], [West, sales]] gives "East-sales,West-sales"; single
	 * mode uses each first element. Needs at least one series.
	 */
	private String getSeriesOrderList(List<List<String>> specifiedSeries){
		String[] seriesOrderList = new String[specifiedSeries.size()];
		Properties properties = extensionObject.getProperties();
		
		int index=0;
		if(isMultiDimension(properties)){
			//for multi-dimension
			for(List<String> seriesNames : specifiedSeries){
				
				String seriesOrder = seriesNames.get(0);
				for(int i=1; i<seriesNames.size(); i++){
					seriesOrder +="-";
					seriesOrder +=seriesNames.get(i);
				}
				seriesOrderList[index++]=seriesOrder;
			}
		}else{
			//for single-dimension
			for(List<String> seriesName : specifiedSeries){
				seriesOrderList[index++]=seriesName.get(0);
			}
		}
		
		String seriesNameList = seriesOrderList[0];
		
		for(int k=1; k<seriesOrderList.length; k++){
			seriesNameList += ",";
			seriesNameList += seriesOrderList[k];
		}
		
		return seriesNameList;
	}
	
	/**
	 * Wraps that list as itemsOrderList.
	 */
	private Map<String, String> getSpecifiedSeriesOption(List<List<String>> specifiedSeries){
		String seriesNameList = getSeriesOrderList(specifiedSeries);
		Map<String, String> customOptions = new HashMap<String, String>();
		customOptions.put("itemsOrderList", seriesNameList);
		return customOptions ;
	}

	/**
	 * Records which items one report call requested; the set methods only turn flags on, and a
	 * fresh instance is made per call.
	 */
	private class OutputFlag{
		private boolean hasTransformationOutput = false;
		private boolean hasModelQualityOutput = false;
		private boolean hasSeriesPlotOutput = false;
		private boolean hasOutlierOutput = false;
		private boolean hasResidualsOutput = false;
		private boolean hasTestModelEffectsOutput = false;

		private boolean hasOverallModelSystemOutput = false;
		private boolean hasModelFitOutlierOutput = false;
		private boolean hasTopInputsOutput = false;
		private boolean hasParaEstimateOutput = false;
		private boolean hasForecastOutput = false;
		private boolean hasImpactDiagramOutput = false;	
		
		public OutputFlag(){
			
		}

		public boolean hasTransformationOutput() {
			return hasTransformationOutput;
		}

		public void setTransformationOutput() {
			this.hasTransformationOutput = true;
		}

		public boolean hasModelQualityOutput() {
			return hasModelQualityOutput;
		}

		public void setModelQualityOutput() {
			this.hasModelQualityOutput = true;
		}


		public boolean hasSeriesPlotOutput() {
			return hasSeriesPlotOutput;
		}

		public void setSeriesPlotOutput() {
			this.hasSeriesPlotOutput = true;
		}

		public boolean hasOutlierOutput() {
			return hasOutlierOutput;
		}

		public void setOutlierOutput() {
			this.hasOutlierOutput = true;
		}

		public boolean hasResidualsOutput() {
			return hasResidualsOutput;
		}

		public void setResidualsOutput() {
			this.hasResidualsOutput = true;
		}

		public boolean hasTestModelEffectsOutput() {
			return hasTestModelEffectsOutput;
		}

		public void setTestModelEffectsOutput() {
			this.hasTestModelEffectsOutput = true;
		}

		public boolean hasOverallModelSystemOutput() {
			return hasOverallModelSystemOutput;
		}

		public void setOverallModelSystemOutput() {
			this.hasOverallModelSystemOutput = true;
		}

		public boolean hasModelFitOutlierOutput() {
			return hasModelFitOutlierOutput;
		}

		public void setModelFitOutlierOutput() {
			this.hasModelFitOutlierOutput = true;
		}

		public boolean hasTopInputsOutput() {
			return hasTopInputsOutput;
		}

		public void setTopInputsOutput() {
			this.hasTopInputsOutput = true;
		}

		public boolean hasParaEstimateOutput() {
			return hasParaEstimateOutput;
		}

		public void setParaEstimateOutput() {
			this.hasParaEstimateOutput = true;
		}

		public boolean hasForecastOutput() {
			return hasForecastOutput;
		}

		public void setForecastOutput() {
			this.hasForecastOutput = true;
		}

		public boolean hasImpactDiagramOutput() {
			return hasImpactDiagramOutput;
		}

		public void setImpactDiagramOutput() {
			this.hasImpactDiagramOutput = true;
		}
		
	}
	
	////////for impact diagram

	private Map<String, String> getImpactDiagramOptions(String seriesNameList){
		// diagramType is the localized label of the target impact diagram type; an unknown type
		// leaves it out.
		Map<String, String> customOptions = new HashMap<String, String>();	

		String diagramType = ((CFEnum)this.extensionObject.getProperty("impactDiagramTypeForTarget")).toString();
		String typeName = "diagramType";
		if("EFFECT".equals(diagramType)){
			customOptions.put(typeName, this.getLocalString("ImpactDiagramType_Enum.EFFECT.LABEL"));
		}else if("CAUSE".equals(diagramType)){
			customOptions.put(typeName, this.getLocalString("ImpactDiagramType_Enum.CAUSE.LABEL"));
		}else if("BOTH".equals(diagramType)){
			customOptions.put(typeName, this.getLocalString("ImpactDiagramType_Enum.BOTH.LABEL"));
		}
		customOptions.put("seriesName", seriesNameList);

		return customOptions;
	}
	////////for model system

	private Map<String, String> getModelSystemOptions(String seriesNameList){
		// Options for the model system view: measure code, top count or fraction, target and
		// series significance, and series names.
		Map<String, String> customOptions = new HashMap<String, String>();	

		 //for goodness of fit measure
		String measureName = "modelGoodnessMeasure";
		String fitMeasure = ((CFEnum)this.extensionObject.getProperty("goodnessOfFitMeasure")).toString();
		
		String modelGoodnessMeasure =  "";
		
		if("RMSPE".equals(fitMeasure)){
			modelGoodnessMeasure =  "RMSPE";
		}else if("BIC".equals(fitMeasure)){
			modelGoodnessMeasure =  "BIC";
		}else if("RSQUARE".equals(fitMeasure)){
			modelGoodnessMeasure =  "RSQUARE";
		}else if("AIC".equals(fitMeasure)){
			modelGoodnessMeasure =  "AIC";
		}else if("ROOTMEAN".equals(fitMeasure)){
			modelGoodnessMeasure =  "ROOTMEAN";
		}
		
		customOptions.put(measureName, modelGoodnessMeasure);
		
		////for displayTargets
		String Top="";//top X or X% 
		String displayTargets = ((CFEnum)this.extensionObject.getProperty("displayTargets")).toString();
		if("FIXEDNUMBER".equals(displayTargets)){
			Integer topNumber = (Integer)this.extensionObject.getProperty("fixedNumberOfTargets");
			Top = topNumber.toString();
		}else {
			Integer percOfTargets = (Integer)this.extensionObject.getProperty("percentageOfTargets");
			
			// Percentages become fractions in text: 25 gives "0.25".
			Double per = percOfTargets / 100.0;
			Top = per.toString();
		}
		customOptions.put("Top", Top);
		
		//for TargetSig
		Double tSignificance = (Double)this.extensionObject.getProperty("significantLevelForTarget");
		customOptions.put("TargetSig", tSignificance.toString() );
		
		//for SeriesSig
		Double SeriesSig = tSignificance;
		Boolean sameAsTarget = (Boolean)this.extensionObject.getProperty("sameAsForTarget");
		// Series significance equals target significance when sameAsForTarget is on.
		if(!sameAsTarget){
			SeriesSig = (Double)this.extensionObject.getProperty("significantLevelForSeries");
		}
		customOptions.put("SeriesSig", SeriesSig.toString());
		
		//for series names
		customOptions.put("seriesName", seriesNameList);
		
		return customOptions;
	}
	
	
	/**
	 * Minimal descriptor for predicted fields: role, target and other values as given; it reports
	 * no extended values and ignores setExtendedValue.
	 */
	private class TCMModelOutputDescriptor implements ModelOutputDescriptor {

		private ModelOutputRole fOutputRole = ModelOutputRole.unknown;
		private RuleFeatureType fRFType;
		private String fTarget;
		private Object fValue;
		private String fGroup;
		private String fTag;

		public TCMModelOutputDescriptor(ModelOutputRole outputRole,
				RuleFeatureType RFType, String target, Object value, String group, String tag) {
			fOutputRole = outputRole;
			fRFType = RFType;
			fTarget = target;
			fValue = value;
			fGroup = group;
			fTag = tag;
		}

		@Override
		public boolean containsExtendedValue(ExtendedValue key) {
			return false;
		}

		@Override
		public Iterator<ExtendedValue> extendedValueTypes() {
			return null;
		}

		@Override
		public String getGroupID() {
				return fGroup;
		}

		@Override
		public ModelOutputRole getModelOutputRole() {
			return fOutputRole;
		}

		@Override
		public Object getExtendedValue(ExtendedValue key) {
			return null;
		}

		@Override
		public RuleFeatureType getRuleFeatureType() {
			return fRFType;
		}

		@Override
		public String getTag() {
			return fTag;
		}

		@Override
		public String getTargetField() {
			return fTarget;
		}

		@Override
		public Object getValue() {
			return fValue;
		}

		@Override
		public void setExtendedValue(ExtendedValue key, Object value) {
			
		}
	}

	/**
	 * Scenario report options from getSAOptions plus the root set per scenario by
	 * createSAProperties; one instance is shared by every scenario in a run.
	 */
	private class SAOptions {
		private int maxLevel;
		private int maxAutoDected;
		private boolean impactDiagram;
		private boolean seriesPlot;
		private boolean forecastTable;
		private boolean includeConfidLevel;
		private double confidLevelWidth;

		private List<String> root;
		
		private boolean isReadOnlyOriginalData;
		
		public SAOptions(int maxLevel, int maxAutoDected,
				boolean impactDiagram, boolean seriesPlot,
				boolean forecastTable, boolean includeConfidLevel,
				double confidLevelWidth, boolean isReadOnlyOriginalData) {
			this.maxLevel = maxLevel;
			this.maxAutoDected = maxAutoDected;
			this.impactDiagram = impactDiagram;
			this.seriesPlot = seriesPlot;
			this.forecastTable = forecastTable;
			this.includeConfidLevel = includeConfidLevel;
			this.confidLevelWidth = confidLevelWidth;
			this.setReadOnlyOriginalData(isReadOnlyOriginalData);
		}
		
		public int getMaxLevel() {
			return maxLevel;
		}

		public void setMaxLevel(int maxLevel) {
			this.maxLevel = maxLevel;
		}

		public int getMaxAutoDected() {
			return maxAutoDected;
		}

		public void setMaxAutoDected(int maxAutoDected) {
			this.maxAutoDected = maxAutoDected;
		}

		public boolean isImpactDiagram() {
			return impactDiagram;
		}

		public void setImpactDiagram(boolean impactDiagram) {
			this.impactDiagram = impactDiagram;
		}

		public boolean hasSeriesPlot() {
			return seriesPlot;
		}

		public void setSeriesPlot(boolean seriesPlot) {
			this.seriesPlot = seriesPlot;
		}

		public boolean isForecastTable() {
			return forecastTable;
		}

		public void setForecastTable(boolean forecastTable) {
			this.forecastTable = forecastTable;
		}

		public boolean isIncludeConfidLevel() {
			return includeConfidLevel;
		}

		public void setIncludeConfidLevel(boolean includeConfidLevel) {
			this.includeConfidLevel = includeConfidLevel;
		}

		public double getConfidLevelWidth() {
			return confidLevelWidth;
		}

		public void setConfidLevelWidth(double confidLevelWidth) {
			this.confidLevelWidth = confidLevelWidth;
		}

		public List<String> getRoot() {
			return root;
		}

		public void setRoot(List<String> root) {
			this.root = root;
		}

		public boolean isReadOnlyOriginalData() {
			return isReadOnlyOriginalData;
		}

		public void setReadOnlyOriginalData(boolean isReadOnlyOriginalData) {
			this.isReadOnlyOriginalData = isReadOnlyOriginalData;
		}
	}

}

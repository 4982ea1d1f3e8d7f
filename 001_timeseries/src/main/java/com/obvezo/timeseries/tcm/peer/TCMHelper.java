package com.obvezo.timeseries.tcm.peer;
import com.obvezo.timeseries.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class TCMHelper {

	
	
	
	private static final String PARA_IS_DATA_ENCODED = "isDataEncoded";
	private static final String PARA_IS_ENCODED = "isEncoded";
	private static final String PARA_LOCALE = "locale";
	private static final String PARA_TIME_FORMAT = "timeFormat";
	private static final String PARA_DATE_FORMAT = "dateFormat";
	private static final String PARA_TIME_ZONE = "timeZone";


	private static final String PARA_ARTICFACTS = "artifacts";
	private static final String PARA_VALUE = "value";
	
	private static final String PARA_TARGET = "target";

	
	private static final String PARA_TARGET_PREDICTOR_LIST = "targetPredictorList";

	private static final String PARA_TARGET_LIST = "targetList";
	
	private static final String PARA_TARGET_EXCLUDE_LIST = "targetExcludeList";
	

	private static final String PARA_PREDICTOR_INCLUDE_LIST = "predictorIncludeList";
	
	
	private static final String PARA_PREDICTOR_CANDIDATE_LIST = "predictorCandidateList";
	

	private static final String PARA_PREDICTOR_EXCLUDE_IST = "predictorExcludeList";
	

	private static final String PARA_FIELD_SETTING = "fieldSetting";
	
	
	private static final String PARA_FIELD_NAME_LIST = "fieldNameList";
	
	
	private static final String PARA_CONFIDENCE_LEVEL = "confidenceLevel";
	private static final String PARA_MAX_NUMBER_OF_PREDICTOR = "maxNumberOfPredictor";
	private static final String PARA_USE_DEFAULT = "useDefault";
	private static final String PARA_MAX_LAG = "maxLag";
	private static final String PARA_SOURCE = "source";
	private static final String PARA_EPSILON = "epsilon";
	
	
	private static final String PARA_RE_ESTIMATE = "re-estimate";

	private static final String PARA_EXCLUDED_TARGET_LIST = "EXCLUDED_TARGET_LIST";
	private static final String PARA_INCLUDED_TARGET_LIST = "INCLUDED_TARGET_LIST";
	
	private static final String PARA_FIELD_TYPE = "fieldType";
	private static final String PARA_SERIES_ID_LIST = "seriesIDList";

	private static final String PARA_DO_FORECAST = "doForecast";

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
	
	private static final String PARA_VALUE_SETTING = "SETTING";
	private static final String PARA_NAME = "name";
	private static final String PARA_LEVEL = "level";
	private static final String PARA_MODEL_QUALITY_METHOD = "modelQuality";
	private static final String PARA_MODEL_QUALITY_METHOD_RMSPE = "RMSPE";
	private static final String PARA_MODEL_QUALITY_METHOD_BIC = "BIC";
	private static final String PARA_MODEL_QUALITY_METHOD_RSQ = "r-Squared";
	private static final String PARA_MODEL_QUALITY_METHOD_AIC = "AIC";
	private static final String PARA_MODEL_QUALITY_METHOD_RMSE = "RMSE";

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
	
	
	public static final String PROPERTY_AUTO_DISPLAYLABEL = "tcmAutoDisplayLabel";
	
	public static final String PROPERTY_DIMENSION_FIELD_LIST = "dimFieldList";

	
	public static final String PROPERTY_CONFIDENCE_LEVEL = "confidenceLevel";
	
	
	public static final String PROPERTY_RE_ESTIMATE = "re-estimate";
	public static final String PROPERTY_ENABLE_RE_ESTIMATE = "enableReestimate";
	public static final String PROPERTY_NOISES_RESIDUALS = "noisesResiduals";
	public static final String PROPERTY_CONFIDENCE_LIMITS = "confidenceLimits";
	public static final String PROPERTY_INDICATE_FORECASTS = "indicateforecasts";

	
	public static final String PROPERTY_DATA_STRUCTURE = "dataStructure";
	public static final String PROPERTY_OBSERVATION_FIELD_LIST = "observationFieldList";
	public static final String PROPERTY_DATA_STRUCTURE_SINGLE = "SINGLE";	
	public static final String PROPERTY_DATA_STRUCTURE_MULTIPLE = "MULTIPLE";

	
	public static final String PROPERTY_TARGET_FIELDS = "targetFields";
	public static final String PROPERTY_CANDIDATE_TARGET_FIELDS = "candidateTargetFields";
	public static final String PROPERTY_TARGET_SERIES = "targetSeries";
	public static final String PROPERTY_ALL_TIME_SERIES = "allTimeSeries";
	public static final String PROPERTY_TARGET_TIME_SERIES = "targetTimeSeries";
	
	public static final String PROPERTY_TARGET_DATA_MODEL = "targetDataModel";
	public static final String PROPERTY_ALL_DATA_MODEL = "allDataModel";
	
	public static final String PROPERTY_METRIC_FIELDS = "metricFields";
	public static final String PROPERTY_METRIC_FIELDS_DIMESION_NAMES = "dimensionNames";
	public static final String PROPERTY_METRIC_FIELDS_ITEMS = "items";
	public static final String PROPERTY_METRIC_FIELD_NAME = "metricfieldname";
	public static final String PROPERTY_TARGET_FIELD = "TargetField"; 
	
	public static final String PROPERTY_ROLE_USE = "role_use";

	public static final String PROPERTY_BOTH_METRIC_FIELD = "bothMetricFieldList";
	public static final String PROPERTY_TARGET_ONLY_FIELD = "targetOnlyMetricFieldList";
	


	private static final String PROPERTY_MAX_LAG = "maxLag";
	private static final String PROPERTY_MAX_NUMBER_OF_PREDICTOR = "maxNumberOfPredictor";
	private static final String PROPERTY_EPSILON = "epsilon";
	private static final String PROPERTY_CANDIDATE_INPUT_FIELD = "candidateInputMetricFieldList";
	private static final String PROPERTY_FORCED_INPUT_FIELD = "forcedInputMetricFieldList";
	
	private static final String PROPERTY_METRIC_FIELD_ROLE = "role";
	
	public static final String PROPERTY_METRIC_FIELD_DIM_VALUE = "dimensionValues";
	private static final String PROPERTY_DIM_VALUE_NAME = "name";
	private static final String PROPERTY_DIM_VALUE_TYPE = "type";
	private static final String PROPERTY_DIM_VALUE_VALUE_LIST = "valueList";
	private static final String PROPERTY_DIM_VALUE_ALL_VALUE_LIST = "allValueList";
	private static final String PROPERTY_DIM_VALUE_INCLUDE_MODE = "includeMode";
	

	

	public static final String PROPERTY_EXTEND_TO_FUTURE = "extendsToFuture";
	public static final String PROPERTY_EXTEND_TO_FUTURE_NUMBER = "extendsToFutureNumber";
	public static final String PROPERTY_OD_THRESHOLD = "threshold";
	public static final String PROPERTY_FIELDS_TO_DISPLAY = "fieldsToDisplay";
	public static final String PROPERTY_SERIES_TO_DISPLAY = "seriesToDisplay";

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
	
	
	private static final String PROPERTY_RSQ = "rSquare";
	private static final String PROPERTY_RMSPE = "rmspError";
	private static final String PROPERTY_RMSE = "rootMeanSq";
	private static final String PROPERTY_BIC = "BIC";
	private static final String PROPERTY_AIC = "aic";

	
	private static final String PROPERTY_OUTLIER_OVERTIME = "outliersOverTime";

	
	private static final String PROPERTY_SERIES_TRANSFROM = "seriesTransformation";
	
	public static final String PROPERTY_ORCA= "outlierRootCauseAnalysis";
	public static final String PROPERTY_CAUSAL_LEVELS = "causalLevels";
	public static final String PROPERTY_OUTLIER_TABLE = "outliersTable";
	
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
	
}

/*
 * Turns node properties into the JSON configuration and ASL function for the tsdp step, and
 * provides helpers that filter and search lists of dimension values. generateTSDPAsl chooses one
 * of three configurations: a caller-supplied settings object, a config built by createJSONConfig
 * from the "tsdp."-prefixed properties, or a reference to a previous result read from an input
 * container. createJSONConfig sends a few keys to handler methods that write several JSON keys of
 * their own. The other keys lose their prefix and pass through convertToJSON. The filter and find
 * helpers are independent of the ASL path and fill or return Vectors supplied by the caller.
 */
package com.obvezo.timeseries.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.common.session.SessionCallbackType;
import com.obvezo.timeseries.tsdp.ui.dialog.FindDimensionValueDialog;
import com.obvezo.timeseries.tsdp.ui.model.EstimationPeriodModel;
import com.obvezo.timeseries.tsdp.ui.model.Observations;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Copyright("\r\n"
		+ "\r\n"
		+ "Licensed Materials - Property of Example Corp.\r\n"
		+ "\r\n"
		+ "Example Products: <Analytic Components>\r\n"
		+ "\r\n"
		+ "\u00a9 Copyright Example Corp. 1994, 2014\r\n"
		+ "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
		+ "Schedule Contract with Example Corp.\r\n" + "\r\n")
public class TSDPUtilities {
	//Keys
    public static final String TSDP_AGG_AND_DIST_SETTING = "aggAndDistSetting";
    /**
     * The label of this enum property picks the branch in generateTSDPAsl. Any label other than
     * SETTINGSOURCE_PARAMETERS leads to the container or update path.
     */
    public static final String SETTINGSOURCE = "settingSource";
    public static final String SETTINGSOURCEURL = "settingSourceURL";
    public static final String SETTINGSOURCE_CONTAINER = "CONTAINER";
    public static final String METRICFIELDSSETTING = "metricFieldsSetting";
    /**
     * A property key in the "tsdp." namespace. createJSONConfig routes it to handleMetricList,
     * which writes the array under the same key with the five-character prefix removed
     * ("metricFieldList").
     */
    public static final String METRICFIELDLIST = "tsdp.metricFieldList";
    public static final String INPUTINTERVAL = "inputInterval";
    /**
     * Its JSON key is the text after "tsdp." ("outputInterval"). Both handleOutputTimeInterval and
     * handleCyclicPeriods write to that key.
     */
    public static final String OUTPUTINTERVAL = "tsdp.outputInterval";
    public static final String TSDP_DIM_FIELD_LIST = "dimFieldList";
    public static final String DISABLE_DIM_BUTTON = "disableDimButton";
    public static final String TSDP_COLLECT_VALS_FRO_DIM = "collectValsForDim";
    /**
     * Holds the same key string as TSDP_AGG_AND_DIST_SETTING. handelMetricSetting reads the
     * per-field rows through this one.
     */
    public static final String TSDP_AGG_DIST = "aggAndDistSetting";
    public static final String TSDP_OBSERVATIONS = "observations";
    public static final String TSDP_DATE_TIME_FIELD = "dateTimeField";
    public static final String TSDP_STRING_DATE_TIME_FIELD = "stringTimeField";
    public static final String TSDP_DATE_TIME_RADIO = "date_time";
    public static final String CYCLIC_LEVEL = "level";
    public static final String CYCLIC_FIELDNAME = "fieldName";
    public static final String CYCLIC_FIELDLENGTH = "cyclicLength";
    public static final String CYCLIC_FIELDSTARTVALUE = "cyclicStartingValue";
    public static final String USE_TIMESTAMP = "useTimeStampVariable";
    public static final String USE_TIMESTAMP_M = "useTimeStampVarModeler";
    public static final String USE_TIMESTAMP_TIMESTAMP = "TIMESTAMP";
    public static final String USE_TIMESTAMP_PERIOD = "PERIOD";
    public static final String USE_TIMESTAMP_SEQUENTIAL = "SEQUENTIAL";
    public static final String USE_TIMESTAMP_SEQUENTIAL_COL = "observation";
    public static final String CYCLIC_PERIOD = "CYCLIC_PERIOD";
    public static final String SQUENTIAL_PERIOD = "SQUENTIAL_PERIOD";
    public static final String ISSAME_INTERVAL = "isSameInterval";
    /**
     * When createJSONConfig meets this key, the useTimeStampVarModeler label decides whether
     * input-interval or cyclic-period settings are written.
     */
    public static final String CYCLICPERIODS = "tsdp.cyclicPeriods";
    public static final String PERIODS = "periodField";
    public static final String TIMEINTERVAL_SAME = "SAME";
    public static final String TIMEINTERVAL_NOTSAME = "NOTSAME";
    public static final String INPUT_TIME_INTERVAL_UNKNOWN = "UNKNOWN";
    public static final String INCREATMENT_TIMESTAMP = "timeStampIncreament";
    public static final String INCREATMENT_CYCLICPERIOD = "cyclicPeriodIncreament";
    public static final String PERIODS_START_VALUE = "periodStartValue";
    public static final String SETTINGSOURCE_PARAMETERS = "PARAMETERS";
    public static final String NUM_DAYS_PER_WEEK = "numOfDaysPerWeek";
    public static final String START_DAY_OF_WEEK = "startDayOfWeek";
    public static final String NUM_HOUR_PER_DAY = "numOfHoursPerDay";
    public static final String NUM__VALID_POINT_PER_DAY = "numOfValidPointsPerDay";
    public static final String START_HOUR_OF_DAY = "startHourOfDay";
    public static final String TARGET_ONLY_METRIC_FIELDS = "targetOnlyMetricFieldList";
    public static final String CANDIDATE_INPUT_METRIC_FIELDS = "candidateInputMetricFieldList";
    public static final String BOTH_METRIC_FIELDS = "bothMetricFieldList";
    public static final String FORCED_INPUT_METRIC_FIELDS = "forcedInputMetricFieldList";
    public static final String METRICFIELDS = "metricFields";
    public static final String METRIC_FIELD_NAME = "metricfieldname";
    public static final String INPUT_TIMEINTERVAL_IN_LABELCONTROL = "intervalText";
    
    private static final String DISTRIBUTION_TYPE = "distributionType";
    private static final String AGGREGATION_TYPE = "aggregationType";
    private static final String GROUP_TYPE = "groupType";
    private static final String DEFAULT_GROUP = "defaultGroup";
    private static final String DEFAULT_DIST = "defaultDist";
    private static final String DEFAULT_AGG = "defaultAgg";
    /**
     * Five characters long. Several places strip it with substring(5), so the literal and that
     * count must change together.
     */
    private static final String TSDP_PREFIX = "tsdp.";
    /**
     * Stored as a percentage and divided by 100 before it goes into the JSON.
     */
    private static final String TSDP_MISSING_VALUE_HANDLING_THRESHOLD = TSDP_PREFIX + "missingValueHandlingThreshold";
    /**
     * The function name passed to every createAslFunction call in generateTSDPAsl.
     */
    private static final String TSDP_FUNCTION = "tsdp:tsdp";
    
    //Estimation period settings
    private static final String SPECIFY_ESTIMATION_PERIOD = TSDPUtilities.TSDP_PREFIX + "specifyEstimationPeriod";
    private static final String ESTIMATION_PERIOD = "estimationPeriod";
    private static final String ESTIMATION_PERIOD_TIMES = "TIMES";
    private static final String ESTIMATION_PERIOD_OBSERVATIONS = "OBSERVATIONS";
    
    //This is a structure
    private static final String OBSERVATIONS = "observations";

    private static final String OBSERVATIONS_TYPE = "observationsType";
    private static final String OBSERVATIONS_NUMBER = "observationsNumber";
    /**
     * An observation count above this value is also written as outputTimePointsLimit, so the limit
     * grows to fit the requested count.
     */
    private static final Integer DEFAULT_OUTPUT_TIME_POINT_LIMIT = 100000;
    private static final String OUTPUT_TIME_POINT_LIMIT = "outputTimePointsLimit";
    private static final String OBSERVATIONS_EXCLUDE = "observationsExclude";

    /**
     * These parameter names are JSON keys written by handleEstimationPeriod, not property keys.
     */
    private static final String PARA_VALUES_SEL_STRATEGY = "valuesSelStrategy";
    private static final String PARA_VALUES_SEL_STRATEGY_NONE = "NONE";
    private static final String PARA_VALUES_SEL_STRATEGY_TIME = "TIME";
    private static final String PARA_START_TIME = "stdStartTime";
    private static final String PARA_END_TIME = "stdEndTime";
    private static final String PARA_PERIOD_START_TIME = "nonStdStartTime";
    private static final String PARA_PERIOD_END_TIME = "nonStdEndTime";
    private static final String PARA_NUM_OF_KEPT_VALUES = "numOfKeptValues";
    private static final String PARA_OFFSET = "offset";
    
    /**
     * Keys of the three parallel arrays that handleCyclicPeriods builds from the cyclic period
     * rows.
     */
    private static final String CYCLIC_FIELDLIST = "cyclicFieldList";
    private static final String CYCLIC_PERIODLIST = "cycPeriodList";
    private static final String CYCLIC_OFFSETLIST = "cycOffsetList";
    private static final String CYCLIC_AGGLEVEL = "aggreLevel";
    private static final String INCREATMENT = "increments";
    /**
     * getObservationType maps these property labels to the parameter values that follow.
     */
    private static final String PROPERTY_TYPE_LATEST = "LATEST";
    private static final String PROPERTY_TYPE_EARLIEST = "EARLIEST";
    private static final String PARA_TYPE_NEWEST = "NEWEST";
    private static final String PARA_TYPE_OLDEST = "OLDEST";
    private static final String PARA_TYPE_NONE = "NONE";
    private static final String EXPORT_QUALITY = "exportQuality";

    /**
     * Generate tsdp ASL function.
     * 
     * @param program
     *            the program containing the function.
     * @param input
     *            the input function.
     * @param tsdpOutputPath
     *            ASPathRelative of TSDP output.
     * @param tsdpDataQualityPath
     *            ASPathRelative of TSDP data quality
     * @param properties
     *            the properties representing the configuration of the function.
     * @param needsUpdateTSDPDataModel,
     *            if we need to update TSDP Data Model.
     * @param tsdpSettings
     *            - The tsdp json object.
     * @return the tsdp ASL function.
     * @throws AslGeneratorException
     *             if generation fails.
     */
    public static AslFunction generateTSDPAsl(AslProgram program, AslFunction input,
            ASPathRelative tsdpOutputPath, ASPathRelative tsdpDataQualityPath, Properties properties, boolean needsUpdateTSDPDataModel, JSONObject tsdpSettings)
            throws AslGeneratorException {
    	// The property must hold a CFEnum. Its label is compared below against PARAMETERS to
    	// choose how the function is configured.
    	String settingSource = ((CFEnum) properties.getProperty(SETTINGSOURCE)).getLabel();
    	AslFunction tsdpFn = null;
    	
        List<AslContainer> outputContainers = new ArrayList<AslContainer>();
        // The JSON output container is always first in the list. The data quality container is
        // appended only when a path is given.
        outputContainers.add(program.createContainer("JSON", tsdpOutputPath.asString(), true));
        // Only create Data Quality container, when tsdpDataQualityPath is non-null.
        if (tsdpDataQualityPath != null) {
            outputContainers.add(program.createContainer("TSDP_DataQuality", tsdpDataQualityPath.asString(), false));
        }
        
        // In PARAMETERS mode a non-null tsdpSettings is used as is. The config is rebuilt from
        // properties only when the caller passes null.
        if(settingSource.compareTo(SETTINGSOURCE_PARAMETERS) == 0) {
        	JSONObject config = null;
        	if(tsdpSettings == null) {
        		config = createJSONConfig(properties, needsUpdateTSDPDataModel);
        	}else {
        		config = tsdpSettings;
        	}
            tsdpFn = program.createAslFunction(TSDP_FUNCTION, config, null, outputContainers, input);
        }else {
        	if(needsUpdateTSDPDataModel) {
	        	// This path needs a non-null tsdpSettings. The flag is put into the caller's own
	        	// object, so the caller sees collectValsForDim set to true after the call.
	        	tsdpSettings.put(TSDP_COLLECT_VALS_FRO_DIM, true);
	        	tsdpFn = program.createAslFunction(TSDP_FUNCTION, tsdpSettings, null, outputContainers, input);   		
        	}else {
        		
            	// Here the config carries only settingSource=CONTAINER. The settings come from the
            	// previous result, which is read as an input container from the SETTINGSOURCEURL
            	// property.
            	JSONObject config = new JSONObject();
            	config.put(SETTINGSOURCE, SETTINGSOURCE_CONTAINER);
            	List<AslContainer> inContainers = new ArrayList<AslContainer>();
            	inContainers.add(program.createContainer("prevTSDPResult", (String)properties.getProperty(SETTINGSOURCEURL), true));
            	tsdpFn = program.createAslFunction(TSDP_FUNCTION, config, inContainers, outputContainers, input);
        	}
        }
        return tsdpFn;
    }

	/**
	 * Walks every property name once. A key handled by a handler method ends its iteration with
	 * continue, and its handler writes its own JSON keys. Every other "tsdp." key is converted and
	 * stored without its prefix. The result always ends with exportQuality=true.
	 */
	protected static JSONObject createJSONConfig(Properties properties, boolean needsUpdateTSDPDataModel)
			throws AslGeneratorException {
		JSONObject json = new JSONObject();
		Set<String> names = properties.propertyNames();
		Iterator<String> keyIterator = names.iterator();
		while(keyIterator.hasNext()) {
			String key = keyIterator.next();
			// Only keys in the "tsdp." namespace reach the JSON. Properties without that prefix
			// are read only by the handlers.
			if(!key.startsWith("pasw.") && key.startsWith(TSDP_PREFIX)) {
				Object propertyValue = properties.getProperty(key);
				// The metric list becomes dimension, metric and aggregation/distribution settings,
				// not a single value.
				if(key.compareTo(TSDPUtilities.METRICFIELDLIST) == 0) {
					handleMetricList(properties, json, needsUpdateTSDPDataModel);
					continue;
				}
				if(key.compareTo(TSDPUtilities.TSDP_MISSING_VALUE_HANDLING_THRESHOLD) == 0) {
					// Turns the percentage into a fraction. For example "25" is parsed to 25.0 and
					// becomes 0.25, which then falls through and is stored under
					// "missingValueHandlingThreshold".
					propertyValue = Float.parseFloat(propertyValue.toString()) / 100.0;
				}
				if(key.compareTo(TSDPUtilities.SPECIFY_ESTIMATION_PERIOD) == 0) {
					handleEstimationPeriod(properties, json);
					continue;
				}
				// Whatever the set's iteration order, a cyclic setup ends with
				// outputInterval=CYCLIC_PERIOD. handleCyclicPeriods overwrites the key, and this
				// handler skips it if it is already present.
				if(key.compareTo(TSDPUtilities.OUTPUTINTERVAL) == 0) {
					handleOutputTimeInterval(properties,json);
					continue;
				}else if(key.compareTo(TSDPUtilities.CYCLICPERIODS) == 0) {
					// The cast needs useTimeStampVarModeler to be a CFEnum. A TIMESTAMP label
					// sends the input-interval fields, and any other label sends the cyclic period
					// fields.
					CFEnum useTimeStampEnum = (CFEnum)properties.getProperty(TSDPUtilities.USE_TIMESTAMP_M);
					String useTimeStamp = useTimeStampEnum.getLabel();
					if(useTimeStamp.compareTo(TSDPUtilities.USE_TIMESTAMP_TIMESTAMP) == 0) {
						handleInputTimeInterval(properties,json);
					}else {
						handleCyclicPeriods(properties, json);
					}
					continue;
				}
				propertyValue = convertToJSON(propertyValue);
				// Removes the five-character "tsdp." prefix, so for example "tsdp.foo" is stored
				// as "foo".
				key = key.substring(5);
				json.put(key, propertyValue);
			}
		}
		// Set after the loop, so it replaces any value a "tsdp.exportQuality" property may have
		// written.
		json.put(EXPORT_QUALITY, true);
		return json;
	}

	/**
	 * When the input and output intervals are the same, the output follows the input. In timestamp
	 * mode the input interval is returned with any *_NONPERIOD form reduced to its unit, and in
	 * other modes CYCLIC_PERIOD is returned. When they differ, the outputInterval property text is
	 * returned as it is.
	 */
	public static String getOutputTimeInterval(Properties properties){
		String value;
		String isSame = ((CFEnum)properties.getProperty(TSDPUtilities.ISSAME_INTERVAL)).getLabel();
		if(isSame.compareTo(TSDPUtilities.TIMEINTERVAL_SAME) == 0) {
			CFEnum useTimeStampEnum = (CFEnum)properties.getProperty(TSDPUtilities.USE_TIMESTAMP_M);
			String useTimeStamp = useTimeStampEnum.getLabel();
			if(useTimeStamp.compareTo(TSDPUtilities.USE_TIMESTAMP_TIMESTAMP) == 0) {
				value = properties.getProperty(TSDPUtilities.INPUTINTERVAL).toString();
				String inputInterval = value;
				// valueOf works on the upper-cased text and throws IllegalArgumentException for a
				// label that is not a TimeIntervalType constant.
				TimeIntervalType inputTimeIntervalType = TimeIntervalType.valueOf(inputInterval.toUpperCase());
				switch(inputTimeIntervalType) {
				case HOUR_NONPERIOD:
					value = "HOUR";
					break;
				case MINUTE_NONPERIOD:
					inputInterval = "MINUTE";
					value = "MINUTE";
					break;
				case SECOND_NONPERIOD:
					value = "SECOND";
					break;	
				// All other intervals keep the property text in its original case. For example
				// "day" is returned as "day", not "DAY".
				default:
					break;
				}				
			}else {
				value = TSDPUtilities.CYCLIC_PERIOD;				
			}
		}else {
			value = properties.getProperty(TSDPUtilities.OUTPUTINTERVAL).toString();
		}
		return value;
	}
	
	private static void handleOutputTimeInterval(Properties properties, JSONObject json) {
		// convertToJSON returns a String unchanged, so this stores the text from
		// getOutputTimeInterval.
		Object value = getOutputTimeInterval(properties);	
		value = convertToJSON(value);
		// The containsKey check keeps a value that handleCyclicPeriods has already written.
		if(!json.containsKey(TSDPUtilities.OUTPUTINTERVAL.substring(5))) {
			json.put(TSDPUtilities.OUTPUTINTERVAL.substring(5), value);  			
		} 
	}
	/**
	 * Writes inputInterval, dateTimeField and, depending on the interval, the step count and the
	 * week or day layout that the interval needs. The keys are written unprefixed, straight into
	 * the config.
	 */
	private static void handleInputTimeInterval(Properties properties, JSONObject json) {
		Object dateTimeField = properties.getProperty(TSDPUtilities.TSDP_DATE_TIME_FIELD);
		Object inputTimeInterval = properties.getProperty(TSDPUtilities.INPUTINTERVAL);
		String inputInterval = inputTimeInterval.toString();
		TimeIntervalType inputTimeIntervalType = TimeIntervalType.valueOf(inputInterval.toUpperCase());
		// The increment must be integer text. Otherwise NumberFormatException propagates out of
		// createJSONConfig.
		int timeStampIncreament = Integer.parseInt(properties.getProperty(TSDPUtilities.INCREATMENT_TIMESTAMP).toString());
        switch(inputTimeIntervalType) {
        case YEAR:
        	json.put(TSDPUtilities.INCREATMENT, timeStampIncreament);
        	break;
        // NONE sends an empty interval and no increment.
        case NONE:
        	inputInterval = "";
        	break;
        // These three intervals send the interval name but no increment.
        case UNKNOWN:
        case QUARTER:
        case WEEK:
        	break;
        case DAY:
        	// The week layout is sent only for a one-day step. With an increment of 2, only
        	// increments is written.
        	if(timeStampIncreament == 1) {
        		json.put(TSDPUtilities.NUM_DAYS_PER_WEEK, convertToJSON(properties.getProperty(TSDPUtilities.NUM_DAYS_PER_WEEK))); 
        		json.put(TSDPUtilities.START_DAY_OF_WEEK, convertToJSON(properties.getProperty(TSDPUtilities.START_DAY_OF_WEEK)));
        	}
			json.put(TSDPUtilities.INCREATMENT, timeStampIncreament);
			break;
		case MONTH:
			json.put(TSDPUtilities.INCREATMENT, timeStampIncreament);
			break;
		case MINUTE:
			// The zero check keeps the modulo below from throwing ArithmeticException.
			if(timeStampIncreament != 0) {
				// The day and hour layout is added only when the step divides an hour evenly. For
				// example 15 minutes qualifies (60 % 15 == 0) and 7 minutes does not, but
				// increments is written either way.
				if(60 % timeStampIncreament == 0){
	        		json.put(TSDPUtilities.NUM_DAYS_PER_WEEK, convertToJSON(properties.getProperty(TSDPUtilities.NUM_DAYS_PER_WEEK))); 
	        		json.put(TSDPUtilities.START_DAY_OF_WEEK, convertToJSON(properties.getProperty(TSDPUtilities.START_DAY_OF_WEEK)));
	        		json.put(TSDPUtilities.NUM_HOUR_PER_DAY, convertToJSON(properties.getProperty(TSDPUtilities.NUM_HOUR_PER_DAY)));
	        		json.put(TSDPUtilities.START_HOUR_OF_DAY,convertToJSON(properties.getProperty(TSDPUtilities.START_HOUR_OF_DAY)));
	        	}
			}
        	json.put(TSDPUtilities.INCREATMENT, timeStampIncreament);
        	break;
		case SECOND:
			if(timeStampIncreament != 0) {
				// Seconds use the same rule. For example a step of 20 qualifies and a step of 25
				// does not.
				if(60 % timeStampIncreament == 0){
	        		json.put(TSDPUtilities.NUM_DAYS_PER_WEEK, convertToJSON(properties.getProperty(TSDPUtilities.NUM_DAYS_PER_WEEK))); 
	        		json.put(TSDPUtilities.START_DAY_OF_WEEK, convertToJSON(properties.getProperty(TSDPUtilities.START_DAY_OF_WEEK)));
	        		json.put(TSDPUtilities.NUM_HOUR_PER_DAY, convertToJSON(properties.getProperty(TSDPUtilities.NUM_HOUR_PER_DAY)));
	        		json.put(TSDPUtilities.START_HOUR_OF_DAY,convertToJSON(properties.getProperty(TSDPUtilities.START_HOUR_OF_DAY)));
	        	}
			}
        	json.put(TSDPUtilities.INCREATMENT, timeStampIncreament);
        	break;
		case HOUR:
			if(timeStampIncreament != 0) {
				// For hours the step must divide a day. For example 6 qualifies (24 % 6 == 0) and
				// 5 does not. This case sends valid points per day instead of hours per day.
				if(24 % timeStampIncreament == 0){
	        		json.put(TSDPUtilities.NUM_DAYS_PER_WEEK, convertToJSON(properties.getProperty(TSDPUtilities.NUM_DAYS_PER_WEEK))); 
	        		json.put(TSDPUtilities.START_DAY_OF_WEEK, convertToJSON(properties.getProperty(TSDPUtilities.START_DAY_OF_WEEK)));
	        		json.put(TSDPUtilities.NUM__VALID_POINT_PER_DAY, convertToJSON(properties.getProperty(TSDPUtilities.NUM__VALID_POINT_PER_DAY)));
	        		json.put(TSDPUtilities.START_HOUR_OF_DAY,convertToJSON(properties.getProperty(TSDPUtilities.START_HOUR_OF_DAY)));
	        	}
			}
        	json.put(TSDPUtilities.INCREATMENT, timeStampIncreament);
        	break;
		case HOUR_NONPERIOD:
			// The non-period forms are sent under their base unit name, with the increment.
			inputInterval = "HOUR";
        	json.put(TSDPUtilities.INCREATMENT, timeStampIncreament);
        	break;
		case MINUTE_NONPERIOD:
			inputInterval = "MINUTE";
        	json.put(TSDPUtilities.INCREATMENT, timeStampIncreament);
        	break;
		case SECOND_NONPERIOD:
			inputInterval = "SECOND";
        	json.put(TSDPUtilities.INCREATMENT, timeStampIncreament);
        	break;
		default:
        	// Any constant not listed above gets an empty interval.
        	inputInterval = "";
        	break;                
        }	
        // For the cases that do not reassign it, the interval keeps the property's original text
        // and case.
        json.put(TSDPUtilities.INPUTINTERVAL, convertToJSON(inputInterval));
        json.put(TSDPUtilities.TSDP_DATE_TIME_FIELD, convertToJSON(dateTimeField));
	}

	/**
	 * Builds the field, period-length and offset arrays in reverse order by inserting at index 0.
	 * For example, with period field P (start 1) and rows A(length 12, start 1) and B(length 4,
	 * start 2): the field list is [B, A, P], the period list is [4, 12] and the offset list is [1
	 * (A's start), 1 (P's start)]. The last row's start value is never used.
	 */
	private static void handleCyclicPeriods(Properties properties, JSONObject json) throws AslGeneratorException {
		List<DefaultStructure> cyclicPeriods = (List<DefaultStructure>) properties.getProperty(TSDPUtilities.CYCLICPERIODS);
		String period = (String) properties.getProperty(TSDPUtilities.PERIODS);
		int periodStartValue = 1;
		try {
			// A missing or non-numeric period start value is ignored, and the default of 1 stays.
			periodStartValue = Integer.parseInt(properties.getProperty(TSDPUtilities.PERIODS_START_VALUE).toString());
		}catch(Exception ex) {}
		JSONArray fieldNames = new JSONArray();
		JSONArray periodsList = new JSONArray();
		JSONArray offSetList = new JSONArray();
		fieldNames.add(0, period);
		// The period field's offset goes in only when there is at least one cyclic row. With no
		// rows the offset list stays empty and the field list holds only the period field.
		if(cyclicPeriods.size() > 0) {
			offSetList.add(0, Integer.valueOf(periodStartValue));	
		}
		for(int i = 0; i < cyclicPeriods.size(); i++) {
			String fieldName = (String)cyclicPeriods.get(i).getAttributeValue(TSDPUtilities.CYCLIC_FIELDNAME);
			int fieldLength = 1;
			int fieldStartValue = 1;
			// Unlike the period start value, a bad length or start in any row stops generation
			// with an AslGeneratorException that carries the parse message.
			try {
				fieldLength = Integer.parseInt((String) cyclicPeriods.get(i)
						.getAttributeValue(TSDPUtilities.CYCLIC_FIELDLENGTH));
				fieldStartValue = Integer.parseInt((String) cyclicPeriods.get(i)
						.getAttributeValue(TSDPUtilities.CYCLIC_FIELDSTARTVALUE));
			} catch (Exception ex) {
				throw new AslGeneratorException(ex.getMessage());
			}
			fieldNames.add(0, fieldName);
			periodsList.add(0, Integer.valueOf(fieldLength));
			// The last row contributes a field name and a length but no offset.
			if(i != cyclicPeriods.size() - 1) {
				offSetList.add(0, Integer.valueOf(fieldStartValue));				
			}
		}
		json.put(TSDPUtilities.INCREATMENT, convertToJSON(properties.getProperty(TSDPUtilities.INCREATMENT_CYCLICPERIOD)));
		json.put(TSDPUtilities.INPUTINTERVAL, TSDPUtilities.CYCLIC_PERIOD);
		json.put(CYCLIC_FIELDLIST, fieldNames);
		json.put(CYCLIC_PERIODLIST, periodsList);
		json.put(CYCLIC_OFFSETLIST, offSetList);
		
		// Forces the output interval to CYCLIC_PERIOD, whatever handleOutputTimeInterval may have
		// stored before.
		json.put(TSDPUtilities.OUTPUTINTERVAL.substring(5), CYCLIC_PERIOD);
		int aggLevelInt = getAggregateLevel(properties);
		if(!json.containsKey(CYCLIC_AGGLEVEL)) {
	    	// A level above 0 is meaningful only when cyclic rows exist. With just the period
	    	// field the level is 0.
	    	if(fieldNames.size() > 1)
	    		json.put(CYCLIC_AGGLEVEL, aggLevelInt);
	    	else 
	    		json.put(CYCLIC_AGGLEVEL, 0);
		}
	}
	
	/**
	 * Returns 0 when the intervals are the same. Otherwise it returns the outputInterval property
	 * parsed as an integer level, for example "2" gives 2, and text such as "DAY" gives 0.
	 */
	public static int getAggregateLevel(Properties properties){
	    int aggLevelInt = 0;
		String isSame = ((CFEnum)properties.getProperty(TSDPUtilities.ISSAME_INTERVAL)).getLabel();
	    if(!isSame.equals(TSDPUtilities.TIMEINTERVAL_SAME)) {
	    	Object aggLevel = properties.getProperty(TSDPUtilities.OUTPUTINTERVAL);  
	    	try {
	    		aggLevelInt = Integer.parseInt(aggLevel.toString());
	    	} catch(Exception ex) {
	    		aggLevelInt = 0;
	    	}
	    }
	    return aggLevelInt;
	}

	private static void handleEstimationPeriod(Properties properties, JSONObject json) {
		// The property must hold a Boolean, because the cast unboxes it.
		boolean specifyEstimationPeriod = (boolean) properties.getProperty(SPECIFY_ESTIMATION_PERIOD);
		if (!specifyEstimationPeriod) {
			// With no estimation period, the strategy NONE is the only key written.
			json.put(TSDPUtilities.PARA_VALUES_SEL_STRATEGY, TSDPUtilities.PARA_VALUES_SEL_STRATEGY_NONE);
		} else {
			String estimationPeriod = ((CFEnum) properties.getProperty(ESTIMATION_PERIOD)).getLabel();
			if (estimationPeriod.equals(ESTIMATION_PERIOD_TIMES)) {
				// The observations structure holds a type and a values list. Index 0 is read as
				// the start and index 1 as the end, so the list needs at least two entries.
				DefaultStructure observations = (DefaultStructure) properties.getProperty(OBSERVATIONS);
				String type = (String) observations.getAttributeValue("type");
				List<DefaultStructure> values = (List<DefaultStructure>) observations
						.getAttributeValue("values");
				if (type.equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString())) {
					DefaultStructure dateTimeValue = (DefaultStructure) values.get(0)
							.getAttributeValue("dateTimeValue");
					String minValue = (String) dateTimeValue.getAttributeValue("start");
					String maxValue = (String) dateTimeValue.getAttributeValue("end");
					String startValue = (String) dateTimeValue.getAttributeValue("value");
					dateTimeValue = (DefaultStructure) values.get(1).getAttributeValue("dateTimeValue");
					String endValue = (String) dateTimeValue.getAttributeValue("value");
					Long start = Long.valueOf(EstimationPeriodModel.DEFAULT_PERIOD_VALUE);
					Long end = Long.valueOf(EstimationPeriodModel.DEFAULT_PERIOD_VALUE);
					// If any of the four strings fails to parse as a long, start and end both fall
					// back to the default value.
					try {
						Long minLong = Long.valueOf(minValue).longValue();
						Long maxLong = Long.valueOf(maxValue).longValue();
						start = Long.valueOf(startValue).longValue();
						end = Long.valueOf(endValue).longValue();
					} catch (Exception ex) {
						start = Long.valueOf(EstimationPeriodModel.DEFAULT_PERIOD_VALUE);
						end = Long.valueOf(EstimationPeriodModel.DEFAULT_PERIOD_VALUE);
					}
					// The TIME strategy is always written here. A bound equal to the default is
					// left out, so that side stays open.
					json.put(TSDPUtilities.PARA_VALUES_SEL_STRATEGY, TSDPUtilities.PARA_VALUES_SEL_STRATEGY_TIME);
					if (start.intValue() != EstimationPeriodModel.DEFAULT_PERIOD_VALUE) {
						json.put(TSDPUtilities.PARA_START_TIME, start);
					}
					if (end.intValue() != EstimationPeriodModel.DEFAULT_PERIOD_VALUE) {
						json.put(TSDPUtilities.PARA_END_TIME, end);
					}
				} else if (type.equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString())) {
					JSONArray startList = new JSONArray();
					boolean needSetStart = false;
					boolean needSetEnd = false;
					// Each bound is a list of per-level period values. A list with one entry or
					// none produces an empty array, so that bound is left out.
					List<DefaultStructure> periodValues = (List<DefaultStructure>) values.get(0)
							.getAttributeValue("periodValues");
					if (periodValues.size() > 1) {
						for (int j = 0; j < periodValues.size(); j++) {
							DefaultStructure periodValue = periodValues.get(j);
							Integer value = (Integer) periodValue.getAttributeValue("value");
							startList.add(value);
							if (value.intValue() != EstimationPeriodModel.DEFAULT_PERIOD_VALUE) {
								needSetStart = true;
							}
						}
					}
					JSONArray endList = new JSONArray();
					periodValues = (List<DefaultStructure>) values.get(1).getAttributeValue("periodValues");
					if (periodValues.size() > 1) {
						for (int j = 0; j < periodValues.size(); j++) {
							DefaultStructure periodValue = periodValues.get(j);
							Integer value = (Integer) periodValue.getAttributeValue("value");
							endList.add(value);
							if (value.intValue() != EstimationPeriodModel.DEFAULT_PERIOD_VALUE) {
								needSetEnd = true;
							}
						}
					}
					json.put(TSDPUtilities.PARA_VALUES_SEL_STRATEGY, TSDPUtilities.PARA_VALUES_SEL_STRATEGY_TIME);
					// An array is written only if it has entries and at least one of them differs
					// from the default value.
					if(!startList.isEmpty()&&needSetStart){
						json.put(TSDPUtilities.PARA_PERIOD_START_TIME, startList);
					}
					if(!endList.isEmpty()&&needSetEnd){
						json.put(TSDPUtilities.PARA_PERIOD_END_TIME, endList);
					}
				}
			} else if (estimationPeriod.equals(ESTIMATION_PERIOD_OBSERVATIONS)) {
				json.put(TSDPUtilities.PARA_VALUES_SEL_STRATEGY, getObservationType(properties));
				// The cast unboxes the count, so the property must hold a non-null Integer.
				Integer observationNum = (Integer) properties.getProperty(OBSERVATIONS_NUMBER);
                // For example a count of 150000 writes outputTimePointsLimit=150000 and
                // numOfKeptValues=150000, while a count of 500 writes only numOfKeptValues.
                if (observationNum > DEFAULT_OUTPUT_TIME_POINT_LIMIT.intValue()) {
                    json.put(OUTPUT_TIME_POINT_LIMIT, observationNum);
                }
                json.put(TSDPUtilities.PARA_NUM_OF_KEPT_VALUES, observationNum);
				// The number of most recent or earliest observations to skip, depending on the
				// strategy, is passed through as an Integer.
				json.put(TSDPUtilities.PARA_OFFSET, (Integer) properties.getProperty(OBSERVATIONS_EXCLUDE));
			}
		}
	}
    private static Object getObservationType(Properties properties) {
        // LATEST maps to NEWEST and EARLIEST maps to OLDEST. Any other label maps to NONE.
        String type = ((CFEnum) properties.getProperty(OBSERVATIONS_TYPE)).getLabel();
        if(type.equals(PROPERTY_TYPE_LATEST)) {
        	return PARA_TYPE_NEWEST;
        }else if(type.equals(PROPERTY_TYPE_EARLIEST)) {
        	return PARA_TYPE_OLDEST;
        }
        return PARA_TYPE_NONE;
    }

    /**
     * Converts recursively. Lists become JSONArrays and Maps become JSONObjects with their keys
     * kept as they are. A CFEnum becomes its label, or an Integer when the label is numeric: "3"
     * gives 3, while "DAY" stays "DAY". Everything else, null included, is returned unchanged.
     */
    public static Object  convertToJSON( Object object){
    	if(object instanceof List) {
    		JSONArray jsonArray = new JSONArray();
    		for(Iterator<Object> iterator = ((List<Object>)object).iterator(); iterator.hasNext();){
    			Object item = iterator.next();
    			jsonArray.add(convertToJSON(item));
    		}
    		return jsonArray;
    	}else if(object instanceof Map){
    		JSONObject jsonObject = new JSONObject();
    		Map<?, ?> map = (Map<?, ?>) object;
    		for(Iterator<?> iterator = map.keySet().iterator(); iterator.hasNext();){
    			Object mapKey = iterator.next();
    			jsonObject.put(mapKey, convertToJSON(map.
						get(mapKey)));
    		}
    		return jsonObject;
    	}else if(object instanceof CFEnum) { 
    		object = ((CFEnum) object).getLabel();
    		try {
        		return Integer.parseInt(object.toString());
    		}catch(Exception ex) {
    		}
    	}
    	return object;	
    }
            	
	private static void handleMetricList(Properties properties, JSONObject json, boolean needsUpdateTSDPDataModel) {
		// Reads the dimension field list before the mode check, because the non-MULTIPLE branch
		// clears it before it is written.
		ArrayList<String> dimList = (ArrayList<String>) properties.getProperty(TSDPUtilities.TSDP_DIM_FIELD_LIST);
		Structure metricFieldsStructure = (Structure) properties.getProperty(METRICFIELDS);
		ArrayList<String> metricList = new ArrayList<String>();
		String mode = properties.getProperty("dataStructure").toString();
		// In MULTIPLE mode the metric names come from the metricFields structure's items. The
		// names are de-duplicated, and the first occurrence decides the order.
		if(mode.equals("MULTIPLE")) {
			List<Structure> metricFields = (List<Structure>) metricFieldsStructure.getAttributeValue("items");
			if(metricFields.size() > 0) {
				for(Structure mf: metricFields) {
					String name = (String)mf.getAttributeValue(METRIC_FIELD_NAME);
					if(!metricList.contains(name))
						metricList.add(name);
				}
			}
			// The dimension-value collection flag is sent only in this mode.
			json.put(TSDPUtilities.TSDP_COLLECT_VALS_FRO_DIM, needsUpdateTSDPDataModel);
		}else {
	           // In the other mode the four role lists are joined in this order: target only,
	           // candidate input, both, forced input. No de-duplication is done.
	           ArrayList<String> targetOnlyMetricFieldList = (ArrayList<String>) properties
	                    .getProperty(TSDPUtilities.TARGET_ONLY_METRIC_FIELDS);
	            ArrayList<String> candidateInputMetricFieldList = (ArrayList<String>) properties
	                    .getProperty(TSDPUtilities.CANDIDATE_INPUT_METRIC_FIELDS);
	            ArrayList<String> bothMetricFieldList = (ArrayList<String>) properties
	                    .getProperty(TSDPUtilities.BOTH_METRIC_FIELDS);
	            ArrayList<String> forcedInputMetricFieldList = (ArrayList<String>) properties
	                    .getProperty(TSDPUtilities.FORCED_INPUT_METRIC_FIELDS);
	                
	                if (targetOnlyMetricFieldList.size() > 0) {
	                    for (String s : targetOnlyMetricFieldList) {
	                        metricList.add(s);
	                    }
	                }
	                if (candidateInputMetricFieldList.size() > 0) {
	                    for (String s : candidateInputMetricFieldList) {
	                        metricList.add(s);
	                    }
	                }
	                if (bothMetricFieldList.size() > 0) {
	                    for (String s : bothMetricFieldList) {
	                        metricList.add(s);
	                    }
	                }
	                if (forcedInputMetricFieldList.size() > 0) {
	                      for (String s : forcedInputMetricFieldList) {
	                          metricList.add(s);
	                      }
	                  }
	                // The dimension list is emptied, so this mode sends an empty dimFieldList.
	                dimList.clear();
		}
		json.put(TSDPUtilities.TSDP_DIM_FIELD_LIST, convertToJSON(dimList));
		json.put(TSDPUtilities.METRICFIELDLIST.substring(5), convertToJSON(metricList));		
		// The same metric list decides which fields get default aggregation, distribution and
		// group types.
		handelMetricSetting(properties, metricList, json);
	}

	/**
	 * Builds three maps keyed by field name. Each row of aggAndDistSetting supplies its field's
	 * aggregation (attribute 1), distribution (attribute 2) and group (attribute 3). Every metric
	 * without a row gets the default property strings.
	 */
	private static void handelMetricSetting(Properties properties, ArrayList<String> metricList,
			JSONObject json) {		
		String defaultAgg = properties.getProperty(DEFAULT_AGG).toString();
		String defaultDist = properties.getProperty(DEFAULT_DIST).toString();
		String defaultGroup = properties.getProperty(DEFAULT_GROUP).toString();     
		ArrayList<Structure> aggAndDistSettings = (ArrayList<Structure>)properties.getProperty(TSDPUtilities.TSDP_AGG_DIST);
		JSONObject groupTypes = new JSONObject();
		JSONObject aggregateTypes = new JSONObject();
		JSONObject distributionTypes = new JSONObject();
		List<String> customized = new ArrayList<String>();
		for(Structure s: aggAndDistSettings) {
			String fieldName = s.getAttributeValue(0).toString();
			customized.add(fieldName);
			// The names are upper-cased and checked through valueOf, so an unknown type name
			// throws IllegalArgumentException. The group type is parsed as an AggregationType too.
			aggregateTypes.put(s.getAttributeValue(0),AggregationType.valueOf(s.getAttributeValue(1).toString().toUpperCase()).name());
			distributionTypes.put(s.getAttributeValue(0), DistributionType.valueOf(s.getAttributeValue(2).toString().toUpperCase()).name());
			groupTypes.put(s.getAttributeValue(0),AggregationType.valueOf(s.getAttributeValue(3).toString().toUpperCase()).name());
		}
		// Custom rows are kept even for fields not in the metric list. Default values are copied
		// as raw property text and are not validated.
		for(String metric: metricList) {
			if(!customized.contains(metric)) {
				groupTypes.put(metric,defaultGroup);
				aggregateTypes.put(metric, defaultAgg);
				distributionTypes.put(metric, defaultDist);
			}
		}
		json.put(GROUP_TYPE, groupTypes);
		json.put(AGGREGATION_TYPE, aggregateTypes);
		json.put(DISTRIBUTION_TYPE, distributionTypes);
	}
	
    /**
     * Splits a search string into filters. Text inside double quotes stays one filter, spaces
     * included, and the rest splits on single spaces with blank pieces dropped. For example `a "b
     * c" d` splits on the quotes into "a ", "b c" and " d", which gives the filters "a", "b c" and
     * "d".
     */
    public static ArrayList<String> getFilters(String filterString) {
    	ArrayList<String> filters = new ArrayList<String>();
    	if(isIncludeQuotePair(filterString) ) {
    	    String[] quoteStrs = filterString.split("\"");
    	    int i = 0;
    	    for(String quoteStr : quoteStrs) {
    	        // Pieces at even indexes lie outside quotes and pieces at odd indexes lie inside,
    	        // because the split alternates at each quote.
    	        if(i % 2 == 0) {          
        	        String[] noQuoteStrs = quoteStr.split(" ");
                    if(noQuoteStrs.length > 0) {
                        for(String noQuoteStr : noQuoteStrs) {
                            if(noQuoteStr.trim().length() >0)
                                filters.add(noQuoteStr);
                        }
                    }
    	        }else {  
    	            filters.add(quoteStr);
    	        }
        	    i++;
    	    }
    	}
    	else {
            // Consecutive spaces produce empty pieces, and the length check drops them.
            String[] filtersWithNoQuotes = filterString.split(" ");
            for(String f : filtersWithNoQuotes) {
                if(f.trim().length() >= 1) {
                    filters.add(f);
                }
            }
    	}
        return filters;
    }
	
	/**
	 * Because String.split drops trailing empty strings, a lone quote counts only when text
	 * follows it. `"abc` gives two pieces and returns true, while `abc"` gives one piece and
	 * returns false.
	 */
	private static boolean isIncludeQuotePair(String label) {
	    String[] quoteStr = label.split("\"");
        if(quoteStr.length >= 2) {
            return true;
        }
	    return false;
    }
	
    /**
     * Each filter is a full-match pattern in which '*' means any text, and isMatched makes the
     * match case-sensitive. In include mode it returns the values that match any filter, without
     * duplicates. In exclude mode it returns, in dimValues order, the values that match none. With
     * no filters, include mode returns an empty result and exclude mode returns every value.
     */
    public static Vector<String> getMatchedValues(ArrayList<String> filters, boolean isMatched, boolean isIncluded, List<Object> dimValues)
    {
        Vector<String> matchedValues = new Vector<String>();
        List<String> excludedValues = new ArrayList<String>();
        for (String filter : filters)
        {
            filter = filter.replace("*", "#");
            // '*' and any literal '#' both become ".*", so "ab#c" also matches "abXYc". Other
            // regex characters in a filter keep their regex meaning.
            filter = filter.replaceAll("#", ".*");
            Pattern pattern;
            if (isMatched)
                pattern = Pattern.compile(filter);
            else
                pattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
            for (Object value : dimValues)
            {
                Matcher matcher = pattern.matcher(value.toString());
                // matches() needs the whole value to match. For example "sal*" matches "sales" but
                // not "presales".
                boolean isMatchResult = matcher.matches();
                if (isIncluded)
                {
                    if (isMatchResult && !matchedValues.contains(value.toString()))
                        matchedValues.add(value.toString());
                }
                else
                {
                    // a value that matches any of the filters is excluded
                    if (isMatchResult)
                        excludedValues.add(value.toString());
                }
            }
        }
        // Values that repeat in dimValues are all kept here, because only exclusion is checked and
        // not duplicates.
        if (!isIncluded)
            for (Object value : dimValues)
                if (!excludedValues.contains(value.toString()))
                    matchedValues.add(value.toString());
        return matchedValues;
    }
    
    /**
     * Splits allValues into the values that match the filter as a whole and the values that do
     * not, both in input order. The two output vectors are cleared first. If either one is null,
     * nothing changes.
     */
    public static void getFilterResult(Vector<String> allValues, String filter, boolean isMatched, Vector<String> includedValues , Vector<String> excludedValues) {
        if(includedValues == null || excludedValues == null)  
            return;
        includedValues.clear();
        excludedValues.clear();
        filter = filter.replace("*", ".*");
        // After '*' becomes ".*", an escaped "\*" has become "\.*", and this step turns it back
        // into "\*", so it matches a literal star. For example "a\*" matches only "a*".
        filter = filter.replace("\\.*", "\\*");
        Pattern pattern;
        // Pattern.compile throws PatternSyntaxException when the filter is not valid regex once
        // the stars have been rewritten.
        if(isMatched)
            pattern = Pattern.compile(filter);
        else  
            pattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
        for(String value : allValues) {
            Matcher matcher = pattern.matcher(value);
            boolean isMatchResult = matcher.matches();
            if(isMatchResult)
                includedValues.add(value);
            else
                excludedValues.add(value);
        }
    }
    
    /**
     * A session callback that carries only a help link. Its property methods store nothing and
     * report no properties, and its type always asks for native help.
     */
    public static class HelpRequest implements SessionCallbackRequest {

		private String link;

		public HelpRequest(String link) {
			this.link = link;
		}

		@Override
		public Object getRequest() {
			return link;
		}

		@Override
		public void setProperties(Properties properties) {
		}

		@Override
		public void setProperty(String name, Object object) {
		}

		@Override
		public boolean containsProperty(String name) {
			return false;
		}

		@Override
		public Object getProperty(String name) {
			return null;
		}

		@Override
		public Set<String> propertyNames() {
			// Returns null, not an empty set, so a caller that iterates the names must check for
			// null.
			return null;
		}

		@Override
		public int size() {
			return 0;
		}

		@Override
		public SessionCallbackType getCallbackType() {
			return SessionCallbackType.invoke_native_help;
		}

	}
    /**
     * Searches allValueList from searchStartPosition, toward higher indexes or toward 0 when isUp,
     * for the first value that fits matchType. It leaves at most one value in selectedValues. When
     * searching up, the start index must be below the list size, because Vector.get is called with
     * it directly.
     */
    public static void getFindNextResult(Vector<String> allValueList, String filter, boolean isMatchCase, FindDimensionValueDialog.FilterMatchType matchType, boolean isUp, Vector<String> selectedValues , int searchStartPosition) {
        Vector<String> newRemainedValues = new Vector<String>();
        boolean isFind = false;
        if(selectedValues == null)
           return;
        // Cleared before any search, so a search that finds nothing leaves selectedValues empty.
        selectedValues.clear();
        if(allValueList == null)     
           return;
        if (!isUp)
        {
            for (int i = searchStartPosition; i < allValueList.size(); i++)
            {
                isFind = findOperation(allValueList, i, isFind, selectedValues, newRemainedValues, filter, matchType, isMatchCase);
                if (isFind)
                    return;
            }
        }
        else
        {
            for (int i = searchStartPosition; i >= 0; i--)
            {
                isFind = findOperation(allValueList, i, isFind, selectedValues, newRemainedValues, filter, matchType, isMatchCase);
                if (isFind)
                    return;
            }
        }
    }
    private static boolean findOperation(Vector<String> remainUnselectedValues, int index, boolean isFind, Vector<String> selectedValues, Vector<String> newRemainedValues, String filter, FindDimensionValueDialog.FilterMatchType matchType, boolean isMatchCase)
        {
            // When case does not matter, the value and the filter are both lower-cased. For
            // example filter "Ab" with CONTAIN matches "xaby".
            String s = remainUnselectedValues.get(index);
            if (!isMatchCase)
            {
                s = s.toLowerCase();
                filter = filter.toLowerCase();
            }
            // Once a value has been selected, no further matching is done and the incoming flag is
            // returned.
            if(selectedValues == null || selectedValues.size() >= 1 )
            {
               if(isFind)
                    newRemainedValues.add(remainUnselectedValues.get(index));
               return isFind;
            }
            if (isFind)
                newRemainedValues.add(remainUnselectedValues.get(index));
            else
            {
                switch (matchType)
                {
                    // CONTAIN matches a substring, ENTIRE matches the whole value, BEGINWITH
                    // matches a prefix and ENDWITH matches a suffix. Any other type matches
                    // nothing.
                    case CONTAIN:
                        if (s.contains(filter))
                        {
                            selectedValues.add(remainUnselectedValues.get(index));
                            isFind = true;
                        }
                        break;
                    case ENTIRE:
                        if (s.compareTo(filter) == 0)
                        {
                            selectedValues.add(remainUnselectedValues.get(index));
                            isFind = true;
                        }
                        break;
                    case BEGINWITH:
                        if (s.startsWith(filter))
                        {
                            selectedValues.add(remainUnselectedValues.get(index));
                            isFind = true;
                        }
                        break;
                    case ENDWITH:
                        if (s.endsWith(filter))
                        {
                            selectedValues.add(remainUnselectedValues.get(index));
                            isFind = true;
                        }
                        break;
                    default:
                        isFind = false;
                        break;
                }
            }
            return isFind;
        }
  
    /**
     * Keeps the first occurrence of each non-blank string, in input order. For example ["a", " ",
     * "a", "b"] gives [a, b]. Only the blank test trims, so "a " and "a" are both kept.
     */
    public static Vector<String> convertListtoVector1(List<String> listValues)
    {
        Vector<String> result = new Vector<String>();
        for(String obj : listValues)
        {
    		if(obj.trim().length() > 0 && !result.contains(obj))
    			result.add(obj);
        }
        return result;
    }
    
    /**
     * Works like convertListtoVector1 but on the toString form of each object, so objects that
     * print alike count as duplicates.
     */
    public static Vector<String> convertListtoVector2(List<Object> listValues)
    {
        Vector<String> result = new Vector<String>();
        for(Object obj : listValues)
        {
        	String str = obj.toString();
    		if(str.trim().length() > 0 && !result.contains(str))
    			result.add(obj.toString());
        }
        return result;
    }
}

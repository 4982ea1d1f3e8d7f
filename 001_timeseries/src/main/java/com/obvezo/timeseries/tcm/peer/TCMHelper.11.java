package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.timeseries.tsdp.ui.model.EstimationPeriodModel;
import com.obvezo.timeseries.tsdp.ui.model.Observations;
import com.obvezo.timeseries.tsdp.ui.model.ObservationsValue;
import com.obvezo.timeseries.tsdp.ui.model.PeriodValue;
import com.obvezo.timeseries.tsdp.ui.model.SATimePeriod;
import com.obvezo.timeseries.tsdp.ui.model.SATimeVariable;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.OutputItemOptionHelper;
import com.obvezo.timeseries.util.TSDPUtilities;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Copyright ("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\n" +
            "Example Analytics Products: <Analytic Components>\r\n\r\n" +
            "\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
            "Schedule Contract with Example Corp.\r\n\r\n")

public class TCMHelper
{		
	private ExtensionObject extensionObject;
	
	private boolean hasSASeriesPlotOutput = false;
	private boolean hasSAImpactDiagram = false;
	private boolean hasSAForecastTable = false;
    
    /**
     * create time variable from TSDP settings and output.
     * @param tsdp - a JSONObject holding TSDP "settings" and "output".
     * @param properties - ExtensionObject Properties.
     * @return the time variable
     */
    public static SATimeVariable createSATimeVariable(JSONObject tsdp, Properties properties) 
    {
    	// create SATimeVariable instance
    	SATimeVariable timePeriod = new SATimeVariable();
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
    	timePeriod.setFormat(timeFormat);
    	timePeriod.setValues(variableMap);
    	
    	return timePeriod;
    }
    
    public static SATimeVariable createSATimeVariable(Object propertyValue) 
    {    	
    	SATimeVariable timePeriod = new SATimeVariable();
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
    	
    	timePeriod.setFormat(format);
    	timePeriod.setValues(variableMap);
    	return timePeriod;
    }
    
    /**
     * get time period by reading a property value.
     * @param propertyValue - a DefaultStructure describing the time period
     * @return the time period
     */
    public static SATimePeriod createSATimePeriod(Object propertyValue) 
    {    	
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
        	
        	Integer numOfExpandedTimes = 0;
        	
        	if (expandEndTime) {
            	numOfExpandedTimes = Integer.parseInt(settings.get("numOfExpandedTimes").toString());
        	}
        	
        	// Get time variable from properties.
        	SATimeVariable timeVariable = createSATimeVariable(properties.getProperty("TSDPTimeVariable"));
        	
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
        		for(Object index : tIntervals)
        		{
        			if((Long)index > satpEnd)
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
        		if(!timeVariable.getFormat().equals(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString()))
        		{        			
        			// getFurthestValues from tPoints -> predict time point
        			perdictValue.add((Double)tPoints.get(tPoints.size()-1));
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
            	String sValue = ((ObservationsValue) observation.getValues().get(1)).getDateTimeValue().getValue();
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
            	List<PeriodValue> endPeriodValues = ((ObservationsValue) observation.getValues().get(1)).getPeriodValues();
                for (PeriodValue value : endPeriodValues) {
                    endValues.add(new Double(value.getValue()));
                }
                // get point count.
                boolean checkNextPoint = true;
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
    

    	
    private class DimensionField 
	{	
		private String name;		
		List<String> values;
		
		public DimensionField(String name, List<String> values) 
		{
			super();
			this.name = name;
			this.values = values;
		}
		public String getName() 
		{
			return name;
		}
		public void setName(String name) 
		{
			this.name = name;
		}
		public List<String> getValues() 
		{
			return values;
		}
		public void setValues(List<String> values) 
		{
			this.values = values;
		}
	}

	private String getLocalString(String key) {
		return extensionObject.getLocalizedMessage(key, new Object[] {});
	}

	public void generateOutlierOutputOptions(
			List<String> outputItems, List<Structure> outputOptions) {
		
		String item = "tcm/action/outliers";
		outputItems.add(item);
		String path = "Outliers Analysis";		
		outputOptions.add(OutputItemOptionHelper.createOutputItemOption(item, path, 
				getLocalString("outputTreeTitle.outliers")));

	}
	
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
	
}

package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.application.callback.GenerateAslExpressionRequest;
import com.obvezo.core.application.callback.GenerateAslExpressionResponse;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.timeseries.tsdp.ui.model.EstimationPeriodModel;
import com.obvezo.timeseries.tsdp.ui.model.Observations;
import com.obvezo.timeseries.tsdp.ui.model.ObservationsValue;
import com.obvezo.timeseries.tsdp.ui.model.PeriodValue;
import com.obvezo.timeseries.tsdp.ui.model.SATimePeriod;
import com.obvezo.timeseries.tsdp.ui.model.SATimeVariable;
import com.obvezo.timeseries.util.Copyright;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslExpression;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Copyright(
	"\r\n\r\n" +
	"Licensed Materials - Property of Example Corp\r\n" +
	"\r\n" +
	"Example Products: <Analytic Components>\r\n" +
	"\r\n" +
	"\u00A9 Copyright Example Corp. 1994, 2014\r\n" +
	"\r\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
	"Schedule Contract with Example Corp.\r\n" +
	"\r\n"
)
public class TCMHelper {

	private ExtensionObject extensionObject;
	private Map<String, Structure> scenarioSettingMap;

	private boolean hasSASeriesPlotOutput = false;
	private boolean hasSAImpactDiagram = false;
	private boolean hasSAForecastTable = false;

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
	public AslFunction generateCalculateTimeVariableAsl(AslProgram program, List<AslFunction> inputs, AslGenerationContext context, ASPathRelative tsdpContainerPath, ASPathRelative tsdpOutContainerPath) {

		List<AslContainer> outputContainers = new ArrayList<AslContainer>();
		outputContainers.add(program.createContainer("JSON", tsdpOutContainerPath.asString(), true));	
		List<AslContainer> inContainers = new ArrayList<AslContainer>();
		inContainers.add(program.createContainer("JSON", tsdpContainerPath.asString(), false));	
		Properties properties = extensionObject.getProperties();
		DefaultProperties satpProperties = createSATPProperties(properties);
		JSONObject config = context.createJSONConfig(satpProperties);
		AslFunction satpFn = program.createAslFunction("tsdp:convertor", config, inContainers, outputContainers, inputs.get(0));
		return satpFn;
	}
	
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
				Double startValue = Double.parseDouble(EstimationPeriodModel.DEFAULT_DATE_TIME_VALUE);
				Double endValue = startValue;   
				Double perdictValue = endValue;	
				
				String temp = ((ObservationsValue)observation.getValues().get(0)).getDateTimeValue().getValue();
				if(null != temp && !temp.equals(EstimationPeriodModel.DEFAULT_DATE_TIME_VALUE))
					startValue = Double.parseDouble(temp);
				
				temp = ((ObservationsValue)observation.getValues().get(1)).getDateTimeValue().getValue();
				if(null != temp && !temp.equals(EstimationPeriodModel.DEFAULT_DATE_TIME_VALUE))
					endValue = Double.parseDouble(temp);
				
				temp =((ObservationsValue)observation.getValues().get(2)).getDateTimeValue().getValue();
				if(null != temp && !temp.equals(EstimationPeriodModel.DEFAULT_DATE_TIME_VALUE))
					perdictValue = Double.parseDouble(temp);
				else
					perdictValue = endValue;
				
				satpProperties.addProperty("stdStartTime", startValue.longValue());
				satpProperties.addProperty("stdEndTime", perdictValue.longValue());
				
			} 
			else if (type.equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString())) {				
				JSONArray start = new JSONArray();
				JSONArray end = new JSONArray();
				JSONArray perdict = new JSONArray();
				
				List<PeriodValue> startValues = ((ObservationsValue)observation.getValues().get(0)).getPeriodValues();
				for(final PeriodValue value : startValues) {
					start.add(value.getValue());
				}
				List<PeriodValue> endValues = ((ObservationsValue)observation.getValues().get(1)).getPeriodValues();
				for(final PeriodValue value : endValues) {
					end.add(value.getValue());
				}
				List<Integer> perdictValues = new ArrayList<Integer>();
				boolean predictPeriodValueSpecified = true;
				List<PeriodValue> perdictPeriodValues = ((ObservationsValue)observation.getValues().get(2)).getPeriodValues();
				for(final PeriodValue value : perdictPeriodValues) {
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
		
	private int saForecastedNumber(Properties properties)
	{
		SATimePeriod saTime = getSATimePeriod(properties);
		Integer furthestInterval = saTime.getFurthestInterval();
		return furthestInterval;
	}
	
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
			if (saOptions.isIncludeConfidLevel())
			    scoreProperties.addProperty("confidenceLimits", true);
			else
			    scoreProperties.addProperty("confidenceLimits", false);
			scoreProperties.addProperty("extendsToFutureNumber", forecastedNumber);
            List<List<String>> targetSeries = new ArrayList<List<String>>();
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
			List<Double> timeValues = it.next(); 		
			startTime = timeValues.get(0).intValue();
			endTime = timeValues.get(timeValues.size()-1).intValue();		
	        furtherestTime = ((Double) saTime.getFurthest().get(0)).intValue();	        
	        outputProperties.addProperty("stdStartTime", startTime);
			outputProperties.addProperty("stdEndTime", endTime);
			outputProperties.addProperty("stdFurthestTime", furtherestTime);
    	}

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

}

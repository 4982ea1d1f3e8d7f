package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.extension.feature.DiagnosticImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.BooleanProperty;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.DoubleListProperty;
import com.obvezo.core.property.descriptor.StringListProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.core.property.descriptor.StructureProperty;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.core.ValueType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.timeseries.tsdp.ui.model.SATimePeriod;
import com.obvezo.timeseries.util.Copyright;
import com.spss.ae.aslhelpers.AslExpression;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import com.spss.ae.aslhelpers.impl.AslExpressionConditional;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TCM Helper Class
 * 
 */
@Copyright("COPYRIGHT_NOTICE")
public class TCMHelper {
	public static enum PeerType {BUILD, SCORE, STREAMING};

	private ExtensionObject extensionObject;
	
	private LinkedHashMap<String, ASPathRelative> scenarioContainerMap;
	private Map<String, Structure> scenarioSettingMap;
	private Map<String, ASPathRelative> saBuildContainerMap = new  HashMap<String, ASPathRelative>();
	//below for scenario expressions
	private List<ScenarioExpression> scenarioExpressionList = new ArrayList<ScenarioExpression>();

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
	            List<List<String>> seriesList = getDimensionSeriesList(root);
	            List<String> rootSeries = seriesList.get(0);
	            List<String> exprSeries = new ArrayList<String>();
	            boolean useExpression = (boolean)scenario.getAttributeValue("useExpression");
	            if (useExpression) {
	            	String exprField = "$Expr_"+id;
	            	scenarioExpressionList.add(new ScenarioExpression(id, expression, exprField));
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
	            List<List<String>> rootSeriesList = getDimensionSeriesList(roots, true, true, false);
	    		for(List<String> rootSeries: rootSeriesList) {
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

	private class ScenarioExpression{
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
	
	public LinkedHashMap<String, ASPathRelative> getScenarioContainerMap() {
		return scenarioContainerMap;
	}

	public Map<String, ASPathRelative> getSABuildContainerMap() {
		return saBuildContainerMap;
	}

	private SAOptions getSAOptions(boolean isReadOnlyOriginalData) {
		Properties properties = extensionObject.getProperties();
		int maxLevel = ((Integer) properties.getProperty("maxOutputLevelUI")).intValue();
		int maxAutoDected = ((Integer) properties.getProperty("maxOutputTargetsUI")).intValue();
		boolean impactDiagram = ((Boolean) properties.getProperty("outputImpactDiagramUI")).booleanValue();
		boolean seriesPlot = ((Boolean) properties.getProperty("outputSeriesPlotUI")).booleanValue();
		boolean forecastTable = ((Boolean) properties.getProperty("outputForecastTableUI")).booleanValue();
		boolean includeConfidLevel = ((Boolean) properties.getProperty("outputConfidenceIntervelsUI")).booleanValue();
		double confidLevelWidth = ((Double) properties.getProperty("confidenceIntervalWidthUI")).doubleValue();
		SAOptions saOptions = new SAOptions(maxLevel, maxAutoDected, impactDiagram, seriesPlot, forecastTable,
				includeConfidLevel, confidLevelWidth, isReadOnlyOriginalData);
		return saOptions;
	}
	
	public AslFunction generateSAAsl(AslProgram program, List<AslFunction> inputs, AslGenerationContext context,
			List<Diagnostic> diagnostics, ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath,
			ASPathRelative tsdpOutContainerPath) throws AslGeneratorException {
		//use selected scenarios to create ASL function to build scenario analysis model
		createScenarioMap(context);//actually updates scenarioSettingMap & scenarioContainerMap variable in this object
		// step 1: compile expressions to be used in TSDP
		DefaultProperties properties = new DefaultProperties();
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
			scenarioExpressionMap.put(expr.getField(), aslExpr);
		}
		// step 2: score affected series into the future
		// backup target fields
		HashSet<String> targetMetricFields = new LinkedHashSet<String>();
		SATimePeriod saTimePeriod = TCMHelper.getSATimePeriod(properties);
		List<Integer> timeInterval = saTimePeriod.getTimeIntervals(false);
		Integer endInterval = timeInterval.get(timeInterval.size() - 1).intValue();
		AslFunction input = null;
		boolean isReadOnlyOriginalData = false;
		if (endInterval > 0 && scenarioExpressionMap.size() > 0) {
			properties.addProperty("extendsToFuture", true);
			properties.addProperty("extendsToFutureNumber", endInterval);
			ASPathRelative outTsdpContainerPath = context.createTempRelativePath();
			HashSet<List<String>> tcmSeries = new HashSet<List<String>>();
			HashSet<List<String>> arSeries = new HashSet<List<String>>();
			getTargetMetricFields(properties, PeerType.SCORE);
			boolean isMultiDimension = isMultiDimension(properties);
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
					String newName = "$"+field+"_backup$";
					AslExpression expr = program.createAslExpressionFieldReference(field);
					input = program.createAslFunctionDeriveFields(program.createAslFieldDerive(newName, expr), input);
				}
				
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
			if (endInterval > 0){
				tsdpSettings.put("numOfKeptValues", new Integer(numOfKeptValues
								+ endInterval));
			}
			// de-cyclic
			if (endInterval > 0) {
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
		newInputs.add(input);
		AslFunction tsdpFn = createTsdpFunction(properties, program, newInputs, tsdpContainerPath, tsdpOutContainerPath, null, context, tsdpSettings);

		// step 4: Write to cache and then read from there for downstream blocks
		ASPathRelative dataPath = context.createTempRelativePath();
		ASPathRelative dataModelPath = context.createTempRelativePath();		
		AslFunction writeFn = createWriteFunction(program, tsdpFn, dataPath, dataModelPath);
		AslFunction readFn = createReadFunction(program, dataPath, dataModelPath);
		
		// step 5: TSDP on original data
		ASPathRelative tsdpOutContainerPathOutput = context.createTempRelativePath();
		AslFunction tsdpFnOutput = createTsdpFunction(properties, program, inputs, tsdpContainerPath, tsdpOutContainerPathOutput, null, context);

		// step 6: generate build code
		AslFunction saOutputFn = null;
		SAOptions saOptions = getSAOptions(isReadOnlyOriginalData);
		Set <String> scenarioIDs = scenarioContainerMap.keySet();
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
		for(String field: allTargetFields){
			if(field.equals(rootField)) continue;
			Pattern pattern = Pattern.compile("\\b"+Pattern.quote(field)+"\\b");
			Matcher matcher = pattern.matcher(expression);
			boolean rs = matcher.find();
			if(rs){
				return false;
			}
		}
		return true;
	}
}

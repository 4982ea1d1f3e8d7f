package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tsdp.ui.model.SATimePeriod;
import com.obvezo.timeseries.tsdp.ui.model.SATimeVariable;
import com.obvezo.timeseries.util.Copyright;
import com.spss.ae.aslhelpers.AslExpression;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import com.spss.ae.aslhelpers.impl.AslExpressionConditional;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class TCMHelper {

	private Map<String, Object> dimensionMeasureIsTypelessMap = new HashMap<String, Object>();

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

			if (isTypeless) {
				valueList.clear();
				valueList.add("");
			} else {
				valueList = (List<String>) dimValue
						.getAttributeValue("valueList");
				newValueList.addAll(valueList);
			}

			boolean includeMode = true;
			if (dimValueType.equals(DimensionValue.DimensionValueType.ALL.toString())) {
				if (!parseAllValues) {
					newValueList.clear();
					newValueList.add("");
				}
			} else if (dimValueType.equals(DimensionValue.DimensionValueType.SELECT
					.toString())) {
				includeMode = (Boolean) dimValue.getAttributeValue("includeMode");
			} 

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

			List<String> wildcard = new ArrayList<String>();
			wildcard.add("");
			DimensionField wildcardField = new DimensionField(name, wildcard);

			if (includeMode) {
				include.add(field);
				for (List<DimensionField> exclude : excludeList) {
					exclude.add(field);
				}
			} else {
				// from the second excluded dimension on, each exclusion gets its own combination
				if (++excludeCnt > 1) {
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

		if (excludeCnt == 0) {
			excludeList.clear();
		}

		return new TimeSeries(metricfieldname, includeList, excludeList);
	}
	
	public static boolean isMultiDimension(Properties properties){
		return "MULTIPLE".equals(((CFEnum) properties.getProperty("dataStructure")).getLabel());
	}
	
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
		AslFunction aslFunction = input;
		String metricFieldName = series.get(series.size() - 1);
		List<String> dimensionNames = (List<String>) properties.getProperty("dimFieldList");
		if(isMultiDimension(properties)){
			AslExpression aslExpr = null;
			for (int i = 0; i < dimensionNames.size(); i++) {
				String dimensionName = dimensionNames.get(i);
				String dimensionValue = series.get(i);
				AslExpression dimensionValueEquals = p.createAslExpression("(%s == %s)", 
						new AslExpression[]{p.createAslExpressionFieldReference(dimensionName),p.createAslExpressionLiteral(dimensionValue)});
				if (aslExpr == null) {
					aslExpr = dimensionValueEquals;
				}else{
					aslExpr = p.createAslExpression("(%s or %s)", new AslExpression[]{aslExpr,dimensionValueEquals});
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
		if(includeDimensions && dimensionNames!=null)
			fieldsConfig.addAll(dimensionNames);
		fieldsConfig.addAll(observeFieldList);
		fieldsConfig.add(readFieldName);
		config.put("fields", fieldsConfig);
		aslFunction = p.createAslFunction("filterFields", config, aslFunction);
		return aslFunction;
	}
	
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
	
	private AslExpression generateListInExpression(AslProgram p, AslFunction input,
			AslGenerationContext context, List<String> fields,List<Double> startValues,List<Double> endValues) {
		AslExpression part1 = generateListGreaterThanExpresion(p,input,context,fields, endValues);
		AslExpression part2 = generateListLessThanExpresion(p,input,context,fields, startValues);
		AslExpression notInExpr = p.createAslExpression("(%s or %s)", new AslExpression[]{part1,part2}); 
		return p.createAslExpression("!%s", new AslExpression[]{notInExpr});
	}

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
	
}

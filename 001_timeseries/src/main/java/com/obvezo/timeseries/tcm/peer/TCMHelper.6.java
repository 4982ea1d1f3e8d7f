package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.timeseries.util.Copyright;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslExpression;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n© Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class TCMHelper{

	private ExtensionObject extensionObject;
	
	public enum PeerType{
		BUILD,
		SCORE,
		STREAMING
	}
	
	private AslExpression generateFilterTimeExpression(AslProgram p, AslFunction input, AslGenerationContext context, String timeField, Double startSeconds, Double endSeconds) {
		AslExpression time = p.createAslExpressionFieldReference(timeField);
		AslExpression startTime = p.createAslExpression("time(%s)", p.createAslExpressionLiteral(startSeconds));
		AslExpression endTime = p.createAslExpression("time(%s)", p.createAslExpressionLiteral(endSeconds));
		AslExpression lowerLimit = p.createAslExpression("timeBefore(%s, %s)", time, startTime);
		AslExpression upperLimit = p.createAslExpression("timeBefore(%s, %s)", endTime, time);	
		return p.createAslExpression("!(%s or %s)", lowerLimit, upperLimit);
	}
	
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
	
	public AslFunction generateReadValueAsl(Properties properties, AslProgram program, List<AslFunction> inputs, 
			AslGenerationContext context, ASPathRelative inTsdpContainerPath, ASPathRelative outTsdpContainerPath) throws AslGeneratorException {
		AslFunction tsdpFn = createTsdpFunction(program, inputs, inTsdpContainerPath, outTsdpContainerPath, null, context);
		AslFunction tcmScoreFn = creatRtsdpFunction(properties, program, tsdpFn, context, inTsdpContainerPath);
		return tcmScoreFn;
	}
	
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

	public AslFunction reorderFields(AslProgram program, AslFunction input, List<DataModelOperation> dmo) {

		JSONObject filterConfig = new JSONObject();
		JSONArray keepArray = new JSONArray();

		for (DataModelOperation f : dmo) {
			keepArray.add(((AddFieldImpl) f).getFieldName());
		}
		filterConfig.put("fields", keepArray);

		return program.createAslFunction("filterFields", filterConfig, input);
	}

	public AslFunction generateTcmScoreAsl(Properties properties, AslProgram program, List<AslFunction> inputs, AslGenerationContext context, 
			ASPathRelative inTcmContainerPath, ASPathRelative inTsdpContainerPath, ASPathRelative outTsdpContainerPath) throws AslGeneratorException
	{
		AslFunction tsdpFn = createTsdpFunction(properties, program, inputs, inTsdpContainerPath, outTsdpContainerPath, null, context);
		AslFunction tcmScoreFn = createTcmScoreFunction(properties, program, tsdpFn, context, inTcmContainerPath, outTsdpContainerPath);
		return tcmScoreFn;
	}
	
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
		
		AslFunction rtsdpFn = creatRtsdpFunction(properties, program, scoreFn, context, outTsdpContainerPath);
		return rtsdpFn;
	}
	
	private AslFunction unionValues(AslProgram program, AslGenerationContext context, List<String> dimList, AslFunction... inputs)throws AslGeneratorException {
		// reencode
		AslFunction[] reencodedInputs = reencode(program, context, dimList, inputs);
		// union
		Map<String, AslFunction> inputFunctionMap = new HashMap<String, AslFunction>();
		for (int i=0; i<reencodedInputs.length; i++) {
        	inputFunctionMap.put(reencodedInputs[i].getId(), reencodedInputs[i]);
        }
		AslFunction unionFn = program.createAslFunction("union", null, inputFunctionMap);
		return unionFn;
	}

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

	private AslFunction writeTempResult(AslProgram program, AslGenerationContext context, AslFunction input)
	{			
		ASPathRelative tempDataPath = context.createTempRelativePath();
		ASPathRelative tempDataModelPath = context.createTempRelativePath();

		AslFunction tempWriteFn = createWriteFunction(program, input, tempDataPath, tempDataModelPath);						
		AslFunction tempReadFn = createReadFunction(program, tempDataPath, tempDataModelPath);

		program.addDependency(tempReadFn, tempWriteFn);
		return tempReadFn;
	}	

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
	
	public AslFunction generateTcmOrArScoreAsl(Properties properties, AslProgram program, List<AslFunction> inputs, AslGenerationContext context, 
			ASPathRelative inTcmContainerPath, ASPathRelative inTsdpContainerPath, ASPathRelative outTsdpContainerPath, List<List<String>> series, boolean isTcm, boolean isOutputInputData) throws AslGeneratorException
	{
		AslFunction tsdpFn = createTsdpFunction(properties, program, inputs, inTsdpContainerPath, outTsdpContainerPath, null, context);
		AslFunction scoreFn = createScoreFunction(properties, program, tsdpFn, context, inTcmContainerPath, outTsdpContainerPath, series, isTcm, isOutputInputData);
		AslFunction rtsdpFn = creatRtsdpFunction(properties, program, scoreFn, context, outTsdpContainerPath);
		return rtsdpFn;
	}

	private AslFunction createScoreFunction(Properties properties, AslProgram program, AslFunction input, AslGenerationContext context, ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath, List<List<String>> series, boolean isTcm, boolean isOutputInputData) throws AslGeneratorException {
		return createScoreFunction(properties, program, input, context, tcmContainerPath, tsdpContainerPath, series, isTcm, true, true, isOutputInputData);
	}
	
	private AslFunction createScoreFunction(Properties properties, AslProgram program, AslFunction input, AslGenerationContext context, ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath, List<List<String>> series, boolean isTcm, boolean outputOriginalValue, boolean doFit, boolean isOutputInputData) throws AslGeneratorException {
			
		// model inputs
        List<AslContainer> modelInContainers = new ArrayList<AslContainer>();
        modelInContainers.add(program.createContainer("InputTCMXML", tcmContainerPath.asString(), false));
        modelInContainers.add(program.createContainer("InputTSDPSetting", tsdpContainerPath.asString(), false));
        
		DefaultProperties scoreProperties = createScoreProperties(properties, series, isTcm, outputOriginalValue, doFit, isOutputInputData);
		JSONObject config = context.createJSONConfig(scoreProperties);
		String scoreFnName = isTcm ? "tcm:score" : "tcm:ar";
		AslFunction scoreFn = program.createAslFunction(scoreFnName, config, modelInContainers, null, input);	
		return scoreFn;
	}
	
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
	
	private AslFunction createTcmScoreFunction(Properties properties, AslProgram program, AslFunction input, AslGenerationContext context, ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath) throws AslGeneratorException
	{
		// model inputs
        List<AslContainer> modelInContainers = new ArrayList<AslContainer>();
        modelInContainers.add(program.createContainer("InputTCMXML", tcmContainerPath.asString(), false));
        modelInContainers.add(program.createContainer("InputTSDPSetting", tsdpContainerPath.asString(), false));
        
		DefaultProperties tcmProperties = createTCMModelProperties(properties);
		JSONObject config = context.createJSONConfig(tcmProperties);
		AslFunction tcmModelFn = program.createAslFunction("tcm:score", config, modelInContainers, null, input);		
		AslFunction rtsdpFn = creatRtsdpFunction(properties, program, tcmModelFn, context, tsdpContainerPath);
		return rtsdpFn;
	}

	private AslFunction creatRtsdpFunction(Properties properties, AslProgram program, AslFunction input, AslGenerationContext context, ASPathRelative tsdpContainerPath) {
		
		// model inputs
        List<AslContainer> rtsdpInContainers = new ArrayList<AslContainer>();
        rtsdpInContainers.add(program.createContainer("InputTSDPSetting", tsdpContainerPath.asString(), false));
        
		DefaultProperties rtsdpProperties = createRTSDPProperties(properties);
		JSONObject rtsdpConfig = context.createJSONConfig(rtsdpProperties);
		AslFunction rtsdpFn = program.createAslFunction("rtsdp:rtsdp", rtsdpConfig, rtsdpInContainers, null, input);
			
		return rtsdpFn;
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

	public List<List<String>> getDimensionSeriesList(Structure metricFields) {
		return getDimensionSeriesList(metricFields, false, false, false);
	}
	
}

package com.obvezo.timeseries.tcm.peer;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.util.Copyright;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslExpression;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")

/**
 * This class contains utility methods for creating ASL instructions
 * for use by TCM nodes.
 */
public class TCMHelper {

	private ExtensionObject extensionObject;

    public enum PeerType {
        BUILD, SCORE, STREAMING
    }

    private boolean needResiduals = false;

    Map<String, ASPathRelative> rcaContainerMap;
    Map<String, ASPathRelative> rcaOutputContainerMap;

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

    private Object getForcastSetting(Properties properties) {
        Map<String, Object> forcastSetting = new HashMap<String, Object>();
        forcastSetting.put("doForecast", properties.getProperty("extendsToFuture"));
        forcastSetting.put("forecastSpan",properties.getProperty("extendsToFutureNumber"));
        forcastSetting.put("forecastInterval", properties.getProperty("confidenceLimits"));
        return forcastSetting;
    }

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

    public AslFunction generateBuildAndScoreASL(AslProgram program, List<AslFunction> inputs, AslGenerationContext context,
            ASPathRelative tcmContainerPath, ASPathRelative tsdpContainerPath)
            throws AslGeneratorException {
        return generateBuildAndScoreASL(program, inputs, context, null, null, tcmContainerPath, tsdpContainerPath, null, null);
    }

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
        program.addDependency(tcmFn, writeFn);
        AslFunction outlierFn = null;
        if ( outlierContainerPath != null && needOD()) {
            outlierFn = generateOutlierASL(program, readFn, context, outTcmContainerPath, outlierContainerPath);
            program.addDependency(outlierFn, tcmFn);
        }
        rcaContainerMap = new HashMap<String, ASPathRelative>();
        rcaOutputContainerMap = new HashMap<String, ASPathRelative>();
        if ( (Boolean)extensionObject.getProperty("outlierRootCauseAnalysis")) {
            generateORCAAsl( program, readFn, context, outTcmContainerPath, tcmFn);
        }
        AslFunction tcmScoreFn = null;
        if ( needScore() ) {
            List<List<String>> targetSeries = new ArrayList<List<String>>();
            extensionObject.setProperty("confidenceLimits", true);
            AslFunction scoreFn = createScoreFunction(extensionObject.getProperties(), program, readFn, context,
                    outTcmContainerPath, outTsdpContainerPath, targetSeries, true, true);
            tcmScoreFn = creatRtsdpFunction(extensionObject.getProperties(), program, scoreFn, context, outTsdpContainerPath);
        } else {
            tcmScoreFn = creatRtsdpFunction(extensionObject.getProperties(), program, readFn, context, outTsdpContainerPath);
        }
        if ( outlierFn == null ) {
            program.addDependency(tcmScoreFn, tcmFn);
        } else {
            program.addDependency(tcmScoreFn, outlierFn);
        }
        return tcmScoreFn;
    }

    private boolean needScore() {
        Boolean needForcast = (Boolean)extensionObject.getProperty("extendsToFuture");
        Integer forcastSpan = (Integer)extensionObject.getProperty("extendsToFutureNumber");
        return needForcast && forcastSpan > 0;
    }

    private boolean needOD() {
        Properties properties = extensionObject.getProperties();
        boolean tRequired = (Boolean)(properties.getProperty("networkGraphForTarget"));
        boolean sRequired = (Boolean)(properties.getProperty("networkGraphForSeries"));
        boolean sameAs = (Boolean)(properties.getProperty("sameAsForTarget"));
        boolean outlierOverTime = (Boolean)(properties.getProperty("outliersOverTime"));
        return hasOutput(tRequired, sRequired, sameAs) || outlierOverTime;
    }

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
        AslFunction tcmOutputFn = program.createAslFunction("tcm:od", config, inContainers, outputContainers, input);
        return tcmOutputFn;
    }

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

    private DataModel getOriginalDataModel() {
		FeatureImpl featureImpl = (FeatureImpl) extensionObject; 
        final DataModel dm = featureImpl.getInputDataModelProvider().getDataModel();
		return dm;
	}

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
        AslFunction tcmOutputFn = createTcmOutputFunction(program, buildScoreFn, context,
            outputContainerPath, outputTopModelContainerPath, outTcmContainerPath, outlierContainerPath,
            tsdpDataQualityContainerPath);
        return tcmOutputFn;
    }

}

package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.extension.feature.DiagnosticImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.timeseries.util.TimeIntervalType;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class TCMHelper {
    
    private ExtensionObject extensionObject = null;
  
    private Map<String,Object> dimensionMeasureIsTypelessMap = new HashMap<String, Object>();

    // update DataModel for input
    private boolean needsUpdateTSDPDataModel=false;
    
    // generate output asl for RCA
    Map<String, ASPathRelative> rcaContainerMap;
    Map<String, ASPathRelative> rcaOutputContainerMap;
    private Map<String,AslFunction> orcaFnMap;
    
    /*
     * TCM Flags
     */
    private Map<String, OutputFlag> outputFlagMap;

    // Will be set in createTcmOutputFunction()
    private boolean hasSeriesToDisplay=false;
    

    private boolean validateFieldsMultiplePurpose(Properties properties, String mode, List<Diagnostic> diagnostics) {
        // metric field can not be dim field
        List<String> dimFields = (List)properties.getProperty("dimFieldList");
        List<String> metricFieldNames = new ArrayList<String>();
        String errorMessage = extensionObject.getLocalizedMessage("field_for_multiple_purposes", new Object[0]);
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
        CFEnum cycPeriodEnum = (CFEnum) properties.getProperty("useTimeStampVarModeler");
        if(cycPeriodEnum == null){
            cycPeriodEnum = (CFEnum) properties.getProperty("useTimeStampVariable");
        }
        String isCyclicPeriods = cycPeriodEnum.getLabel();
        boolean useTimeStamp = (isCyclicPeriods.compareTo("TIMESTAMP") == 0);
        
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
    
    private void convertDimensionMetricErrorMessage(String errorMessage, String fieldName, String type1, String type2, List<Diagnostic> diagnostics){
        errorMessage = String.format(errorMessage, fieldName, extensionObject.getLocalizedMessage(type1, new Object[0]), extensionObject.getLocalizedMessage(type2, new Object[0]));
        DiagnosticImpl diagnostic = new DiagnosticImpl(Diagnostic.Severity.ERROR, errorMessage);
        diagnostics.add(diagnostic);
    }

    private boolean outputShorterThanInput(Properties properties, List<Diagnostic> diagnostics){
        CFEnum cycPeriodEnum = (CFEnum) properties.getProperty("useTimeStampVarModeler");
        if(cycPeriodEnum == null){
            cycPeriodEnum = (CFEnum) properties.getProperty("useTimeStampVariable");
        }
        String isCyclicPeriods = cycPeriodEnum.getLabel();
        boolean useTimeStamp = (isCyclicPeriods.compareTo("TIMESTAMP") == 0);
        if(useTimeStamp) {
            int timeStampIncreament = Integer.parseInt(properties.getProperty("timeStampIncreament").toString());
            if(timeStampIncreament > 1){
                CFEnum value = (CFEnum) properties.getProperty("inputInterval");
                String inputInterval = value.toString();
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

    private AslFunction updateDataModelBeforeTSDP(Properties properties, AslProgram program, List<AslFunction> inputs, AslGenerationContext context) {
        String mode = properties.getProperty("dataStructure").toString();
        if (mode.equals("MULTIPLE")) {
            DataModel dm = context.getInputDataModel(); 
            ArrayList<String> dimList = (ArrayList<String>)properties.getProperty("dimFieldList");
            JSONArray fieldsArray = new JSONArray();
            if (dimList != null && dimList.size() > 0    // has Dimension field
                    && dm != null){               // data model exists
                for(String dim: dimList){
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
            if (!fieldsArray.isEmpty()) {
                JSONObject config = new JSONObject();
                config.put("fields", fieldsArray);
                return program.createAslFunction("updateDataModel",config,inputs.get(0));
            }
        }
        return inputs.get(0);
    }

    private AslFunction createTcmBuildFunction(AslProgram program, AslFunction input, 
        AslGenerationContext context, ASPathRelative tcmContainerPath, 
        ASPathRelative tsdpContainerPath) throws AslGeneratorException{
        List<AslContainer> outputContainers = new ArrayList<AslContainer>();
        AslContainer tcmContainer = program.createContainer("TCMXML",tcmContainerPath.asString(),true);
        outputContainers.add(tcmContainer);
        List<AslContainer> inContainers = new ArrayList<AslContainer>();
        inContainers.add(program.createContainer("TSDPSetting",tsdpContainerPath.asString(),false));
        DefaultProperties tcmProperties = createTCMProperties(extensionObject.getProperties());
        JSONObject  config = context.createJSONConfig(tcmProperties);
        AslFunction tcmBuildFn = program.createAslFunction("tcm:tcm",config,inContainers,outputContainers,input);
        return tcmBuildFn;
    }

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

        AslFunction tcmReestimateFn = program.createAslFunction("tcm:score",config,inContainers,outputContainers,input);
        return tcmReestimateFn;
    }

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
        
        AslFunction tcmOutputFn = program.createAslFunction("OutputComponent:TCMOutputComponent",config,inContainers,outputContainers,input);
        return tcmOutputFn;
    }
    
    private AslFunction createTcmOutputFunction(AslProgram program, AslFunction input, 
            AslGenerationContext context, ASPathRelative outputContainerPath, ASPathRelative outputTopModelContainerPath, 
            ASPathRelative tcmBuildContainerPath, ASPathRelative outlierContainerPath, 
            ASPathRelative tsdpDataQualityContainerPath) throws AslGeneratorException{  
        
            Properties properties = extensionObject.getProperties();
            
            input = sortByObservation(program, input, properties);
        
            List<AslContainer> inContainers = new ArrayList<AslContainer>();
            inContainers.add(program.createContainer("TCM",tcmBuildContainerPath.asString(),false));

            if(outlierContainerPath != null && needOD()){
                inContainers.add(program.createContainer("TCMOD",outlierContainerPath.asString(),false));
            }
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
            tcmProperties = createOutputProperties(properties, false, new ArrayList<List<String>>(), topModelOutputFlag);
            outputFlagMap.put("TCMTopModelOutput", topModelOutputFlag);
            config = context.createJSONConfig(tcmProperties);
        
            AslFunction tcmOutputFn = program.createAslFunction("OutputComponent:TCMOutputComponent",config,inContainers,outputTopModelContainers,input);
            
            /*
             * output of the specified series to tcmStatJson,
             * only if the "Series to display" list is not empty
             */
            List<List<String>> specifiedSeries = getSeriesToDisplayList(properties);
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
                    Map<String, ASPathRelative> rcaContainerMap = getRCAContainerMap();
                    Iterator<String> orcaIt = rcaContainerMap.keySet().iterator();
                    while (orcaIt.hasNext()) {
                        String target = orcaIt.next();
                        ASPathRelative rcaContainerPath = rcaContainerMap.get(target);
                        ASPathRelative rcaOutputContainerPath = context.createTempRelativePath();
                        this.rcaOutputContainerMap.put(target, rcaOutputContainerPath);
    
                        AslFunction rcaOutFn = generateRCAOutputAsl(program, input, context, tcmBuildContainerPath, rcaContainerPath,rcaOutputContainerPath);
    
                        // make the dependency between the RCA output and the ORCA function
                        AslFunction orcaFn = orcaFnMap.get(target);
                        program.addDependency(rcaOutFn, orcaFn);
                    }
                }
            }
            return tcmOutputFn;
    }
}

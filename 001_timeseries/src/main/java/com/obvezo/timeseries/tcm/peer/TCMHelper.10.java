package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.ModelOutputRole;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.timeseries.tsdp.ui.model.SATimeVariable;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Vendor Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor Corp.\r\n\r\n")
public class TCMHelper {
    
    private ExtensionObject extensionObject;
    
    public enum PeerType {
        BUILD,
        SCORE,
        STREAMING
    }
    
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
    
    Map<String, ASPathRelative> rcaContainerMap;
    Map<String, ASPathRelative> rcaOutputContainerMap;
    
    private Map<String, AslFunction> orcaFnMap;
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
		AslFunction rcaFn = program.createAslFunction("tcm:rca", config, inContainers, outputContainers, input);
		
		return rcaFn;
	}
    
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
        
        AslFunction rcaOutputFn = program.createAslFunction(tcmOutputComponentId, rcaConfig, rcaInContainers, rcaOutputContainers, input);
        
        return rcaOutputFn;
	}
	
    private AslFunction createWriteFunction(AslProgram program, AslFunction tsdpFn, ASPathRelative dataPath, ASPathRelative dataModelPath) {
        JSONObject writeConfig = new JSONObject();
        writeConfig.put("dataDestination", dataPath.asString());
        writeConfig.put("dataModelDestination", dataModelPath.asString());
        writeConfig.put("type", "asbf");
        
        AslFunction writeFn = program.createAslFunction("write", writeConfig, tsdpFn);
        
        return writeFn;
    }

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
        
        AslFunction readFn = program.createAslFunction("read", readConfig);
        return readFn;
    }
    
    private AslFunction createDataModelBuilderFunction(AslProgram program, AslFunction input, AslContainer dataModelContainer) throws AslGeneratorException {
        JSONObject config = new JSONObject();
        
        JSONObject outputJson = new JSONObject();
        outputJson.put("export", dataModelContainer.isExported());
        outputJson.put("name", "outputDataModel");
        outputJson.put("uri", dataModelContainer.getUri());
      
        String outputConfig;
        try {
            outputConfig = outputJson.serialize(true).replace("\\/", "/").toString();
        } catch (IOException e) {
            throw new AslGeneratorException(e);
        }
      
        return program.createAslFunctionGeneral("dataModelBuilder", config, new String[] {outputConfig}, input);
    }
    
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
    
    public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties, PeerType peerType) {
        
        List<DataModelOperation> dmops = new ArrayList<DataModelOperation>();

        // Observation fields
        List<String> observationFieldList = new ArrayList<String>();
        if (peerType.equals(PeerType.SCORE)) {
            observationFieldList = (List<String>) properties.getProperty("observationFieldList");
        } else if (peerType.equals(PeerType.STREAMING)) {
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
    
    public static List<String> getObservationFieldList(Properties properties) {
        List<String> observationFieldList = new ArrayList<String>();
        
        CFEnum cycPeriodEnum = (CFEnum) properties.getProperty("useTimeStampVarModeler");
        String isCyclicPeriods = cycPeriodEnum.getLabel();
        if (isCyclicPeriods.equals("TIMESTAMP")) {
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
}

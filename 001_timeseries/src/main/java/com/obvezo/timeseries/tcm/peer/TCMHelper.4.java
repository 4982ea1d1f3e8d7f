package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.core.application.callback.GetAttributeCallbackRequest;
import com.obvezo.core.application.callback.GetAttributeCallbackResponse;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Analytics\r\n\r\nAcme Analytics Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Acme Analytics 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Analytics.\r\n\r\n")
public class TCMHelper {
		
	private ExtensionObject extensionObject;
	private boolean hasSeriesToDisplay = false;
	
	private AslFunction sortByObservation(AslProgram aslProgram, AslFunction aslfInput, Properties config ) {

		JSONObject sortProperties = new JSONObject();
		JSONArray sortFields = new JSONArray();
		
		// Use useTimeStampVarModeler if set, otherwise fall back to useTimeStampVariable
		CFEnum cycPeriodEnum = (CFEnum) config.getProperty("useTimeStampVarModeler");
		if ( cycPeriodEnum == null ) {
			cycPeriodEnum = (CFEnum) config.getProperty("useTimeStampVariable");
		}
		String isCyclicPeriods = cycPeriodEnum.getLabel();
		
		boolean useTimeStamp = (isCyclicPeriods.compareTo("TIMESTAMP") == 0);
			
		if (useTimeStamp) {
			String dateTimeField = config.getProperty("dateTimeField").toString();
			JSONObject sortField = new JSONObject();
			sortField.put("direction", "ascending");
			sortField.put("name", dateTimeField); 
			sortFields.add(sortField);
		} else {
			List<String> sortFieldList = new ArrayList();
			
			// The period field comes first
			String periodField = config.getProperty("periodField").toString();
			sortFieldList.add(periodField);

			// Cyclic periods are saved in a list called "tsdp.cyclicPeriods"
	        List<DefaultStructure> cyclicPeriods = (List<DefaultStructure>)config.getProperty("tsdp.cyclicPeriods");     
	
	        // Extract cyclic field names
	        for ( int i = 0; i<cyclicPeriods.size(); i++ ){
	        	String cyclicName = (String) cyclicPeriods.get(i).getAttributeValue("fieldName");		        	
	        	sortFieldList.add(cyclicName);
	        	
	        }
	        
	        // If the intervals are not the same, fields before the aggregate level are left out
	        int aggregateLevel = 0;
	        CFEnum isSame = (CFEnum) config.getProperty("isSameInterval");
	        if ( isSame.getLabel().compareTo("NOTSAME") == 0 ) {	// Only check if not the same interval
				aggregateLevel = TSDPUtilities.getAggregateLevel(config);
			}
	        
	        // The lowest cyclic field is at the maximum index in this list (so go backwards) and take into account the aggregateLevel (lowest level allowed)	        
	        for ( int i = sortFieldList.size()-1; i > (aggregateLevel-1) ; i-- ){
	        	String cyclicName = sortFieldList.get(i);	    	
	        	JSONObject cyclicField = new JSONObject();
				cyclicField.put("direction", "ascending");
				cyclicField.put("name", cyclicName); 
				sortFields.add(cyclicField);
	        }

		}
        sortProperties.put("sortFields",sortFields);   
        
        AslFunction aslfSort = aslProgram.createAslFunction("sort", sortProperties, aslfInput);               
        return aslfSort;
	}

	public boolean hasSeriesToDisplay() {
		return hasSeriesToDisplay;
	}

	private String getDateTimeFormat() {
		
		GetAttributeCallbackRequest callbackReq = new GetAttributeCallbackRequest("stream.datetimeformat",extensionObject);
		GetAttributeCallbackResponse callbackRes = new GetAttributeCallbackResponse();
		
		boolean isSucess = ((FeatureImpl)extensionObject).getSession().handleCallback(callbackReq, callbackRes);
		if(isSucess) {
			return (String) callbackRes.getAtrribute();
		}
		return "";
	}

	private Locale getLocale() {
		
		GetAttributeCallbackRequest callbackReq = new GetAttributeCallbackRequest("application.locale",extensionObject);
		GetAttributeCallbackResponse callbackRes = new GetAttributeCallbackResponse();
		
		boolean isSucess = ((FeatureImpl)extensionObject).getSession().handleCallback(callbackReq, callbackRes);
		
		if(isSucess) {
			return (Locale) callbackRes.getAtrribute();
		}
		return Locale.getDefault();
	}

	private DefaultProperties createInitOutputProperties() {
		DefaultProperties output = new DefaultProperties();
		
		// prepare datetime and locale infomation
		Locale locale = getLocale();
		output.addProperty("locale", locale.toString());
		output.addProperty("isEncoded", Boolean.FALSE);
			
		String dateTimeFormat = getDateTimeFormat();
		if (dateTimeFormat.length() > 0) {			
			int index= dateTimeFormat.lastIndexOf(" ");
			String dateFormat = dateTimeFormat.substring(0, index);
			String timeFormat = dateTimeFormat.substring(index + 1);
			output.addProperty("dateFormat", dateFormat);
			output.addProperty("timeFormat", timeFormat);
		}
		return output;
	}
	
	private void addImpactDiagramArtifact(ArrayList<Object> artifacts, List<List<String>> specifiedSeries,
			Integer level, String type) {
		if ("BOTH".equals( type) ){			
			Map<String, Object> impactDiagramCause = new HashMap<String, Object>();
			impactDiagramCause.put("name", "interpretation.impactDiagramCauses");
			impactDiagramCause.put("target", specifiedSeries);
			impactDiagramCause.put("level", level);
			artifacts.add(impactDiagramCause); 
			
			Map<String, Object> impactDiagramEffects = new HashMap<String, Object>();
			impactDiagramEffects.put("name", "interpretation.impactDiagramEffects");
			impactDiagramEffects.put("target", specifiedSeries);
			impactDiagramEffects.put("level", level);			
			artifacts.add(impactDiagramEffects); 								
		}
		else if ("EFFECT".equals(type) ) {
			Map<String, Object> impactDiagramEffects = new HashMap<String, Object>();
			impactDiagramEffects.put("name", "interpretation.impactDiagramEffects");
			impactDiagramEffects.put("target", specifiedSeries);
			impactDiagramEffects.put("level", level);			
			artifacts.add(impactDiagramEffects); 
		}
		else if ("CAUSE".equals(type)) {
			Map<String, Object> impactDiagramCause = new HashMap<String, Object>();
			impactDiagramCause.put("name", "interpretation.impactDiagramCauses");
			impactDiagramCause.put("target", specifiedSeries);
			impactDiagramCause.put("level", level);
			artifacts.add(impactDiagramCause); 
		}
		
	}

	private DefaultProperties createOutputProperties(Properties config, boolean isSpecifiedSeries, List<List<String>> specifiedSeries, OutputFlag outputFlag) {
		DefaultProperties output = createInitOutputProperties();
		
		boolean tRequired = false; 
		boolean sRequired = false;
		
		boolean sameAs = (Boolean)config.getProperty("sameAsForTarget");
		 
		ArrayList<Object> artifacts = new ArrayList<>();
		if(!isSpecifiedSeries) {
			if("FIXEDNUMBER".equals(((CFEnum)config.getProperty("displayTargets")).toString())){
				int topNum = (Integer)config.getProperty("fixedNumberOfTargets");			
				output.addProperty("topModel", topNum);
			}else{			
				int percentage = (Integer)config.getProperty("percentageOfTargets");		
				output.addProperty("topModelPercent", percentage);			
			}
			
			String fitMeasure = ((CFEnum)extensionObject.getProperty("goodnessOfFitMeasure")).toString();	
			String selectModel = "";
			if("ROOTMEAN".equals(fitMeasure.toString())) {
				selectModel = "RMSE";
			}else if("BIC".equals(fitMeasure)) {
				selectModel = "BIC";
			}else if("RSQUARE".equals(fitMeasure)) {
				selectModel = "r-Squared";
			}else if("RMSPE".equals(fitMeasure)) {
				selectModel = "RMSPE";
			}else if("AIC".equals(fitMeasure)) {
				selectModel = "AIC";
			}
			output.addProperty("topModelQuality",selectModel);
		}
		
		if(isSpecifiedSeries || specifiedSeries.size()==0) {
			
			Map<String, Object> modelSpecTable = new HashMap<String, Object>();
			modelSpecTable.put("name", "review.modelSpecificationsTable");
			artifacts.add(modelSpecTable); 
			
			Map<String, Object> temporalInfoTable = new HashMap<String, Object>();
			temporalInfoTable.put("name", "review.temporalInformationTable");
			artifacts.add(temporalInfoTable); 
			
			if((Boolean)config.getProperty("seriesTransformation")) {
				outputFlag.setTransformationOutput();

				Map<String, Object> transTable = new HashMap<String, Object>();
				transTable.put("name", "review.transformationsTable");
				
				artifacts.add(transTable);					
			}
			
			if((Boolean)config.getProperty("rmspError") || (Boolean)config.getProperty("BIC") || (Boolean)config.getProperty("rSquare") ||
					(Boolean)config.getProperty("aic") || (Boolean)config.getProperty("rootMeanSq")) {
				outputFlag.setModelQualityOutput();		
				Map<String, Object> modelQualityHistogram = new HashMap<String, Object>();
				Map<String, Object> modelQualityDotplot = new HashMap<String, Object>();

				modelQualityHistogram.put("name", "evaluation.overallModelQualityHistogram");
				modelQualityDotplot.put("name", "evaluation.overallModelQualityDotplot");
				
				List<String> methodList = new ArrayList<String>();
				
				if((Boolean)config.getProperty("rmspError")) {
					methodList.add("RMSPE");
				}
				
				if((Boolean)config.getProperty("BIC")) {
					methodList.add("BIC");
				}	
				
				if((Boolean)config.getProperty("rSquare")) {
					methodList.add("r-Squared");
				}
				
				if((Boolean)config.getProperty("rootMeanSq")) {
					methodList.add("RMSE");
				}
				
				if((Boolean)config.getProperty("aic")) {
					methodList.add("AIC");
				}
				
				modelQualityHistogram.put("modelQuality",methodList);				
				modelQualityDotplot.put("modelQuality",methodList);

				
				artifacts.add(modelQualityHistogram);
				artifacts.add(modelQualityDotplot);
			}
		}
		
		tRequired = (Boolean) config.getProperty("seriesPlotForTarget");
		sRequired = (Boolean) config.getProperty("seriesPlotForSeries");

		if(hasOutput(tRequired, sRequired, sameAs)) {	
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {
					outputFlag.setSeriesPlotOutput();
					addSeriesPlot(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setSeriesPlotOutput();
					addSeriesPlot(artifacts, specifiedSeries);
				}
			}
		}
		
		tRequired = (Boolean) config.getProperty("residualPlotForTarget");
		sRequired = (Boolean) config.getProperty("residualPlotForSeries");
		
		if(hasOutput(tRequired, sRequired, sameAs)) {
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {
					outputFlag.setResidualsOutput();
					addResiduals(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setResidualsOutput();
					addResiduals(artifacts, specifiedSeries);
				}
			}
		}

		
		if((Boolean) config.getProperty("outliersOverTime")) {
			outputFlag.setOutlierOutput();	

			Map<String, Object> outlierHist = new HashMap<String, Object>();
			outlierHist.put("name", "evaluation.outlierDistributionHistogram");
			artifacts.add(outlierHist);

			Map<String, Object> outlierPlot = new HashMap<String, Object>();
			outlierPlot.put("name", "evaluation.outlierDistributionDotplot");
			artifacts.add(outlierPlot);
		}
		
		tRequired = (Boolean) config.getProperty("modelEffectSummaryAndParameterForTarget");
		sRequired = (Boolean) config.getProperty("modelEffectSummaryAndParameterForSeries");
		
		if(hasOutput(tRequired, sRequired, sameAs)) {
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {		
					outputFlag.setTestModelEffectsOutput();	
					addModelEffects(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setTestModelEffectsOutput();
					addModelEffects(artifacts, specifiedSeries);
				}
			}			
		}
		
		tRequired = (Boolean) config.getProperty("networkGraphForTarget");
		sRequired = (Boolean) config.getProperty("networkGraphForSeries");
		boolean hasOverallOutput = hasOutput(tRequired, sRequired, sameAs);
		tRequired = (Boolean) config.getProperty("modelFitStatsAndOutlierForTarget");
		sRequired = (Boolean) config.getProperty("modelFitStatsAndOutlierForSeries");
		boolean hasModelFitOutlierOutput = hasOutput(tRequired, sRequired, sameAs);

		if ((hasOverallOutput || hasModelFitOutlierOutput) && 
				(isSpecifiedSeries || (specifiedSeries.size()==0))) {

			if(hasOverallOutput) {
				outputFlag.setOverallModelSystemOutput();
			}
			if(hasModelFitOutlierOutput) {
				outputFlag.setModelFitOutlierOutput();
			}
			addOverallModelSys(artifacts);	
		}
		
		tRequired = (Boolean) config.getProperty("topInputsCheckForTarget");
		sRequired = (Boolean) config.getProperty("topInputsCheckForSeries");
	
		if(hasOutput(tRequired, sRequired, sameAs)) {
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {
					outputFlag.setTopInputsOutput();	
					addTopInputs(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setTopInputsOutput();	
					addTopInputs(artifacts, specifiedSeries);
				}
			}			
		}
		
		tRequired = (Boolean) config.getProperty("impactDiagramForTarget");
		sRequired = (Boolean) config.getProperty("impactDiagramForSeries");
		if (isSpecifiedSeries) {
			if (sameAs && tRequired) {
				outputFlag.setImpactDiagramOutput();
				Integer level = (Integer) config.getProperty("impactDiagramLevelForTarget");
				String type = ((CFEnum) config.getProperty("impactDiagramTypeForTarget")).toString();
				addImpactDiagramArtifact(artifacts, specifiedSeries, level, type);
			} else if (!sameAs && sRequired) {
				outputFlag.setImpactDiagramOutput();
				Integer tlevel = (Integer) config.getProperty("impactDiagramLevelForSeries");
				String type = ((CFEnum) config.getProperty("impactDiagramTypeForSeries")).toString();
				addImpactDiagramArtifact(artifacts, specifiedSeries, tlevel, type);
			}
		} else {
			if (tRequired) {
				outputFlag.setImpactDiagramOutput();
				Integer level = (Integer) config.getProperty("impactDiagramLevelForTarget");
				String type = ((CFEnum) config.getProperty("impactDiagramTypeForTarget")).toString();
				addImpactDiagramArtifact(artifacts, specifiedSeries, level, type);
			}
		}
		
		tRequired = (Boolean) config.getProperty("modelEffectSummaryAndParameterForTarget");
		sRequired = (Boolean) config.getProperty("modelEffectSummaryAndParameterForSeries");
		
		if(hasOutput(tRequired, sRequired, sameAs)) {
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {
					outputFlag.setParaEstimateOutput();	
					addParameterEst(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setParaEstimateOutput();
					addParameterEst(artifacts, specifiedSeries);
				}
			}			
		}
				
		tRequired = (Boolean) config.getProperty("forecastTableForTarget");
		sRequired = (Boolean) config.getProperty("forecastTableForSeries");

		if(hasOutput(tRequired, sRequired, sameAs) && 
				(Boolean) config.getProperty("extendsToFuture")) {
			if (isSpecifiedSeries) {
				if ((sameAs && tRequired) || (!sameAs && sRequired)) {
					outputFlag.setForecastOutput();
					addForecastedValues(artifacts, specifiedSeries);
				}
			} else {
				if (tRequired) {
					outputFlag.setForecastOutput();	
					addForecastedValues(artifacts, specifiedSeries);
				}
			}					
		}	
					
		// score outputs				
		if(needScore()) {	
			Integer number = (Integer)config.getProperty("extendsToFutureNumber");
			output.addProperty("forecasted", number);				
		}
	
		output.addProperty("artifacts", artifacts);
		return output;
	}
	
	
	private boolean hasOutput(boolean tReq, boolean sReq, boolean sameAs) {
		if (sameAs) 
			return tReq;
		
		return tReq || sReq;
	}
	
	private void addSeriesPlot(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> seriesPlot = new HashMap<String, Object>();
		seriesPlot.put("name", "interpretation.observedAndPredicted");
		seriesPlot.put("target", specifiedSeries);				
		artifacts.add(seriesPlot);
	}
	
	private void addResiduals(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> residuals = new HashMap<String, Object>();
		residuals.put("name", "interpretation.residualsbyTimeforTarget");
		residuals.put("target", specifiedSeries);				
		artifacts.add(residuals);	
	}
	
	private void addModelEffects(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> modelEffects = new HashMap<String, Object>();
		modelEffects.put("name", "interpretation.testOfModelEffectsForTargetTable");
		modelEffects.put("target", specifiedSeries);
		artifacts.add(modelEffects);	
	}
	
	private void addOverallModelSys(ArrayList<Object> artifacts) {
		Map<String, Object> networkGraph = new HashMap<String, Object>();
		networkGraph.put("name", "interpretation.overallModelSystem");
		artifacts.add(networkGraph);	
		
		Map<String, Object> modelFit = new HashMap<String, Object>();
		modelFit.put("name", "interpretation.modelFitStatisticsTable");
		artifacts.add(modelFit);	 

		Map<String, Object> outlierTable = new HashMap<String, Object>();
		outlierTable.put("name", "interpretation.seriesWithOutliersTable");
		artifacts.add(outlierTable);					
	}
	
	private void addTopInputs(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> topInputs = new HashMap<String, Object>();
		topInputs.put("name", "interpretation.topInputsforTarget");
		topInputs.put("target", specifiedSeries);				

		artifacts.add(topInputs);		
	}
	
	private void addParameterEst(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> paraEstimate = new HashMap<String, Object>();
		paraEstimate.put("name", "interpretation.parameterEstimatesForTarget");
		paraEstimate.put("target", specifiedSeries);				

		artifacts.add(paraEstimate);	
	}
	
	private void addForecastedValues(ArrayList<Object> artifacts, List<List<String>> specifiedSeries) {
		Map<String, Object> forecastModel = new HashMap<String, Object>();
		forecastModel.put("name", "interpretation.forecastedValuesForModel");
		forecastModel.put("target", specifiedSeries);		
		artifacts.add(forecastModel);

		Map<String, Object> forecastTargets =new HashMap<String, Object>();
		forecastTargets.put("name", "action.forecastedValuesForTargetsTable");		
		artifacts.add(forecastTargets);					
	}
	
	// true if some series in s begins with all values of t
	private boolean containSeries(List<String> t, List<List<String>> s) {
		boolean isContained = false;
		
		Iterator<List<String>> it = s.iterator();
		while (it.hasNext()) {
			List<String> svalue = it.next();
			
			int i = 0;
			for (; i<t.size(); i++) {
				if (!svalue.get(i).equals(t.get(i))) {
					break;
				}
			}
			
			if (i == t.size()) {
				isContained = true;
				break;
			}
		}
		
		return isContained;
	}
	 	
	 
	private List<List<String>> getSeriesToDisplayList(Properties config) {
		List<List<String>> specifiedList = new ArrayList<>();
		
		if (!isMultiDimension(config)) {
			List<String> fields = (List<String>)config.getProperty("fieldsToDisplay");
			specifiedList.addAll(getSingleSeriesList(fields));
		} else {
			Structure metricFields = (Structure)config.getProperty("seriesToDisplay");
			specifiedList.addAll(getDimensionSeriesList(metricFields, true, true, false));						
		}
		
		return specifiedList;
	}
	
}

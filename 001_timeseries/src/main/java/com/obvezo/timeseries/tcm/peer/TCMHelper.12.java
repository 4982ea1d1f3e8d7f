package com.obvezo.timeseries.tcm.peer;
import com.obvezo.framework.common.ExtendedValue;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.ModelOutputDescriptor;
import com.obvezo.framework.common.data.ModelOutputRole;
import com.obvezo.framework.common.data.RuleFeatureType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.OutputItemOptionHelper;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Examplesoft\r\n" + 
		"\r\n" + 
		"Examplesoft Analytics Products: <Analytic Components>\r\n" + 
		"\r\n" + 
		"\u00A9 Copyright Examplesoft Corp. 1994, 2014\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
		"Schedule Contract with Examplesoft Corp.\r\n" + 
		"\r\n")
public class TCMHelper {
	private ExtensionObject extensionObject;
	private Map<String, OutputFlag> outputFlagMap;

	public void generateOutputOptions(List<String> outputItems,
			List<Structure> outputOptions, boolean isTopModel) {
		
		String TCMTitle = getLocalString("outputTreeTitle.temporalCausalModeling");

		String modelInfoTitle = getLocalString("outputTreeTitle.modelInformation");
		String modelEvaTitle = getLocalString("outputTreeTitle.evaluation");
		
		String modelResultTitle = getLocalString("outputTreeTitle.interpretation");

		List<List<String>> specifiedSeries = getSeriesToDisplayList(extensionObject.getProperties());
		
		Map<String, String> seriesOption = null;
		
		OutputFlag outputFlag;
		
		if(isTopModel){
			outputFlag = outputFlagMap.get("TCMTopModelOutput");
		}else{
			seriesOption = getSpecifiedSeriesOption(specifiedSeries);
			outputFlag = outputFlagMap.get("TCMSeriesOutput");
		}
		
		Feature feature = (Feature)extensionObject;
		Locale locale = feature.getSession().getResourceLocale();
		outputItems.add("locale");
		outputOptions.add(OutputItemOptionHelper.createOutputItemOption("locale", locale.toString(), locale.toString()));
		
		//For model information
		String itemName = null;
		String parentFolderName = null;
		String label = null;
		
		if(!isTopModel ||specifiedSeries.size() == 0){
			String modelInfo = "tcm/review";
			//Model specifications
			itemName = modelInfo + "/specifications";
			outputItems.add(itemName);
			parentFolderName = TCMTitle + "/" + modelInfoTitle;
	
			Map<String,String> options = new HashMap<String, String>();
			options.put("itemCountLimitation", String.valueOf(30));
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
					this.getLocalString("outputTreeTitle.specifications"), options));
	
			//Temporal information
			itemName = modelInfo + "/temporalInformation";
			outputItems.add(itemName);
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
					this.getLocalString("outputTreeTitle.temporalInformation")));
			
			//Transformations:
			if(outputFlag.hasTransformationOutput()){
				itemName = modelInfo + "/transformations";
				outputItems.add(itemName);
				label = this.getLocalString("outputTreeTitle.transformations");
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}
		}
		
		String modelEvaluation = "tcm/evaluation";
		parentFolderName = TCMTitle + "/" + modelEvaTitle;

		//Overall Model Quality
		if(!isTopModel || specifiedSeries.size() == 0){
			//show overall model quality for series output, or if no target is specified
			if(outputFlag.hasModelQualityOutput()){
				//overallModelQualityHistogram
				itemName = modelEvaluation + "/overallModelQualityHistogram";
				outputItems.add(itemName);
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						this.getLocalString("outputTreeTitle.overallModelQuality")));
			}
			
			//Outlier Distribution
			if(outputFlag.hasOutlierOutput()){
				itemName = modelEvaluation + "/outlierDistributionHistogram";
				outputItems.add(itemName);
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						this.getLocalString("outputTreeTitle.outlierDistribution")));
			}
		}
		
		//Test of Model Effects for Targets
		if(outputFlag.hasTestModelEffectsOutput()){
			itemName = modelEvaluation + "/testOfModelEffectsForTarget";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.testOfModelEffectsForTarget");
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
		//Series Plot: Observed and Predicted
		if(outputFlag.hasSeriesPlotOutput()){
			itemName = modelEvaluation + "/observedAndPredicted";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.observedAndPredicted");
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
		//Residuals by Time for Target
		if(outputFlag.hasResidualsOutput()){
			itemName = modelEvaluation + "/residualsbyTimeforTarget";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.residualsbyTimeforTarget");
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
		//Forecasted values for targets
		if(outputFlag.hasForecastOutput()){
			itemName = "tcm/action/forecastedValuesForTargets";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.forecastedValuesForTargets");
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
		String modelSystem = "tcm/interpretation";
		parentFolderName = TCMTitle + "/" + modelResultTitle;

		//Overall Model System
		if(outputFlag.hasOverallModelSystemOutput()){
			itemName = modelSystem + "/overallModelSystem";
			outputItems.add(itemName);
			String parentFolder = parentFolderName + "/" + this.getLocalString("outputTreeTitle.overallModelSystem");
			if(isTopModel){
				String initialView = "TopModels";
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolder,
						initialView, getModelSystemOptions(""), ""));
			}else{
				String initialView = "SingleSeries";
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolder,
						initialView, getModelSystemOptions(getSeriesOrderList(specifiedSeries)), ""));
			}
		}
		
		
		//Model Fit Statistics and Series with Outliers
		if(outputFlag.hasModelFitOutlierOutput()){
			//Model Fit Statistics
			itemName = modelSystem + "/modelFitStatistics";
			outputItems.add(itemName);
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
					this.getLocalString("outputTreeTitle.modelFitStatistics")));
			
			//Series with Outliers
			itemName = modelSystem + "/seriesWithOutliers";
			outputItems.add(itemName);
			Map<String, String> customOptions = new HashMap<String, String>();
			customOptions.put("warningMsg", this.getLocalString("outputWarning.noOutliers"));
			outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
					this.getLocalString("outputTreeTitle.seriesWithOutliers"), customOptions));
		}
		
		//Impact Diagram
		if(outputFlag.hasImpactDiagramOutput()){
			itemName = modelSystem + "/impactDiagramCauses";
			outputItems.add(itemName);
			String parentFolder = parentFolderName + "/" + this.getLocalString("outputTreeTitle.impactDiagram");
			
			if(isTopModel){
				String initialView = "TopModels";
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolder,
						initialView, getImpactDiagramOptions(""), ""));
			}else{
				String initialView = "SingleSeries";
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolder,
						initialView, getImpactDiagramOptions(getSeriesOrderList(specifiedSeries)), ""));
			}
		}
		
		//Top Inputs for Target
		if(outputFlag.hasTopInputsOutput()){
			itemName = modelSystem + "/topInputsforTarget";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.topInputsforTarget");
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
		//Parameter Estimates for Target
		if(outputFlag.hasParaEstimateOutput()){
			itemName = modelSystem + "/parameterEstimatesForTarget";
			outputItems.add(itemName);
			label = this.getLocalString("outputTreeTitle.ParameterEstimatesForTarget");
			
			if(isTopModel){
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(null, label)));
			}else{
				outputOptions.add(OutputItemOptionHelper.createOutputItemOption(itemName, parentFolderName,
						label, getWarningOption(seriesOption, label)));
			}
		}
		
	}


	private Map<String, String> getWarningOption(Map<String, String> customOptions, String label){
		if(customOptions == null){
			customOptions = new HashMap<String, String>();
		}
		
		customOptions.put("warningMsg", this.getLocalString("outputWarning.noOutput")+" "+label);
		
		return customOptions;
	}
	
	private String getSeriesOrderList(List<List<String>> specifiedSeries){
		String[] seriesOrderList = new String[specifiedSeries.size()];
		Properties properties = extensionObject.getProperties();
		
		int index=0;
		if(isMultiDimension(properties)){
			//for multi-dimension
			for(List<String> seriesNames : specifiedSeries){
				
				String seriesOrder = seriesNames.get(0);
				for(int i=1; i<seriesNames.size(); i++){
					seriesOrder +="-";
					seriesOrder +=seriesNames.get(i);
				}
				seriesOrderList[index++]=seriesOrder;
			}
		}else{
			//for single-dimension
			for(List<String> seriesName : specifiedSeries){
				seriesOrderList[index++]=seriesName.get(0);
			}
		}
		
		String seriesNameList = seriesOrderList[0];
		
		for(int k=1; k<seriesOrderList.length; k++){
			seriesNameList += ",";
			seriesNameList += seriesOrderList[k];
		}
		
		return seriesNameList;
	}
	
	private Map<String, String> getSpecifiedSeriesOption(List<List<String>> specifiedSeries){
		String seriesNameList = getSeriesOrderList(specifiedSeries);
		Map<String, String> customOptions = new HashMap<String, String>();
		customOptions.put("itemsOrderList", seriesNameList);
		return customOptions ;
	}

	private class OutputFlag{
		private boolean hasTransformationOutput = false;
		private boolean hasModelQualityOutput = false;
		private boolean hasSeriesPlotOutput = false;
		private boolean hasOutlierOutput = false;
		private boolean hasResidualsOutput = false;
		private boolean hasTestModelEffectsOutput = false;

		private boolean hasOverallModelSystemOutput = false;
		private boolean hasModelFitOutlierOutput = false;
		private boolean hasTopInputsOutput = false;
		private boolean hasParaEstimateOutput = false;
		private boolean hasForecastOutput = false;
		private boolean hasImpactDiagramOutput = false;	
		
		public OutputFlag(){
			
		}

		public boolean hasTransformationOutput() {
			return hasTransformationOutput;
		}

		public void setTransformationOutput() {
			this.hasTransformationOutput = true;
		}

		public boolean hasModelQualityOutput() {
			return hasModelQualityOutput;
		}

		public void setModelQualityOutput() {
			this.hasModelQualityOutput = true;
		}


		public boolean hasSeriesPlotOutput() {
			return hasSeriesPlotOutput;
		}

		public void setSeriesPlotOutput() {
			this.hasSeriesPlotOutput = true;
		}

		public boolean hasOutlierOutput() {
			return hasOutlierOutput;
		}

		public void setOutlierOutput() {
			this.hasOutlierOutput = true;
		}

		public boolean hasResidualsOutput() {
			return hasResidualsOutput;
		}

		public void setResidualsOutput() {
			this.hasResidualsOutput = true;
		}

		public boolean hasTestModelEffectsOutput() {
			return hasTestModelEffectsOutput;
		}

		public void setTestModelEffectsOutput() {
			this.hasTestModelEffectsOutput = true;
		}

		public boolean hasOverallModelSystemOutput() {
			return hasOverallModelSystemOutput;
		}

		public void setOverallModelSystemOutput() {
			this.hasOverallModelSystemOutput = true;
		}

		public boolean hasModelFitOutlierOutput() {
			return hasModelFitOutlierOutput;
		}

		public void setModelFitOutlierOutput() {
			this.hasModelFitOutlierOutput = true;
		}

		public boolean hasTopInputsOutput() {
			return hasTopInputsOutput;
		}

		public void setTopInputsOutput() {
			this.hasTopInputsOutput = true;
		}

		public boolean hasParaEstimateOutput() {
			return hasParaEstimateOutput;
		}

		public void setParaEstimateOutput() {
			this.hasParaEstimateOutput = true;
		}

		public boolean hasForecastOutput() {
			return hasForecastOutput;
		}

		public void setForecastOutput() {
			this.hasForecastOutput = true;
		}

		public boolean hasImpactDiagramOutput() {
			return hasImpactDiagramOutput;
		}

		public void setImpactDiagramOutput() {
			this.hasImpactDiagramOutput = true;
		}
		
	}
	
	////////for impact diagram

	private Map<String, String> getImpactDiagramOptions(String seriesNameList){
		Map<String, String> customOptions = new HashMap<String, String>();	

		String diagramType = ((CFEnum)this.extensionObject.getProperty("impactDiagramTypeForTarget")).toString();
		String typeName = "diagramType";
		if("EFFECT".equals(diagramType)){
			customOptions.put(typeName, this.getLocalString("ImpactDiagramType_Enum.EFFECT.LABEL"));
		}else if("CAUSE".equals(diagramType)){
			customOptions.put(typeName, this.getLocalString("ImpactDiagramType_Enum.CAUSE.LABEL"));
		}else if("BOTH".equals(diagramType)){
			customOptions.put(typeName, this.getLocalString("ImpactDiagramType_Enum.BOTH.LABEL"));
		}
		customOptions.put("seriesName", seriesNameList);

		return customOptions;
	}
	////////for model system

	private Map<String, String> getModelSystemOptions(String seriesNameList){
		Map<String, String> customOptions = new HashMap<String, String>();	

		 //for goodness of fit measure
		String measureName = "modelGoodnessMeasure";
		String fitMeasure = ((CFEnum)this.extensionObject.getProperty("goodnessOfFitMeasure")).toString();
		
		String modelGoodnessMeasure =  "";
		
		if("RMSPE".equals(fitMeasure.toString())){
			modelGoodnessMeasure =  "RMSPE";
		}else if("BIC".equals(fitMeasure)){
			modelGoodnessMeasure =  "BIC";
		}else if("RSQUARE".equals(fitMeasure)){
			modelGoodnessMeasure =  "RSQUARE";
		}else if("AIC".equals(fitMeasure)){
			modelGoodnessMeasure =  "AIC";
		}else if("ROOTMEAN".equals(fitMeasure)){
			modelGoodnessMeasure =  "ROOTMEAN";
		}
		
		customOptions.put(measureName, modelGoodnessMeasure);
		
		////for displayTargets
		String Top="";//top X or X% 
		String displayTargets = ((CFEnum)this.extensionObject.getProperty("displayTargets")).toString();
		if("FIXEDNUMBER".equals(displayTargets)){
			Integer topNumber = (Integer)this.extensionObject.getProperty("fixedNumberOfTargets");
			Top = topNumber.toString();
		}else {
			Integer percOfTargets = (Integer)this.extensionObject.getProperty("percentageOfTargets");
			
			Double per = percOfTargets / 100.0;
			Top = per.toString();
		}
		customOptions.put("Top", Top);
		
		//for TargetSig
		Double tSignificance = (Double)this.extensionObject.getProperty("significantLevelForTarget");
		customOptions.put("TargetSig", tSignificance.toString() );
		
		//for SeriesSig
		Double SeriesSig = tSignificance;
		Boolean sameAsTarget = (Boolean)this.extensionObject.getProperty("sameAsForTarget");
		if(!sameAsTarget){
			SeriesSig = (Double)this.extensionObject.getProperty("significantLevelForSeries");
		}
		customOptions.put("SeriesSig", SeriesSig.toString());
		
		//for series names
		customOptions.put("seriesName", seriesNameList);
		
		return customOptions;
	}
	
	
	private class TCMModelOutputDescriptor implements ModelOutputDescriptor {

		private ModelOutputRole fOutputRole = ModelOutputRole.unknown;
		private RuleFeatureType fRFType;
		private String fTarget;
		private Object fValue;
		private String fGroup;
		private String fTag;

		public TCMModelOutputDescriptor(ModelOutputRole outputRole,
				RuleFeatureType RFType, String target, Object value, String group, String tag) {
			fOutputRole = outputRole;
			fRFType = RFType;
			fTarget = target;
			fValue = value;
			fGroup = group;
			fTag = tag;
		}

		@Override
		public boolean containsExtendedValue(ExtendedValue arg0) {
			return false;
		}

		@Override
		public Iterator<ExtendedValue> extendedValueTypes() {
			return null;
		}

		@Override
		public String getGroupID() {
				return fGroup;
		}

		@Override
		public ModelOutputRole getModelOutputRole() {
			return fOutputRole;
		}

		@Override
		public Object getExtendedValue(ExtendedValue arg0) {
			return null;
		}

		@Override
		public RuleFeatureType getRuleFeatureType() {
			return fRFType;
		}

		@Override
		public String getTag() {
			return fTag;
		}

		@Override
		public String getTargetField() {
			return fTarget;
		}

		@Override
		public Object getValue() {
			return fValue;
		}

		@Override
		public void setExtendedValue(ExtendedValue arg0, Object arg1) {
			
		}
	}

	private class SAOptions {
		private int maxLevel;
		private int maxAutoDected;
		private boolean impactDiagram;
		private boolean seriesPlot;
		private boolean forecastTable;
		private boolean includeConfidLevel;
		private double confidLevelWidth;

		private List<String> root;
		
		private boolean isReadOnlyOriginalData;
		
		public SAOptions(int maxLevel, int maxAutoDected,
				boolean impactDiagram, boolean seriesPlot,
				boolean forecastTable, boolean includeConfidLevel,
				double confidLevelWidth, boolean isReadOnlyOriginalData) {
			this.maxLevel = maxLevel;
			this.maxAutoDected = maxAutoDected;
			this.impactDiagram = impactDiagram;
			this.seriesPlot = seriesPlot;
			this.forecastTable = forecastTable;
			this.includeConfidLevel = includeConfidLevel;
			this.confidLevelWidth = confidLevelWidth;
			this.setReadOnlyOriginalData(isReadOnlyOriginalData);
		}
		
		public int getMaxLevel() {
			return maxLevel;
		}

		public void setMaxLevel(int maxLevel) {
			this.maxLevel = maxLevel;
		}

		public int getMaxAutoDected() {
			return maxAutoDected;
		}

		public void setMaxAutoDected(int maxAutoDected) {
			this.maxAutoDected = maxAutoDected;
		}

		public boolean isImpactDiagram() {
			return impactDiagram;
		}

		public void setImpactDiagram(boolean impactDiagram) {
			this.impactDiagram = impactDiagram;
		}

		public boolean hasSeriesPlot() {
			return seriesPlot;
		}

		public void setSeriesPlot(boolean seriesPlot) {
			this.seriesPlot = seriesPlot;
		}

		public boolean isForecastTable() {
			return forecastTable;
		}

		public void setForecastTable(boolean forecastTable) {
			this.forecastTable = forecastTable;
		}

		public boolean isIncludeConfidLevel() {
			return includeConfidLevel;
		}

		public void setIncludeConfidLevel(boolean includeConfidLevel) {
			this.includeConfidLevel = includeConfidLevel;
		}

		public double getConfidLevelWidth() {
			return confidLevelWidth;
		}

		public void setConfidLevelWidth(double confidLevelWidth) {
			this.confidLevelWidth = confidLevelWidth;
		}

		public List<String> getRoot() {
			return root;
		}

		public void setRoot(List<String> root) {
			this.root = root;
		}

		public boolean isReadOnlyOriginalData() {
			return isReadOnlyOriginalData;
		}

		public void setReadOnlyOriginalData(boolean isReadOnlyOriginalData) {
			this.isReadOnlyOriginalData = isReadOnlyOriginalData;
		}
	}


}

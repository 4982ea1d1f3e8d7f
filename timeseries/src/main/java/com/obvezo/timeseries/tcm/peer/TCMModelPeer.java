/*
 * Turns the extension object's settings into ASL functions through a TCMHelper. After execution it
 * copies the results back onto the extension object. The branch is chosen first by the execution
 * mode set in prepareExecution, then by the boolean properties analysis, calculateSATP and
 * interactiveGenImpactDiagram, with scoring as the fallback. preAslGeneration uploads the two
 * input containers to temporary paths, generateAsl hands those paths to the helper and records
 * where output goes, and postAslExecution downloads from the recorded paths, so the three must run
 * in that order on the same instance.
 */
package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.aeintegration.framework.spi.AslGenerationProvider;
import com.obvezo.core.application.callback.GenerateAslExpressionRequest;
import com.obvezo.core.application.callback.GenerateAslExpressionResponse;
import com.obvezo.core.container.DefaultContainer;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.timeseries.tsdp.ui.model.SATimePeriod;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.OutputItemOptionHelper;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The peer for the TCMModel extension
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Northwind Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Ltd.\r\n\r\n")
@SuppressWarnings("deprecation")
public class TCMModelPeer implements ExtensionObjectPeer,
		OutputDataModelProvider, AslGenerationProvider
{
	/**
	 * Set in initExtensionObject; the instance methods read properties and containers through it,
	 * so they must not run before initialisation.
	 */
	private ExtensionObject extensionObject;
	
	/**
	 * Temporary paths filled with the InputTCMXML and InputTSDPSetting containers in
	 * preAslGeneration, then passed to the helper by generateAsl.
	 */
	private ASPathRelative tcmxmlPath;
	private ASPathRelative tsdpConfPath;
	/**
	 * Output locations created afresh in generateAsl and read back in postAslExecution; a later
	 * generateAsl call overwrites them.
	 */
	private ASPathRelative tsdpOutPath;
	private ASPathRelative idOutputContainerPath;
	
	/**
	 * Created in initExtensionObject with the same extension object; it builds the ASL functions
	 * and data model operations, and supplies the scenario output paths read in postAslExecution.
	 */
	private TCMHelper tcmHelper;
	
	private Map<String, Container> saContainerMap;

	@Override
	public void initExtensionObject(ExtensionObject extensionObject, Properties extensionInfo, ExtensionObjectContext context) 
	{
		this.extensionObject = extensionObject;
		tcmHelper = new TCMHelper(extensionObject);
	}

	@Override
	public void disposeExtensionObject() 
	{
	}

	@Override
	public void onExtensionObjectEvent(ExtensionObjectEvent event) 
	{
		switch (event.getEventType()) 
		{
		}
	}

	@Override
	public ExtensionObject getExtensionObject() 
	{
		return extensionObject;
	}

	@Override
	public boolean canGenerateAsl()
	{
		return true;
	}

	@Override
	public void preAslGeneration(AslGenerationContext context, List<Diagnostic> diagnostics) throws AslGeneratorException
	{
		// Fresh temporary paths for each generation pass; the uploads below fill them before
		// generateAsl refers to them.
		tcmxmlPath = context.createTempRelativePath();
		tsdpConfPath = context.createTempRelativePath();

		// upload the input files
		context.uploadContainer(extensionObject.getContainer("InputTCMXML"), tcmxmlPath);
		context.uploadContainer(extensionObject.getContainer("InputTSDPSetting"), tsdpConfPath);
		
	}

	@Override
	public AslFunction generateAsl(AslProgram program, List<AslFunction> inputs, AslGenerationContext context, List<Diagnostic> diagnostics) throws AslGeneratorException
	{
		// Generate the Asl
		if (isReadValue()){
			// Read-value mode is tested before any property flag, so prepareExecution with
			// readValues takes precedence over analysis, calculateSATP and
			// interactiveGenImpactDiagram.
			return generateReadValueAsl(program, inputs, context);
		} else if (isScenarioAnalysis()){
			tsdpOutPath = context.createTempRelativePath();
			AslFunction saFn = tcmHelper.generateSAAsl(program, inputs, context, diagnostics, 
					            tcmxmlPath, tsdpConfPath, tsdpOutPath);
			// A null function means no scenario ASL was produced. The analysis flag is cleared so
			// that postAslExecution, which tests the same flag, skips the scenario download.
			if (saFn == null){
				extensionObject.setProperty("analysis", Boolean.FALSE);
				return null;
			}
			return saFn;
		} else if (isCalculateScenarioAnalysisTimePeriod()){
			tsdpOutPath = context.createTempRelativePath();
			return tcmHelper.generateCalculateTimeVariableAsl(program, inputs, context, tsdpConfPath, tsdpOutPath);
		} else if (isInteractiveGenImpactDiagram()){
			// The impact diagram branch uses only the first input function and the uploaded TCM
			// XML, not the TSDP settings.
			idOutputContainerPath = context.createTempRelativePath();
			return tcmHelper.createTcmOutputFunction(
					program, inputs.get(0), context, tcmxmlPath, idOutputContainerPath);
		} else { // tcm score
			// Scoring branch, reached when none of the mode flags is set.
			tsdpOutPath = context.createTempRelativePath();
			return tcmHelper.generateTcmScoreAsl(program, inputs, context, 
					                 tcmxmlPath, tsdpConfPath, tsdpOutPath);
		}
	}
	
	/**
	 * Works on a copy of the properties, so the extendsToFuture settings added below stay off the
	 * extension object. prepareExecution must already have stored params holding rootSeries: a
	 * Structure for multi-dimension models, a String otherwise. Only the first entry of the
	 * resulting series list is used.
	 */
	private AslFunction generateReadValueAsl(AslProgram program, List<AslFunction> inputs, AslGenerationContext context)
			throws AslGeneratorException{
		tsdpOutPath = context.createTempRelativePath();
		DefaultProperties properties = new DefaultProperties();
		properties.addProperties(extensionObject.getProperties());
		AslFunction fn = null;
		
		SATimePeriod saTimePeriod = TCMHelper.getSATimePeriod(properties);
		List<Integer> timeInterval = saTimePeriod.getTimeIntervals();
		List<List<String>> seriesList = null;
		@SuppressWarnings("unchecked")
		Object rootSeries = (params.getProperty("rootSeries"));
		if (TCMHelper.isMultiDimension(properties)){
			seriesList = tcmHelper.getDimensionSeriesList((Structure) rootSeries);
		}else 
			seriesList = tcmHelper.getSingleSeriesList(Arrays.asList((String)rootSeries));
		// Reading values of future period
		int max = timeInterval.get(timeInterval.size() - 1).intValue() ;
		// The last time interval decides the branch. For intervals [-3, 0, 2] max is 2, so the
		// model scores 2 periods ahead; when it is 0 or negative the stored values are read
		// directly. The interval list must not be empty.
		if (max <= 0){
			fn = tcmHelper.generateReadValueAsl(properties, program, inputs, context, tsdpConfPath, tsdpOutPath);
			fn = tcmHelper.selectTargetSeries(program, fn, context, properties, seriesList.get(0), false, false);
			fn = tcmHelper.selectTimePeroid(program, fn, context, properties, saTimePeriod);
		} else{
			// Tells the helper to extend the data by max future periods before scoring; isTCM
			// picks TCM or AR scoring for the first series.
			properties.addProperty("extendsToFuture", Boolean.TRUE);
			properties.addProperty("extendsToFutureNumber",max);
			boolean isTCM = tcmHelper.isTargetTimeSeries(properties, seriesList.get(0));
			fn = tcmHelper.generateTcmOrArScoreAsl(properties, program, inputs, context, 
					tcmxmlPath, tsdpConfPath, tsdpOutPath, seriesList, isTCM, false);
			fn = tcmHelper.selectTargetSeries(program, fn, context, properties, seriesList.get(0), false, true);
			fn = tcmHelper.selectTimePeroid(program, fn, context, properties, saTimePeriod);
		}
		return fn;
	}

	/**
	 * Removes items whose id equals scenarioID together with the option at the same index. Both
	 * lists must be parallel by index, and each item must have a non-null id.
	 */
	private void removeExistentOutputItemOption(List<Structure> outputItemsList,
									List<Structure> outputOptionsList, String scenarioID){
		for (int i = 0; i < outputItemsList.size(); i++){
			Structure item = outputItemsList.get(i);
			Structure option = outputOptionsList.get(i);
			String id = (String)item.getAttributeValue("id");
			if (id.equals(scenarioID)){
				outputItemsList.remove(item);
				outputOptionsList.remove(option);
			}
		}
	}
	
	@Override
	public void postAslExecution(AslExecutionContext context, List<Diagnostic> diagnostics) throws AslGeneratorException
	{
		// Clears the analysis flag first. Then, for each scenario in the helper map's insertion
		// order, it replaces that scenario's output items and options and copies its result JSON
		// into the Output container under the scenario id.
		if (isScenarioAnalysis()){ 
			extensionObject.setProperty("analysis", Boolean.FALSE);
			List<Structure> outputItemsList = (List<Structure>) extensionObject.getProperty("outputItems");
			List<Structure> outputOptionsList = (List<Structure>) extensionObject.getProperty("outputOptions");
			
			LinkedHashMap<String, ASPathRelative> scenarioMap = tcmHelper.getScenarioContainerMap();
			try {
				Container compoundConatiner = extensionObject.getContainer("Output");
				Iterator<String> sa_it = scenarioMap.keySet().iterator();
				while (sa_it.hasNext()){
					String scenarioID = sa_it.next();
					List<String> outputItems = new ArrayList<String>();
					List<Structure> outputOptions = new ArrayList<Structure>();
					// OutputItems and OutputOptions
					tcmHelper.generateSAOutputOptions(outputItems, outputOptions, scenarioID);
					// first check if there is already a property setting for an input series
					// with the same name of the output series
					removeExistentOutputItemOption(outputItemsList, outputOptionsList, scenarioID);
					// Appended after any earlier entry with the same id is removed, keeping items
					// and options at matching indexes.
					outputItemsList.add(OutputItemOptionHelper.createOutputItems(scenarioID, outputItems));
					outputOptionsList.add(OutputItemOptionHelper.createOutputOptions(scenarioID, outputOptions));
					
					// Output container
					ASPathRelative saOutPath = scenarioMap.get(scenarioID);
					Container saOutContainer = context.downloadContainer(saOutPath, true).getDownloadedContainer();
					InputStream inputStream = null;
					String typeID = null;
					String MIMEType = null;
					Iterator<Container.Key> keys  = saOutContainer.getKeyIterator();
					while (keys.hasNext()){
						Container.Key key = keys.next();
						// Only the first entry whose first key value is statJson.json is taken;
						// when none exists, nothing is added to Output for this scenario.
						if (key.getValue(0).equals("statJson.json")){
							inputStream = saOutContainer.getContentFromInputStream(key);
							typeID = saOutContainer.getTypeID(key);
							MIMEType = saOutContainer.getMIMEType(key);
							break;
						}
					}
					Container.Key key = compoundConatiner.newKey();
					key.addKeyValue(scenarioID);
					if (inputStream != null)
						compoundConatiner.addContentFromInputStream(key, inputStream, typeID, MIMEType);
				}
				// Written back only after the loop ends; an IOException skips these writes and
				// only prints the stack trace.
				extensionObject.setProperty("outputItems", outputItemsList);
				extensionObject.setProperty("outputOptions", outputOptionsList);
				extensionObject.setContainer("Output", compoundConatiner);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if (isCalculateScenarioAnalysisTimePeriod()){
			try {
				// Looks for TIME_POINTS.json in the time-period output; when it is missing, or any
				// step throws, SATPValueUI is set to null instead of a period.
				Container satpOutContainer = context.downloadContainer(tsdpOutPath, true).getDownloadedContainer();
				InputStream inputStream = null;
				Iterator<Container.Key> keys  = satpOutContainer.getKeyIterator();
				while (keys.hasNext()){
					Container.Key key = keys.next();
					if (key.getValue(0).equals("TIME_POINTS.json")){
						inputStream = satpOutContainer.getContentFromInputStream(key);
						break;
					}
				}
				if (inputStream != null){
					JSONObject timePoints = JSONObject.parse(inputStream);
					inputStream.close();
					// The parsed time points and the current properties give the SATimePeriod
					// whose property form is stored for the dialog.
					SATimePeriod saTimePeriod = tcmHelper.createSATimePeriod(extensionObject.getProperties(), timePoints);
					extensionObject.setProperty("SATPValueUI", saTimePeriod.convertToProperty());
				}else
					extensionObject.setProperty("SATPValueUI", null);
			}catch (Exception ex){
				extensionObject.setProperty("SATPValueUI", null);
			}
			
		}else if (isInteractiveGenImpactDiagram()) {
			// Cleared before the download, so the next generateAsl call falls through to another
			// branch unless the flag is set again.
			extensionObject.setProperty("interactiveGenImpactDiagram", Boolean.FALSE);
			Container idOutputContainer = context.downloadContainer(idOutputContainerPath, true).getDownloadedContainer();
			Container outContainer = setStatsJsonContainer(idOutputContainer);
			extensionObject.setContainer("interactiveOutput", outContainer);
			// reset output items and options
			List<Structure> outputItemsList = new ArrayList<Structure>();
			extensionObject.setProperty("outputItems", outputItemsList);
			List<Structure> outputOptions = new ArrayList<Structure>();
			extensionObject.setProperty("outputOptions", outputOptions);
		}
		
		// Runs after, and independent of, whichever branch above was taken.
		if (isReadValue()){
			postReadValue();
		}
	}

	/**
	 * Copies the first statJson.json entry into a new container. It returns an empty container
	 * when there is no such entry, and null if creating the container throws.
	 */
	private Container setStatsJsonContainer(Container outputContainer){
		Container outContainer = null;
		try {
			outContainer = new DefaultContainer(false);
			Iterator<Container.Key> keys = outputContainer.getKeyIterator();
			while (keys.hasNext()){
				Container.Key key = keys.next();
				if (key.getValue(0).equals("statJson.json")){
					try {
						InputStream inputStream = outputContainer.getContentFromInputStream(key);
						String typeId = outputContainer.getTypeID(key);
						String mimeType = outputContainer.getMIMEType(key);
						outContainer.setContentFromInputStream(inputStream, typeId, mimeType);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		} catch (IOException e1) {
		}
		return outContainer;
	}
	
	private void postReadValue(){
		// Sets extendsToFuture to its opposite and straight back, so the stored value ends
		// unchanged after two property sets. The property must hold a Boolean or unboxing throws.
		boolean old = ((Boolean)extensionObject.getProperty("extendsToFuture")).booleanValue();
		extensionObject.setProperty("extendsToFuture", !old);
		extensionObject.setProperty("extendsToFuture", old);
	}
	
	public Map<String, Container> getSAContainerMap(){
		return saContainerMap;
	}
	
	/**
	 * In read-value mode the operations cover only the first series from rootSeries in params,
	 * built from a copy of featureInfo; otherwise the helper returns its scoring operations.
	 */
	@Override
	public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties featureInfo)
	{
		if (isReadValue()){
			DefaultProperties newProperties = new DefaultProperties();
			newProperties.addProperties(featureInfo);
			
			List<List<String>> seriesList = null;
			@SuppressWarnings("unchecked")
			Object rootSeries = (params.getProperty("rootSeries"));
			if (TCMHelper.isMultiDimension(featureInfo)){
				seriesList = tcmHelper.getDimensionSeriesList((Structure) rootSeries);
			}else 
				seriesList = tcmHelper.getSingleSeriesList(Arrays.asList((String)rootSeries));
			return tcmHelper.getReadValueDataModelOperations(inputDataModel, 
					                                      newProperties, seriesList.get(0), false);
		} else
			return tcmHelper.getDataModelOperations(inputDataModel, featureInfo, TCMHelper.PeerType.SCORE);
	}
	
	public interface ExecutionListener {
		public void executionEnd();
	}

	/**
	 * readValues routes generateAsl, postAslExecution and getDataModelOperations to the read-value
	 * path; normal leaves the choice to the property flags.
	 */
	public enum ExecuteMode {
		normal, readValues;
	}
    
	private ExecuteMode executeMode = ExecuteMode.normal;
	private Properties params = null;
	
	/**
	 * Must be called before generation in read-value mode, since that path reads rootSeries from
	 * params; CleanupExecution restores normal mode and drops params.
	 */
	public void prepareExecution(ExecuteMode mode, Properties params){
		executeMode = mode;
		this.params = params;
	}

	public void CleanupExecution(){
		executeMode = ExecuteMode.normal;
		params = null;
	}
	
	private boolean isReadValue()
	{
		return executeMode == ExecuteMode.readValues;
	}
	/**
	 * Each flag is unboxed from its property, so the property must hold a Boolean before any of
	 * these checks run.
	 */
	private boolean isScenarioAnalysis() {
		return (boolean) extensionObject.getProperty("analysis");
	}
	private boolean isCalculateScenarioAnalysisTimePeriod() {
		return (boolean) extensionObject.getProperty("calculateSATP");
	}
	private boolean isInteractiveGenImpactDiagram() {
		return (boolean) extensionObject.getProperty("interactiveGenImpactDiagram");
	}
	
	// UI validation method
	public static boolean scenarioIdExist(Object idObject, Object scenariosObject){
		// A null or empty id counts as existing. Otherwise the result is true only when some
		// scenario's id attribute equals it, for example S1 against scenarios S0 and S1.
		String id = (String)idObject;
		List<Structure> scenarios = (List<Structure>) scenariosObject;
		if (id == null || id.length() == 0)
			return true;
		if (scenarios == null || scenarios.size() == 0)
			return false;
		for (Structure scenario : scenarios){
			Object name = scenario.getAttributeValue("id");
			if (id.equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Same rule as scenarioIdExist, matched against each scenario's idPrefix attribute.
	 */
	public static boolean scenarioIdPrefixExist(Object idObject, Object scenariosObject){
		String id = (String)idObject;
		List<Structure> scenarios = (List<Structure>) scenariosObject;
		if (id == null || id.length() == 0)
			return true;
		if (scenarios == null || scenarios.size() == 0)
			return false;
		for (Structure scenario : scenarios){
			Object name = scenario.getAttributeValue("idPrefix");
			if (id.equals(name))
				return true;
		}
		return false;
	}
	
	public static boolean isAllScenarioValuesSpecified(Object valuesObject, Object timePeriodObject){
		List<Double> values = (List<Double>)valuesObject;
		SATimePeriod saTimePeriod = TCMHelper.createSATimePeriod(timePeriodObject);
		// Passes when there is no time period or the period has no values. Otherwise it needs one
		// non-null value per time interval, so three intervals with values [1.0, null, 2.0] fail.
		if (saTimePeriod == null || saTimePeriod.getValues() == null)
			return true;
		if (values.size() != saTimePeriod.getTimeIntervals().size())
			return false;
		for (Double value : values){
			if (value == null)
				return false;
		}
		return true;
	}
	
	/**
	 * Asks the session to translate the expression into ASL. A null result means the expression is
	 * rejected and the session's error message goes into errorMessage, which is emptied on
	 * success. The extension object must be a Feature for the cast.
	 */
	public boolean validCLEMExpression(Object clemObject, Object ignored){
		String clem = (String)clemObject;
		GenerateAslExpressionRequest request = new GenerateAslExpressionRequest(clem, getExtensionObject());
		GenerateAslExpressionResponse response = new GenerateAslExpressionResponse();
		((Feature)getExtensionObject()).getSession().handleCallback(request , response);
		if(response.getAslExpression() == null){
			getExtensionObject().setProperty("errorMessage", response.getErrorMessage());
			return false;
		}else{
			getExtensionObject().setProperty("errorMessage", "");
			return true;
		}
	}
	
	/**
	 * False when the metric field has no items list or any dimension value has a null or empty
	 * valueList; an empty items list passes.
	 */
	public static boolean isAllDimensionSpecified(Object metricFieldObject, Object ignored){
		Structure metricFieldType = (Structure)metricFieldObject;
		List<Structure> items = (List<Structure>)metricFieldType.getAttributeValue("items");
		if (items == null)
			return false;
		for (Structure item : items){
			List<Structure> dimensionValues = (List<Structure>)item.getAttributeValue("dimensionValues");
			for (Structure dimensionValue : dimensionValues){
				List<String> valueList = (List<String>)dimensionValue.getAttributeValue("valueList");
				if (valueList == null || valueList.size() == 0)
					return false;
			}
		}
		return true;
	}
}

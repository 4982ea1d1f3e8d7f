/*
 * Builds and finishes the time-series causal modeling node: it keeps a node display label current,
 * produces the node's ASL build program, and fills each generated model feature with settings and
 * output once that program has run. The framework calls preAslGeneration, then generateAsl, then
 * postAslExecution. They share state through the ASPathRelative fields, so that order must hold on
 * a single instance. In postAslExecution, the intermediate containers are downloaded and parsed:
 * an XML data model is read with a SAX handler, and coded series come from a JSON graph. Together
 * these become the target, series and data model properties on each feature.
 */
package com.obvezo.timeseries.tcm.peer;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.aeintegration.framework.spi.AslGenerationProvider;
import com.obvezo.core.application.callback.GetAttributeCallbackRequest;
import com.obvezo.core.application.callback.GetAttributeCallbackResponse;
import com.obvezo.core.container.DefaultContainer;
import com.obvezo.core.extension.feature.DiagnosticImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.descriptor.BooleanProperty;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringListProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.container.Container.Key;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tcm.ui.model.MetricFieldModel;
import com.obvezo.timeseries.tsdp.ui.model.EstimationPeriodModel;
import com.obvezo.timeseries.tsdp.ui.model.SATimeVariable;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.OutputItemOptionHelper;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import com.spss.utilities.targetpredictormap.TargetPredictorMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * TCM extension object peer
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class TCMPeer implements ExtensionObjectPeer, OutputDataModelProvider, AslGenerationProvider
{
	/**
	 * attribute name for getting TCM model
	 */
	final private static String ATTRIBUTE_TCM_MODEL = "stream.TCMMODEL.";
	
	/**
	 * property name for node annotation id 
	 */
	final private static String ANNOTATION_ID = "pasw.annotation_id";
	
	// extension object
	private ExtensionObject extensionObject = null;
	
	// containers used to store ASL intermediate files 
	private ASPathRelative tcmxmlContainerPath = null;
	/**
	 * Along with the path above, these four output paths are replaced by generateAsl on every run
	 * and read back by postAslExecution, so a postAslExecution call relies on a preceding
	 * generateAsl call on this same instance.
	 */
	private ASPathRelative tsdpSettingContainerPath = null;
	private ASPathRelative outputContainerPath = null;
	private ASPathRelative outputTopModelContainerPath = null;
	
	/**
	 * Set only by preAslGeneration, and only when a re-estimation model was found and its
	 * containers uploaded; they are reset to null at the start of each preAslGeneration call.
	 */
	private ASPathRelative inTcmxmlContainerPath = null;
	private ASPathRelative inTsdpSettingContainerPath = null;
	
	/**
	 * Created in initExtensionObject; every method that uses it assumes initialization has already
	 * happened.
	 */
	private TCMHelper tcmHelper = null;
	
	
	// target field - structure definition
	public static DefaultStructureDefinition targetFieldDefinition = new DefaultStructureDefinition("targetField");
	static{
        // getDataModel and both getDataModelForNoDimension overloads build values positionally in
        // this attribute order (name, role, displayLabel, storage, measure, values), so reordering
        // these lines requires changing those arrays too.
        targetFieldDefinition.addAttribute( new StringProperty("name") );
        targetFieldDefinition.addAttribute( new StringProperty("role") );
        targetFieldDefinition.addAttribute( new StringProperty("displayLabel") );
        targetFieldDefinition.addAttribute( new StringProperty("storage") );
        targetFieldDefinition.addAttribute( new BooleanProperty("measure") );
        targetFieldDefinition.addAttribute(new StringListProperty("values"));
	}
	
	// string list definition		
	public static DefaultStructureDefinition stringListDefinition = new DefaultStructureDefinition("stringList");
	static{
		// Single-attribute definition used by translateTimeSeries to wrap one translated series
		// (dimension values followed by the metric name).
		stringListDefinition.addAttribute(new StringListProperty("values"));
	}
	
	/**
	 * Returns a new empty list on each call, so this node declares no data model operations of its
	 * own.
	 */
	@Override
	public List<DataModelOperation> getDataModelOperations( DataModel inputDataModel, Properties activeNodeProperties )
	{
		// just return an empty operation list
		return new ArrayList<DataModelOperation>();
	}
	
	/**
	 * Stores the object and builds the helper around it; the label, ASL and feature methods below
	 * all dereference these two fields.
	 */
	@Override
	public void initExtensionObject( ExtensionObject extensionObject, Properties nodeProperties, ExtensionObjectContext context )
	{
	    this.extensionObject = extensionObject;
	    this.tcmHelper = new TCMHelper(this.extensionObject);
	}
	
	@Override
	public void disposeExtensionObject()
	{
	}

	/**
	 * Only an input data model change triggers recomputation of the automatic label; every other
	 * event type is ignored.
	 */
	@Override
	public void onExtensionObjectEvent( ExtensionObjectEvent event )
	{
	    switch ( event.getEventType() )
	    {
	        case inputDataModelChanged:
	        	computeAutoDisplayLabel(); 
	        	break;
	        default:
	            break;
	    }
	}

	/**
	 * Collects, in data model order, the names of fields whose role is target or both; names with
	 * no matching Field are skipped, and an empty model yields an empty list.
	 */
	private List<String> computeTargetFields(DataModel inputDM) {
    	List<String> targets = new ArrayList<String>();
    	int count = inputDM.getFieldCount();
    	for(int i = 0; i < count; i++) {
    		String fieldName = inputDM.getFieldName(i);
    		Field field = inputDM.getField(fieldName);
    		if(field != null) {
    			RoleType role = field.getFieldRole();
    			if(RoleType.both == role || RoleType.target == role) {
    				targets.add(fieldName);
    			}
    		}
    	}
    	return targets;
	}
	
	/**
	 * Up to five names are joined with '&', for example [Sales, Cost] gives "Sales&Cost"; none
	 * gives "No Series"; with seven names the label is "7 Series" when the structure is single,
	 * otherwise "Multiple Series".
	 */
	private String computeLabelByTargetFieldList(List<String> targetFieldList, boolean singleDataStructure) {
    	String label = "No Series";
    	if (0 == targetFieldList.size()) {
    		label = "No Series";
    	} else if (targetFieldList.size() <= 5) {
    		label = targetFieldList.get(0);
    		for(int i = 1; i < targetFieldList.size(); i++) {
    			label = label + "&" + targetFieldList.get(i);
    		}
    	} else {
    		if(singleDataStructure) {
    			label = "" + targetFieldList.size() + " Series";
    		} else {
    			label = "Multiple Series";
    		}
    	}
    	return label;
	}
	
	/**
	 * Compute auto display label for TCM node
	 */
	public void computeAutoDisplayLabel()
	{
		// A missing role_use property is treated as false, which means roles are taken from the
		// input data model.
		Boolean roleUse = (Boolean)this.extensionObject.getProperty("role_use");
		if (roleUse == null) {
			roleUse = false;
		}
		
		String mode = this.extensionObject.getProperty("dataStructure").toString();
		String label = "";
    	if(! roleUse) {
    		// Without custom roles, targets come from field roles in the upstream data model.
    		DataModel inputDataModel = ((FeatureImpl)extensionObject).getInputDataModelProvider().getDataModel();
    		List<String> targetFieldList = computeTargetFields(inputDataModel);
    		label = computeLabelByTargetFieldList(targetFieldList, mode.equals("SINGLE"));
    	} else {
    		// With custom roles in single mode, target-only metrics are listed before the metrics
    		// that are both target and input, and that order carries into the joined label.
    		if(mode.equals("SINGLE")) {
    			
    			@SuppressWarnings("unchecked")
				List<String> targets = (List<String>)this.extensionObject.getProperty("targetOnlyMetricFieldList");
    			@SuppressWarnings("unchecked")
				List<String> target_and_input = (List<String>)this.extensionObject.getProperty("bothMetricFieldList");
    			List<String> targetFieldList = new ArrayList<String>();
    			for(String fieldName : targets) {
    				targetFieldList.add(fieldName);
    			}
    			for(String fieldName : target_and_input) {
    				targetFieldList.add(fieldName);
    			}
    			label = computeLabelByTargetFieldList(targetFieldList, true);
    		} else {
    			// With custom roles in any mode other than SINGLE, the helper derives the label
    			// from the dimension series settings.
    			label = this.tcmHelper.getAutoLabelForDimensionSeries();
    		}
    	}
    	// The result is written back as a node property, so it changes every time this method
    	// runs.
    	this.extensionObject.setProperty("tcmAutoDisplayLabel", label);
	}

	@Override
	public ExtensionObject getExtensionObject()
	{
		return this.extensionObject;
	}
	
	/*
	 * ASL Generation
	 */
	
	/**
	 * Can the extension object generate ASL
	 */
	@Override
	public boolean canGenerateAsl()
	{
		return true;
	}

	/**
	 * Pre-ASL Generation
	 */
	@Override
	public void preAslGeneration( AslGenerationContext context, List<Diagnostic> diagnostics ) throws AslGeneratorException
	{
		this.inTcmxmlContainerPath = null;
		this.inTsdpSettingContainerPath = null;
		
		// Both flags are unboxed directly, so each property must be set for this method to run.
		boolean enableReestimate = (Boolean)this.extensionObject.getProperty("enableReestimate");
		boolean reEstimate = (Boolean)this.extensionObject.getProperty("re-estimate");
		
		// With re-estimation off, the input paths stay null and generateAsl builds without a prior
		// model.
		if( !enableReestimate || !reEstimate ) {
			return;
		}
		
		// get the Scoring node
		String scoringNode = getValidScoringNode();

		// Covers both the no-nodes case (empty string) and a selected node that is not in the list
		// (null).
		if( scoringNode == null || scoringNode.isEmpty()) {
			return;
		}
		
		String buildNode = (String) this.extensionObject.getProperty(ANNOTATION_ID);
		// The session attribute key is the prefix, the build node's annotation id, a dot, and the
		// scoring node id.
		String attributeName = ATTRIBUTE_TCM_MODEL + buildNode + "." + scoringNode;
		Feature tcmModel = (Feature)this.getAttribute(attributeName);
		
		if( tcmModel != null) {
			// there should be corresponding nugget feature
			// create the path
			this.inTcmxmlContainerPath = context.createTempRelativePath();
			// These two containers from the existing model feature become the inputs that
			// generateAsl hands to the helper for re-estimation.
			this.inTsdpSettingContainerPath = context.createTempRelativePath();

			// upload the container
			context.uploadContainer(tcmModel.getContainer("InputTCMXML"), this.inTcmxmlContainerPath);
			context.uploadContainer(tcmModel.getContainer("InputTSDPSetting"), this.inTsdpSettingContainerPath);
		}
	}

	/**
	 * Get valid scoring node from the selected "Re-estimate model"
	 * @return
	 */
	private String getValidScoringNode() {
		// Returns an empty string when no candidate nodes exist, null when the selected id matches
		// no node, and otherwise the selected id; for example, selected "n2" with nodes [n1, n2]
		// gives "n2".
		@SuppressWarnings("unchecked")
		DefaultStructure scoringNodes = (DefaultStructure)this.extensionObject.getProperty("scoringNodes");
		// get selected node
        String scoringNode = (String)scoringNodes.getAttributeValue("selected");
        @SuppressWarnings("unchecked")
		List<DefaultStructure> nodes = (List<DefaultStructure>)scoringNodes.getAttributeValue("nodes");
		
        // An empty string here, instead of null, lets generateAsl tell "no model nodes at all"
        // apart from "an invalid selection".
        if( nodes == null || nodes.isEmpty() ) {
			// TCM model nodes not found for re-estimation
        	return "";
		} else {
			// make sure the save scoring node is in this list
			boolean valid = false;
			for( DefaultStructure node : nodes )
			{
				// Each node's id attribute is compared with equals on that id, so every listed
				// node needs a non-null id.
				if( node.getAttributeValue("id").equals(scoringNode) ) {
					valid = true;
					break;
				}
			}
			
			// A selection that is not among the current nodes is treated as having no scoring
			// node.
			if( !valid ) {
				scoringNode = null;
			}
			
			return scoringNode;
		}
	}

	/**
	 * Get feature using session.
	 * @param attributeName
	 * @return
	 */
	public Object getAttribute(String attributeName) {
		// Asks the feature's session to resolve the named attribute through a callback request and
		// response pair.
		GetAttributeCallbackRequest request = new GetAttributeCallbackRequest(attributeName, this.extensionObject);
		GetAttributeCallbackResponse response = new GetAttributeCallbackResponse();
	    // call the callback method 
		if (((FeatureImpl)this.extensionObject).getSession().handleCallback(request, response)) {
			// The response is read only when the session reports that it handled the callback;
			// otherwise null is returned.
			return response.getAtrribute();
		}
		return null;
	}
	
	/**
	 * ASL generation 
	 */
	@Override
	public AslFunction generateAsl( AslProgram aslProgram, List<AslFunction> inputDataModels, AslGenerationContext context,
			List<Diagnostic> diagnostics ) throws AslGeneratorException 
	{
		// step 1: validate time series properties
		if( !this.tcmHelper.validateTSDPInputs(diagnostics) ) 
		{
			// Returning null means no ASL function is produced; the helper has already added the
			// diagnostics that explain why.
			return null;
		}

		// get re-estimate is enabled or not
		boolean enableReestimate = (Boolean)this.extensionObject.getProperty("enableReestimate");
		// Same two flags as preAslGeneration, so the two methods agree on whether re-estimation
		// applies.
		boolean reEstimate = (Boolean)this.extensionObject.getProperty("re-estimate");

		ASPathRelative inTcmxml = null;
		ASPathRelative inTsdpSetting = null;
		
		// Re-estimation proceeds only when preAslGeneration uploaded both model containers, or
		// when no model nodes exist at all (getValidScoringNode returns an empty string).
		if( enableReestimate && reEstimate ) {
			// re-estimate is enabled
			// first check the "inTcmxmlContainerPath" and "inTsdpSettingContainerPath"
			// - the nugget feature is connected
			// - re-estimate is enabled
			if( this.inTcmxmlContainerPath == null || this.inTsdpSettingContainerPath == null) {
				// if these are null, then here are more two possibilities:
				// 1) There is an attribute, but not valid nugget
				// 2) There is no attribute
				String scoringNode = getValidScoringNode();
				// A null (invalid selection) or any non-empty id reaches this error; only the
				// empty string lets the build continue, with null input paths.
				if( scoringNode == null || !scoringNode.equals("" )) {
					// nugget/model is required for re-estimation
					// add invalid nugget diagnosis
					diagnostics.add(new DiagnosticImpl(Diagnostic.Severity.ERROR, this.extensionObject.getLocalizedMessage("ScoringNodeInvalid", new Object[0])));
					// The ScoringNodeInvalid error is added as a localized diagnostic, and no ASL
					// is produced.
					return null;
				}
			} 

			// assign file to TCM ASL node
			inTcmxml = this.inTcmxmlContainerPath;
			// These stay null when re-estimation is off, and the helper then receives no prior
			// model inputs.
			inTsdpSetting = this.inTsdpSettingContainerPath; 
		}

		// step 2: set up container path
		{
			// New temp paths are created on every generation; postAslExecution downloads from
			// these same field values afterwards.
			this.tcmxmlContainerPath = context.createTempRelativePath();
			this.tsdpSettingContainerPath = context.createTempRelativePath();
			this.outputContainerPath = context.createTempRelativePath();
			this.outputTopModelContainerPath = context.createTempRelativePath();
		}

    	// The outlier and data quality paths stay local, since postAslExecution never downloads
    	// them.
    	ASPathRelative outlierContainerPath = context.createTempRelativePath();
    	ASPathRelative tsdpDataQualityContainerPath = context.createTempRelativePath();
		// step 3: generate ASL function
		return this.tcmHelper.generateBuildWithOutputASL(aslProgram, inputDataModels, context, inTcmxml, inTsdpSetting, this.tcmxmlContainerPath, this.tsdpSettingContainerPath, this.outputContainerPath,outputTopModelContainerPath,outlierContainerPath,tsdpDataQualityContainerPath);
	}
	
	/**
	 * Downloads the containers written by the executed ASL, then for each generated feature copies
	 * node settings across, parses target series, sets the scenario analysis properties, and
	 * builds one compound "Output" container with parallel item and option lists.
	 */
	@Override
	public void postAslExecution(AslExecutionContext context, List<Diagnostic> diagnostics)
			throws AslGeneratorException {
		// Relies on the paths set by the preceding generateAsl call; downloading from a null path
		// is not guarded here.
		Container tcmxmlContainer = context.downloadContainer(tcmxmlContainerPath, true).getDownloadedContainer();
		
		Container tsdpOutputContainer = context.downloadContainer(tsdpSettingContainerPath, true).getDownloadedContainer();
		Container outputContainer = null;
		// The series output container is downloaded only when the helper reports series to
		// display, and it stays null otherwise.
		if( this.tcmHelper.hasSeriesToDisplay() ) {
			outputContainer = context.downloadContainer(outputContainerPath, true).getDownloadedContainer();
		}
		Container outputTopModelContainer = context.downloadContainer(outputTopModelContainerPath, true).getDownloadedContainer();
		// All generated features get the same downloaded containers; streams are reopened from
		// them for each feature.
		List<Feature> generatedFeatures = context.getGeneratedFeatures();
		for(Feature feat : generatedFeatures) {
			
			// save required intermediate files into the feature
			feat.setContainer("InputTCMXML", tcmxmlContainer);
			
			// Noise residuals and confidence limits are forced off on every feature, while the
			// other settings are copied from the node.
			feat.setProperty("noisesResiduals", Boolean.valueOf(false)); 
			feat.setProperty("confidenceLimits", Boolean.valueOf(false));
			feat.setProperty("extendsToFuture", this.extensionObject.getProperty("extendsToFuture"));
			feat.setProperty("extendsToFutureNumber", this.extensionObject.getProperty("extendsToFutureNumber"));
			// Sets target and series properties from StatXML.xml and TCMGraph.json in the TCM XML
			// container.
			parseTargetSeriesFromContainer(feat, tcmxmlContainer);


			// The same TSDP container is stored on the feature and then read by
			// setScenarioAnalysisEstimationPeriod just below.
			feat.setContainer("InputTSDPSetting", tsdpOutputContainer);
			feat.setProperty("dimFieldList", this.extensionObject.getProperty("dimFieldList"));
			setObservationFieldList(feat); // specially for SA analysis
			feat.setProperty("confidenceLevel", this.extensionObject.getProperty("confidenceLevel"));
			feat.setProperty("dataStructure", this.extensionObject.getProperty("dataStructure"));
			
			// Exceptions inside this call are absorbed there, so a failure leaves only the
			// properties set before it.
			setScenarioAnalysisEstimationPeriod(feat, tsdpOutputContainer);
			
			feat.setProperty("outlierRootCauseAnalysis", this.extensionObject.getProperty("outlierRootCauseAnalysis"));
			feat.setProperty("causalLevels", this.extensionObject.getProperty("causalLevels"));
			feat.setProperty("outliersTable", this.extensionObject.getProperty("outliersTable"));
			feat.setProperty("threshold", this.extensionObject.getProperty("threshold"));
				
			List<String> outputItems = new ArrayList<String>();
			List<Structure> outputOptions = new ArrayList<Structure>();

			// itemsList and optionsList grow in step, one entry each per output key (series, top
			// model, each RCA target), and matching positions describe the same output.
			List<Structure> itemsList = new ArrayList<Structure>();
			List<Structure> optionsList = new ArrayList<Structure>();

			Container compoundConatiner = null;
			
			try {
				// The compound container holds the series output, the top model output and the
				// per-target RCA results, each under its own key.
				compoundConatiner = new DefaultContainer(true);
				if(outputContainer != null ) {
					outputItems = new ArrayList<String>();
					outputOptions = new ArrayList<Structure>();

					// The false flag selects series output options, while the top model section
					// below passes true.
					this.tcmHelper.generateOutputOptions(outputItems, outputOptions,false);
					itemsList.add(OutputItemOptionHelper.createOutputItems("TCMSeriesOutput", outputItems));
					optionsList.add(OutputItemOptionHelper.createOutputOptions("TCMSeriesOutput", outputOptions));
					
					// Only the first "statJson.json" entry is copied, stored under the key
					// "TCMSeriesOutput"; any other entries are skipped.
					Iterator<Key> keys = outputContainer.getKeyIterator();
					// allow only 1 model in the nugget
					while( keys.hasNext() ) {
						Key key = keys.next();
						if( !key.getValue(0).equals( "statJson.json"))
							continue;

						Key tcmKey = compoundConatiner.newKey();
						tcmKey.addKeyValue("TCMSeriesOutput");
				
						InputStream content = outputContainer.getContentFromInputStream(key);				
						compoundConatiner.addContentFromInputStream(tcmKey, content, outputContainer.getTypeID(key), outputContainer.getMIMEType(key));
						break;
					}		
				} 
				// Fresh lists stop the top model options from mixing with the series options added
				// above.
				outputItems = new ArrayList<String>();
				outputOptions = new ArrayList<Structure>();

				this.tcmHelper.generateOutputOptions(outputItems, outputOptions,true);
				
				itemsList.add(OutputItemOptionHelper.createOutputItems("TCMTopModelOutput", outputItems));
				optionsList.add(OutputItemOptionHelper.createOutputOptions("TCMTopModelOutput", outputOptions));
				
				
				// The top model container is always examined, and its first "statJson.json" entry
				// is stored under "TCMTopModelOutput".
				Iterator<Key> keys = outputTopModelContainer.getKeyIterator();
				// allow only 1 model in the nugget
				while( keys.hasNext() ) {
					Key key = keys.next();
					if( !key.getValue(0).equals( "statJson.json"))
						continue;

					Key tcmKey = compoundConatiner.newKey();
					tcmKey.addKeyValue("TCMTopModelOutput");
			
					InputStream content = outputTopModelContainer.getContentFromInputStream(key);
					compoundConatiner.addContentFromInputStream(tcmKey, content, outputTopModelContainer.getTypeID(key), outputTopModelContainer.getMIMEType(key));
					break;
				}
			} catch (IOException e) {
				// On an IO failure the feature still receives whatever items, options and content
				// were added before it.
				e.printStackTrace();
			}

			/*****************************************************************************
			 * adding RCA result
			 ******************************************************************************/
			Map<String,ASPathRelative>  rcaMap = this.tcmHelper.getRCAOutputContainerMap();
			try {
				// A null or empty map skips RCA output entirely.
				if(rcaMap != null && rcaMap.size() > 0) {
					Set<String> rcaTargets = rcaMap.keySet();
					// output rca result only if there are some effective results exists
					for(String target : rcaTargets) {
						// Each target's own RCA output path is downloaded separately.
						ASPathRelative rcaOutPath = this.tcmHelper.getRCAOutputContainerMap().get(target);
						Container rcaOutContainer = context.downloadContainer(rcaOutPath, true).getDownloadedContainer();
			
						//only if there are rca results;
						if(rcaOutContainer !=null && hasORCAResult(rcaOutContainer)) {
							// adding RCA results into the output container
							InputStream inputStream = getJsonInputStream(rcaOutContainer);
							// Uses the same "statJson.json" key whose stream was just opened, so
							// the type and MIME values describe that stream.
							Key statsKey = getContainerKey(rcaOutContainer); 
								
							String typeID = rcaOutContainer.getTypeID(statsKey);
							String MIMEType = rcaOutContainer.getMIMEType(statsKey);
							Key key = compoundConatiner.newKey();
							key.addKeyValue(target);
							compoundConatiner.addContentFromInputStream(key, inputStream, typeID, MIMEType);
						}
																
						// output items and options are generated for every target,
						// whether or not the JSON has results
						
						outputItems = new ArrayList<String>();
						// Items and options are added per target even when the content was not, so
						// the lists can name a target that has no entry in the container.
						outputOptions = new ArrayList<Structure>();
									
						// The target name becomes the output key, matching the key used for its
						// content above.
						this.tcmHelper.generateRCAOutputOptions(outputItems, outputOptions,target);
						
						itemsList.add(OutputItemOptionHelper.createOutputItems(target, outputItems));
						optionsList.add(OutputItemOptionHelper.createOutputOptions(target, outputOptions));
		
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Set even after an IO failure, so the lists and container reflect only what was
			// completed.
			feat.setProperty("outputItems", itemsList);
			feat.setProperty("outputOptions", optionsList);
			feat.setContainer("Output", compoundConatiner);
		}
	}
	
	/**
	 * Returns true only when tcm.action.outlierRootCauseAnalysisforSeries.visualization is present
	 * and not equal to the string "null"; a missing level raises a NullPointerException that is
	 * caught, giving false.
	 */
	private boolean hasORCAResult(Container rcaOutContainer) {
		boolean hasORCAResult = false;
		InputStream inputStream = getJsonInputStream(rcaOutContainer);
		if(inputStream != null) {
			try {
				// This stream is closed after parsing; the caller opens a second stream for the
				// copy into the compound container.
				JSONObject statsJson = (JSONObject)JSON.parse(inputStream);	
				inputStream.close();
				JSONObject tcmJSon = (JSONObject)statsJson.get("tcm");
				JSONObject actionJSon = (JSONObject)tcmJSon.get("action");
				JSONObject rcaResult = (JSONObject)actionJSon.get("outlierRootCauseAnalysisforSeries");
				Object item = rcaResult.get("visualization");
				if(!(item.equals("null"))) {
					hasORCAResult = true;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return hasORCAResult;
	}
	
	/**
	 * Opens the first "statJson.json" entry; the result is null when no such key exists or opening
	 * fails, and the caller owns closing it.
	 */
	private InputStream getJsonInputStream(Container rcaOutContainer) {
		InputStream inputStream = null;
		Iterator<Key> keys = rcaOutContainer.getKeyIterator();
		while( keys.hasNext() ) {
			Key key = keys.next();
			if( !key.getValue(0).equals( "statJson.json"))
				continue;

			try {
				inputStream = rcaOutContainer.getContentFromInputStream(key);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Stops at the first matching key, even when opening it failed.
			break;
		}	
		return inputStream;
	}
	
	/**
	 * Finds the same first "statJson.json" key as getJsonInputStream, or null if there is none.
	 */
	private Key getContainerKey(Container rcaOutContainer) {
		Iterator<Key> keys = rcaOutContainer.getKeyIterator();
		while( keys.hasNext() ) {
			Key key = keys.next();
			if( key.getValue(0).equals( "statJson.json")) {
				return key;
			}
		}	
		return null;
	}
	/**
	 * Sets the time variable, the estimation period and the observation and analysis interval
	 * labels on the feature; the first exception ends the method silently, so later properties
	 * stay unset.
	 */
	private void setScenarioAnalysisEstimationPeriod(Feature feat,Container tsdpOutputContainer) {
		try {
			Iterator<Key> ikey = tsdpOutputContainer.getKeyIterator();
			List<String> inputfieldList = new ArrayList<String>();
			List<String> predfieldList = new ArrayList<String>();
			DataModelHandler handler = new DataModelHandler();
			while( ikey.hasNext() ) {
				Key key = ikey.next();        					
				String fileName = key.toString();
				// Only the first TSDPOutput.json entry is used; without one, the three period
				// properties are not set and execution goes on to the interval labels.
				if(fileName.equals("TSDPOutput.json")){
					JSONObject tsdp = JSONObject.parse(tsdpOutputContainer.getContentFromInputStream(key));
					// The time variable is built from the TSDP output together with the node
					// properties, and the estimation period is derived from both.
					SATimeVariable saTimeVariable = TCMHelper.createSATimeVariable(tsdp, this.extensionObject.getProperties());
					
					feat.setProperty("TSDPTimeVariable", saTimeVariable.convertToProperty());
					
					Object SAEstimationPeriod = EstimationPeriodModel.getPropertyValue(saTimeVariable, tsdp);
					feat.setProperty("SAEstimationPeriod", SAEstimationPeriod);
			
					// The TSDP analysis period is a structure copy of the estimation period, made
					// by the helper with the argument 3.
					Object SATPAnalysis =EstimationPeriodModel.copyPropertyStructure(SAEstimationPeriod, 3);
					feat.setProperty("SATPAnalysis", SATPAnalysis);
					
					break;
				}	
			}
			
			//Observations* - contained in node properties and not output container
			//TSDP Analysis* - computed from timevariable and SAEstimationPeriod (with extension from node properties)
			String intputTimeinterval =  (String)this.extensionObject.getProperty("intervalText");
			if (intputTimeinterval.compareToIgnoreCase("CYCLIC_PERIOD") == 0) {
				//in theory this could be blank
				String periodName = this.extensionObject.getProperty("periodField").toString();
				// A blank period field name falls back to the localized label for no interval.
				if (periodName.trim().length() == 0)
					intputTimeinterval = getTimeIntervalLabel("");
				else
					intputTimeinterval = periodName; 
			} else
				intputTimeinterval = getTimeIntervalLabel(intputTimeinterval);
			// A cyclic period names the period field itself, and any other interval is given its
			// localized label.
			feat.setProperty("SAEPObservationsTimeInterval", intputTimeinterval);
				
				
			String outputTimeinterval = intputTimeinterval;
			String isSameInterval = ((CFEnum)this.extensionObject.getProperty("isSameInterval")).getLabel();
			// With matching intervals, the observations entry is hidden and the analysis interval
			// repeats the observations interval.
			if(isSameInterval.equals("SAME")) {
				//Case 1: input/output interval are the same (SAEPAnalysisTimeInterval)
				feat.setProperty("SAEPObservationsVisible", false);
			} else {
				//Case 2: input/output interval differ
				feat.setProperty("SAEPObservationsVisible", true);
				// useTimeStampVarModeler determines how to interpret the output interval:
				//  either time interval or cyclic period field
				CFEnum useTimeStampEnum = (CFEnum)this.extensionObject.getProperty("useTimeStampVarModeler");
				String useTimeStampLabel= useTimeStampEnum.getLabel();
				// Labels other than TIMESTAMP and PERIOD leave the analysis interval equal to the
				// observations interval.
				boolean useTimeStamp = useTimeStampLabel.compareTo("TIMESTAMP") == 0;

				if(useTimeStamp) {
					outputTimeinterval = (String)this.extensionObject.getProperty("tsdp.outputInterval");
					outputTimeinterval = getTimeIntervalLabel(outputTimeinterval);
				} else if (useTimeStampLabel.compareTo("PERIOD") == 0) {
					List<DefaultStructure> cyclicPeriods = (List<DefaultStructure>)this.extensionObject.getProperty("tsdp.cyclicPeriods");
					int cycllicLevel = Integer.parseInt(this.extensionObject.getProperty("tsdp.outputInterval").toString());
					// The output interval is a 1-based cyclic level, so level 2 selects
					// cyclicPeriods.get(1) and its fieldName.
					DefaultStructure cyclicPeriod = cyclicPeriods.get(cycllicLevel-1);
					outputTimeinterval = (String)cyclicPeriod.getAttributeValue("fieldName");
				}
			}
			// The analysis interval is always set once execution gets this far, even when only the
			// observations value was computed.
			feat.setProperty("SAEPAnalysisTimeInterval", outputTimeinterval);
		} catch(Exception ex){
		}

	}
	/**
	 * An empty value maps to the NONE label; the three *_NONPERIOD values map to their base unit;
	 * every value is then looked up as "LabelControl.<value>.LABEL", so "HOUR_NONPERIOD" reads
	 * "LabelControl.HOUR.LABEL".
	 */
	private String getTimeIntervalLabel(String value) {
		String labelValue = value;
		String label = "";
		if(labelValue != null && labelValue.isEmpty()){
			label = this.extensionObject.getLocalizedMessage("TimeInterval_Enum.NONE.LABEL", new Object[0]);
		}
		else
		{
			// Matching ignores case, but an unmatched value keeps its original case in the message
			// key.
			if(labelValue.compareToIgnoreCase("HOUR_NONPERIOD") == 0)
				labelValue = "HOUR";
			else if (labelValue.compareToIgnoreCase("MINUTE_NONPERIOD") == 0)
				labelValue = "MINUTE";
			else if (labelValue.compareToIgnoreCase("SECOND_NONPERIOD") == 0)
				labelValue = "SECOND";
			label = this.extensionObject.getLocalizedMessage("LabelControl."+labelValue+".LABEL", new Object[0]);
		}
		return label;
	}
	//get output field list from data model node properties
	private void setObservationFieldList(Feature feat) {
		// The observation fields are worked out from the node properties alone, not from any
		// downloaded container.
		List<String> outputFieldList = TCMHelper.getObservationFieldList(this.extensionObject.getProperties());
		feat.setProperty("observationFieldList", outputFieldList);
		
	}
	
	
	/**
	 * Reads the field list from StatXML.xml and the coded series from TCMGraph.json, then sets
	 * data model and series properties; a series code is either a single metric index or dimension
	 * value indices joined by '-' and ending in a metric offset.
	 */
	private void parseTargetSeriesFromContainer(Feature feat,Container tcmxmlContainer){
		try {
			Iterator<Key> ikey = tcmxmlContainer.getKeyIterator();
			List<String> targetCodedSeries  = new ArrayList<String>();
			List<String> allCodedSeries  = new ArrayList<String>();
			List<TargetField> dataModel = new ArrayList<TargetField>();
			DataModelHandler handler = new DataModelHandler();
			while( ikey.hasNext() ) {
				Key key = ikey.next();        					
				String fileName = key.toString();
				// Key names are compared as whole strings, so these files need to sit at those
				// exact keys.
				if(fileName.equals("StatXML.xml"))
				{
					handler = parseDataModel(tcmxmlContainer.getContentFromInputStream(key));
					dataModel = handler.getDataModel();
				}
				if(fileName.equals("TCMGraph.json")) {
					TargetPredictorMap map = new TargetPredictorMap();                		
					map.fromJSON(tcmxmlContainer.getContentFromInputStream(key));
					allCodedSeries = map.getAllSeries();
					// Both lists stay empty when TCMGraph.json is absent.
					targetCodedSeries = map.getAllTargetSeries();
				}

			}
			// With no target series, none of the feature's target properties are set.
			if(targetCodedSeries.size() == 0) return;


			// Only the first target code is checked; a '-' marks dimensional series, and every
			// series is then treated the same way.
			if(targetCodedSeries.get(0).contains("-")) {

				// Clones are passed because getDataModel narrows values and removes fields in
				// place; the full model must stay intact for the translations below.
				ArrayList<DefaultStructure> targetDataModel = this.getDataModel(targetCodedSeries,CloneDataModel(dataModel));
				feat.setProperty("targetDataModel", targetDataModel);
				ArrayList<DefaultStructure> allDataModel = this.getDataModel(allCodedSeries,CloneDataModel(dataModel));
				feat.setProperty("allDataModel", allDataModel);
				// translateTimeSeries needs the full value lists, because the codes index the
				// original values; processDataModel narrows dataModel only after that.
				ArrayList<DefaultStructure> allTimeSeries = translateTimeSeries(allCodedSeries, dataModel);
				feat.setProperty("allTimeSeries", allTimeSeries);
				ArrayList<DefaultStructure> targetTimeSeries = translateTimeSeries(targetCodedSeries, dataModel);
				feat.setProperty("targetTimeSeries", targetTimeSeries);
				
				// This mutates the shared list, so nothing after this point can translate codes
				// against it.
				processDataModel(targetCodedSeries,dataModel);
				feat.setProperty("targetSeries", getAllSeries(dataModel));

			}else {
				// Without dimensions, each code is a direct index into the parsed field list, for
				// example "1" gives the name of the second field.
				ArrayList<String> candidateTargetFields = new ArrayList<String>();
				for(String target : targetCodedSeries) {
					candidateTargetFields.add(dataModel.get(Integer.parseInt(target)).getName());
				}
				feat.setProperty("targetFields", candidateTargetFields);
				feat.setProperty("candidateTargetFields", candidateTargetFields);

				// The target model marks every remaining field as a target, and the overload below
				// then marks only those names as targets in the full model.
				ArrayList<DefaultStructure> targetDataModel = this.getDataModelForNoDimension(targetCodedSeries,CloneDataModel(dataModel));
				feat.setProperty("targetDataModel", targetDataModel);
				ArrayList<DefaultStructure> allDataModel = this.getDataModelForNoDimension(allCodedSeries,targetDataModel,CloneDataModel(dataModel));
				feat.setProperty("allDataModel", allDataModel);

				ArrayList<DefaultStructure> allTimeSeries = translateTimeSeries(allCodedSeries, dataModel);
				feat.setProperty("allTimeSeries", allTimeSeries);
				ArrayList<DefaultStructure> targetTimeSeries = translateTimeSeries(targetCodedSeries, dataModel);
				feat.setProperty("targetTimeSeries", targetTimeSeries);


			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clones each field; the value lists are copied as new lists, but the strings in them are
	 * shared.
	 */
	private List<TargetField> CloneDataModel(List<TargetField> dataModel) {
		ArrayList<TargetField>  clonedDataModel = new ArrayList<TargetField>();
		for(TargetField field : dataModel) {
			clonedDataModel.add(field.clone());
		}
		return clonedDataModel;
	}

	/**
	 * Leading codes index the values of the dimension at the same position, and the last code is
	 * offset past those dimensions to reach a metric; with [Region{East,West}, Product{A,B},
	 * Sales, Cost], "1-0-1" gives [West, A, Cost].
	 */
	private ArrayList<DefaultStructure> translateTimeSeries(
			List<String> allCodedSeries, List<TargetField> dataModel) {
		ArrayList<DefaultStructure> timeSeries = new ArrayList<DefaultStructure>();
		for(String codeTimeSeries : allCodedSeries) {
			String[] codes = codeTimeSeries.split("-");

			ArrayList<String> translatedTS = new ArrayList<String>();
			// This requires dimensions to occupy the first positions in dataModel, in the order
			// the codes use.
			for(int i =0; i< codes.length-1; i++) {
				String code = codes[i];
				String name = dataModel.get(i).getFieldValues().get(Integer.parseInt(code));
				translatedTS.add(name);
			}
			// A code without '-' skips the loop and resolves directly, so "1" gives the name at
			// index 1.
			translatedTS.add(dataModel.get(codes.length-1+Integer.parseInt(codes[codes.length-1])).getName());
			DefaultStructure structure = new DefaultStructure(stringListDefinition, new Object[]{translatedTS});
			timeSeries.add(structure);
		}
		return timeSeries;
	}



	//Get meta data from embedded json file
	private ArrayList<DefaultStructure> getDataModel(List<String> targetCodedSeries,
			List<TargetField> dataModel) {
		// Narrows values and drops unreferenced metrics in place before any structure is built, so
		// the caller passes a clone.
		processDataModel(targetCodedSeries, dataModel);

		ArrayList<DefaultStructure> property = new ArrayList<DefaultStructure>();
		for( int i=0; i<dataModel.size(); i++ )
		{
			TargetField target = dataModel.get(i);
			// The role keeps whatever the parsed XML gave, so dimension and metric roles pass
			// through unchanged.
			DefaultStructure structure = new DefaultStructure(targetFieldDefinition, new Object[]{target.getName(),target.getRole(),target.getLabel(),target.getStorage(),target.getMeasure(),target.getFieldValues()});
			property.add( structure );
		}
		return property;
	}
	

	//Get meta data from embedded json file
	private ArrayList<DefaultStructure> getDataModelForNoDimension(List<String> targetCodedSeries,
			List<TargetField> dataModel) {
		processDataModel(targetCodedSeries, dataModel);

		ArrayList<DefaultStructure> property = new ArrayList<DefaultStructure>();
		for( int i=0; i<dataModel.size(); i++ )
		{
			TargetField target = dataModel.get(i);
			// Every remaining field is reported with the target role, whatever role was parsed.
			DefaultStructure structure = new DefaultStructure(targetFieldDefinition, new Object[]{target.getName(),RoleType.target.toString(),target.getLabel(),target.getStorage(),target.getMeasure(),target.getFieldValues()});
			property.add( structure );
		}
		return property;
	}
	private ArrayList<DefaultStructure> getDataModelForNoDimension(List<String> allCodedSeries,
			ArrayList<DefaultStructure> targetDataModel,List<TargetField> dataModel) {
		// Uses all series, not just the targets, so metrics used only as inputs survive filtering
		// here.
		processDataModel(allCodedSeries, dataModel);

		List<String> targetMetrics = new ArrayList<String>();
		// Attribute 0 is the name, following the targetFieldDefinition order.
		for(DefaultStructure structure : targetDataModel) {
			targetMetrics.add(structure.getAttributeValue(0).toString());
		}

		ArrayList<DefaultStructure> property = new ArrayList<DefaultStructure>();
		for( int i=0; i<dataModel.size(); i++ )
		{
			TargetField target = dataModel.get(i);
			String name = target.getName();
			// Names found in the target model get the target role, and every other field keeps its
			// parsed role.
			DefaultStructure structure = new DefaultStructure(targetFieldDefinition, new Object[]{name,
					targetMetrics.contains(name) ? RoleType.target.toString() : target.getRole(),target.getLabel(),target.getStorage(),target.getMeasure(),target.getFieldValues()});
			property.add( structure );
		}
		return property;
	}

	
	private void processDataModel(List<String> targetCodedSeries,
			List<TargetField> dataModel) {

		// Keeps one distinct value list per field position, in first-seen order; metric positions
		// end with empty lists because codes address dimensions only.
		ArrayList<ArrayList<String>> inculdValues = new ArrayList<ArrayList<String>>();
		for(int i =0;i< dataModel.size(); i++) {
			inculdValues.add(new ArrayList<String>());
		}

		// With Region{East,West} and Product{A,B}, the series "0-1-0" and "1-1-0" leave Region
		// [East, West] and Product [B].
		for( String target : targetCodedSeries) {
			String[] valueIndexs = target.split("-");
			for(int i=0; i< valueIndexs.length-1; i++) {
				String index = valueIndexs[i];
				int v = Integer.parseInt(index);
				ArrayList<String> fieldValues = dataModel.get(i).getFieldValues();

				// Indices refer to the original lists, since the narrowed lists replace them only
				// after all series are read.
				if(!inculdValues.get(i).contains(fieldValues.get(v))) {
					inculdValues.get(i).add(fieldValues.get(v));
				}
			}
		}
		for(int i =0;i< dataModel.size(); i++) {
			dataModel.get(i).setFieldValues(inculdValues.get(i));
		}
		
		// Metric filtering runs after value narrowing and changes the list's length.
		filterTarget(dataModel, targetCodedSeries);
	}
	/**
	 * The last code of each series indexes the non-dimension fields in list order; any metric that
	 * no series references is removed from dataModel.
	 */
	private void filterTarget(List<TargetField> dataModel ,List<String> targetCodedSeries) {
		ArrayList<String> targetFields = new ArrayList<String>();
		ArrayList<String> removeFields = new ArrayList<String>();
		for(TargetField field : dataModel) {
			if(!field.isDiemsion()) {
				targetFields.add(field.getName());
				removeFields.add(field.getName());

			}
		}
		// With metrics [Sales, Cost] and series ending in 0 only, Cost stays in removeFields and
		// is dropped.
		for(String series : targetCodedSeries) {
			String[] valueIndexs = series.split("-");
			String name = targetFields.get(Integer.parseInt(valueIndexs[valueIndexs.length-1]));
			removeFields.remove(name);
		}
		// Walking backwards keeps earlier indices valid while fields are removed.
		for(int i = dataModel.size()-1 ; i >= 0; i--) {
			TargetField field = dataModel.get(i);
			if(!field.isDiemsion()) {
				if(removeFields.contains(field.getName())) {
					dataModel.remove(i);
				}
			}
		}


	}
	/**
	 * Builds a structure with the list of dimension names and one target metric entry per metric;
	 * each entry carries, for every dimension, an ALL-type value holding that dimension's narrowed
	 * values.
	 */
	private Object getAllSeries(List<TargetField> dataModel) {
		Object[] params = null;
		List<DefaultStructure> items = new ArrayList<DefaultStructure>();

		HashMap<String,List<String>> dimension_values = new HashMap<String, List<String>>();
		List<String> dimensionFields = new ArrayList<String>();
		List<String> metricFields = new ArrayList<String>();
		// This expects processDataModel to have narrowed the values already, as
		// parseTargetSeriesFromContainer does just before.
		for(TargetField field : dataModel) {
			dimension_values.put(field.getName(), field.getFieldValues());
			if(field.isDiemsion())
				dimensionFields.add(field.getName());
			else 
				metricFields.add(field.getName());
		}
		
		
		for(String metircField : metricFields) {
			List<DefaultStructure> dimensionValues = new ArrayList<DefaultStructure>();
			
			// The thirteen positional attributes follow the MetricFieldModel dimensionValue
			// definition; the values list goes at position 5.
			for(String dim : dimensionFields) {
				params =  new Object[13];
				params[0] = dim; params[1] = DimensionValue.DimensionValueType.ALL.toString(); params[2] = "";params[3] = Boolean.valueOf(false);
				params[4] = Boolean.valueOf(true);
				ArrayList<Object> empty = new ArrayList<Object>();
				params[5] = dimension_values.get(dim); params[6] = empty;params[7] = empty;params[8] = empty;params[9] = empty;
				params[10] = empty;params[11] = Boolean.valueOf(false);params[12] = Boolean.valueOf(true);  
				dimensionValues.add(new DefaultStructure(MetricFieldModel.dimensionValue, params));
			}
			// The metric entry is the name, the role "target", its dimension values and the
			// integer 0, in that position order.
			params = new Object[4];
			params[0] = metircField;params[1] = "target";params[2] = dimensionValues;params[3] = Integer.valueOf(0);
			items.add(new DefaultStructure(MetricFieldModel.metricField, params));
		}

		
		// With no metric fields, the item list is empty but the dimension names are still
		// returned.
		params = new Object[2]; params[0] = dimensionFields; params[1] = items;
		return new DefaultStructure(MetricFieldModel.metricFieldType, params);
	}
	
	/**
	 * Parses the StatXML stream as UTF-8 with a namespace-aware, non-validating SAX parser; it
	 * returns the filled handler, or null on any parse or setup failure.
	 */
	private DataModelHandler parseDataModel(InputStream contentFromInputStream) {									           
		InputSource source;
		source = new InputSource(contentFromInputStream);
		source.setEncoding("UTF-8");
		DataModelHandler handler = new DataModelHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance(); 
		factory.setNamespaceAware(true);
		factory.setValidating(false);      
		// Turns off external entity and external DTD loading where the parser accepts these
		// features; otherwise parsing goes on with the parser's defaults.
		try {
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception ex) {
			// parser does not support these features
		}
		SAXParser parser; 
		try {
			// The parser's own exceptions are caught and printed here, so callers only see a null
			// result.
			parser = factory.newSAXParser();
			parser.parse(source, handler);
			return handler;
		} catch (Exception ex) {     
			ex.printStackTrace(); 
		}
		return null;	
	}


	/**
	 * Holds one parsed field: either a dimension with its category values or a metric, flagged by
	 * isDiemsion.
	 */
	private class TargetField {
		private String name;
		String role;
		String label;
		String storage;
		String measure;
		private boolean isDiemsion;
		ArrayList<String> fieldValues;
		@Override
		public TargetField clone() {
			TargetField cloned = new TargetField();
			cloned.setDiemsion(this.isDiemsion());
			cloned.setFieldValues(this.fieldValues  == null ? null : (ArrayList<String>) this.fieldValues.clone());
			cloned.setLabel(this.getLabel());
			cloned.setMeasure(this.getMeasure());
			cloned.setName(this.getName());
			cloned.setRole(this.getRole());
			cloned.setStorage(this.getStorage());
			return cloned;
		}
		public String getRole() {
			return role;
		}
		public void setRole(String role) {
			this.role = role;
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getStorage() {
			return storage;
		}
		public void setStorage(String storage) {
			this.storage = storage;
		}
		public void setMeasure(String measure) {
			this.measure = measure;
		}
		public String getMeasure() {
			return measure;
		}
		public ArrayList<String> getFieldValues() {
			return fieldValues;
		}
		public void setFieldValues(ArrayList<String> fieldValues) {
			this.fieldValues = fieldValues;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public boolean isDiemsion() {
			return isDiemsion;
		}
		public void setDiemsion(boolean isDiemsion) {
			this.isDiemsion = isDiemsion;
		}	

	}
	/**
	 * Collects fields after a DataModel element has started, skipping anything inside BaseField;
	 * each Values element starts a field, and its end stores that field using the latest Field
	 * attributes.
	 */
	private class DataModelHandler extends DefaultHandler{
		ArrayList<TargetField> dataModel = new ArrayList<TargetField>();
		TargetField targetField;
		ArrayList<String> fieldValues ;
		String name;
		/**
		 * This default is overwritten by the role attribute of each Field element.
		 */
		String role = RoleType.input.name();
		String label;
		String storage;
		String measure;
		/**
		 * Turned on at DataModel, turned off on entering BaseField, and back on when BaseField
		 * ends, so content inside BaseField is ignored.
		 */
		boolean start = false;
		public ArrayList<TargetField> getDataModel() {
			return dataModel;
		}
		  @Override 
	    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException { 
			if("DataModel".equals(qName)){
				start = true;
			}
			if(!start){
				return;
			}

			if("BaseField".equals(qName))
				start = false;

			// Values resets both the field and its value list, so values never leak from one field
			// to the next.
			if("Values".equals(qName)){
				initNewField();
			}else if ("Field".equals(qName)){
				// Field attributes are kept in the handler and used when the next Values element
				// ends.
				name = attributes.getValue("name");
				role= attributes.getValue("role");
				label= attributes.getValue("displayLabel");
				storage= attributes.getValue("storage");
				measure= attributes.getValue("measure");
				
			}else if ("Value".equals(qName)){
				// A value's display label is preferred, and the raw value attribute is the
				// fallback.
				String lable = attributes.getValue("displayLabel");
				addFieldValue(lable == null ? attributes.getValue("value") : lable);
			}             
	    } 
		private void addFieldValue(String value) {
			fieldValues.add(value);
		}
		private void initNewField() {
			targetField = new TargetField();
			 fieldValues = new ArrayList<String>();
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Re-enabling before the check lets the end of BaseField itself pass, so parsing
			// resumes for later siblings.
			if("BaseField".equals(qName))
				start = true;

			if(!start){
				return;
			}
			
			if ("Values".equals(qName)){
				addNewField();
			}
		}

		/**
		 * A field named "metricField" turns each of its values into a separate continuous, real,
		 * input metric; any other field becomes a single dimension that holds its values.
		 */
		private void addNewField() {
			if(name.equals("metricField")){
				for(String value : fieldValues) {
					targetField = new TargetField();
					targetField.setName(value);
					targetField.setLabel(value);
					targetField.setMeasure("continuous");
					targetField.setStorage("real");
					targetField.setRole(RoleType.input.name());
					targetField.setDiemsion(false);
					dataModel.add(targetField);
				}
						
			}else {
				// The dimension takes the value list by reference; initNewField makes a new list
				// for the next field, so nothing is shared.
				targetField.setFieldValues(fieldValues);
				targetField.setLabel(label);
				targetField.setMeasure(measure);
				targetField.setName(name);
				targetField.setRole(role);
				targetField.setStorage(storage);
				targetField.setDiemsion(true);
				dataModel.add(targetField);
			}
		}
	}
	
}

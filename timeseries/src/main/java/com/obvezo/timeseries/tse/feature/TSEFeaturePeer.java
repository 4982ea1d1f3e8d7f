package com.obvezo.timeseries.tse.feature;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.aeintegration.framework.spi.AslGenerationProvider;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class TSEFeaturePeer implements ExtensionObjectPeer, AslGenerationProvider {
	private ASPathRelative statxmlContainerPath; 	// folder path for the StatXML output
	private ExtensionObject extensionObject;  // the extension object invoking this peer
	private ASPathRelative tsdpOutputPath; // temp ase directory to store TSDP output (in JSON format)
	private Map<String, Object> dimensionMeasureIsTypelessMap = new HashMap<String, Object>();  // stores dimension field name and whether measure is typeless or not as key-value pairs
	private boolean needsUpdateTSDPDataModel = false;  // boolean indicating whether the TSDP data model needs updating
	
	@Override
	public void disposeExtensionObject() {
		
	}

	@Override
	public void initExtensionObject(ExtensionObject extensionObject,
			Properties properties, ExtensionObjectContext context) {
		this.extensionObject = extensionObject;
	}

	@Override
	public void onExtensionObjectEvent(ExtensionObjectEvent event) {
		
	}
	
	@Override
	public boolean canGenerateAsl() {
		return true;
	}

	@Override
	public AslFunction generateAsl(AslProgram program, List<AslFunction> inputs,
			AslGenerationContext context, List<Diagnostic> diagnostics)
			throws AslGeneratorException {
        // Both temp paths are created anew on every generateAsl call, so the fields always refer
        // to the latest generated program.
        this.statxmlContainerPath = context.createTempRelativePath(); // folder path for the StatXML output
        // TSDP writes to this path and the tse function reads from it, so both steps must use this
        // same path.
        this.tsdpOutputPath = context.createTempRelativePath(); // temp ase directory to store TSDP output (in JSON format)
        // This must run before generateTSDPAsl, because it sets needsUpdateTSDPDataModel, which is
        // passed on to TSDP.
        AslFunction updateDataModelFn = updateDataModelBeforeTSDP(program, inputs, context); // update the data model of the input data, if necessary
        AslFunction tsdpFn = TSDPUtilities.generateTSDPAsl(program, updateDataModelFn, this.tsdpOutputPath, null, extensionObject.getProperties(), this.needsUpdateTSDPDataModel, null);  // generate the tsdp asl

        // create ASL container to store StatXML output
        List<AslContainer> outputContainers = new ArrayList<AslContainer>();
        // The output container is a file inside the StatXML folder. The JSON input container below
        // is the TSDP folder itself.
        outputContainers.add(program.createContainer("StatXML", this.statxmlContainerPath.asString() + "/StatXML.con", true));
        
        // create ASL container to read the TSDP output from the temp folder
        List<AslContainer> inContainers = new ArrayList<AslContainer>();
        inContainers.add(program.createContainer("JSON", this.tsdpOutputPath.asString(), false));
        
        // Add TSE function
        JSONObject config = context.createJSONConfig(extensionObject.getProperties());
    
		// tsdpFn is the upstream input, so tse runs on what TSDP produces.
		return program.createAslFunction("tse:tse", config, inContainers, outputContainers, tsdpFn);
	}
	
	@Override
	public void preAslGeneration(AslGenerationContext context,
			List<Diagnostic> diagnostics) throws AslGeneratorException {
		
	}

	@Override
	public void postAslExecution(AslExecutionContext context,
			List<Diagnostic> diagnostics) throws AslGeneratorException {
		
	}
	
	/**
	 * If any of the dimension fields are typeless, pass them to an updateDataModel function
	 * with ordinal measure so the tsdp ASL node can process them downstream
	 * 
	 * Also determine whether the TSDP data model needs updating
	 * 
	 * @param program The ASL program representation
	 * @param inputs List of input ASL functions
	 * @param context ASL generation context
	 * 
	 * @return Function representing operation to update DataModel, or the first input function if there is no update
	 */
	private AslFunction updateDataModelBeforeTSDP(AslProgram program, List<AslFunction> inputs, AslGenerationContext context) {
		// Fetch and validate the dataStructure property
		String mode = this.extensionObject.getProperty("dataStructure").toString();
		// Only "MULTIPLE" mode looks at dimension fields. Any other mode passes the first input
		// through unchanged and leaves the flag as it was.
		if (!mode.equals("MULTIPLE")) return inputs.get(0);  // if dataStructure mode isn't "MULTIPLE", no dimension variables are present, so return function
		
		DataModel dm = context.getInputDataModel();
		ArrayList<String> dimList = (ArrayList<String>) this.extensionObject.getProperty("dimFieldList");
		JSONArray fieldsArray = new JSONArray();
		// A missing or empty dimension list, or a null data model, leaves fieldsArray empty, so
		// the first input is returned.
		if(dimList != null && dimList.size() > 0 && dm != null) {
			for(String dim : dimList) {
				Field dimField = dm.getField(dim);
				String name = dimField.getFieldName();
				// Each typeless dimension becomes one {name, measure: "ordinal"} entry. For
				// example, two typeless dimensions give a two-element fields array.
				if(dimField.getFieldMeasurement() == MeasurementType.typeless) {
					// If measure is typeless, pass its measurement as ordinal so it can be processed
					JSONObject field = new JSONObject();
					String measure = "ordinal";
					field.put("name", name);
					field.put("measure", measure);
					fieldsArray.add(field);

					// Add info to data structures
					this.dimensionMeasureIsTypelessMap.put(name, true); // true: measure is typeless
					this.needsUpdateTSDPDataModel = true; // the TSDP data model needs updating
				}
				else {
					// A field without any valid values also requires the TSDP data model update
					if (dimField.getValidValueDescriptor().getValueCount() == 0) this.needsUpdateTSDPDataModel = true;  // the TSDP data model needs updating
					
					// Add info to data structures
					else if (!this.needsUpdateTSDPDataModel)  this.needsUpdateTSDPDataModel = false;  // otherwise if it has already been set, e.g. to true, don't change value
					// Every dimension is recorded here, whether typeless or not.
					this.dimensionMeasureIsTypelessMap.put(name, false);  // false: measure is not typeless
				}
			}
		}
		// The updateDataModel step is added only when at least one dimension is typeless. A
		// zero-value-count dimension alone raises the flag but adds no step.
		if (!fieldsArray.isEmpty()) {
			JSONObject config = new JSONObject();
			config.put("fields", fieldsArray);
			return program.createAslFunction("updateDataModel", config, inputs.get(0));
		}
		else {
			return inputs.get(0);  // no update, so 1st input function
		}
		
	}

}

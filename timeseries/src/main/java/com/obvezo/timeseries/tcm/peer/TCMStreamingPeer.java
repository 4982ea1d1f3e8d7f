/*
 * Lets the TCM streaming model build its ASL and data model operations through a TCMHelper used
 * with PeerType.STREAMING. initExtensionObject must run first, because it creates the helper every
 * other call uses. Each generateAsl call creates two fresh temporary paths for the TCM XML and
 * TSDP setting containers and hands them, with the inputs, to the helper. preAslGeneration and
 * postAslExecution have empty bodies, so this class itself uploads and downloads no container.
 */
package com.obvezo.timeseries.tcm.peer;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.aeintegration.framework.spi.AslGenerationProvider;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.timeseries.util.Copyright;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.util.List;

/**
 * The peer for the TCMStreamingModel extension
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Northwind Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Ltd.\r\n\r\n")
public class TCMStreamingPeer implements ExtensionObjectPeer,
		OutputDataModelProvider, AslGenerationProvider
{
	private ExtensionObject extensionObject;
	
	/**
	 * Reassigned on each generateAsl call and not read anywhere else in this class.
	 */
	private ASPathRelative tcmxmlContainerPath;
	private ASPathRelative tsdpSettingContainerPath;
	
	private TCMHelper tcmHelper;
	
	public TCMStreamingPeer(){
	}

	@Override
	public List<DataModelOperation> getDataModelOperations(DataModel dataModel, Properties properties) {
		// Same helper call as the model peer's scoring path, but with PeerType.STREAMING.
		return tcmHelper.getDataModelOperations(dataModel, properties, TCMHelper.PeerType.STREAMING);
	}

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
	}

	@Override
	public AslFunction generateAsl(AslProgram program, List<AslFunction> inputs, AslGenerationContext context, List<Diagnostic> diagnostics) throws AslGeneratorException
	{
		
		// Paths for the input containers
		tcmxmlContainerPath = context.createTempRelativePath();
		// Both paths are new for every call, so a repeated generation never reuses the previous
		// locations.
		tsdpSettingContainerPath = context.createTempRelativePath();
		
		// Only the program, inputs, context and the two paths reach the helper; the diagnostics
		// list is not passed on.
		return tcmHelper.generateTCMStreamingASL(program, inputs, context, tcmxmlContainerPath, tsdpSettingContainerPath);
		
  }

	@Override
	public void postAslExecution(AslExecutionContext context, List<Diagnostic> diagnostics) throws AslGeneratorException
	{
	}
}

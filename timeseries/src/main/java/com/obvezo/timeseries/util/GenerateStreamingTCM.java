/*
 * Runs as an Ant task that reads two XML templates from the template folder, clones the feature
 * marked tcm in each, rewrites the clone into a streamingtcm variant and writes the whole document
 * to a temp subfolder. execute handles extension.xml first and app-extension.xml second. Each step
 * parses with DOM, edits the tree in place through its setStreamingTCM helper, then serializes it
 * with an identity Transformer as indented UTF-8. The only shared state is templateFilePath, which
 * must be set before execute. Any failure, including a missing element that a helper expects,
 * surfaces as a BuildException.
 */
package com.obvezo.timeseries.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Ant task that copies the tcm feature of extension.xml and app-extension.xml into a Streaming TCM feature
 * and writes the results to the temp folder below the template file path.
 * This tool also could be run manually, before running it, please set the template file path first
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: <Analytic Components>\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2015\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public class GenerateStreamingTCM extends Task {
	
    /**
     * Joined directly to templateFilePath, so that path needs a trailing separator: "C:/tmpl/"
     * reads "C:/tmpl/app-extension.xml".
     */
    private static final String APP_EXTENSION_TEMPLATE_XML = "app-extension.xml";
	private static final String EXTENSION_TEMPLATE_XML = "extension.xml";
	/**
	 * Output paths are also appended to templateFilePath, so files land in its temp subfolder,
	 * which must already exist or FileOutputStream fails.
	 */
	public static final String APP_EXTENSION_XML = "/temp/app-extension.xml"; //$NON-NLS-1$
	private static final String FEATURE = "Feature"; //$NON-NLS-1$
	private static final String EXTENSION_XML = "/temp/extension.xml"; //$NON-NLS-1$
	private String templateFilePath;
	/**
	 * Property name of the radio group whose enclosing element is dropped from the streaming copy.
	 */
	private static final String PROPERTY_MODEL_RENAME = "modelRename";//$NON-NLS-1$
	
	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	@Override
	public void execute() throws BuildException {

		// Runs in this order; an exception from the first step stops the second, so
		// app-extension.xml is then left unwritten.
		processExtensionXML();	
		processAppXML();
	}
	
	/*
	 *test
	 */
	public static void main(String[] args) 
	 {
	  // Sets a fixed local template folder and calls execute directly, without an Ant project.
	  GenerateStreamingTCM gst = new GenerateStreamingTCM();
	  gst.setTemplateFilePath("C:/work/views/jdoe_CF_view/component_framework/specification/timeseries/frontend/");
	  gst.execute();
	 }
	
	private void processAppXML() throws BuildException 
	{
		try
		{
			InputStream extXML = new FileInputStream(getTemplateFilePath() + APP_EXTENSION_TEMPLATE_XML);
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, ""); //$NON-NLS-1$
			DocumentBuilder builder =factory.newDocumentBuilder();
			Document document = builder.parse(extXML);
			extXML.close();
			Element element = document.getDocumentElement();
			
			// Only Application elements named modeler are searched; within each, the first
			// AppFeature with featureId tcm is copied.
			NodeList applications = element.getElementsByTagName("Application");
			for(int i=0; i<applications.getLength();i++)
			{
				Element application = (Element)applications.item(i);
				
				if (application.getAttribute("name").equals("modeler"))
				{
					NodeList features = application.getElementsByTagName("AppFeature");
					for(int j=0;j<features.getLength();j++)
					{
						Element feature = (Element)features.item(j);
						
						String featureID = feature.getAttribute("featureId");
						if(featureID.equals("tcm"))
						{
							// A deep clone leaves the original tcm feature intact; the edited copy
							// is appended as the last child of the same parent, after its
							// siblings.
							Node streamingTCM = feature.cloneNode(true);
							setStreamingTCMAPPProperty(streamingTCM);
							feature.getParentNode().appendChild(streamingTCM);
							// Stops after the first match, so each modeler application gains at
							// most one streaming copy.
							break;
						}
					}
					
				}
			}
			
			// newTransformer with no stylesheet copies the DOM as is; only encoding and
			// indentation are changed.
			TransformerFactory tf = TransformerFactory.newInstance();
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, ""); //$NON-NLS-1$
			 Transformer transformer = tf.newTransformer(); 

		     Properties properties = transformer.getOutputProperties();
		     properties.setProperty(OutputKeys.ENCODING, "UTF-8");
		     properties.setProperty(OutputKeys.INDENT, "yes");
		     transformer.setOutputProperties(properties);
		     
		     Source xmlSource = new DOMSource(document);
		     FileOutputStream out = new FileOutputStream(getTemplateFilePath() + "/temp/app-extension.xml");
		     Result result = new StreamResult(out);
		     // Writes the entire document, the original features plus the added copy, replacing
		     // any earlier output file.
		     transformer.transform(xmlSource,result);
		     out.close();
		     
		}catch(Exception e)
		{
			// Wraps parse, I/O and DOM errors, including a NullPointerException from a missing
			// expected element, so Ant reports a build failure.
			throw new BuildException(e);
		}
	}

    /**
     * Turns the cloned AppFeature into the streaming node entry: renames ids and keys, swaps icons
     * and help links, and strips constructors, command actions, the series panel insert and the
     * model-rename setting. It takes the first Node, Constructors and CommandActions descendants
     * with item(0); if any is absent, the call on null throws.
     */
    private void setStreamingTCMAPPProperty(Node streamingTCM)  
	{
		Element streamingNode = (Element)streamingTCM;
		streamingNode.setAttribute("featureId", "streamingtcm");
		Node node = streamingNode.getElementsByTagName("Node").item(0);
		Element nodeElement = (Element)node;
		nodeElement.setAttribute("id", "streamingtcm");
		nodeElement.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_fields_time_series");
		nodeElement.setAttribute("type", "process");
		nodeElement.setAttribute("palette", "recordOp");
		nodeElement.setAttribute("descriptionKey", "streamingtcm.DESCRIPTION");
		nodeElement.setAttribute("labelKey", "streamingtcm.LABEL");
		nodeElement.setAttribute("scriptName", "streamingtcm");
		nodeElement.removeAttribute("role_use");
		nodeElement.removeAttribute("TargetProperty");
		
		
		NodeList iconList = streamingNode.getElementsByTagName("Icon");
		
		// Only matching icon types get a new image path; other icons keep the template's value.
		for(int i= iconList.getLength()-1; i>=0; i--)
		{
			String iconType = ((Element)iconList.item(i)).getAttribute("type"); //$NON-NLS-1$
            if(iconType.equals("standardNode"))
            {
            	((Element)iconList.item(i)).setAttribute("imagePath", "images/lg_partial-timeseries.gif");
            }
            if(iconType.equals("smallNode"))
            {
            	((Element)iconList.item(i)).setAttribute("imagePath", "images/sm_gm_timeseries.gif");
            }
		}
		
		Node constructors = streamingNode.getElementsByTagName("Constructors").item(0);
		// Removes only the first Constructors element; any further ones stay.
		constructors.getParentNode().removeChild(constructors);
		
		Node command = streamingNode.getElementsByTagName("CommandActions").item(0);
		command.getParentNode().removeChild(command);
		
		NodeList inserts = streamingNode.getElementsByTagName("PropertiesPanelInsert");
		// getElementsByTagName returns a live list that shrinks as nodes are removed, so iterating
		// from the end keeps the remaining indices valid.
		for (int i = inserts.getLength()-1; i>= 0; i--)
		{
			Element insert = (Element)inserts.item(i);
			
			String id = insert.getAttribute("anchorId");
			
			if(id.equals("specify_series_panel"))
			{
				insert.getParentNode().removeChild(insert);
			}
		}
		
		NodeList radioButtonGroupList = streamingNode.getElementsByTagName("RadioButtonGroupControl");//$NON-NLS-1$
		for (int i = radioButtonGroupList.getLength()-1; i>= 0; i--)
		{
			Element radioButtonGroup = (Element)radioButtonGroupList.item(i);
			
			String property = radioButtonGroup.getAttribute("property"); //$NON-NLS-1$
			
			if(property.equals(PROPERTY_MODEL_RENAME))
			{
				// The group's parent is removed, not the group itself, which takes any sibling
				// controls in that parent with it.
				Node modelNameSetting = radioButtonGroup.getParentNode();
				modelNameSetting.getParentNode().removeChild(modelNameSetting);
			}
		}
		
		NodeList subPanelList = streamingNode.getElementsByTagName("PropertiesSubPanel");//$NON-NLS-1$
		for(int i=subPanelList.getLength()-1; i>=0; i--)
		{
			Element subPanel = (Element)subPanelList.item(i);
			String resourceKey = subPanel.getAttribute("buttonResourceKey"); //$NON-NLS-1$
			if(resourceKey.equals("selectDimension_button"))
			{
                subPanel.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_select_dimension_values");
			}
		}
		
	}

	/**
	 * Same parse, edit and write sequence as processAppXML, but it matches Feature elements by id
	 * anywhere under the root and appends the copy to the root element itself.
	 */
	private void processExtensionXML() throws BuildException 
	{
		try
		{
			InputStream extXML = new FileInputStream(getTemplateFilePath() + EXTENSION_TEMPLATE_XML); //$NON-NLS-1$
			
			DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, ""); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(extXML);
			extXML.close();
			Element element = document.getDocumentElement();
			
			NodeList features = element.getElementsByTagName(FEATURE);
			for(int i=0;i<features.getLength();i++)
			{
				Element feature = (Element) features.item(i);
				String featureID = feature.getAttribute("id");
				if(featureID.equals("tcm"))
				{
					Node streamingTCM = feature.cloneNode(true);
					setStreamingTCMProperty(streamingTCM, document);
					// Appended to the document root, so the copy ends up after every existing
					// child even if the original tcm feature sat deeper.
					element.appendChild(streamingTCM);
					break;
				}
			}
			
			TransformerFactory tf = TransformerFactory.newInstance();
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, ""); //$NON-NLS-1$
			Transformer transformer = tf.newTransformer();
			Properties properties = transformer.getOutputProperties();
			properties.setProperty(OutputKeys.ENCODING, "UTF-8");
		    properties.setProperty(OutputKeys.INDENT, "yes");
		    transformer.setOutputProperties(properties);
		    
		    Source xmlSource = new DOMSource(document);
		    FileOutputStream out = new FileOutputStream(getTemplateFilePath() + EXTENSION_XML);
		    Result result = new StreamResult(out);
		    transformer.transform(xmlSource,result);
		    out.close();
			
		}catch(Exception e)
		{
			throw new BuildException(e);
		}
	}

	/**
	 * Uses document only to create the new Visible and PropertyCondition elements, which must
	 * belong to the same document as the clone.
	 */
	private void setStreamingTCMProperty(Node streamingTCM, Document document) 
	{
		Element streamingNode = (Element)streamingTCM;
		
		NodeList panels = streamingNode.getElementsByTagName("PropertiesPanel");
		for(int i=0; i<panels.getLength();i++)
		{
			Element panel =(Element)panels.item(i);
			// For the reestimate panel, the first Layout gets rowWeight 0 and a Visible rule is
			// appended that holds when enableReestimate equals false; the panel must contain a
			// Layout, or item(0) yields null.
			if(panel.getAttribute("id").equals("reestimate"))
			{
				((Element)panel.getElementsByTagName("Layout").item(0)).setAttribute("rowWeight", "0");
				Element visibleElement = document.createElement("Visible");
				Element conditionElement = document.createElement("PropertyCondition");
				conditionElement.setAttribute("op", "equals");
				conditionElement.setAttribute("property", "enableReestimate");
				conditionElement.setAttribute("value", "false");
				visibleElement.appendChild(conditionElement);
				panel.appendChild(visibleElement);
			}
			else if(panel.getAttribute("id").equals("build_options"))
			{
				((Element)panel.getElementsByTagName("Layout").item(0)).setAttribute("rowWeight", "1");
			}
		}
		
		streamingNode.setAttribute("id", "streamingtcm");
		streamingNode.setAttribute("peerClass", "com.obvezo.timeseries.tcm.peer.TCMStreamingPeer");
		// Only the first Format element's textKey is changed to the streaming label.
		Node labelNode = streamingNode.getElementsByTagName("Format").item(0);
		((Element)labelNode).setAttribute("textKey", "streamingtcm.LABEL");
		
		NodeList tabList = streamingNode.getElementsByTagName("Tab");//$NON-NLS-1$
		// Runs backwards because each removal shrinks the live tab list.
		for(int i= tabList.getLength()-1; i>=0;i--)
		{
			String tabName = ((Element)tabList.item(i)).getAttribute("resourceKey");//$NON-NLS-1$
			if(tabName.equals("build_options_series_to_display") || tabName.equals("build_options_output"))
			{
				tabList.item(i).getParentNode().removeChild(tabList.item(i));
			}
		}
		// Runs after the tab removal, so help links are set only on tabs that remain.
		setHelpLink(streamingNode);
	}
	
	/**
	 * Maps each Tab's resourceKey to a streamingtcm help topic; tabs with any other key keep
	 * whatever helpLink they had.
	 */
	private void setHelpLink(Element streamingNode)
	{
		NodeList tabList = streamingNode.getElementsByTagName("Tab");//$NON-NLS-1$
		for(int i=0; i<tabList.getLength();i++)
		{
			Element tab = (Element)tabList.item(i);
			String tabName = tab.getAttribute("resourceKey");//$NON-NLS-1$
			if(tabName.equals("time_series"))
			{
				tab.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_fields_time_series");
			}
			else if(tabName.equals("observation"))
			{
				tab.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_observations");
			}
			else if(tabName.equals("modeling_time_intervals"))
			{
				tab.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_data_modeling_time_intervals");
			}
			else if(tabName.equals("aggregation_and_distribution"))
			{
				tab.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_aggregation_and_distribution");
			}
			else if(tabName.equals("missing_value_handling"))
			{
				tab.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_data_missing_value_handling");
			}
			else if(tabName.equals("specification_general"))
			{
				tab.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_data_general");
			}
			else if(tabName.equals("build_options_general"))
			{
				tab.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_build_options_general");
				
			}
			else if(tabName.equals("build_options_estimation_period"))
			{
				tab.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_build_options_estimation_period");
			}
			else if(tabName.equals("model_options_tab"))
			{
				tab.setAttribute("helpLink", "[nativeHelp]idh_streamingtcm_model_options_general");
			}
		}
	}
	/**
	 * Has no default; if it is null, every file path begins with "null".
	 */
	public String getTemplateFilePath() {
		return templateFilePath;
	}

	public void setTemplateFilePath(String templateFilePath) {
		this.templateFilePath = templateFilePath;
	}

	

}

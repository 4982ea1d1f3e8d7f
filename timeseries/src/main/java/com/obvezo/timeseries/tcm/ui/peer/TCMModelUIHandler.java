/*
 * Routes named UI actions from a trained time-series model's Swing UI. handleAction compares the
 * action name with fixed names; most matches, and every unknown name, go to the host application
 * as UI callbacks through the ExtensionObjectSwingUI. A null callback result is reported on stderr
 * as unhandled. Saving also passes a default file name taken from the annotation label. Help goes
 * to the framework first, and falls back to a native-help session request only for one kind of
 * selected tab.
 */
package com.obvezo.timeseries.tcm.ui.peer;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.common.session.SessionCallbackType;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.timeseries.util.Copyright;

import java.awt.Component;
import java.util.Set;

import javax.swing.JTabbedPane;

/**
 * Handler for UI events on Trained TS Models
 */
@Copyright(
        "\r\n" +
        "\r\n" +
        "Licensed Materials - Property of ExampleCo\r\n" +
        "\r\n" +
        "ExampleCo Products: <Analytic Components>\r\n" +
        "\r\n" +
        "\u00a9 Copyright ExampleCo Corp. 1994, 2014\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with ExampleCo Corp.\r\n" +
        "\r\n" +
        "")
public class TCMModelUIHandler {

    private ExtensionObjectSwingUI extensionObjectSwingUI;

    public TCMModelUIHandler(ExtensionObjectSwingUI extensionObjectSwingUI)
    {
        this.extensionObjectSwingUI = extensionObjectSwingUI;
    }

    /**
     * actionName must be non-null, since equals is called on it; matching is exact and
     * case-sensitive, and any name not listed falls to the generic callback branch.
     */
    public void handleAction(String actionName, String controlId)
    {
        if (actionName.equals("saveNode") || actionName.equals("storeNode"))
        {
            handleSaveNode(actionName);
        }
        else if (actionName.equals("generateModelingNode") || actionName.equals("generateModelToPalette"))
        {
            handleGenerateModel(actionName);
        } 
        else if (actionName.equals("previewTable"))
        {
        	handlePreviewTable(actionName);        	
        }         
        else if (actionName.equals("saveToProject"))
    	{
        	handleSaveToProject(actionName);        	
        }        
        else if (actionName.equals("helpButton"))
        {
           	handleHelpButton();        	
        } 
        else
        {
            UICallbackRequest callbackRequest = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
            Object result = extensionObjectSwingUI.invokeUICallback(callbackRequest);

            // Any non-null result counts as handled; a null result is only logged, not raised.
            if (result != null)
            {
                return;
            }
            else
            {
                System.err.println("Action " + callbackRequest.getActionName() + " not handled by the Application");
            }
        }
    }

    /**
     * Same pattern as the generic branch: build a callback for the action name with no extra
     * payload, invoke it, and log on a null result.
     */
    private void handlePreviewTable(String actionName)
    {
        UICallbackRequest callbackRequest = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
        Object result = extensionObjectSwingUI.invokeUICallback(callbackRequest);

        if (result != null)
        {
            return;
        }
        else
        {
            System.err.println("Action " + callbackRequest.getActionName() + " not handled by the Application");
        }
    }   
    
    
    private void handleSaveToProject(String actionName)
    {    	
        UICallbackRequest callbackRequest = extensionObjectSwingUI.newUICallbackRequest(actionName, null);        
        Object result = extensionObjectSwingUI.invokeUICallback(callbackRequest);
           
        if (result != null)
        {
            return;
        }
        else
        {
            System.err.println("Action " + callbackRequest.getActionName() + " not handled by the Application");
        }
        
    }       
    
    /**
     * The save and store actions share this path, and both carry a default_name property.
     */
    private void handleSaveNode(String actionName)
    {
        UICallbackRequest callbackRequest = extensionObjectSwingUI.newUICallbackRequest(actionName, null);

        String defaultName = "";
        String annotationLabel = (String)extensionObjectSwingUI.getControlValue("pasw.annotation_label");
        // Example: label "Sales" gives "Sales.nod"; a null or empty label leaves default_name as
        // "".
        if ((annotationLabel != null) && (annotationLabel.length() > 0))
        {
            defaultName = annotationLabel + ".nod";
        }
        // Set before invocation so the host sees the suggested name when it handles the request.
        callbackRequest.setProperty("default_name", defaultName);
        
        Object result = extensionObjectSwingUI.invokeUICallback(callbackRequest);

        if (result != null)
        {
            return;
        }
        else
        {
            System.err.println("Action " + callbackRequest.getActionName() + " not handled by the Application");
        }
    }

    private void handleGenerateModel(String actionName)
    {
        UICallbackRequest callbackRequest = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
        Object result = extensionObjectSwingUI.invokeUICallback(callbackRequest);

        if (result != null)
        {
            return;
        }
        else
        {
            System.err.println("Action " + callbackRequest.getActionName() + " not handled by the Application");
        }
    }
    
    private void handleHelpButton()
    {
    	
    	// A true result means the framework handled help itself; the cast assumes the session's UI
    	// support is a FrameworkSwingSupport.
    	boolean helpRequested = ((FrameworkSwingSupport) getUISession().getFrameworkUISupport()).helpRequested(extensionObjectSwingUI);
    	
    	if (!helpRequested)
    	{
        	JTabbedPane tabbedPane = extensionObjectSwingUI.getJTabbedPane();
        	String helpLink = "";
        	Component selectedTab = tabbedPane.getSelectedComponent();    
        	// Compares the exact class name, so only that class, and not a subclass, produces a
        	// help link.
        	if (selectedTab.getClass().getName().equals("com.spss.clementine.ui.panel.SPVOutputPanel"))
        	{
        		helpLink = "spss/base/outnav_container";
        	}

        	// With no link, nothing is sent, so other tabs get no fallback help.
        	if (!helpLink.equals("")){
    	    HelpRequest h = new HelpRequest(helpLink, this.extensionObjectSwingUI.getExtensionObject());                
    	    getUISession().handleCallback(h, null);
        	}
        
    	}
    }

    /**
     * Looked up through the resource provider on each call rather than cached.
     */
    private UISession getUISession() {
         return extensionObjectSwingUI.getSwingResourceProvider().getUISession();
    }


    
	/**
	 * Session callback that carries only a help link and its source object; the session routes it
	 * by the invoke_native_help type. Property storage is not kept: setters discard values,
	 * containsProperty is false, getProperty and propertyNames return null, and size is 0.
	 */
	public static class HelpRequest implements SessionCallbackRequest {

		private String link;

		private ExtensionObject source;

		public HelpRequest(String link, ExtensionObject source) {
			super();
			this.link = link;
			this.source = source;
		}

		public ExtensionObject getSource() {
			return source;
		}

		public Object getRequest() {
			return link;
		}

		public void setProperties(Properties properties) {

		}

		public void setProperty(String name, Object value) {

		}

		public boolean containsProperty(String name) {
			return false;
		}

		public Object getProperty(String name) {
			return null;
		}

		public Set<String> propertyNames() {
			return null;
		}

		public int size() {
			return 0;
		}

		public SessionCallbackType getCallbackType() {
			return SessionCallbackType.invoke_native_help;
		}

	}


}

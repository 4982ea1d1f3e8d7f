/*
 * Base for property controls that place their Swing widgets in one shared panel and reach the
 * enclosing feature UI through the context given to initControl. initControl must run first,
 * because it stores the property name and context that every later lookup uses: feature, peer,
 * properties, control values and the control manager. Value-change notices are routed by searching
 * the manager tree, starting at the feature UI's root manager, for the manager whose control wraps
 * this exact instance. The dialog helpers attach their windows to the panel's top-level ancestor.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIHelper;
import com.obvezo.ui.common.control.Control;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.CustomSwingControl;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Insets;
import java.util.Iterator;

import javax.swing.JComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public abstract class DefaultPropertyControl extends UIHelper implements PropertyControl
{

	
	
	private PropertyControlContext propertyControlContext;

	protected String propertyName;

	/**
	 * This flag is only stored and returned; it does not enable or disable any widget in the
	 * panel.
	 */
	private boolean enabled;

	/**
	 * This panel is what getUIComponent returns, and subclasses place their widgets in it through
	 * addComponent.
	 */
	protected DefaultControlPanel layoutPanel = new DefaultControlPanel("");
	

	public DefaultPropertyControl()
	{

		
	}


	public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext){	
		
		this.setSwingResourceProvider(propertyControlContext.getExtensionObjectUI().getSwingResourceProvider());
		this.propertyName = propertyName;

		this.propertyControlContext = propertyControlContext;
		
	}

	@Override
	public void dataModelUpdated(DataModel dataModel){};

	public boolean isControlEnabled() {
		return enabled;
	}

	public void setControlEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	
	public JComponent getUIComponent(){
		return layoutPanel;
	}

	protected void addComponent(JComponent component, int row, int col,
			int width, int height, double ipadx, double ipady, int fill,
			int anchor, Insets insets) {
		layoutPanel.addComponent(component, row, col, width, height, ipadx,
				ipady, fill, anchor, insets);
		return;

	}

	/**
	 * Looks up the control registered under this property name in the manager that owns this
	 * instance and casts it to CustomSwingControl. This needs such an owning manager to exist
	 * somewhere in the tree; without one the lookup yields null.
	 */
	protected void noticeControlValueChanged() {
		((CustomSwingControl) (Object) getControlManager().getControl(propertyName)).notifyControlValueChanged(this.propertyName);
	}

	public ControlManager getControlManager() {
		return getControlManager(this.propertyControlContext,
				this.propertyName, this);
	}

	public static ControlManager getControlManager(
			PropertyControlContext propertyControlContext, String propertyName,
			PropertyControl propertyControl) {
		// Get the expected control manager only
		ControlManager rootControManager = ((SwingFeatureUI) propertyControlContext.getExtensionObjectUI()).getControlManager();
		return getControlManager(rootControManager, propertyName,
				propertyControl);
	}

	/**
	 * Depth-first search. The current manager is checked first, then each child manager's subtree
	 * in propertyNames order, and the first match is returned. The match uses identity (==), so a
	 * different control instance registered under the same name is not accepted.
	 */
	private static ControlManager getControlManager(
			ControlManager controlManager, String propertyName,
			PropertyControl propertyControl) {
		Control control = controlManager.getControl(propertyName);
		if ((Object) control instanceof CustomSwingControl) {
			PropertyControl finded = ((CustomSwingControl) (Object) control)
					.getPropertyControl();
			if (finded == propertyControl)
				return controlManager;
		}
		for (Iterator<String> i = controlManager.propertyNames(); i.hasNext();) {
			String property = i.next();
			ControlManager childControlManager = controlManager
					.getChildControlManager(property);
			if (childControlManager != null) {
				ControlManager result = getControlManager(childControlManager,
						propertyName, propertyControl);
				if (result != null)
					return result;
			}
		}

		// No manager in this subtree holds this control instance.
		return null;
	}
	
	public Feature getFeature()
	{
		// The cast assumes the UI's extension object is a Feature.
		return (Feature) this.getUi().getExtensionObject();
	}
	
	public ExtensionObjectPeer getPeer(){
		return this.getFeature().getExtensionObjectPeer();
	}
	public SwingFeatureUI getUi(){
		return (SwingFeatureUI) this.propertyControlContext.getExtensionObjectUI();
	}
	
	public ExtensionObjectSwingUIPeer getUiPeer()
	{
		return this.getUi().getSwingUIPeer();
	}
	
	public void setProperty(String name, Object value)
	{
		this.getUi().getExtensionObject().setProperty(name, value);
		
	}
	
	public Object getProperty(String name)
	{
		return this.getUi().getExtensionObject().getProperty(name);
	}
	
	public Object getControlValue(String name)
	{
		return this.getUi().getControlValue(name);
	}
	
	public void setControlValue(String name, Object value)
	{
		this.getUi().setControlValue(name, value);
		
	}
	
	/**
	 * getTopLevelAncestor is null until the panel sits inside a window, so the indicator is only
	 * tied to a window once the control is shown.
	 */
	public void begainProcessing(String resourceKey)
	{
		super.begainProcessing(this.layoutPanel.getTopLevelAncestor(), resourceKey);
		
	}
	
	public void showErrorMessage(String message)
	{
		super.showErrorMessage(this.layoutPanel.getTopLevelAncestor(), message);
		
	}
	
	public void showErrorMessageKey(String messageKey, Object... params)
	{
		super.showErrorMessageKey(this.layoutPanel.getTopLevelAncestor(), messageKey, params);
		
	}
	
			
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.spi.PropertyControl;

import java.awt.Component;

import javax.swing.JTabbedPane;

/** A dialog of an extension object, as its peer and controls see it. */
public interface ExtensionObjectSwingUI {
	ExtensionObject getExtensionObject();

	SwingResourceProvider getSwingResourceProvider();

	PropertyControl getPropertyControl(String propertyName);

	Object getControlValue(String propertyName);

	void setControlValue(String propertyName, Object value);

	UICallbackRequest newUICallbackRequest(String actionName, String parameter);

	Object invokeUICallback(UICallbackRequest request);

	JTabbedPane getJTabbedPane();

	Component getRootComponent();
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing;

/** What a custom control is given: the dialog it sits in, and the way to tell it of a changed value. */
public interface PropertyControlContext {
	ExtensionObjectSwingUI getExtensionObjectUI();

	void notifyControlValueChanged(String propertyName);
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing;

/** The host's context of a dialog, handed to the UI peer when the dialog opens. */
public interface ExtensionObjectSwingUIContext {
	ExtensionObjectSwingUI getExtensionObjectUI();
}

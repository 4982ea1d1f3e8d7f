/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing;

/** What a managed panel is given by the host: the dialog it sits in. */
public interface ManagedPanelContext {
	ExtensionObjectSwingUI getExtensionObjectUI();
}

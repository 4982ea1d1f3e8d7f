/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing;

import com.obvezo.core.application.callback.HelpCallbackRequest;
import com.obvezo.framework.common.session.Session;
import com.obvezo.ui.swing.common.SwingFeatureUI;

/** The host's support for dialogs: help for a dialog goes to the session as a native help request. */
public class FrameworkSwingSupport {
	private final Session session;

	public FrameworkSwingSupport(Session session) {
		this.session = session;
	}

	/** Asks the host for the help of the dialog's selected tab (or of its feature); true if the host shows it. */
	public boolean helpRequested(ExtensionObjectSwingUI ui) {
		SwingFeatureUI featureUI = (SwingFeatureUI) ui;
		return session.handleCallback(new HelpCallbackRequest(featureUI.getHelpLink(), featureUI.getExtensionObject()), null);
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;

/** Asks the host to show the help page of a link ([nativeHelp]id). */
public class HelpCallbackRequest extends AbstractCallbackRequest {
	public HelpCallbackRequest(String helpLink, ExtensionObject extensionObject) {
		super(SessionCallbackType.invoke_native_help, helpLink, extensionObject);
	}
}

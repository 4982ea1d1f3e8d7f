/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;

public class GetAttributeCallbackRequest extends AbstractCallbackRequest {
	public GetAttributeCallbackRequest(String name, ExtensionObject extensionObject) {
		super(SessionCallbackType.get_attribute, name, extensionObject);
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;

public class GetDateTimeFormatsCallbackRequest extends AbstractCallbackRequest {
	public GetDateTimeFormatsCallbackRequest(String name, ExtensionObject extensionObject) {
		super(SessionCallbackType.get_date_time_formats, name, extensionObject);
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.session;

import com.obvezo.framework.common.core.Properties;

public interface SessionCallbackRequest extends Properties {
	SessionCallbackType getCallbackType();

	Object getRequest();

	void setProperties(Properties properties);

	int size();
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.session;

import com.obvezo.framework.common.application.Application;

import java.util.Locale;

public interface Session {
	Application getApplication();

	Locale getResourceLocale();

	boolean handleCallback(SessionCallbackRequest request, Object response);
}

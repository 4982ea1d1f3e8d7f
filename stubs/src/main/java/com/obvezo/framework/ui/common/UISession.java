/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.common;

import com.obvezo.framework.common.session.Session;

public interface UISession extends Session {
	/** The host's support for dialogs (a FrameworkSwingSupport in a Swing host). */
	Object getFrameworkUISupport();
}

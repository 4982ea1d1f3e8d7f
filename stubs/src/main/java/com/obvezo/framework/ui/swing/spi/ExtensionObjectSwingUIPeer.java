/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.SwingUIEvent;

/** The extension's side of a dialog: told when it opens and closes, of control changes and of actions. */
public interface ExtensionObjectSwingUIPeer {
	void initSwingUI(ExtensionObjectSwingUI ui, Properties properties, ExtensionObjectSwingUIContext context);

	void disposeSwingUI();

	void onSwingUIEvent(SwingUIEvent event);

	void handleAction(String actionName, String parameter, Properties properties);
}

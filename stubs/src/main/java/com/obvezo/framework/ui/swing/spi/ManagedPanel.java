/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;

/** A panel of a dialog, named by the specification, that creates the elements the specification lists in it. */
public interface ManagedPanel {
	void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context);

	ManagedUIElement createManagedUIElement(String elementId);

	void disposeManagedPanel();
}

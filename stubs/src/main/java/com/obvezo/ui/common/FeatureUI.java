/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.common;

import com.obvezo.ui.common.control.ControlManager;

/** A feature's dialog as the host builds it: its controls, by property. */
public interface FeatureUI {
	ControlManager getControlManager();
}

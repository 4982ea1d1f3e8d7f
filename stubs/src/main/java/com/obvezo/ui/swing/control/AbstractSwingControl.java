/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.ui.common.control.Control;
import com.obvezo.ui.common.control.ControlManager;

import javax.swing.JComponent;

/** A standard control of the stand-in dialog: a plain Swing component that reports its changes. */
public abstract class AbstractSwingControl implements Control {
	protected final String propertyName;
	protected final ControlManager controlManager;

	protected AbstractSwingControl(String propertyName, ControlManager controlManager) {
		this.propertyName = propertyName;
		this.controlManager = controlManager;
	}

	/** The component the dialog shows for this control. */
	public abstract JComponent getComponent();

	protected void changed() {
		controlManager.controlValueChanged(propertyName);
	}
}

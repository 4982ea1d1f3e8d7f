/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.ui.common.control.Control;
import com.obvezo.ui.common.control.ControlManager;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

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

	/** Shows or hides the control's component, and the label that the dialog put on its row. */
	public void setVisible(boolean visible) {
		JComponent component = getComponent();
		component.setVisible(visible);
		if (component.getParent() != null && component.getParent().getLayout() instanceof GridBagLayout) {
			GridBagLayout layout = (GridBagLayout) component.getParent().getLayout();
			for (Component other : component.getParent().getComponents())
				if (other instanceof JLabel && layout.getConstraints(other).gridy == layout.getConstraints(component).gridy)
					other.setVisible(visible);
		}
	}

	protected void changed() {
		controlManager.controlValueChanged(propertyName);
	}
}

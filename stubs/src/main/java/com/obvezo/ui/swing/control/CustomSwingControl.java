/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.common.control.ControlManager;

import javax.swing.JComponent;

/** A custom control of the dialog: the PropertyControl class that the specification names. */
public class CustomSwingControl extends AbstractSwingControl {
	private final PropertyControl propertyControl;

	public CustomSwingControl(String propertyName, ControlManager controlManager, PropertyControl propertyControl) {
		super(propertyName, controlManager);
		this.propertyControl = propertyControl;
	}

	public PropertyControl getPropertyControl() {
		return propertyControl;
	}

	public void notifyControlValueChanged(String propertyName) {
		controlManager.controlValueChanged(propertyName);
	}

	@Override
	public JComponent getComponent() {
		return propertyControl.getUIComponent();
	}

	@Override
	public Object getControlValue() {
		return propertyControl.getControlValue();
	}

	@Override
	public void setControlValue(Object value) {
		propertyControl.setControlValue(value);
	}
}

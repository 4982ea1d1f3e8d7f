/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.ui.common.control.ControlManager;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** A boolean property as a check box. */
public class CheckBoxControl extends AbstractSwingControl {
	private final JCheckBox checkBox;

	public CheckBoxControl(String propertyName, ControlManager controlManager, String label) {
		super(propertyName, controlManager);
		checkBox = new JCheckBox(label);
		checkBox.setName(propertyName);
		checkBox.addItemListener(e -> changed());
	}

	@Override
	public JComponent getComponent() {
		return checkBox;
	}

	@Override
	public Object getControlValue() {
		return checkBox.isSelected();
	}

	@Override
	public void setControlValue(Object value) {
		checkBox.setSelected(Boolean.TRUE.equals(value));
	}
}

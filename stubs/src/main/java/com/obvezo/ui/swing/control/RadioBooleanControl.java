/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.ui.common.control.ControlManager;

import java.util.Arrays;

/** A boolean property as two radio buttons, true and false. */
public class RadioBooleanControl extends RadioEnumControl {

	public RadioBooleanControl(String propertyName, ControlManager controlManager) {
		super(propertyName, controlManager, Arrays.asList("true", "false"));
	}

	@Override
	public Object getControlValue() {
		return String.valueOf(super.getControlValue()).equals("true");
	}
}

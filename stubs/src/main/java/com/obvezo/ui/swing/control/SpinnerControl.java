/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.ui.common.control.ControlManager;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** An integer or double property as a spinner. */
public class SpinnerControl extends AbstractSwingControl {
	private final JSpinner spinner;
	private final boolean integer;

	public SpinnerControl(String propertyName, ControlManager controlManager, boolean integer) {
		super(propertyName, controlManager);
		this.integer = integer;
		spinner = new JSpinner(integer ? new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1)
				: new SpinnerNumberModel(0.0, -Double.MAX_VALUE, Double.MAX_VALUE, 1.0));
		spinner.setName(propertyName);
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(8);
		spinner.addChangeListener(e -> changed());
	}

	@Override
	public JComponent getComponent() {
		return spinner;
	}

	@Override
	public Object getControlValue() {
		Number value = (Number) spinner.getValue();
		return integer ? (Object) value.intValue() : (Object) value.doubleValue();
	}

	@Override
	public void setControlValue(Object value) {
		if (value instanceof Number)
			spinner.setValue(integer ? (Object) ((Number) value).intValue() : (Object) ((Number) value).doubleValue());
	}
}

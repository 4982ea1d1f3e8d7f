/*
 * Records the state of a subdialog as a string value shown in a label. The value starts from the
 * control's property, becomes "load" when the subdialog opens, and becomes "ok" or "cancel" when
 * it closes, depending on continuePressed. Each change updates the label and notifies listeners
 * through noticeControlValueChanged, and validation always passes.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.ui.swing.common.SubdialogNotifier;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

public class SubDialogControl extends DefaultPropertyControl implements
		SubdialogNotifier {

	private Object value;
	private JLabel subDialogStatus;

	public SubDialogControl() {
		subDialogStatus = new JLabel();
	}

	@Override
	public void initControl(String propertyName, Properties properties,
			PropertyControlContext propertyControlContext) {
		super.initControl(propertyName, properties, propertyControlContext);
		value = properties.getProperty(propertyName);
		subDialogStatus.setText((String) value);
		addComponent(subDialogStatus, 0, 0, 1, 1, 1.0D, 1.0D,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
				new Insets(0, 0, 0, 0));
	}

	public Object getControlValue() {
		return value;
	}

	public void setControlValue(Object value) {
		this.value = value;
		// The value is cast to String for the label, so setControlValue expects a String or null.
		subDialogStatus.setText((String) value);
		noticeControlValueChanged();
	}

	public void disposeControl() {
	}

	public void subDialogLoading() {
		setControlValue("load");
	}

	public void subDialogClosing(boolean continuePressed) {
		if (continuePressed) {
			setControlValue("ok");
		} else {
			setControlValue("cancel");
		}
	}

	public boolean subDialogValidate() {
		return true;
	}
}

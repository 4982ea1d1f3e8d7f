/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.ui.common.control.ControlManager;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A string property as a text field. */
public class TextFieldControl extends AbstractSwingControl {
	private final JTextField textField = new JTextField(20);

	public TextFieldControl(String propertyName, ControlManager controlManager) {
		super(propertyName, controlManager);
		textField.setName(propertyName);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				changed();
			}
		});
	}

	@Override
	public JComponent getComponent() {
		return textField;
	}

	@Override
	public Object getControlValue() {
		return textField.getText();
	}

	@Override
	public void setControlValue(Object value) {
		textField.setText(value == null ? "" : value.toString());
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.ui.common.control.ControlManager;

import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/** An enumerated property as a combo box of its values. */
public class ComboBoxEnumControl extends AbstractSwingControl {
	protected final JComboBox<String> comboBox;

	public ComboBoxEnumControl(String propertyName, ControlManager controlManager, List<String> values) {
		super(propertyName, controlManager);
		comboBox = new JComboBox<String>(values.toArray(new String[0]));
		comboBox.setName(propertyName);
		comboBox.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED)
				changed();
		});
	}

	@Override
	public JComponent getComponent() {
		return comboBox;
	}

	@Override
	public Object getControlValue() {
		int index = comboBox.getSelectedIndex();
		return index < 0 ? null : new CFEnum(index, comboBox.getItemAt(index));
	}

	@Override
	public void setControlValue(Object value) {
		comboBox.setSelectedItem(String.valueOf(value));
	}
}

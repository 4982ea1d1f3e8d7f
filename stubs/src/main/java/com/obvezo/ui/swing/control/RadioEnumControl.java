/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.ui.common.control.ControlManager;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** An enumerated property as a group of radio buttons, one per value. */
public class RadioEnumControl extends AbstractSwingControl {
	private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
	private final List<JRadioButton> buttons = new ArrayList<JRadioButton>();

	public RadioEnumControl(String propertyName, ControlManager controlManager, List<String> values) {
		super(propertyName, controlManager);
		ButtonGroup group = new ButtonGroup();
		for (String value : values) {
			JRadioButton button = new JRadioButton(value);
			button.setName(propertyName + "." + value);
			button.addItemListener(e -> {
				if (button.isSelected())
					changed();
			});
			group.add(button);
			buttons.add(button);
			panel.add(button);
		}
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	public Object getControlValue() {
		for (int i = 0; i < buttons.size(); i++)
			if (buttons.get(i).isSelected())
				return new CFEnum(i, buttons.get(i).getText());
		return null;
	}

	@Override
	public void setControlValue(Object value) {
		for (JRadioButton button : buttons)
			if (button.getText().equals(String.valueOf(value)))
				button.setSelected(true);
	}
}

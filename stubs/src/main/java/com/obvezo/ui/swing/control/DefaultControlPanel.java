/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** A panel that lays its components out on a grid bag, with a titled border when it has a title. */
public class DefaultControlPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public DefaultControlPanel(String title) {
		super(new GridBagLayout());
		if (title != null && title.length() > 0)
			setBorder(BorderFactory.createTitledBorder(title));
	}

	public void addComponent(Component component, int row, int column, int width, int height, double weightX,
			double weightY, int fill, int anchor, Insets insets) {
		add(component, new GridBagConstraints(column, row, width, height, weightX, weightY, anchor, fill, insets, 0, 0));
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/** The host's helpers for laying out dialogs. */
public class DialogUtil {

	/** Adds the component to a grid bag container at the given cell, with the given anchor and insets. */
	public static void addUsingGBL(Container container, Component component, GridBagConstraints gbc, int x, int y,
			int width, int height, int anchor, Insets insets) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbc.anchor = anchor;
		gbc.insets = insets;
		container.add(component, gbc);
	}
}

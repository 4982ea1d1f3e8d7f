/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common;

import javax.swing.ButtonGroup;

/** The buttons of a dialog of which one is selected at a time. */
public class DialogButtonGroup extends ButtonGroup {
	private static final long serialVersionUID = 1L;
}

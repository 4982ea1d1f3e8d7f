/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import javax.swing.JTabbedPane;

/** The tabs of a dialog, one per Tab of the specification. */
public class TabbedSelectorPanel extends JTabbedPane {
	private static final long serialVersionUID = 1L;
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common.field;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import javax.swing.JList;
import javax.swing.JPanel;

/** The tool bar above a field list; the stand-in's is empty. */
public class FieldListHelper extends JPanel {
	private static final long serialVersionUID = 1L;

	public FieldListHelper(JList<?> list, SwingResourceProvider resourceProvider) {
	}
}

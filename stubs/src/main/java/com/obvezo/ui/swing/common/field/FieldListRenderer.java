/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common.field;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import javax.swing.DefaultListCellRenderer;

/** Shows a field list's entries by their field names. */
public class FieldListRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	public FieldListRenderer(SwingResourceProvider resourceProvider) {
	}
}

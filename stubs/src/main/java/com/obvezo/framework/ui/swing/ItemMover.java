/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing;

import javax.swing.JComponent;

/** One side of a move of items between two components (an arrow button's source or target). */
public interface ItemMover {
	JComponent getComponent();
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.common;

import javax.swing.JComponent;

/** An element of a dialog that is not a control (a field browser, an element of a managed panel). */
public interface UIElement {
	/** The component the dialog lays out for this element. */
	JComponent getLayoutComponent();
}

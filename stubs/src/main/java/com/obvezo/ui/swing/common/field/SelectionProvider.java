/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common.field;

/** Tells a field list which values are already chosen elsewhere. */
public interface SelectionProvider {
	boolean isValueSelected(Object value);
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.common.control;

/** A control of a dialog that edits one property. */
public interface Control {
	Object getControlValue();

	void setControlValue(Object value);
}

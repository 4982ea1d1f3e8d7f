/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.common.control;

/** A changed structure value: its source is the structure's control manager. */
public class StructureEvent {
	private final Object source;

	public StructureEvent(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}
}

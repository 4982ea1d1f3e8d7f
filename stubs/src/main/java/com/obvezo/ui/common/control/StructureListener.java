/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.common.control;

/** Told when the value of a structure property, edited in its own panel of controls, changes. */
public interface StructureListener {
	void structureChanged(StructureEvent event);
}

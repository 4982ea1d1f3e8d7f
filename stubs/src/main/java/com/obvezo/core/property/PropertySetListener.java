/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property;

/** Told when properties of a node are set. */
public interface PropertySetListener {
	void propertySetChanged(PropertySetEvent event);
}

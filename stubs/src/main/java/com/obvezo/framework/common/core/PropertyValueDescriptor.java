/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.core;

/** What the specification declares of a property's value. */
public interface PropertyValueDescriptor {
	/** The value a new node's property starts with. */
	Object getDefaultValue();
}

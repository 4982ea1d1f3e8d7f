/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

public class BooleanProperty extends PropertyDescriptor {
	public BooleanProperty(String name) {
		super(name);
	}

	public BooleanProperty(String name, boolean defaultValue) {
		super(name);
	}
}

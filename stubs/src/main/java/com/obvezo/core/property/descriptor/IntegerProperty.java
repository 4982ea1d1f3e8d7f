/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

public class IntegerProperty extends PropertyDescriptor {
	public IntegerProperty(String name) {
		super(name);
	}

	public IntegerProperty(String name, int defaultValue) {
		super(name);
	}
}

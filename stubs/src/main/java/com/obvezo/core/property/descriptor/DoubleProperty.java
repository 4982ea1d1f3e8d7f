/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

public class DoubleProperty extends PropertyDescriptor {
	public DoubleProperty(String name) {
		super(name);
	}
}

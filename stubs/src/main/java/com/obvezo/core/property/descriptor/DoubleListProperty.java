/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

public class DoubleListProperty extends PropertyDescriptor {
	public DoubleListProperty(String name) {
		super(name);
	}
}

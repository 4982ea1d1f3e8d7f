/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

public class IntegerListProperty extends PropertyDescriptor {
	public IntegerListProperty(String name) {
		super(name);
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

public class StringProperty extends PropertyDescriptor {
	public StringProperty(String name) {
		super(name);
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

public class StringListProperty extends PropertyDescriptor {
	public StringListProperty(String name) {
		super(name);
	}
}

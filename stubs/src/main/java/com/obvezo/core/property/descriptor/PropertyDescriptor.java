/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property.descriptor;

/** A named, typed attribute of a structure definition. */
public class PropertyDescriptor {
	private final String name;

	public PropertyDescriptor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.property;

/** A node whose property sets can be listened to. */
public interface PropertySetProvider {
	void addPropertySetListener(PropertySetListener listener);

	void removePropertySetListener(PropertySetListener listener);
}

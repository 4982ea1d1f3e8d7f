/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.application.callback;

/** The answer to a request: one attribute value. */
public class AttributeCallbackResponse {
	private Object attribute;

	public void setAttribute(Object attribute) {
		this.attribute = attribute;
	}

	public Object getAtrribute() {
		return attribute;
	}
}

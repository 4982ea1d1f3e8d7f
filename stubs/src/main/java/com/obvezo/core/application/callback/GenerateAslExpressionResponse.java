/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.application.callback;

/** The ASL expression: an AslExpression for program generation, its text where a dialog checks it. */
public class GenerateAslExpressionResponse {
	private Object aslExpression;
	private String errorMessage;

	public void setAslExpression(Object aslExpression) {
		this.aslExpression = aslExpression;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAslExpression() {
		return (T) aslExpression;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

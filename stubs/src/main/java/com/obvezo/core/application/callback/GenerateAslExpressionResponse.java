/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.application.callback;

public class GenerateAslExpressionResponse {
	private String aslExpression;
	private String errorMessage;

	public void setAslExpression(String aslExpression) {
		this.aslExpression = aslExpression;
	}

	public String getAslExpression() {
		return aslExpression;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

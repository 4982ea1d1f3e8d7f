/* Stand-in for the analytics server's ASL helpers: not the real thing. The program is a tree that prints as text. */
package com.spss.ae.aslhelpers;

/** A field derived from an expression. */
public class AslFieldDerive {
	private final String fieldName;
	private final AslExpression expression;

	AslFieldDerive(String fieldName, AslExpression expression) {
		this.fieldName = fieldName;
		this.expression = expression;
	}

	@Override
	public String toString() {
		return fieldName + " = " + expression;
	}
}

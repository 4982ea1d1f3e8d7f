/* Stand-in for the analytics server's ASL helpers: not the real thing. The program is a tree that prints as text. */
package com.spss.ae.aslhelpers;

/** An expression, held as its text. */
public class AslExpression {
	private final String text;

	public AslExpression(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}

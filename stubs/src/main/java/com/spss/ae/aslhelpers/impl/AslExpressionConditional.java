/* Stand-in for the analytics server's ASL helpers: not the real thing. The program is a tree that prints as text. */
package com.spss.ae.aslhelpers.impl;

import com.spss.ae.aslhelpers.AslExpression;

import java.util.List;

/** if-then-elseif-else over clauses. */
public class AslExpressionConditional extends AslExpression {
	/** One condition and the value it gives. */
	public static class Clause {
		private final AslExpression condition;
		private final AslExpression value;

		public Clause(AslExpression condition, AslExpression value) {
			this.condition = condition;
			this.value = value;
		}
	}

	public AslExpressionConditional(List<Clause> clauses, AslExpression elseValue) {
		super(text(clauses, elseValue));
	}

	private static String text(List<Clause> clauses, AslExpression elseValue) {
		StringBuilder sb = new StringBuilder();
		for (Clause clause : clauses)
			sb.append(sb.length() == 0 ? "if " : " elseif ").append(clause.condition).append(" then ").append(clause.value);
		return sb.append(" else ").append(elseValue).append(" endif").toString();
	}
}

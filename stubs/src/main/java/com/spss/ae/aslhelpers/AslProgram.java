/* Stand-in for the analytics server's ASL helpers: not the real thing. The program is a tree that prints as text. */
package com.spss.ae.aslhelpers;

import com.ibm.json.java.JSONObject;
import com.spss.ae.aslhelpers.impl.AslExpressionConditional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A program for the analytics server: functions in the order they were created, and dependencies between them. */
public class AslProgram {
	private final List<AslFunction> functions = new ArrayList<AslFunction>();
	private final List<AslFunction[]> dependencies = new ArrayList<AslFunction[]>();
	private final List<AslContainer> containers = new ArrayList<AslContainer>();

	private AslFunction add(String name, Object config, List<AslContainer> in, List<AslContainer> out,
			Map<String, AslFunction> inputs) {
		AslFunction function = new AslFunction("f" + (functions.size() + 1), name, config, in, out, inputs);
		functions.add(function);
		return function;
	}

	private static Map<String, AslFunction> byId(AslFunction... inputs) {
		Map<String, AslFunction> map = new LinkedHashMap<String, AslFunction>();
		if (inputs != null)
			for (AslFunction input : inputs)
				if (input != null)
					map.put(input.getId(), input);
		return map;
	}

	public AslContainer createContainer(String name, String uri, boolean export) {
		AslContainer container = new AslContainer(name, uri, export);
		containers.add(container);
		return container;
	}

	/** The containers that the program's functions read and write, as they were declared. */
	public List<AslContainer> getContainers() {
		return containers;
	}

	public AslFunction createAslFunction(String name, JSONObject config, AslFunction... inputs) {
		return add(name, config, null, null, byId(inputs));
	}

	public AslFunction createAslFunction(String name, JSONObject config, List<AslContainer> inContainers,
			List<AslContainer> outContainers, AslFunction... inputs) {
		return add(name, config, inContainers, outContainers, byId(inputs));
	}

	public AslFunction createAslFunction(String name, JSONObject config, Map<String, AslFunction> inputs) {
		return add(name, config, null, null, new LinkedHashMap<String, AslFunction>(inputs));
	}

	public AslFunction createAslFunctionGeneral(String name, JSONObject config, String[] outputs, AslFunction... inputs) {
		JSONObject general = new JSONObject();
		general.putAll(config);
		general.put("outputs", Arrays.asList(outputs));
		return add(name, general, null, null, byId(inputs));
	}

	public AslFunction createAslFunctionFilterRecords(AslExpression condition, AslFunction input) {
		return add("filterRecords", condition.toString(), null, null, byId(input));
	}

	public AslFieldDerive createAslFieldDerive(String fieldName, AslExpression expression) {
		return new AslFieldDerive(fieldName, expression);
	}

	public AslFunction createAslFunctionDeriveFields(AslFieldDerive derive, AslFunction input) {
		return add("deriveFields", derive.toString(), null, null, byId(input));
	}

	public AslExpression createAslExpressionFieldReference(String fieldName) {
		return new AslExpression("${" + fieldName + "}");
	}

	public AslExpression createAslExpressionLiteral(Object value) {
		return new AslExpression(value instanceof String ? "\"" + value + "\"" : String.valueOf(value));
	}

	public AslExpression createAslExpression(String format, AslExpression... arguments) {
		return new AslExpression(String.format(format, (Object[]) arguments));
	}

	public AslExpression createAslExpressionConditional(List<AslExpressionConditional.Clause> clauses, AslExpression elseValue) {
		return new AslExpressionConditional(clauses, elseValue);
	}

	/** The function runs only after the other one has. */
	public void addDependency(AslFunction function, AslFunction after) {
		dependencies.add(new AslFunction[] { function, after });
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (AslFunction function : functions)
			sb.append(function).append('\n');
		for (AslFunction[] dependency : dependencies)
			sb.append(dependency[0].getId()).append(" after ").append(dependency[1].getId()).append('\n');
		return sb.toString();
	}
}

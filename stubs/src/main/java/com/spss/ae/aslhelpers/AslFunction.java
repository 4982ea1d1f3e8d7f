/* Stand-in for the analytics server's ASL helpers: not the real thing. The program is a tree that prints as text. */
package com.spss.ae.aslhelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One function of a program: its name, configuration, containers and the functions it reads from. */
public class AslFunction {
	private final String id;
	private final String name;
	private final Object config;
	private final List<AslContainer> inContainers;
	private final List<AslContainer> outContainers;
	private final Map<String, AslFunction> inputs;

	AslFunction(String id, String name, Object config, List<AslContainer> inContainers, List<AslContainer> outContainers,
			Map<String, AslFunction> inputs) {
		this.id = id;
		this.name = name;
		this.config = config;
		this.inContainers = inContainers == null ? new ArrayList<AslContainer>() : inContainers;
		this.outContainers = outContainers == null ? new ArrayList<AslContainer>() : outContainers;
		this.inputs = inputs == null ? new LinkedHashMap<String, AslFunction>() : inputs;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Object getConfig() {
		return config;
	}

	public List<AslFunction> getInputs() {
		return new ArrayList<AslFunction>(inputs.values());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(id).append(" = ").append(name).append('(');
		String sep = "";
		for (Map.Entry<String, AslFunction> input : inputs.entrySet()) {
			sb.append(sep).append(input.getKey().equals(input.getValue().getId()) ? "" : input.getKey() + "=")
					.append(input.getValue().getId());
			sep = ", ";
		}
		sb.append(')');
		if (config != null)
			sb.append(" config=").append(config);
		if (!inContainers.isEmpty())
			sb.append(" in=").append(inContainers);
		if (!outContainers.isEmpty())
			sb.append(" out=").append(outContainers);
		return sb.toString();
	}
}

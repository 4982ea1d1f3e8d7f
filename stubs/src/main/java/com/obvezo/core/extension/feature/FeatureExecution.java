/* Stand-in for the workbench's extension framework: not the real thing. The host's part in executing a node. */
package com.obvezo.core.extension.feature;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.AslContext;
import com.obvezo.aeintegration.framework.spi.AslGenerationProvider;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.extension.Feature;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a node as the host does: its peer prepares and generates the ASL program over the upstream data;
 * where that succeeds, the (stand-in) server runs it, and the peer reads the results back into the node
 * and the features the execution generates.
 */
public class FeatureExecution {
	private final AslProgram program = new AslProgram();
	private final List<Diagnostic> diagnostics = new ArrayList<Diagnostic>();
	private AslFunction output;

	public FeatureExecution(FeatureImpl feature, AslContext context, boolean execute, Feature... generated)
			throws AslGeneratorException {
		AslGenerationProvider provider = (AslGenerationProvider) feature.getPeer();
		provider.preAslGeneration(context, diagnostics);
		List<AslFunction> inputs = new ArrayList<AslFunction>();
		inputs.add(program.createAslFunction("upstream", null));
		if (!hasErrors())
			output = provider.generateAsl(program, inputs, context, diagnostics);
		if (execute && output != null && !hasErrors()) {
			context.run(program);
			for (Feature feat : generated)
				context.getGeneratedFeatures().add(feat);
			provider.postAslExecution(context, diagnostics);
		}
	}

	private boolean hasErrors() {
		for (Diagnostic diagnostic : diagnostics)
			if (diagnostic.getSeverity() == Diagnostic.Severity.ERROR)
				return true;
		return false;
	}

	public AslProgram getProgram() {
		return program;
	}

	/** The program's last function, or null where the peer generated none. */
	public AslFunction getOutput() {
		return output;
	}

	public List<Diagnostic> getDiagnostics() {
		return diagnostics;
	}

	/** The diagnostics, then the program and its output function. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Diagnostic diagnostic : diagnostics)
			sb.append(diagnostic).append('\n');
		if (output != null)
			sb.append(program).append("output: ").append(output.getId()).append('\n');
		return sb.toString();
	}
}

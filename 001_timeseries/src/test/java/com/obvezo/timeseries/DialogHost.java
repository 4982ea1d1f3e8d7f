package com.obvezo.timeseries;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.ui.swing.common.SwingFeatureUI;

import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Does the workbench's part for the dialog tests (under a display, Xvfb's in CI): opens a feature's dialog, runs
 * steps on the event dispatch thread, and cancels the dialog after the test if it is still open.
 */
public abstract class DialogHost {
	protected SwingFeatureUI ui;

	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step on the event dispatch thread and waits for it. */
	public static void onEdt(Step step) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	protected SwingFeatureUI open(FeatureImpl feature) throws Exception {
		ui = new SwingFeatureUI(new ExtensionSpecification("extension.xml"), feature);
		onEdt(ui::open);
		return ui;
	}

	@After
	public void close() throws Exception {
		onEdt(() -> {
			if (ui != null && ui.getRootComponent() != null && ui.getRootComponent().isDisplayable())
				ui.doAction("cancel");
		});
	}
}

package com.obvezo.timeseries;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.ui.swing.common.SwingFeatureUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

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
		// The failure is kept in an array because a lambda can only write into an effectively
		// final variable. Errors such as failed assertions are not caught here; invokeAndWait
		// reports them as an InvocationTargetException.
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

	/** Waits for a window of the type to show (a modal dialog that a step on the event dispatch thread opened). */
	public static <W extends Window> W awaitWindow(Class<W> type) throws InterruptedException {
		// Loops until the window shows. Only the test's timeout ends the wait.
		while (true) {
			Thread.sleep(50);
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					return type.cast(window);
		}
	}

	/** The first component of the type, in the component's tree, that passes the test. */
	public static <T> T find(Component component, Class<T> type, Predicate<T> test) {
		// Searches depth first: the component is tested before its children.
		if (type.isInstance(component) && test.test(type.cast(component)))
			return type.cast(component);
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	protected SwingFeatureUI open(FeatureImpl feature) throws Exception {
		ui = new SwingFeatureUI(new ExtensionSpecification("extension.xml"), feature);
		onEdt(ui::open);
		return ui;
	}

	@After
	public void close() throws Exception {
		onEdt(() -> {
			// Only a dialog that is still displayable is cancelled, so a test that already closed
			// it with ok is left as it is.
			if (ui != null && ui.getRootComponent() != null && ui.getRootComponent().isDisplayable())
				ui.doAction("cancel");
		});
	}
}

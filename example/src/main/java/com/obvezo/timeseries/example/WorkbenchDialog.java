package com.obvezo.timeseries.example;

import com.obvezo.aeintegration.framework.AslContext;
import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.core.extension.specification.PropertyDeclaration;
import com.obvezo.core.session.DefaultSession;
import com.obvezo.ui.swing.common.SwingFeatureUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Plays the workbench's part for a dialog: opens a feature's dialog (a node's, or an output's viewer) on the
 * upstream data model from a file and name=value overrides, acts out the given steps, then leaves the dialog to
 * the user; when it closes with OK, prints the feature's properties.
 *
 * usage: WorkbenchDialog FEATURE DATA_MODEL_FILE [name=value ...] [-- STEP ...]
 * A step is name=value (gives the property's control a value, as the user would), tab:KEY (selects the tab of
 * that resource key), select:name=ROW (selects that row of the table of the property's custom control), press:TEXT
 * (presses the shown button of a control that has that text), rows (prints the rows of the tables in the window
 * opened last) or an action (presses its button: ok, cancel, previewTable, print, closeButton, a subdialog's id opens
 * it, ...). After a step, the work it started in the background ends before the next step. The node runs against the
 * stand-in server, with the results folder that Workbench was given.
 */
public class WorkbenchDialog {

	public static void main(String[] args) throws Exception {
		List<String> all = Arrays.asList(args);
		int dash = all.contains("--") ? all.indexOf("--") : all.size();
		// dash below 2 means fewer than two arguments before --, so FEATURE or DATA_MODEL_FILE is
		// missing.
		if (dash < 2) {
			System.err.println("usage: Workbench --dialog FEATURE DATA_MODEL_FILE [name=value ...] [-- STEP ...]");
			System.exit(2);
		}
		Map<String, String> overrides = new LinkedHashMap<String, String>();
		// Each argument here must hold '=', else substring throws; it splits at the first '='.
		for (String arg : all.subList(2, dash))
			overrides.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		DataModelImpl dataModel = Workbench.readDataModel(args[1]);
		ExtensionSpecification specification = Workbench.specification();
		FeatureImpl feature = specification.createFeature(args[0], dataModel, new DefaultSession("modeler"), overrides);
		// Without --, dash is the size and dash + 1 would pass the list's end, so Math.min gives
		// an empty list of steps.
		open(specification, feature, new AslContext(dataModel, Workbench.results), all.subList(Math.min(dash + 1, all.size()), all.size()));
		// Exits explicitly, as AWT's threads would otherwise keep the JVM alive.
		System.exit(0);
	}

	/** Opens the feature's dialog on the server, acts out the steps, and waits until the dialog closes. */
	static void open(ExtensionSpecification specification, FeatureImpl feature, AslContext server, List<String> steps)
			throws Exception {
		SwingFeatureUI ui = new SwingFeatureUI(specification, feature);
		ui.setAslContext(server);
		CountDownLatch closed = new CountDownLatch(1);
		// Set before the dialog opens, so a close at any moment counts the latch down; properties
		// print only on OK.
		ui.setOnClose(ok -> {
			if (ok)
				for (String name : feature.getProperties().propertyNames())
					System.out.println(name + "=" + feature.getProperty(name));
			closed.countDown();
		});
		// Opened on the event dispatch thread and waited for, so the first step finds the dialog
		// built. Runnable cannot throw a checked exception, so it is wrapped.
		SwingUtilities.invokeAndWait(() -> {
			try {
				ui.open();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Map<String, PropertyDeclaration> declarations = specification.getPropertyDeclarations(feature.getId());
		for (String step : steps) {
			// The threads alive before the step, so that only those the step starts are awaited.
			Set<Thread> running = Thread.getAllStackTraces().keySet();
			SwingUtilities.invokeAndWait(() -> perform(ui, declarations, step));
			awaitStarted(running);
		}
		// Blocks until the dialog closes, by a step or by the user.
		closed.await();
	}

	/**
	 * Waits for the threads that a step started (an action of the peer that runs in the background, such as one that
	 * asks the host to execute the node), then for what they left to the event dispatch thread.
	 */
	private static void awaitStarted(Set<Thread> before) throws Exception {
		// Daemon threads and threads named AWT- are not joined, as the event dispatch thread lives
		// on and joining it would hang. A new thread that never ends blocks here for good.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && !thread.isDaemon() && !thread.getName().startsWith("AWT-"))
				thread.join();
		// An empty task on the event queue runs only after what those threads posted before they
		// ended.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** The first table in the component, or null. */
	private static JTable table(Component component) {
		return find(component, JTable.class, c -> true);
	}

	/** The first component of the type in the component that meets the condition, or null. */
	private static <T> T find(Component component, Class<T> type, Predicate<T> condition) {
		// Depth first, the component itself before its children.
		if (type.isInstance(component) && condition.test(type.cast(component)))
			return type.cast(component);
		for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0])
			if (find(child, type, condition) != null)
				return find(child, type, condition);
		return null;
	}

	/** Prints the rows of the tables that the component shows. */
	private static void printRows(Component component) {
		// Only showing tables print, one line a row: cells a and 1 give "row: a | 1 |". A null
		// component prints nothing.
		JTable table = component instanceof JTable && component.isShowing() ? (JTable) component : null;
		for (int row = 0; table != null && row < table.getRowCount(); row++) {
			StringBuilder sb = new StringBuilder("row:");
			for (int column = 0; column < table.getColumnCount(); column++)
				sb.append(' ').append(table.getValueAt(row, column)).append(" |");
			System.out.println(sb);
		}
		for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0])
			printRows(child);
	}

	/** Acts out one step on the dialog, on the event dispatch thread. */
	static void perform(SwingFeatureUI ui, Map<String, PropertyDeclaration> declarations, String step) {
		System.out.println("step: " + step);
		if (step.startsWith("select:")) {
			// 7 is the length of "select:". ROW is a zero-based row index of the table.
			String name = step.substring(7, step.indexOf('='));
			int row = Integer.parseInt(step.substring(step.indexOf('=') + 1));
			table(ui.getPropertyControl(name).getUIComponent()).setRowSelectionInterval(row, row);
		} else if (step.startsWith("press:")) {
			for (Window window : Window.getWindows()) {
				// 6 is the length of "press:". Only the first showing button found, across windows
				// in Window.getWindows order, is pressed.
				AbstractButton button = find(window, AbstractButton.class, b -> b.isShowing() && step.substring(6).equals(b.getText()));
				if (button != null) {
					button.doClick();
					break;
				}
			}
		} else if (step.equals("rows")) {
			// The last showing window in Window.getWindows order; with none, nothing prints.
			Window last = null;
			for (Window window : Window.getWindows())
				last = window.isShowing() ? window : last;
			printRows(last);
		} else if (step.startsWith("tab:")) {
			// KEY is matched against each tab component's name; with no match the selection stays.
			JTabbedPane tabs = ui.getJTabbedPane();
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (step.substring(4).equals(tabs.getComponentAt(i).getName()))
					tabs.setSelectedIndex(i);
		} else if (step.contains("=")) {
			String name = step.substring(0, step.indexOf('='));
			String text = step.substring(step.indexOf('=') + 1);
			// A declared property gets the value its declaration parses from the text; an
			// undeclared one gets the text itself.
			ui.setControlValue(name, declarations.containsKey(name) ? declarations.get(name).parse(text) : text);
		} else if (ui.getRootComponent().isDisplayable())
			ui.doAction(step);
	}

}

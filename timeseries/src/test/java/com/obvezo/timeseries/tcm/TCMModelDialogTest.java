package com.obvezo.timeseries.tcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvezo.aeintegration.framework.AslContext;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.core.session.DefaultSession;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.timeseries.DialogHost;
import com.obvezo.timeseries.Host;
import com.obvezo.timeseries.tcm.ui.peer.TCMModelSwingUIPeer;
import com.obvezo.ui.swing.control.CustomSwingControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Tests of the model nugget's dialog. Each test opens a nugget with openModel and drives its
 * controls by name through ui. Control work goes through onEdt, and the lookups use find and
 * waitFor.
 */
public class TCMModelDialogTest extends DialogHost {
	/** The time variable of a date field that is not named "date": a build names it by its format, as here. */
	private static final String TIME = "{\"format\":\"date\",\"variable\":[{\"name\":\"date\",\"values\":[86400,172800,259200]}]";
	/**
	 * One date, one real target and one integer input. The time variable in TIME is still named
	 * "date" rather than "day".
	 */
	private final Host host = new Host().field("day", StorageType.date, MeasurementType.continuous, RoleType.input)
			.field("sales", StorageType.real, MeasurementType.continuous, RoleType.target)
			.field("visits", StorageType.integer, MeasurementType.continuous, RoleType.input);

	/** A single series nugget over the time intervals -1, 0 and 1, with its dialog open. */
	private FeatureImpl openModel(String... overrides) throws Exception {
		// The 6 is the number of defaults listed here. With one more default and no change to 6,
		// Arrays.copyOf drops it when there are no overrides, and the arraycopy below overwrites
		// it when there are.
		String[] all = Arrays.copyOf(new String[] { "dataStructure=SINGLE", "targetFields=sales", "observationFieldList=day",
				"allDataModel=[{\"name\":\"sales\",\"storage\":\"real\"},{\"name\":\"visits\",\"storage\":\"integer\"}]",
				"TSDPTimeVariable=" + TIME + "}",
				"SATPValue=" + TIME + ",\"intervals\":[-1,0,1],\"indexs\":[0,1,2],\"furthest\":[345600]}" }, 6 + overrides.length);
		// The overrides go after the defaults, from index 6 on.
		System.arraycopy(overrides, 0, all, 6, overrides.length);
		FeatureImpl model = host.feature("extension.xml", "tcmModel", all);
		open(model);
		return model;
	}

	/** Gives the property's control the value of that JSON text (a step of the user's). */
	private void set(String property, String json) throws Exception {
		// Parses the text with the tcmModel declaration of the property, so the control gets a
		// value of the type the property holds.
		ui.setControlValue(property,
				new ExtensionSpecification("extension.xml").getPropertyDeclarations("tcmModel").get(property).parse(json));
	}

	/** Runs the step, which shows a modal message, and closes the message: returns its text. */
	private static String answerMessage(Step step) throws Exception {
		// The step is queued rather than waited for. The modal message it shows would hold a
		// waiting caller, and this thread must stay free to close the message.
		SwingUtilities.invokeLater(() -> {
			try {
				step.run();
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions. The failure surfaces on the event
				// thread, and closeMessage then fails with "no message".
				throw new IllegalStateException(e);
			}
		});
		return closeMessage();
	}

	/** Waits for a modal message window, closes it and returns its text. */
	private static String closeMessage() throws Exception {
		// Polls every 50 ms for up to 20 s, which stays under the tests' 30 s timeout, so "no
		// message" is reported rather than the timeout.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50))
			for (Window window : Window.getWindows()) {
				// read the pane before disposing: a closed option pane's dialog drops its content
				JOptionPane pane = find(window, JOptionPane.class);
				// Only a showing modal dialog that holds an option pane counts. Other windows,
				// such as the nugget's own dialog, are passed over.
				if (window.isShowing() && window instanceof JDialog && ((JDialog) window).isModal() && pane != null) {
					SwingUtilities.invokeLater(window::dispose);
					// The pane's message is an Object. String.valueOf turns a null message into
					// "null".
					return String.valueOf(pane.getMessage());
				}
			}
		throw new AssertionError("no message");
	}

	/** The component, or the first one in it, of the type; or null. */
	private static <T> T find(Component component, Class<T> type) {
		// Depth first: the component itself, then its children in order, stopping at the first
		// match.
		T found = type.isInstance(component) ? type.cast(component) : null;
		// A component that is not a container has no children to search.
		Component[] children = component instanceof Container ? ((Container) component).getComponents() : new Component[0];
		for (int i = 0; found == null && i < children.length; i++)
			found = find(children[i], type);
		return found;
	}

	/**
	 * Evaluates the condition on the event thread every 50 ms for up to 20 s, and fails if it
	 * never holds.
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		boolean[] met = new boolean[1];
		for (long end = System.currentTimeMillis() + 20000; !met[0] && System.currentTimeMillis() < end; Thread.sleep(50))
			onEdt(() -> met[0] = condition.getAsBoolean());
		assertTrue(met[0]);
	}

	/** Adds the scenario of that JSON text through the add-scenario subdialog. */
	private void addScenario(String json) throws Exception {
		// Must run on the event thread. A refused scenario shows up in ui.getRefusals() and is not
		// added.
		ui.doAction("addScenarioDialog");
		set("scenarioAdding", json);
		ui.doAction("addScenario");
	}

	/** Sets the scenario period of the intervals -1 to 2 (the host executes the nugget), and closes its warning. */
	private void setScenarioPeriod() throws Exception {
		// Start -1 and end 2 widen the period from the three intervals of openModel to four.
		onEdt(() -> {
			ui.doAction("timePeriodDialog");
			ui.setControlValue("SATPStartEditing", -1);
			ui.setControlValue("SATPEndEditing", 2);
			ui.setControlValue("SATPPredictEditing", 2);
			ui.doAction("setTimePeriod");
		});
		// The warning is closed from the test thread after the actions on the event thread have
		// run.
		assertEquals("The scenario period changed: the scenario values were moved to the new time intervals; check them",
				closeMessage());
	}

	/**
	 * getControlValue returns Object, hence the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	private List<Structure> scenarios() {
		return (List<Structure>) ui.getControlValue("scenarios");
	}

	@Test(timeout = 30000)
	public void anAddedScenarioReachesThePropertiesOnOkAndARepeatedIdIsRefused() throws Exception {
		FeatureImpl model = openModel();
		onEdt(() -> {
			// The second scenario reuses the ID s1, so it is refused and the first one stays.
			addScenario("{\"id\":\"s1\",\"root\":\"visits\",\"values\":[5,6,7]}");
			addScenario("{\"id\":\"s1\",\"root\":\"sales\",\"values\":[1,2,3]}");
		});
		assertEquals(Arrays.asList("Scenario ID s1 is already in use"), ui.getRefusals());
		// the score data that the peer is given reaches the values editor of the scenario's root field
		Map<Integer, Double> read = new HashMap<Integer, Double>();
		// Interval -1 is the first of openModel's intervals -1, 0 and 1, so its value lands in row
		// 0.
		read.put(-1, 50.0);
		onEdt(() -> {
			set("scenarioAdding", "{\"id\":\"s2\",\"root\":\"visits\"}");
			((TCMModelSwingUIPeer) ui.getSwingUIPeer()).fillScoreDataValues("visits", "visits_predicted", null, read);
		});
		JTable values = find(((CustomSwingControl) ui.getControlManager().getChildControlManager("scenarioAdding")
				.getControl("values")).getComponent(), JTable.class);
		// Column 3 of the values table shows the value as text.
		assertEquals("50.0", values.getModel().getValueAt(0, 3));

		onEdt(() -> ui.doAction("ok"));
		// s2 was only put in the editor, never added, so the properties hold just s1. Its integers
		// 5, 6 and 7 come back as doubles.
		List<?> scenarios = (List<?>) model.getProperty("scenarios");
		assertEquals(1, scenarios.size());
		assertEquals("s1", ((Structure) scenarios.get(0)).getAttributeValue("id"));
		assertEquals(Arrays.asList(5.0, 6.0, 7.0), ((Structure) scenarios.get(0)).getAttributeValue("values"));
	}

	@Test(timeout = 30000)
	public void theScenarioPeriodIsCheckedBeforeTheNodeIsExecuted() throws Exception {
		openModel();
		onEdt(() -> {
			ui.doAction("timePeriodDialog");
			ui.setControlValue("SATPStartEditing", 3);
			ui.setControlValue("SATPEndEditing", 1);
		});
		// Start 3 and end 1 are refused first. Then start 1 and end 1 give a single interval,
		// which is refused too.
		assertEquals("The end of the scenario period is before its start", answerMessage(() -> ui.doAction("setTimePeriod")));
		onEdt(() -> ui.setControlValue("SATPStartEditing", 1));
		assertEquals("The scenario period must hold more than one time interval",
				answerMessage(() -> ui.doAction("setTimePeriod")));
		// Neither refused period may have asked for the node to be executed.
		for (UICallbackRequest request : ui.getUICallbackRequests())
			assertTrue(!request.getActionName().equals("executeNode"));
	}

	@Test(timeout = 30000)
	public void aScenarioExpressionIsCheckedByTheHost() throws Exception {
		FeatureImpl model = openModel();
		onEdt(() -> {
			// A blank expression is refused as empty. The builder's text then makes the second
			// addScenario succeed.
			addScenario("{\"id\":\"s1\",\"root\":\"visits\",\"useExpression\":true,\"expression\":\" \"}");
			// the expression builder's text goes into the scenario's expression on its OK
			ui.doAction("expression_addingScenario");
			ui.getControlManager().getChildControlManager("scenarioAdding").setControlValue("expressionEditing_addingScenario",
					"'visits' * 2");
			ui.doAction("editExpression_addingScenario");
			ui.doAction("addScenario");
		});
		assertEquals(Arrays.asList("The expression is empty"), ui.getRefusals());
		assertEquals("'visits' * 2", scenarios().get(0).getAttributeValue("expression"));
		// Counts the session requests that carry exactly the expression's text.
		int checks = 0;
		for (SessionCallbackRequest request : ((DefaultSession) model.getSession()).getRequests())
			if (request.getRequest().equals("'visits' * 2"))
				checks++;
		// by the expression builder, then by the peer's validCLEMExpression
		assertEquals(2, checks);
	}

	@Test(timeout = 30000)
	public void theScenarioValuesFollowTheTimePeriodThatTheServerCalculatesAndItsValuesAreReadBack() throws Exception {
		// Three values, one for each of the intervals -1, 0 and 1.
		openModel("scenarios=[{\"id\":\"s1\",\"root\":\"visits\",\"values\":[5,6,7]}]");
		// the example's results of the server: the time points of the intervals -1 to 2, and the values read
		ui.setAslContext(new AslContext(host.dataModel, Paths.get("../example/data/results")));
		setScenarioPeriod();
		// Widening the period to -1..2 keeps the three values and adds null for the new interval
		// 2.
		waitFor(() -> scenarios().get(0).getAttributeValue("values").equals(Arrays.asList(5.0, 6.0, 7.0, null)));
		assertEquals(Arrays.asList(-1, 0, 1, 2), ((Structure) ui.getControlValue("SATPValue")).getAttributeValue("intervals"));
		assertEquals(-1, ui.getControlValue("SATPStart"));

		// the root field's values of the period, as the host exports them from the node's execution: the editor matches
		// the records to the period's time points, which are named by the time format, and leaves out the day before it
		onEdt(() -> {
			ui.doAction("addScenarioDialog");
			set("scenarioAdding", "{\"id\":\"s2\",\"root\":\"sales\"}");
		});
		Component values = ((CustomSwingControl) ui.getControlManager().getChildControlManager("scenarioAdding")
				.getControl("values")).getComponent();
		onEdt(() -> find(values, JButton.class, button -> "Read and Forecast Values".equals(button.getText())).doClick());
		JTable table = find(values, JTable.class);
		// Row 0 is interval -1. Rows 2 and 3 hold the last read time point and the interval that
		// is left to forecast.
		waitFor(() -> "131.5".equals(table.getModel().getValueAt(0, 3)));
		assertEquals("2024-01-07", table.getModel().getValueAt(2, 1));
		assertEquals("133.0*", table.getModel().getValueAt(2, 3));
		assertEquals("To forecast", table.getModel().getValueAt(3, 3));

		// the server exports no record of visits for the 6th: each value read stays at its own time point
		onEdt(() -> set("scenarioAdding", "{\"id\":\"s2\",\"root\":\"visits\"}"));
		// A results folder of its own, holding records for the 5th and the 7th only.
		Path results = Files.createTempDirectory("results");
		Files.createDirectories(results.resolve("dataSet"));
		Files.write(results.resolve("dataSet/records.json"), "[[\"2024-01-05\", 131.5], [\"2024-01-07\", 133.0]]".getBytes());
		ui.setAslContext(new AslContext(host.dataModel, results));
		onEdt(() -> find(values, JButton.class, button -> "Read and Forecast Values".equals(button.getText())).doClick());
		// Row 1, the 6th, has no record, so it stays "To read" instead of taking a neighbour's
		// value.
		waitFor(() -> "To read".equals(table.getModel().getValueAt(1, 3)));
		assertEquals("133.0*", table.getModel().getValueAt(2, 3));
	}

	@Test(timeout = 30000)
	public void aTimePeriodThatTheServerCannotCalculateLeavesTheScenariosWithoutValues() throws Exception {
		// No results context is set here, so the widened period gets no time points.
		openModel("scenarios=[{\"id\":\"s1\",\"root\":\"visits\",\"values\":[5,6,7]}]");
		// no results: the server brings back no time points
		setScenarioPeriod();
		waitFor(() -> scenarios().get(0).getAttributeValue("values").equals(Arrays.asList()));
	}

	@Test(timeout = 30000)
	public void theExpressionBuilderDeletesTheSelectedTextAndListsEveryNumericField() throws Exception {
		// Twelve more real fields. With sales and visits that makes 14 numeric fields, and the
		// date field is not listed.
		for (int i = 0; i < 12; i++)
			host.field("f" + i, StorageType.real, MeasurementType.continuous, RoleType.input);
		openModel();
		Component builder = ((CustomSwingControl) ui.getControlManager().getChildControlManager("scenarioAdding")
				.getControl("expressionEditing_addingScenario")).getComponent();
		JTextArea expression = find(builder, JTextArea.class);
		onEdt(() -> {
			expression.setText("'visits' * 2");
			// In "'visits' * 2", index 9 is the "*" and index 10 the space after it. Deleting that
			// selection leaves "'visits' 2".
			expression.select(9, 11);
			DialogHost.find(builder, JButton.class, button -> "Delete".equals(button.getText())).doClick();
		});
		assertEquals("'visits' 2", expression.getText());
		// the fields' list grows with them, so that its scroll pane reaches the last
		JList<?> fields = DialogHost.find(builder, JList.class, list -> list.getModel().getSize() == 14);
		// The list's parent is the viewport and its grandparent the scroll pane. A taller list
		// than the pane means it scrolls.
		assertTrue(fields.getPreferredSize().height > fields.getParent().getParent().getPreferredSize().height);
	}

	@Test(timeout = 30000)
	public void theRootOfAnIndividualScenarioIsChosenWithALabelledButton() throws Exception {
		// Only the MULTIPLE structure is tested for this button.
		openModel("dataStructure=MULTIPLE");
		Component root = ((CustomSwingControl) ui.getControlManager().getChildControlManager("individualScenarioAdding")
				.getControl("root")).getComponent();
		assertTrue(DialogHost.find(root, JButton.class, button -> "Select Root...".equals(button.getText())) != null);
	}
}

/*
 * Tests the TSDP selection dialogs and panels: ticking values in ListSelectDialog, the filter
 * matching in TSDPUtilities, the entry of unknown values for a forced input, and the modal preview
 * of a value list. The constructor builds a single resource provider from the specification's
 * messages, and every dialog and panel uses it. Swing objects are built and used on the event
 * thread through DialogHost.
 */
package com.obvezo.timeseries.tsdp.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.DialogHost;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tsdp.ui.panel.SelectValueListPanel;
import com.obvezo.timeseries.tsdp.ui.panel.SelectValueUnknownPanel;
import com.obvezo.timeseries.util.TSDPUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SelectionDialogsTest extends DialogHost {
	private final ExtensionSpecification specification;
	private final SwingResourceProvider provider;

	public SelectionDialogsTest() throws Exception {
		specification = new ExtensionSpecification("extension.xml");
		provider = new SwingResourceProvider(specification.getMessages(), null);
	}

	@Test(timeout = 30000)
	public void theValuesTickedInTheListSelectionComeBack() throws Exception {
		// The dialogs are created, changed and disposed on the event thread.
		onEdt(() -> {
			ListSelectDialog dialog = new ListSelectDialog(provider, "region", new ArrayList<Object>(Arrays.asList("North", "South", "East")));
			try {
				// South starts ticked. The table then ticks North, unticks South and ticks East,
				// so the result follows list order: North, East.
				dialog.setSelectedValues(new ArrayList<Object>(Arrays.asList("South")));
				dialog.valuesTable.setValueAt(true, 0, 0);
				dialog.valuesTable.setValueAt(false, 1, 0);
				dialog.valuesTable.setValueAt(true, 2, 0);
				assertEquals(Arrays.asList("North", "East"), dialog.getSelectedValues());
				assertEquals("Field: region", dialog.fieldNamelabel.getText());
			} finally {
				// Disposing in finally closes the dialog even when an assertion fails.
				dialog.dispose();
			}
			// values that are not text, such as years
			ListSelectDialog years = new ListSelectDialog(provider, "year", new ArrayList<Object>(Arrays.asList(2023, 2024)));
			try {
				// Integer values come back as Integers: 2024 is preselected, then it is unticked
				// and 2023 is ticked, leaving only 2023.
				years.setSelectedValues(new ArrayList<Object>(Arrays.asList(2024)));
				years.valuesTable.setValueAt(false, 1, 0);
				years.valuesTable.setValueAt(true, 0, 0);
				assertEquals(Arrays.asList(2023), years.getSelectedValues());
			} finally {
				years.dispose();
			}
		});
	}

	@Test
	public void aPreviewExcludesTheValuesThatMatchAnyFilterAndListsAMatchOnce() {
		List<Object> values = Arrays.asList((Object) "South", "North", "East");
		// In the first call, N* excludes North and S* excludes South, leaving East. With the third
		// argument true, the call returns the matches instead: "*th" matches South and North, and
		// "N*" matches North again, which is listed only once.
		assertEquals(Arrays.asList("East"), TSDPUtilities.getMatchedValues(new ArrayList<String>(Arrays.asList("N*", "S*")), false, false, values));
		assertEquals(Arrays.asList("South", "North"),
				TSDPUtilities.getMatchedValues(new ArrayList<String>(Arrays.asList("*th", "N*")), false, true, values));
	}

	@Test(timeout = 30000)
	public void theUnknownValuesOfAForcedInputAreIncludedAndAreEnteredBelowTheList() throws Exception {
		// the role as the metric fields' property gives it
		Structure metricFields = (Structure) specification.getPropertyDeclarations("tcm").get("metricFields")
				.parse("{\"items\":[{\"metricfieldname\":\"sales\",\"role\":\"forcedinput\"}]}");
		// The role string is read from the parsed metricFields property, as the dialog would
		// receive it.
		String role = (String) ((Structure) ((List<?>) metricFields.getAttributeValue("items")).get(0)).getAttributeValue("role");
		DimensionValue region = new DimensionValue();
		// The include mode is turned off before the panel is built.
		region.setIncludeModeType(false);
		onEdt(() -> {
			SelectValueUnknownPanel panel = new SelectValueUnknownPanel("", provider, region, role, false, new JButton(), false);
			panel.setEnabled(true);
			JComboBox<?> mode = find(panel, JComboBox.class, c -> true);
			// For a forced input, the mode combo stays at index 0 and is disabled, even after
			// setEnabled(true).
			assertEquals(0, mode.getSelectedIndex());
			assertFalse(mode.isEnabled());
			// typed into the second of the two empty rows below the values
			find(panel, JTable.class, t -> true).setValueAt("East", 1, 0);
		});
		// The value typed into the table reaches the DimensionValue's selected list.
		assertEquals(Arrays.asList("East"), region.getSelectedValueList());
	}

	@Test(timeout = 30000)
	public void thePreviewShowsTheValuesThatMatchTheEnteredList() throws Exception {
		SelectValueListPanel panel = new SelectValueListPanel("", provider, Arrays.asList((Object) "South", "North", "East"));
		// "*th" matches South and North but not East.
		panel.setValueListTextField("*th");
		// the preview button opens the (modal) preview: read it while it is open
		SwingUtilities.invokeLater(find(panel, AbstractButton.class, b -> b.getText().equals("Preview"))::doClick);
		PreviewDimensionValueDialog preview = awaitWindow(PreviewDimensionValueDialog.class);
		try {
			onEdt(() -> {
				JList<?> list = find(preview, JList.class, l -> true);
				// The preview lists North before South, an order different from the given values.
				assertEquals(Arrays.asList("North", "South"), Arrays.asList(list.getModel().getElementAt(0), list.getModel().getElementAt(1)));
				assertEquals(2, list.getModel().getSize());
				find(preview, AbstractButton.class, b -> b.getText().equals("Close")).doClick();
			});
			// Close hides the preview. Disposal runs in finally on the event thread, so the window
			// goes away even when an assertion fails.
			assertFalse(preview.isShowing());
		} finally {
			onEdt(preview::dispose);
		}
	}
}

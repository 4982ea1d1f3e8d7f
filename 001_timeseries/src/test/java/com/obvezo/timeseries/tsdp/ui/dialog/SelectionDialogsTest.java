package com.obvezo.timeseries.tsdp.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.DialogHost;
import com.obvezo.timeseries.tsdp.ui.panel.SelectValueListPanel;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SelectionDialogsTest extends DialogHost {
	private final SwingResourceProvider provider;

	public SelectionDialogsTest() throws Exception {
		provider = new SwingResourceProvider(new ExtensionSpecification("extension.xml").getMessages(), null);
	}

	@Test(timeout = 30000)
	public void theValuesTickedInTheListSelectionComeBack() throws Exception {
		onEdt(() -> {
			ListSelectDialog dialog = new ListSelectDialog(provider, "region", new ArrayList<Object>(Arrays.asList("North", "South", "East")));
			try {
				dialog.setSelectedValues(new ArrayList<Object>(Arrays.asList("South")));
				dialog.valuesTable.setValueAt(true, 0, 0);
				dialog.valuesTable.setValueAt(false, 1, 0);
				dialog.valuesTable.setValueAt(true, 2, 0);
				assertEquals(Arrays.asList("North", "East"), dialog.getSelectedValues());
				assertEquals("Field: region", dialog.fieldNamelabel.getText());
			} finally {
				dialog.dispose();
			}
		});
	}

	@Test(timeout = 30000)
	public void thePreviewShowsTheValuesThatMatchTheEnteredList() throws Exception {
		SelectValueListPanel panel = new SelectValueListPanel("", provider, Arrays.asList((Object) "South", "North", "East"));
		panel.setValueListTextField("*th");
		// the preview button opens the (modal) preview: read it while it is open
		SwingUtilities.invokeLater(find(panel, AbstractButton.class, b -> b.getText().equals("Preview"))::doClick);
		PreviewDimensionValueDialog preview = awaitWindow(PreviewDimensionValueDialog.class);
		try {
			onEdt(() -> {
				JList<?> list = find(preview, JList.class, l -> true);
				assertEquals(Arrays.asList("North", "South"), Arrays.asList(list.getModel().getElementAt(0), list.getModel().getElementAt(1)));
				assertEquals(2, list.getModel().getSize());
				find(preview, AbstractButton.class, b -> b.getText().equals("Close")).doClick();
			});
			assertFalse(preview.isShowing());
		} finally {
			onEdt(preview::dispose);
		}
	}
}

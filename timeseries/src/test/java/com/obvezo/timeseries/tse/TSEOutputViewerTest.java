/*
 * Opens the tseoutput dialog through DialogHost and checks that its buttons and actions reach the
 * host as callback requests. The requests are recorded in order, and print only carries a
 * printable component when the annotations tab is selected.
 */
package com.obvezo.timeseries.tse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.timeseries.DialogHost;
import com.obvezo.timeseries.Host;
import com.obvezo.ui.swing.control.CFAnnotationsPanel;

import java.util.List;

import org.junit.Test;

public class TSEOutputViewerTest extends DialogHost {

	@Test(timeout = 30000)
	public void actionsReachTheHostsCallbackByName() throws Exception {
		open(new Host().feature("extension.xml", "tseoutput"));
		// The list is fetched before any action runs and read afterwards, so the test expects this
		// same list to fill as requests arrive.
		List<UICallbackRequest> requests = ui.getUICallbackRequests();
		onEdt(() -> {
			ui.doAction("saveAs");
			ui.doAction("print");
			ui.getJTabbedPane().setSelectedIndex(1);
			ui.doAction("printButton");
		});
		assertEquals("saveAs", requests.get(0).getActionName());
		// print carries the annotations panel only where it is the selected tab
		assertNull(requests.get(1).getProperty("printableComp"));
		assertEquals("print", requests.get(2).getActionName());
		assertTrue(requests.get(2).getProperty("printableComp") instanceof CFAnnotationsPanel);

		// closeButton is reported under the action name close, and it must also dispose of the
		// dialog's root component.
		onEdt(() -> ui.doAction("closeButton"));
		assertEquals("close", requests.get(3).getActionName());
		assertFalse(ui.getRootComponent().isDisplayable());
	}
}

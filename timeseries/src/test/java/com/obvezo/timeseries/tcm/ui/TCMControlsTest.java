package com.obvezo.timeseries.tcm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.timeseries.DialogHost;
import com.obvezo.timeseries.Host;
import com.obvezo.timeseries.tcm.ui.control.ScoringNodeComboBox;
import com.obvezo.timeseries.tcm.ui.control.TimeSeriesTargetAndPredictorControl;
import com.obvezo.timeseries.tcm.ui.panel.ScoringNodePanel;
import com.obvezo.ui.swing.common.SwingFeatureUI;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Test;

/** The rules of the tcm dialog's scoring node panel, and of the time series list that takes series from a tree. */
public class TCMControlsTest {
	private final ExtensionSpecification specification;
	private final SwingFeatureUI ui;

	/**
	 * Each test instance gets its own tcm feature and UI from extension.xml; the controls below
	 * are initialised against this UI.
	 */
	public TCMControlsTest() throws Exception {
		FeatureImpl tcm = new Host().feature("extension.xml", "tcm");
		specification = new ExtensionSpecification("extension.xml");
		ui = new SwingFeatureUI(specification, tcm);
	}

	@Test
	public void theSelectedSingleScoringNodeIsShownAsTextAndOfSeveralTheFirstIsSelectedUnlessOneIs() throws Exception {
		ScoringNodePanel panel = new ScoringNodePanel();
		panel.initControl("scoringNodes", null, ui);
		// Expected strings are "selected label mode" as built by shown(): one node with a
		// selection shows as plain text.
		assertEquals("n1 TCM 1 text", shown(panel, "{'nodes':[{'id':'n1','label':'TCM 1'}],'selected':'n1'}"));
		// Of several nodes with none selected, the first is taken and a list is shown.
		assertEquals("n1 TCM 1 list", shown(panel, "{'nodes':[{'id':'n1','label':'TCM 1'},{'id':'n2','label':'TCM 2'}]}"));
		assertEquals("n2 TCM 2 list", shown(panel, "{'nodes':[{'id':'n1','label':'TCM 1'},{'id':'n2','label':'TCM 2'}],'selected':'n2'}"));
		// a selected node that is no longer among them has no label
		assertEquals("n3 null list", shown(panel, "{'nodes':[{'id':'n1','label':'TCM 1'},{'id':'n2','label':'TCM 2'}],'selected':'n3'}"));
		// With no nodes the selection stays empty, the label is null and the panel falls back to
		// text.
		assertEquals(" null text", shown(panel, "{'nodes':[],'selected':''}"));
		// The lookup takes the label whose text starts with "(", which reads "(none)" when there
		// are no nodes.
		assertEquals("(none)", DialogHost.find(panel, JLabel.class, l -> l.getText().startsWith("(")).getText());
	}

	@Test
	public void aSeriesTakenFromTheTimeSeriesTreeIsItsPathFromTheRoot() throws Exception {
		TimeSeriesTargetAndPredictorControl control = new TimeSeriesTargetAndPredictorControl();
		control.initControl("series", null, ui);
		// as the tree hands a leaf over: the operation, the leaf, then its parents up to below the root
		assertFalse(control.canTransfer(new ArrayList<Object>(Arrays.asList("move"))));
		control.transferData(new ArrayList<Object>(Arrays.asList("move", "sales", "North")));
		// Parents come before the leaf, joined by "->": leaf sales under North gives
		// "North->sales".
		assertEquals(Arrays.asList("North->sales"), control.getControlValue());
		((JList<?>) control.getComponent()).setSelectedIndex(0);
		// Taking the selected row out with true returns its path and removes it, so the value is
		// then empty.
		assertEquals(Arrays.asList("North->sales"), control.getTransferData("move", true));
		assertEquals(Arrays.asList(), control.getControlValue());
	}

	/** The panel's value after it is given the nodes: the selected node and label, and whether it shows a list. */
	private String shown(ScoringNodePanel panel, String nodes) {
		// Single quotes become double quotes before parsing, so the JSON can be written inline in
		// the test.
		panel.setControlValue(specification.getPropertyDeclarations("tcm").get("scoringNodes").parse(nodes.replace('\'', '"')));
		Structure value = (Structure) panel.getControlValue();
		return value.getAttributeValue("selected") + " " + value.getAttributeValue("selectedLabel") + " "
				+ (DialogHost.find(panel, ScoringNodeComboBox.class, c -> true).isVisible() ? "list" : "text");
	}
}

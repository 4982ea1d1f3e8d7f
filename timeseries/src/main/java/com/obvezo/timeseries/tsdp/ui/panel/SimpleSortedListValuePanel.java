/*
 * Shows a captioned, fixed-size list of string values, with the label on the first grid row and
 * the list on the second. The constructor stores the provider and vector, then runs initControls
 * before addComponents, because addComponents places the components initControls creates. The list
 * is wrapped in an AdvancedSortedListModel set to UNORDERED, and nothing here changes that order
 * later.
 */
package com.obvezo.timeseries.tsdp.ui.panel;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tsdp.ui.model.AdvancedSortedListModel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

@Copyright(
        "\r\n" +
                "\r\n" +
                "Licensed Materials - Property of Example Vendor\r\n" +
                "\r\n" +
                "Example Vendor Stats Products: <Analytic Components>\r\n" +
                "\r\n" +
                "© Copyright Example Vendor Ltd. 1994, 2014\r\n" +
                "\r\n" +
                "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
                "Schedule Contract with Example Vendor Ltd.\r\n" +
                "\r\n" )
public class SimpleSortedListValuePanel extends DefaultControlPanel {

	private SwingResourceProvider provider;
	private JLabel selectedValueLabel;
	private JList valueListBox;
	private Vector<String> listValues;
	protected JScrollPane valueListBoxPane;
	private JComponent componentToAdd;
	private static final String SELECTED_VALUE_LABEL = "previewDimValueDialog.selectValue_label";

	public SimpleSortedListValuePanel(SwingResourceProvider resourceProvider,
			String title, Vector<String> inputListValues) {
		super(title);
		this.provider = resourceProvider;
		this.listValues = inputListValues;
		initControls();
		addComponents();
	}

	protected void initControls() {
		this.selectedValueLabel = UIUtilities.createLabel(this.provider,
				SELECTED_VALUE_LABEL);

		// The JList is built on the vector only to obtain a default model, which is wrapped by the
		// sorted model and replaced a few lines below.
		this.valueListBox = new JList(this.listValues);
		ListModel lm = valueListBox.getModel();
		AdvancedSortedListModel sortedModel = new AdvancedSortedListModel(lm);
		sortedModel.setMaxValueSize(1);
		sortedModel.setValues(listValues);
		sortedModel.setSortOrder(AdvancedSortedListModel.SortOrder.UNORDERED);
		this.valueListBox.setModel(sortedModel);
		// Both scroll bars are turned off, so values beyond the fixed area cannot be reached by
		// scrolling.
		this.valueListBoxPane = new JScrollPane(this.valueListBox,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The width is padded by the border's side insets so the border does not eat into the
		// 180-pixel content area. With the fallback insets (1, 1, 2, 2), left 1 plus right 2 gives
		// a width of 183, and the height stays 35.
		Insets borderInsets;
		Border border = this.valueListBoxPane.getBorder();
		if (border != null)
			borderInsets = border.getBorderInsets(this.valueListBoxPane);
		else
			borderInsets = new Insets(1, 1, 2, 2);
		Dimension dim = new Dimension(180, 35);
		dim.width += borderInsets.left + borderInsets.right;
		this.valueListBoxPane.setMinimumSize(dim);
		this.valueListBoxPane.setPreferredSize(dim);
		this.valueListBoxPane.setMaximumSize(dim);
	}

	public JList getJList() {
		return this.valueListBox;
	}

	protected void addComponents() {

		int row = 0;
		// row++ passes 0 here and 1 to the next call, so the label sits above the list, which
		// spans two columns and fills its cell.
		this.addComponent(this.selectedValueLabel, row++, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NONE, GridBagConstraints.WEST,
				new Insets(5, 5, 0, 0));

		this.addComponent(this.valueListBoxPane, row++, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.BOTH, GridBagConstraints.WEST,
				new Insets(5, 5, 0, 0));

	}

	/**
	 * Only the list is enabled or disabled, and super.setEnabled is not called, so the panel's own
	 * enabled state stays as it was.
	 */
	public void setEnabled(boolean setEnable) {
		this.valueListBox.setEnabled(setEnable);
	}
	
	public Vector<String> getSelectedValues() {
		return listValues;
	}
	
	/**
	 * Only the field is reassigned, and the list model built in initControls keeps the values it
	 * was first given.
	 */
	public void setSelectedValues(Vector<String> values) {
		listValues = values;
	}
}

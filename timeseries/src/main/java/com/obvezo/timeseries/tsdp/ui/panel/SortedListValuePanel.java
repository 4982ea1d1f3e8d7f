/*
 * Shows a captioned list of string values with a toggle button that sorts it ascending or
 * descending. The label and button share one row, with the list below. The constructor runs
 * initControls before addComponents, and initControls ends by applying the button's state, so the
 * list starts in ascending order. Each re-sort writes the new order back into the vector given to
 * the constructor, which is also the vector getSelectedValues returns.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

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
public class SortedListValuePanel extends DefaultControlPanel {

	private SwingResourceProvider provider;
	private JList valueListBox;
	protected JScrollPane valueListBoxPane;
	private JToggleButton orderButton;
	private JLabel selectValueLabel;
	private Vector<String> listValues;

	private static final String PREVIEW_DIALOG_SELECTVALUE = "previewDimValueDialog.selectValue_label";
	private static final String PREVIEW_DIALOG_SORT_ACCENDING = "previewDimValueDialog.sort_accending";
	private static final String PREVIEW_DIALOG_SORT_DESCENDING = "previewDimValueDialog.sort_descending";

	public SortedListValuePanel(SwingResourceProvider resourceProvider,
			String title, Vector<String> inputListValues) {
		super(title);
		this.provider = resourceProvider;
		this.listValues = inputListValues;
		initControls();
		addComponents();
	}

	protected void initControls() {
		this.selectValueLabel = UIUtilities.createLabel(this.provider,
				PREVIEW_DIALOG_SELECTVALUE);

		// The JList is built on the vector only to get a default model to wrap. The UNORDERED
		// sorted model set here is replaced by an ascending one at the end of this method.
		this.valueListBox = new JList(this.listValues);
		// A fixed cell height lets the list lay out its rows without measuring each value.
		this.valueListBox.setFixedCellHeight(18);
		this.selectValueLabel.setLabelFor(valueListBox);
		ListModel lm = valueListBox.getModel();
		AdvancedSortedListModel sortedModel = new AdvancedSortedListModel(lm);
		sortedModel.setValues(listValues);
		sortedModel.setSortOrder(AdvancedSortedListModel.SortOrder.UNORDERED);
		this.valueListBox.setModel(sortedModel);

		// Minimum, preferred and maximum sizes are all 180 by 250, so the pane keeps that size and
		// longer lists scroll.
		this.valueListBoxPane = new JScrollPane(this.valueListBox);
		this.valueListBoxPane.setMinimumSize(new Dimension(180, 250));
		this.valueListBoxPane.setPreferredSize(new Dimension(180, 250));
		this.valueListBoxPane.setMaximumSize(new Dimension(180, 250));

		this.orderButton = new JToggleButton();
		this.orderButton
				.setActionCommand(PREVIEW_DIALOG_SORT_ACCENDING);
		com.obvezo.ui.swing.UIUtilities.getInstance().configureButton(
				this.orderButton, PREVIEW_DIALOG_SORT_ACCENDING, this.provider);
		this.orderButton.setSelectedIcon(new ImageIcon(this.provider
				.getImageURL(PREVIEW_DIALOG_SORT_DESCENDING)));
		this.orderButton.setRolloverEnabled(false);
		com.obvezo.ui.swing.UIUtilities.getInstance().makeButtonCompact(
				this.orderButton);
		this.orderButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {

				refreshOrderButtonTooltip(provider);
			}
		});
		// Applies the unpressed button state, which sorts the list ascending and sets the tooltip.
		this.refreshOrderButtonTooltip(provider);
	}

	public JList getJList() {
		return this.valueListBox;
	}

	protected void addComponents() {

		int row = 0;
		// Both calls pass row 0, because only the second advances it. The list then fills row 1
		// across two columns.
		this.addComponent(this.selectValueLabel, row, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST,
				new Insets(5, 10, 0, 0));
		this.addComponent(this.orderButton, row++, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.EAST,
				new Insets(5, 0, 0, 10));

		this.addComponent(this.valueListBoxPane, row++, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.BOTH, GridBagConstraints.WEST,
				new Insets(5, 10, 0, 10));

	}

	/**
	 * super.setEnabled is not called, so the panel's own enabled state stays unchanged.
	 */
	public void setEnabled(boolean setEnable) {
		this.orderButton.setEnabled(setEnable);
		this.valueListBox.setEnabled(setEnable);
		this.valueListBoxPane.setEnabled(setEnable);
	}

	protected void refreshOrderButtonTooltip(SwingResourceProvider resourceProvider) {
		this.orderButton
				.setToolTipText(resourceProvider
						.getTooltip(this.orderButton.isSelected() ? PREVIEW_DIALOG_SORT_DESCENDING
								: PREVIEW_DIALOG_SORT_ACCENDING));
		// The current model is wrapped in a new sorted model. listValues is then cleared and
		// refilled in place, so the caller's vector takes the displayed order.
		ListModel lm = valueListBox.getModel();
		AdvancedSortedListModel sortedModel = new AdvancedSortedListModel(lm,
				this.orderButton.isSelected() ? AdvancedSortedListModel.SortOrder.DESCENDING
						: AdvancedSortedListModel.SortOrder.ASCENDING);
		this.valueListBox.setModel(sortedModel);
		listValues.clear();
		listValues.addAll(sortedModel.getValues());

	}
	
	public Vector<String> getSelectedValues() {
		return listValues;
	}
	
	/**
	 * Only the field is reassigned. The next re-sort clears this new vector and fills it with the
	 * values currently in the list.
	 */
	public void setSelectedValues(Vector<String> values) {
		listValues = values;
	}
}

/*
 * Lets the user pick exactly one value from a sortable list and search that list through
 * FindDimensionValueDialog, enabling the OK button passed in only while one value is selected. The
 * constructor restores the values, recent filters, earlier selection and find settings from a
 * DimensionValue, then builds and lays out the controls. allValues is kept in the same order as
 * the list on screen, because the find dialog receives it together with a start index taken from
 * the list. Toggling the order button rebuilds the sorted model, and valueChanged copies the
 * dialog's settings back and selects the value found.
 */
package com.obvezo.timeseries.tsdp.ui.panel;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tsdp.ui.dialog.FindDimensionValueDialog;
import com.obvezo.timeseries.tsdp.ui.dialog.FindDimensionValueDialog.FilterMatchType;
import com.obvezo.timeseries.tsdp.ui.model.AdvancedSortedListModel;
import com.obvezo.timeseries.tsdp.ui.model.FindDimensionValueChanged;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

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
public class SimpleUnselectedValuePanel extends DefaultControlPanel implements FindDimensionValueChanged {

	private SwingResourceProvider provider;
	private JLabel selectValueLabel;
	private JToggleButton orderButton;
	private AbstractButton findButton;
	private JList valueListBox;
	protected JScrollPane valueListBoxPane;
	private Vector<String> allValues;
	private Vector<String> last10Filters;
	private Vector<String> selectedValueList;
	private boolean isFilterMatchCase;
	private DimensionValue dimObject;
	private boolean isFirstClicked = true;
	private FilterMatchType matchType = FindDimensionValueDialog.FilterMatchType.CONTAIN;
	private boolean directionUp = true;
	private Field field;
	private AbstractButton OKButton;

	private static final String PREVIEW_DIALOG_SELECTVALUE = "previewDimValueDialog.dim_vlaues_label";
	private static final String PREVIEW_DIALOG_SORT_ACCENDING = "previewDimValueDialog.sort_accending";
	private static final String PREVIEW_DIALOG_SORT_DESCENDING = "previewDimValueDialog.sort_descending";
	private static final String SIMPLE_UNSELECTED_PANEL_LABEL_BUTTON = "simpleUnselectedPanel.showlabel_label";
	private static final String SIMPLE_UNSELECTED_PANEL_VALUE_BUTTON = "simpleUnselectedPanel.showlabel_value";
	private static final String SIMPLE_UNSELECTED_PANEL_FIND = "simpleUnselectedPanel.find";
	private static final String SIMPLE_UNSELECTED_PANEL_WARNINGLABEL = "simpleUnselectedPanel.warning_label";
	private static final String SIMPLE_UNSELECTED_PANEL_WARNINGTITLE = "simpleUnselectedPanel.warning_title";

	public SimpleUnselectedValuePanel(SwingResourceProvider resourceProvider,
			String title, DimensionValue dimObject, Vector<String> allValues,
			Field field, AbstractButton OKButton) {
		super(title);
		this.provider = resourceProvider;
		this.dimObject = dimObject;
		this.field = field;
		this.OKButton = OKButton;

		// The values saved on dimObject take precedence, and the allValues argument is used only
		// when that list is null or empty.
		if (dimObject.getAllValueList() != null
				&& dimObject.getAllValueList().size() > 0)
			this.allValues = TSDPUtilities.convertListtoVector1(dimObject
					.getAllValueList());
		else
			this.allValues = allValues;
		last10Filters = TSDPUtilities.convertListtoVector1(dimObject
				.getLast10Filters());
		selectedValueList = TSDPUtilities.convertListtoVector1(dimObject
				.getSelectedValueList());
		isFilterMatchCase = dimObject.getFilterIsMatchCase();
		directionUp = dimObject.isMatchCase();
		isFirstClicked = dimObject.isInclude();

		// The match type is stored as the first entry of the excluded value list
		List<String> excludeList = dimObject.getExcludedValueList();

		// An empty or null list skips the lookup. If the first entry is not the name of a
		// FilterMatchType constant, valueOf throws, the exception is ignored, and matchType keeps
		// its CONTAIN default.
		if (excludeList != null && excludeList.size() > 0)
			try {
				matchType = FilterMatchType
						.valueOf(excludeList.get(0));
			} catch (Exception e) {
			}

		// initControls must run first, because addComponents places the controls it creates.
		initControls();
		addComponents();
	}

	private Window getWinParent() {
		return SwingUtilities.getWindowAncestor(this);
	}

	private void initControls() {
		this.selectValueLabel = UIUtilities.createLabel(this.provider,
				PREVIEW_DIALOG_SELECTVALUE);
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
		// Every toggle re-sorts the list and updates the tooltip through
		// refreshOrderButtonTooltip.
		this.orderButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {

				refreshOrderButtonTooltip(provider);
			}
		});
		this.findButton = UIUtilities.createButton(this.provider, "");
		this.findButton
				.setIcon(new ImageIcon(provider
						.getImageURL(SIMPLE_UNSELECTED_PANEL_FIND)));

		this.findButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The search starts at the selected row when there is one, and at row 0 otherwise.
				// Under single selection, getSelectedIndex is that row.
				int searchStartPosition = 0;
				if (valueListBox.getSelectedValues().length > 0)
					searchStartPosition = valueListBox.getSelectedIndex();
				// The window ancestor is cast to Dialog, so the panel must sit inside a Dialog
				// when this button is pressed; any other window type throws ClassCastException.
				// getSimpleUnselectedValuePanel supplies the panel, because inside this listener
				// "this" names the anonymous class.
				FindDimensionValueDialog findDialog = new FindDimensionValueDialog(
						(Dialog) getWinParent(), provider, allValues,
						last10Filters, selectedValueList, isFilterMatchCase,
						searchStartPosition, getSimpleUnselectedValuePanel());
				// The settings from the last search, or those restored from dimObject, are handed
				// on so the dialog opens as it was last left.
				findDialog.setIsFirstClicked(isFirstClicked);
				findDialog.setMatchType(matchType);
				findDialog.setDirectionType(directionUp);
				findDialog.setVisible(true);
			}

		});

		this.valueListBox = new JList(allValues);
		this.selectValueLabel.setLabelFor(valueListBox);
		ListModel lm = valueListBox.getModel();
		// The default model over allValues is wrapped in a sorted model that follows the order
		// button, ascending while the button is not pressed.
		AdvancedSortedListModel sortedModel = new AdvancedSortedListModel(lm,
				this.getSortOrder());
		this.valueListBox.setModel(sortedModel);
		this.valueListBox
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// OK is enabled only when exactly one value is selected, so clearing the selection
		// disables it.
		this.valueListBox.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (valueListBox.getSelectedValues() != null
						&& valueListBox.getSelectedValues().length == 1)
					OKButton.setEnabled(true);
				else
					OKButton.setEnabled(false);
			}
		});
		this.valueListBoxPane = new JScrollPane(valueListBox);
		this.valueListBoxPane.setMinimumSize(new Dimension(450, 200));
		this.valueListBoxPane.setPreferredSize(new Dimension(450, 200));
		this.valueListBoxPane.setBackground(Color.BLUE);
		// allValues is refilled in the model's sorted order so that a row index from the list
		// points to the same value in allValues. That pairing is what the find dialog receives.
		allValues.clear();
		allValues.addAll(sortedModel.getValues());
		// This call also sets the initial tooltip, and it re-sorts once more in the same ascending
		// order.
		this.refreshOrderButtonTooltip(provider);
		// A single remembered value is selected and scrolled into view if it is still among the
		// values. A saved value missing from allValues leaves nothing selected and OK disabled.
		// Zero or several saved values also leave OK disabled.
		if (selectedValueList.size() == 1) {
			String selectedValue = selectedValueList.elementAt(0);
			if (allValues.contains(selectedValue))
				this.valueListBox.setSelectedValue(selectedValue, true);
			OKButton.setEnabled(allValues.contains(selectedValue));
		} else
			OKButton.setEnabled(false);
	}

	private SimpleUnselectedValuePanel getSimpleUnselectedValuePanel() {
		return this;
	}

	/**
	 * Nothing changes unless the dialog reports that Find was clicked. Its settings are then
	 * copied back so the next search opens with them.
	 */
	public void updateContent(FindDimensionValueDialog findDialog) {
		if (findDialog.isFindClicked()) {
			matchType = findDialog.getMatchType();
			directionUp = findDialog.getDirectionType();
			isFirstClicked = findDialog.isFirstClicked();
			isFilterMatchCase = findDialog.getIsFilterMatchCase();
			// Exactly one found value is selected and scrolled to, which fires the selection
			// listener and enables OK. Otherwise a warning is shown over the find dialog.
			if (findDialog.getSelectedValueList().size() == 1) {
				this.valueListBox.setSelectedValue(findDialog
						.getSelectedValueList().elementAt(0), true);
			} else {
				// The warning text is used as a format string and filled with the first recent
				// filter, or with an empty string when there are no recent filters.
				String filter = "";
				if (findDialog.getLast10Filters().size() > 0)
					filter = findDialog.getLast10Filters().get(0);
				String warningText = UIUtilities.getText(provider,
						SIMPLE_UNSELECTED_PANEL_WARNINGLABEL);
				warningText = String.format(warningText, filter);
				JOptionPane.showMessageDialog(findDialog, warningText,
						provider.getString(SIMPLE_UNSELECTED_PANEL_WARNINGTITLE), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	protected void refreshOrderButtonTooltip(SwingResourceProvider resourceProvider) {
		// The tooltip reflects the button's current state: the descending key while it is pressed,
		// the ascending key otherwise.
		this.orderButton
				.setToolTipText(resourceProvider
						.getTooltip(this.orderButton.isSelected() ? PREVIEW_DIALOG_SORT_DESCENDING
								: PREVIEW_DIALOG_SORT_ACCENDING));
		// The current model, which may already be a sorted model, is wrapped in a new one with the
		// new order. allValues is then refilled so it matches the display order.
		ListModel lm = valueListBox.getModel();
		AdvancedSortedListModel sortedModel = new AdvancedSortedListModel(lm,
				this.getSortOrder());
		this.valueListBox.setModel(sortedModel);
		allValues.clear();
		allValues.addAll(sortedModel.getValues());
	}

	private AdvancedSortedListModel.SortOrder getSortOrder() {
		return (this.orderButton.isSelected()) ? AdvancedSortedListModel.SortOrder.DESCENDING
				: AdvancedSortedListModel.SortOrder.ASCENDING;
	}

	private void addComponents() {
		int row = 0;
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonsPanel.add(this.orderButton);
		buttonsPanel.add(this.findButton);

		// The label and the buttons panel both get row 0, because only the second call advances
		// row. The list then takes row 1 across three columns.
		this.addComponent(this.selectValueLabel, row, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST,
				new Insets(5, 5, 0, 0));

		this.addComponent(buttonsPanel, row++, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.EAST,
				new Insets(5, 0, 0, 5));

		this.addComponent(this.valueListBoxPane, row++, 0, 3, 1, 1.0, 0.0,
				GridBagConstraints.BOTH, GridBagConstraints.WEST,
				new Insets(0, 5, 0, 5));

	}

	/**
	 * Returns the field itself, so any change the caller makes shows up in this panel's state.
	 */
	public Vector<String> getAllValues() {
		return this.allValues;
	}

	/**
	 * Only the reference is replaced, and the list shows the new values only after
	 * updateListContext rebuilds the model.
	 */
	public void setAllValues(Vector<String> values) {
		this.allValues = values;
	}

	public boolean getisFilterMatchCase() {
		return isFilterMatchCase;
	}

	public Vector<String> getLast10Filters() {
		return last10Filters;
	}

	public boolean getIsFirstClicked() {
		return isFirstClicked;
	}

	public FilterMatchType getMatchType() {
		return matchType;
	}

	public boolean getDirectionType() {
		return directionUp;
	}

	public JList getList() {
		return valueListBox;
	}

	/**
	 * Wraps the current model in the order the button shows and loads it with allValues, so a
	 * vector set through setAllValues appears in the list.
	 */
	public void updateListContext() {
		ListModel lm = valueListBox.getModel();
		AdvancedSortedListModel slm = new AdvancedSortedListModel(lm,
				orderButton.isSelected() ? AdvancedSortedListModel.SortOrder.DESCENDING
						: AdvancedSortedListModel.SortOrder.ASCENDING);
		slm.setValues(allValues);
		this.valueListBox.setModel(slm);
	}

	/**
	 * The argument must be a FindDimensionValueDialog, and any other type throws
	 * ClassCastException.
	 */
	public void valueChanged(Object value) {
		updateContent((FindDimensionValueDialog) value);
	}
}

/*
 * Shows a modal dialog for choosing values of one dimension for one metric, and writes the choice
 * back into the DimensionValue passed in. The constructor stores its inputs, builds the labels,
 * buttons and a SimpleCustomSelectPanel, lays them out in the main panel, then packs and centres
 * the dialog. All three buttons route to actionPerformed. OK copies the panel's selection, filter
 * and match settings into the DimensionValue and hides the dialog. Cancel disposes it without
 * touching the object. Help sends a help request through the UI session, picking the link from the
 * running application's internal name.
 */
package com.obvezo.timeseries.tsdp.ui.dialog;

import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tsdp.ui.panel.SimpleCustomSelectPanel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * This class represents Select Dimension Value dialog.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n© Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class SimpleSelectDimensionValueDialog extends JDialog implements
		ActionListener {

	/**
	 * SwingResourceProvider to support l10n
	 */
	private SwingResourceProvider provider;

	/**
	 * Data Model Provider
	 */
	private DataModelProvider dataModelProvider;
	/**
	 * keystroke constants
	 */
	private static final KeyStroke CANCEL_KEYSTROKE = KeyStroke.getKeyStroke(
			KeyEvent.VK_ESCAPE, 0);

	/**
	 * button constants
	 */
	private static final String OK_BUTTON = "CONTINUE_BUTTON";

	/**
	 * button constants
	 */
	private static final String CANCEL_BUTTON = "CANCEL_BUTTON";

	/**
	 * button constants
	 **/
	private static final String HELP_BUTTON = "HELP_BUTTON";

	/**
	 * dialog constants
	 */
	private static final String DIALOG_TITLE = "Simple_SelectDimensionValueDialog.Title";

	/**
	 * Dimension field's label
	 */
	private static final String DIALOG_FIELD_LABLE = "SelectDimensionValueDialog.FieldLable";

	/**
	 * Metric's label
	 */
	private static final String DIALOG_MATRIC_LABLE = "SelectDimensionValueDialog.MetricLable";

	/**
	 * group boxes constants
	 */
	private static final String DIALOG_GROUPBOX_SELECTIONFOR = "SelectDimensionValueDialog.gb_selecttionfor";

	/**
	 * The OK Button
	 */
	private AbstractButton OKButton;
	
	/**
	 * The cancel Button
	 */
	private AbstractButton CancelButton;

	/**
	 * The help Button
	 */
	private AbstractButton helpButton;

	/**
	 * The main panel of this dialog
	 */
	private DefaultControlPanel mainPanel = new DefaultControlPanel("");

	/**
	 * Main panel class variables, use these varibles to initilize
	 * SimpleCustomSelectPanel constructor parameters.
	 */
	private Field dimField;

	private DimensionValue dimensionValueObject;

	private String metricName;

	private List<Object> allDimValues;

	/**
	 * Panel of select or delete or search by filter
	 */
	private SimpleCustomSelectPanel simpleCustomPanel;

	
	/* 2 label */
	private JLabel dimensionNameLabel;
	private JLabel metricNameLabel;

	/**
	 * Creates a new SelectDimensionValueDialog.
	 * 
	 * @param dataModelProvider
	 *            The Data Model Provider
	 * @param resourceProvider
	 *            The SwingResourceProvider to support l10n
	 * @param dimField
	 *            The Select Field
	 * @param inputDimensionValue
	 *            The dimension value object.
	 * @param metricName
	 *            The metric name
	 */
	public SimpleSelectDimensionValueDialog(DataModelProvider dataModelProvider,
			SwingResourceProvider resourceProvider, Field dimField,
			DimensionValue inputDimensionValue, String metricName){
		
		// These fields must be set before initControls runs, because it reads the provider, data
		// model provider, field, dimension value and metric name.
		this.dataModelProvider = dataModelProvider;
		provider = resourceProvider;
		this.dimField = dimField;
		this.dimensionValueObject = inputDimensionValue;
		this.metricName = metricName;

		// Because the dialog is modal, a caller's setVisible(true) blocks until the dialog is
		// hidden or disposed.
		setLocationRelativeTo(null);
		setModal(true);
		setTitle(resourceProvider.getString(DIALOG_TITLE));
		setResizable(false);
		
		// Controls are created before addComponents, which places these same label, button and
		// panel objects; reversing the order would add nulls.
		initControls();
		addComponents();

		getContentPane().add(mainPanel);

		// pack must come first: setLocationCenter uses getSize, which stays zero until the dialog
		// is packed.
		pack();
		setLocationCenter();
	}

	/**
	 * Sets the location of the dialog to center.
	 */
	private void setLocationCenter() {
		// For a 1920x1080 screen and a 400x300 dialog, the top-left corner becomes ((1920-400)/2,
		// (1080-300)/2) = (760, 390).
		int w = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int h = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();

		setLocation((w - this.getSize().width) / 2,
				(h - this.getSize().height) / 2);
	}

	/**
	 * Initialize all internal controls.
	 */
	private void initControls() {
		dimensionNameLabel = UIUtilities.createLabel(provider,
				DIALOG_FIELD_LABLE);
		
		metricNameLabel = UIUtilities.createLabel(provider,
				DIALOG_MATRIC_LABLE);
		// The label's accessible name serves as a prefix, and the visible text becomes prefix plus
		// name; for a prefix "Field: " and name "Region" the label reads "Field: Region".
		String des = dimensionNameLabel.getAccessibleContext()
				.getAccessibleName();

		// The dimension value's name is shown in the label and also decides the invalid flag
		// below.
		String dimensionFieldName = dimensionValueObject.getName();
		dimensionNameLabel.setText(des + dimensionFieldName);
		
		String metricNameText = metricNameLabel.getAccessibleContext()
				.getAccessibleName();
		metricNameLabel.setText(metricNameText+this.metricName);
		
		OKButton = UIUtilities.createButton(provider, OK_BUTTON);
		OKButton.addActionListener(this);
		
		CancelButton = UIUtilities.createButton(provider, CANCEL_BUTTON);
		CancelButton.addActionListener(this);

		helpButton = UIUtilities.createButton(provider, HELP_BUTTON);
		helpButton.addActionListener(this);

		// Escape anywhere in the focused window fires this dialog's actionPerformed with
		// CancelButton as the source, so it takes the same path as clicking Cancel.
		CancelButton.registerKeyboardAction(this, CANCEL_KEYSTROKE,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// The panel gets the dialog's OK button and the field's valid values, or an empty list
		// when no field is given.
		simpleCustomPanel = new SimpleCustomSelectPanel(provider, "",
				dimensionValueObject, 
				dimField == null ? new ArrayList<Object>() : dimField.getValidValueDescriptor().getValues(), 
				OKButton,
				dimField);
		// Values are flagged invalid only when the name is non-empty and the data model has no
		// field by that name; an empty name or an existing field leaves them valid.
		if (dataModelProvider.getDataModel().containsField(dimensionFieldName) || dimensionFieldName.length() <= 0) {
			simpleCustomPanel.setValuesInvalid(false);
		} else {
			simpleCustomPanel.setValuesInvalid(true);
		}
	}

	/**
	 * Add all sub components into main panel.
	 */
	private void addComponents() {

		// Post-increment places the dimension label in row 0 and the metric label in row 1 of the
		// group box.
		int row = 0;
		
		// group box for selection
		DefaultControlPanel selectionforPanel = new DefaultControlPanel("");
		selectionforPanel.addComponent(dimensionNameLabel, row++, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.BOTH,
				GridBagConstraints.WEST, new Insets(5, 5, 5, 0));
		selectionforPanel.addComponent(metricNameLabel, row++, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.BOTH,
				GridBagConstraints.WEST, new Insets(5, 5, 5, 0));
		selectionforPanel.setBorder(BorderFactory
				.createTitledBorder(provider
						.getLabel(DIALOG_GROUPBOX_SELECTIONFOR)));

		// Main panel rows run in this order: 0 group box, 1 select panel, 2 buttons, 3 filler.
		int newRow = 0;
		
		// group box for selected items
		mainPanel.addComponent(selectionforPanel, newRow++, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				new Insets(5, 5, 5, 5));
		
		mainPanel.addComponent(simpleCustomPanel, newRow++, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				new Insets(5, 5, 5, 5));
		
		JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		optionsPanel.add(this.OKButton);
		optionsPanel.add(this.CancelButton);
		optionsPanel.add(this.helpButton);

		mainPanel.addComponent(optionsPanel, newRow++, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
				new Insets(0, 0, 0, 0));
		// The empty filler panel has vertical weight 1.0, so it takes any extra height and keeps
		// the rows above pinned to the top.
		mainPanel.addComponent(new JPanel(), newRow++, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
				new Insets(0, 0, 0, 0));
	}

	/**
	 * Inherit abstract function of ActionListener.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Sources are matched by identity against the three buttons; events from any other source
		// are ignored.
		if (e.getSource() == OKButton) {
			doOK();
		} else if (e.getSource() == CancelButton) {
			doCancel();
		} else if (e.getSource() == helpButton) {
			doHelp();
		}
	}

	/**
	 * Handles the OK button.
	 */
	private void doOK() {
		// The panel's selected values are written as both the selected list and the value list,
		// and its full value list becomes the all-values list.
		Vector<String> allValues = simpleCustomPanel.getAllValues();
		Vector<String> selectedValues = simpleCustomPanel.getSelectedValues();

		Vector<String> matchType = new Vector<String>();
		// The panel's match type is stored as its enum constant name in a one-element vector.
		matchType.add(simpleCustomPanel.getMatchType().name());
		
		dimensionValueObject.setSelectedValueList(selectedValues);
		dimensionValueObject.setValueList(selectedValues);
		dimensionValueObject.setAllValueList(allValues);
		dimensionValueObject
				.setType(DimensionValue.DimensionValueType.SELECT);
		dimensionValueObject.setFilterIsMatchCase(simpleCustomPanel
				.getIsFilterMatchCase());
		dimensionValueObject.setLast10Filters(simpleCustomPanel
				.getLast10Filters());
		dimensionValueObject.setMatchCase(simpleCustomPanel
				.getDirectionType());
		dimensionValueObject.setExcludedValueList(matchType);
		dimensionValueObject.setInclude(simpleCustomPanel
				.getFirstClicked());
		// Only this path writes to the DimensionValue; Cancel disposes and leaves the object as it
		// was, and both end the modal wait.
		this.setVisible(false);
	}

	/**
	 * Handles the cancel button.
	 */
	private void doCancel() {
		dispose();
	}

	/**
	 * Displays the help.
	 */
	private void doHelp() {
		// The bracketed default link is kept unless the application's internal name equals
		// "statistics". A null application or null name keeps the default too.
		UISession session = provider.getUISession();
		Application app = session.getApplication();
		String helpLink = "[com.ibm.spss.modeler.help/components/tcm]idh_tcm_build_options_series_to_display";
		if (app != null) {
			String appName = app.getInternalName();
			if (appName != null && appName.equals("statistics")) {
				helpLink = "idh_tcm_build_options_series_to_display";
			}
		}
		session.handleCallback(new TSDPUtilities.HelpRequest(helpLink), null);
	}
}

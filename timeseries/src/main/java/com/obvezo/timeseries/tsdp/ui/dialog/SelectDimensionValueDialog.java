/*
 * A modal editor for a `DimensionValue`. It shows which dimension, metric and role the selection
 * is for, and it embeds a `SelectDimValuesPanel` where the user picks how values are chosen. On
 * Continue, `doOK` writes the panel's state back into the `DimensionValue` passed to the
 * constructor and then hides the dialog. Cancel, or Escape, disposes the dialog without writing
 * anything. Help sends a help request through the UI session callback. The constructor builds the
 * controls, lays them out, packs and then positions the dialog, in that order.
 */
package com.obvezo.timeseries.tsdp.ui.dialog;

import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tsdp.ui.panel.SelectDimValuesPanel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class SelectDimensionValueDialog extends JDialog implements ActionListener {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Taken from `extensionObjectSwingUI` in the constructor, because the title must be read
     * before any field can be assigned.
     */
    SwingResourceProvider resourceProvider;

    ExtensionObjectSwingUI extensionObjectSwingUI = null;

    /**
     * Registered on the Cancel button for the whole focused window, so Escape reaches
     * `actionPerformed` with the Cancel button as source and closes the dialog like a click.
     */
    private static final KeyStroke CANCEL_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    private static final String OK_BUTTON = "CONTINUE_BUTTON";

    private static final String CANCEL_BUTTON = "CANCEL_BUTTON";

    private static final String HELP_BUTTON = "HELP_BUTTON";

    private static final String DIALOG_FIELD_LABLE = "SelectDimensionValueDialog.FieldLable";

    private static final String DIALOG_MATRIC_LABLE = "SelectDimensionValueDialog.MetricLable";

    private static final String DIALOG_ROLE_LABLE = "SelectDimensionValueDialog.RoleLable";

    private static final String DIALOG_TITLE = "SelectDimensionValueDialog.Title";

    private static final String DIALOG_GROUPBOX_SELECT = "SelectDimensionValueDialog.gb_select";

    private static final String DIALOG_GROUPBOX_SELECTIONFOR = "SelectDimensionValueDialog.gb_selecttionfor";

    /**
     * Joined with the upper-cased role to form a resource key. For example, the role "target"
     * looks up "ROLETYPE.TARGET".
     */
    private static final String DIALOG_ROLE_PREFIX = "ROLETYPE.";

    private static final String ICON = "Dialog_Icon";

    private JLabel dimensionNameLabel;

    private JLabel metricNameLabel;

    private JLabel metricRoleLabel;

    private AbstractButton OKButton;

    private AbstractButton CancelButton;

    private AbstractButton helpButton;

    /**
     * Main panel contains all the panels within the dialog
     */
    private DefaultControlPanel mainPanel = new DefaultControlPanel("");

    private SelectDimValuesPanel selectDimValuespanel;

    private Field dimField;

    /**
     * The caller's object. `doOK` changes it in place and never replaces it.
     */
    private DimensionValue dimensionValueObject;
    private DataModelProvider dataModelProvider;
    private String metricName;

    private String metricRole;

    /**
     * The valid values of `dimField`, or an empty list when there is no field. They fill the value
     * list when "all" (case 0) is chosen.
     */
    private List<Object> allDimValues;

    private boolean isCustomDataModel;

    private boolean includeOnly;

    /**
     * The construction of the Dialog.
     * 
     * @param dataModelProvider
     * @param extensionObjectSwingUI
     * @param dimField
     * @param role
     * @param metricName
     * @param isCustomDataModel
     */
    public SelectDimensionValueDialog(DataModelProvider dataModelProvider,
            ExtensionObjectSwingUI extensionObjectSwingUI, Field dimField, DimensionValue inputDimensionValue,
            String role, String metricName, boolean isCustomDataModel, boolean includeOnly) {
        // No owner frame, and `true` makes the dialog modal. The title is read through the
        // parameter because `super` must be the first statement.
        super((Frame) null, extensionObjectSwingUI.getSwingResourceProvider().getString(DIALOG_TITLE), true);
        resourceProvider = extensionObjectSwingUI.getSwingResourceProvider();
        this.extensionObjectSwingUI = extensionObjectSwingUI;
        this.dataModelProvider = dataModelProvider;
        this.dimField = dimField;
        this.dimensionValueObject = inputDimensionValue;
        this.metricRole = role;
        this.metricName = metricName;
        this.isCustomDataModel = isCustomDataModel;
        this.includeOnly = includeOnly;
        setLocationRelativeTo(null);
        setResizable(false);
        initControls();
        addComponents();
        getContentPane().add(mainPanel);
        pack();
        setLocationCenter();
    }

    private void setLocationCenter() {
        int w = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int h = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        // Centred horizontally, but vertically at a quarter of the free space. On a 1920×1080
        // screen, a 600×600 dialog lands at (660, 120).
        setLocation((w - getSize().width) / 2, (h - getSize().height) / 4);
    }

    /**
     * Initiate all the controls
     */
    private void initControls() {
        dimensionNameLabel = UIUtilities.createLabel(resourceProvider, DIALOG_FIELD_LABLE);

        metricNameLabel = UIUtilities.createLabel(resourceProvider, DIALOG_MATRIC_LABLE);
        metricRoleLabel = UIUtilities.createLabel(resourceProvider, DIALOG_ROLE_LABLE);

        // The name shown and checked below comes from the `DimensionValue`, not from `dimField`.
        String dimensionFieldName = dimensionValueObject.getName();
        String metricNameText = metricNameLabel.getAccessibleContext().getAccessibleName();
        String roleText = metricRoleLabel.getAccessibleContext().getAccessibleName();
        String des = dimensionNameLabel.getAccessibleContext().getAccessibleName();
        dimensionNameLabel.setText(des + dimensionFieldName);

        // When `metricName` is null, the label keeps the text it was created with.
        if (metricName != null) {
            metricNameLabel.setText(metricNameText + metricName);
        }
        // `metricRole` must not be null, since `trim` is called on it. A blank role hides the role
        // label instead of looking up a key.
        if (metricRole.trim().length() != 0) {
            metricRoleLabel.setText(roleText + resourceProvider.getString(DIALOG_ROLE_PREFIX + metricRole.toUpperCase()));
            metricRoleLabel.setVisible(true);
        } else {
            metricRoleLabel.setVisible(false);
        }

        // `dimField` may be null. In that case "all" resolves to an empty list, and the validity
        // check below is skipped.
        if (dimField != null) {
            allDimValues = dimField.getValidValueDescriptor().getValues();
        } else {
            allDimValues = new ArrayList<Object>();
        }
        OKButton = UIUtilities.createButton(resourceProvider, OK_BUTTON);
        OKButton.addActionListener(this);
        CancelButton = UIUtilities.createButton(resourceProvider, CANCEL_BUTTON);
        CancelButton.addActionListener(this);
        helpButton = UIUtilities.createButton(resourceProvider, HELP_BUTTON);
        helpButton.addActionListener(this);
        // Routes Escape through this same listener; see `CANCEL_KEYSTROKE`.
        CancelButton.registerKeyboardAction(this, CANCEL_KEYSTROKE, JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The panel receives the same OK button that `doOK` is bound to.
        selectDimValuespanel =
                new SelectDimValuesPanel(dimensionValueObject.getName(), resourceProvider, metricRole,
                        dimensionValueObject, dimField, isCustomDataModel, includeOnly, OKButton);
        selectDimValuespanel.setBorder(BorderFactory.createTitledBorder(resourceProvider
                .getLabel(DIALOG_GROUPBOX_SELECT)));

        // check field name is valid

        if (dimField != null && dimField.getValidValueDescriptor().getValues().size() > 0) {
            // Values count as invalid only when the name is non-empty and the current data model
            // has no field of that name. An empty name counts as valid.
            if (!dataModelProvider.getDataModel().containsField(dimensionFieldName) && dimensionFieldName.length() > 0) {
                selectDimValuespanel.setValuesInvalid(true);
            } else {
                selectDimValuespanel.setValuesInvalid(false);
            }
        }
    }

    /**
     * Add all the components in main dialog panel
     */
    private void addComponents() {
        // Add Selection for GroupBox
        int row = 0;
        // A group box that stacks the dimension, metric and role labels in rows 0 to 2. The hidden
        // role label still takes its row.
        DefaultControlPanel selectionforPanel = new DefaultControlPanel("");

        selectionforPanel.addComponent(dimensionNameLabel, row++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH,
                GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 0));
        selectionforPanel.addComponent(metricNameLabel, row++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH,
                GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 0));
        selectionforPanel.addComponent(metricRoleLabel, row++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH,
                GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 0));
        selectionforPanel
                .setBorder(BorderFactory.createTitledBorder(resourceProvider.getLabel(DIALOG_GROUPBOX_SELECTIONFOR)));

        // Add elements into the main panel
        int newRow = 0;
        // Main panel rows: 0 is the "selection for" box, 1 is the value panel, 2 is a stretching
        // filler and 3 holds the buttons.
        mainPanel.addComponent(selectionforPanel, newRow++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5));
        mainPanel.addComponent(selectDimValuespanel, newRow++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.CENTER, new Insets(5, 5, 5, 5));

        // Add Button Panel
        JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        optionsPanel.add(OKButton);
        optionsPanel.add(CancelButton);
        optionsPanel.add(helpButton);

        // Add filler
        mainPanel.addComponent(new JPanel(), newRow++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
        mainPanel.addComponent(optionsPanel, newRow++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NONE,
                GridBagConstraints.CENTER, new Insets(0, 0, 5, 0));
    }

    /**
     * Process the events that occur in the dialog panel.
     * 
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        // Buttons are told apart by source identity. Escape also arrives here, with the Cancel
        // button as source.
        if (e.getSource() == OKButton) {
            OKButton.requestFocusInWindow();
            doOK();
        } else if (e.getSource() == CancelButton) {
            doCancel();
        } else if (e.getSource() == helpButton) {
            doHelp();
        }
    }

    private void doCancel() {
        this.dispose();
    }

    private void doOK() {
        // The panel reports the chosen radio item as text, which must parse as a decimal integer.
        String type = selectDimValuespanel.getSelectedRadioButtonItem();
        int intType = Integer.parseInt(type);

        List<String> allValues = new ArrayList<String>();
        switch (intType) {
        // "All": the value list becomes the string form of every valid value. For example, valid
        // values [1, 2] give ["1", "2"].
        case 0:
            dimensionValueObject.setType(DimensionValue.DimensionValueType.ALL);
            for (Object v : allDimValues) {
                allValues.add(v.toString());
            }
            dimensionValueObject.setValueList(allValues);
            break;
        // Type and value list keep their previous settings. The list updates after the switch
        // still run.
        case 1:
            break;
        // "Select": the value list becomes the values picked in the panel.
        case 2:
            dimensionValueObject.setType(DimensionValue.DimensionValueType.SELECT);
            dimensionValueObject.setValueList(selectDimValuespanel.getSelectedValues());
            break;
        // Any other number sets ALL with an empty list, because `allValues` was never filled on
        // this path.
        default:
            dimensionValueObject.setType(DimensionValue.DimensionValueType.ALL);
            dimensionValueObject.setValueList(allValues);
            break;
        }

        // These updates run for every case, so the panel's full state is stored even when the type
        // is left unchanged.
        dimensionValueObject.setAllValueList(selectDimValuespanel.getAllValuesList());
        dimensionValueObject.setExcludedValueList(selectDimValuespanel.getExcludedValueList());
        dimensionValueObject.setIncludedValueList(selectDimValuespanel.getIncludedValueList());
        dimensionValueObject.setSelectedValueList(selectDimValuespanel.getSelectedValues());
        dimensionValueObject.setLast10Filters(selectDimValuespanel.getLast10Filters());
        dimensionValueObject.setFilterIsMatchCase(selectDimValuespanel.getFilterIsMatchCase());
        dimensionValueObject.setIncludeModeType(selectDimValuespanel.getIsIncludeMode());
        // Hides rather than disposes, which returns control from the modal `setVisible(true)`
        // call.
        this.setVisible(false);
    }

    private void doHelp() {
        UISession session = extensionObjectSwingUI.getSwingResourceProvider().getUISession();
        Application app = session.getApplication();
        // The default topic id, used whenever the application is null, unnamed or not
        // "statistics".
        String helpLink = "[com.ibm.spss.modeler.help/components/tcm]idh_tcm_select_dimension_values";
        if (app != null) {
            String appName = app.getInternalName();
            // Only an application whose internal name is exactly "statistics" gets the short topic
            // id.
            if (appName != null && appName.equals("statistics")) {
                helpLink = "idh_tcm_select_dimension_values";
            }
        }

        // The request goes through the session's callback with a null second argument. The session
        // is expected to be non-null.
        session.handleCallback(new TSDPUtilities.HelpRequest(helpLink), null);
    }

}

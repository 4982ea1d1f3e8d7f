/*
 * A modal, read-only preview of matched values. It sorts the supplied vector, shows it in a
 * `SortedListValuePanel`, and offers Close and Help buttons. The constructor needs a fixed order:
 * `initControls` builds the panel and buttons and wires their listeners, `addComponents` places
 * them in `mainPanel`, and then the panel is added to the content pane, packed and centred. Close
 * only hides the dialog, which returns control to whoever made it visible.
 */
package com.obvezo.timeseries.tsdp.ui.dialog;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tsdp.ui.panel.SortedListValuePanel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class PreviewDimensionValueDialog extends JDialog {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 1L;

    private SwingResourceProvider provider;

    /**
     * This holds the caller's own vector. `initControls` sorts it in place, so the caller sees it
     * sorted after construction.
     */
    private Vector<String> matchedValues;

    /**
     * Main panel contains all the panels within the dialog
     */
    private DefaultControlPanel mainPanel = new DefaultControlPanel("");

    private SortedListValuePanel sortedListValuePanel;

    private AbstractButton closeBtn;

    private AbstractButton helpBtn;

    private static final String PREVIEW_DIALOG_TITLE = "previewDimValueDialog.title";

    private static final String PREVIEW_DIALOG_CLOSE = "previewDimValueDialog.close_btn";

    private static final String PREVIEW_DIALOG_HELP = "previewDimValueDialog.help_btn";

    private static final String ICON = "Dialog_Icon";

    /**
     * The constructor of the PreviewDimensionValueDialog.
     * 
     * @param resourceProvider
     * @param inputMatchedValues
     */
    public PreviewDimensionValueDialog(SwingResourceProvider resourceProvider, Vector<String> inputMatchedValues) {
        provider = resourceProvider;
        matchedValues = inputMatchedValues;
        setTitle(provider.getString(PREVIEW_DIALOG_TITLE));
        setModal(true);
        setIconImage(UIUtilities.createImage(provider, ICON));
        initControls();
        addComponents();
        getContentPane().add(mainPanel);
        pack();
        setLocationCenter();
    }

    private void setLocationCenter() {
        int w = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int h = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        // Same centring rule as elsewhere. A 1920×1080 screen and a 500×400 dialog give the
        // position (710, 340).
        setLocation((w - getSize().width) / 2, (h - getSize().height) / 2);
    }

    /**
     * Initiate all controls
     */
    protected void initControls() {
        // Sorts in natural `String` order, which is case-sensitive: ["b", "B", "a"] becomes ["B",
        // "a", "b"]. The sort changes the caller's vector.
        Collections.sort(matchedValues);
        // The values are sorted before the panel is built, so the panel receives them already in
        // order.
        sortedListValuePanel = new SortedListValuePanel(provider, "", matchedValues);

        closeBtn = UIUtilities.createButton(provider, PREVIEW_DIALOG_CLOSE);
        helpBtn = UIUtilities.createButton(provider, PREVIEW_DIALOG_HELP);

        // Add Listeners
        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Delegates to the protected `doClose`, so a subclass can change what closing
                // means.
                doClose();
            }
        });

        helpBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doHelp();
            }
        });
    }

    /**
     * Add all components
     */
    protected void addComponents() {
        // Each `row++` moves to the next grid row: the list panel goes in row 0, the filler in row
        // 1 and the buttons in row 2.
        int row = 0;

        // A vertical weight of 0 keeps the list panel at its preferred height. Any extra space
        // goes to the filler below.
        mainPanel.addComponent(sortedListValuePanel, row++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH,
                GridBagConstraints.WEST, new Insets(5, 0, 0, 0));

        // Add Button Panel
        JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        optionsPanel.add(closeBtn);
        optionsPanel.add(helpBtn);

        // Add filler
        mainPanel.addComponent(new JPanel(), row++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));

        mainPanel.addComponent(optionsPanel, row++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.CENTER, new Insets(5, 0, 5, 0));
    }

    /**
     * Close the dialog
     * 
     */
    protected void doClose() {
        // Hiding rather than disposing keeps the dialog and its components in memory, and it makes
        // a blocking modal `setVisible(true)` return.
        setVisible(false);
    }

    protected void doHelp() {
    }

}

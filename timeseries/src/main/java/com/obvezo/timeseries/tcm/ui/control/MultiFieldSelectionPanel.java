/*
 * Panel for picking several fields from a list of field names, with a FieldListHelper bound to the
 * list above it and buttons below that select all fields, none, or every field of one measurement
 * kind. The list holds String names, and measurement details are looked up by name in the data
 * model reached through the FieldListModel. The constructor creates the list and scroll pane
 * through overridable factory methods and lays out the helper and buttons. It then calls refresh,
 * which enables only the type buttons that have matching fields. Selections are read back through
 * getSelectedFieldNames.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.ui.swing.UIUtilities;
import com.obvezo.ui.swing.common.field.FieldListHelper;
import com.obvezo.ui.swing.common.field.FieldListModel;
import com.obvezo.ui.swing.common.field.FieldListRenderer;
import com.obvezo.ui.swing.common.field.SelectionProvider;
import com.obvezo.ui.swing.common.field.SelectionProviderListRenderer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MultiFieldSelectionPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;
    public static final String SELECT_FLAGS = "FieldSelection.selectFlags";
    public static final String SELECT_NOMINALS = "FieldSelection.selectNominals";
    public static final String SELECT_RANGES = "FieldSelection.selectRanges";
    public static final String SELECT_ALL = "select_all";
    public static final String SELECT_NONE = "select_none";    
    
	private FieldListHelper selectorHelper;
	private JButton selectAllButton;
	private JButton selectAllFlagsButton;
	private JButton selectAllSetsButton;
	private JButton selectAllRangesButton;
	private JButton selectNoneButton;
    private JList list;
	private javax.swing.JScrollPane scroller;
	private FieldListRenderer listRenderer;
	private SwingResourceProvider resourceProvider;
	
    public MultiFieldSelectionPanel(
    		FieldListModel model,
    		SelectionProvider selectionProvider, 
    		SwingResourceProvider resourceProvider, List<MeasurementType> measures
    		) {
    	// Order matters: configureSelector needs the list for the helper, and refresh needs the
    	// buttons that configureSelector creates.
    	this.resourceProvider = resourceProvider;
        list = createFieldList(model);
        scroller = createScroller(list);

        listRenderer = new FieldListRenderer(resourceProvider.getSystemResourceProvider());
        // The field renderer is wrapped by a SelectionProviderListRenderer, which also receives
        // the selection provider.
        list.setCellRenderer(new SelectionProviderListRenderer(listRenderer, selectionProvider));

        configureScroller();

        configureSelector(resourceProvider);
        refresh(model);
    }


    /**
     * Overridable factories called early in the constructor, so overrides cannot rely on
     * listRenderer or selectorHelper, which are assigned later.
     */
    protected JList createFieldList(FieldListModel model) {
        return new JList(model);
    }

    protected JScrollPane createScroller(JList list) {
        return new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }
    /**
     * Empty hook, called after the renderer is set, that subclasses can override to adjust the
     * scroll pane.
     */
    protected void configureScroller() {

    }

    public JButton createButton(String actionResourceKey,
            SwingResourceProvider resourceProvider, boolean compact) {

    	JButton button = new JButton();
    	UIUtilities.getInstance().configureButton(button, actionResourceKey, resourceProvider);
    	// The resource key doubles as the action command, so listeners can tell the buttons apart
    	// by it.
    	button.setActionCommand(actionResourceKey);
    	if (compact) {
    		UIUtilities.getInstance().makeButtonCompact(button);
    	}
    	return button;
}
    protected void configureSelector(SwingResourceProvider resourceProvider) {
        setLayout(new BorderLayout());

        selectorHelper = new FieldListHelper(list, resourceProvider.getSystemResourceProvider());

        JPanel buttonPanel = new JPanel(new FlowLayout());

        selectAllButton = createButton(SELECT_ALL, resourceProvider, true);
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAllFields();
            }
        });
        // The three type buttons read their labels from the system resource provider, while select
        // all and select none use the provider passed in.
        selectAllFlagsButton = createButton(SELECT_FLAGS, resourceProvider.getSystemResourceProvider(), true);
        selectAllFlagsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAllFlagFields();
            }
        });

        selectAllSetsButton = createButton(SELECT_NOMINALS, resourceProvider.getSystemResourceProvider(), true);
        selectAllSetsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAllSetFields();
            }
        });
        selectAllRangesButton = createButton(SELECT_RANGES, resourceProvider.getSystemResourceProvider(), true);
        selectAllRangesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAllRangeFields();
            }
        });

        selectNoneButton = createButton(SELECT_NONE, resourceProvider, true);
        selectNoneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectNoFields();
            }
        });

        buttonPanel.add(selectAllButton);
        buttonPanel.add(selectAllFlagsButton);
        buttonPanel.add(selectAllSetsButton);
        buttonPanel.add(selectAllRangesButton);
        buttonPanel.add(selectNoneButton);

        // Helper in the north, list in the centre so it takes the spare space, buttons in the
        // south.
        add(selectorHelper, BorderLayout.NORTH);
        add(scroller, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

    }
    
    protected void refresh(FieldListModel model) {
        // With a null model nothing changes and the type buttons keep their current state.
        if (model != null) {
            // Each field counts toward at most one button: flag is tested first, then the set
            // kinds, then continuous. For names a (flag) and b (continuous), only the flags and
            // ranges buttons end up enabled. Non-String elements and names unknown to the data
            // model are skipped.
            boolean enableFlags = false;
            boolean enableSets = false;
            boolean enableRanges = false;

            // the model holds field names; look each one up in the data model
            DataModel dataModel = model.getDataModelProvider().getDataModel();
            for (int i = 0; i < model.getSize(); i++) {
                Object element = model.getElementAt(i);
                if (element instanceof String) {
                    Field field = dataModel.getField((String)element);
                    if (field != null) {
                        if (field.isMeasureFlag()) {
                            enableFlags = true;
                        }
                        else if (field.isMeasureDiscrete() ||
                                 field.isMeasureOrderedSet() ||
                                 field.isMeasureUnorderedSet()) {
                            enableSets = true;
                        }
                        else if (field.isMeasureContinuous()) {
                            enableRanges = true;
                        }
                    }
                }
            }
            // Select all and select none are never touched here, so they stay enabled whatever the
            // list holds.
            selectAllFlagsButton.setEnabled(enableFlags);
            selectAllSetsButton.setEnabled(enableSets);
            selectAllRangesButton.setEnabled(enableRanges);
        }
    }

    protected FieldListHelper getFieldSelectorHelper() {
        return selectorHelper;
    }
    
    public JList getList() {
        return this.list;
    }

    @SuppressWarnings("unchecked")
	public List<String> getSelectedFieldNames() {
        List<String> selected = new LinkedList<String>();
        // getSelectedValues returns selections in ascending index order, so names come back in
        // list order. Each value is cast to String, and a new list is built on every call.
        Object[] values = this.getList().getSelectedValues();
        for (Object value : values) {
            selected.add((String)value);
        }
        return selected;
    }
    public JList getListComponent(){
		return list;
	}

    // ----------------------------------------------------------------------
    // API for selecting certain types of fields
    // ----------------------------------------------------------------------

    protected void selectFieldsOfType(MeasurementType measure) {
        // Replaces the current selection, whereas addFieldsOfType extends it.
        list.clearSelection();
        addFieldsOfType(measure);
    }

    @SuppressWarnings("unchecked")
	protected void addFieldsOfType(MeasurementType measure) {
        // Every element is cast to String and looked up, so the list must contain only names of
        // fields that exist in the data model. Measurement values are compared with ==, and each
        // match is added as a one-index interval.
        ListModel model = list.getModel();

        DataModel dataModel = ((FieldListModel)list.getModel()).getDataModelProvider().getDataModel();

        int size = model.getSize();
        for (int i = 0; i < size; i++) {
            Field field = dataModel.getField((String)model.getElementAt(i));
            if (field.getFieldMeasurement() == measure) {
                list.addSelectionInterval(i, i);
            }
        }
    }

    public void selectAllFields() {
        // For five fields this selects indices 0 to 4. On an empty list the interval is (0, -1),
        // which the default list selection model ignores.
        list.setSelectionInterval(0, list.getModel().getSize() - 1);
    }
    public void selectAllFlagFields() {
        selectFieldsOfType(MeasurementType.flag);
    }
    public void selectAllSetFields() {
        // Set fields are the union of nominal and ordinal fields: the first call clears the
        // selection and selects nominals, and the second adds ordinals without clearing.
        selectFieldsOfType(MeasurementType.nominal);
        addFieldsOfType(MeasurementType.ordinal);
    }
    public void selectAllRangeFields() {
        selectFieldsOfType(MeasurementType.continuous);
    }
    public void selectNoFields() {
        list.clearSelection();
    }

}

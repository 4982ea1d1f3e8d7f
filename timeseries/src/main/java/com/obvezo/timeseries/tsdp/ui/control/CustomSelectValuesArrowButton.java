/*
 * Moves string values between an unselected-values list (the source) and a selected-values list
 * (the target) in a value-picking dialog, in either an advanced mode with all, matched and
 * unmatched tabs or a simple mode with one source list. A press of the arrow runs actionPerformed:
 * the right orientation moves the chosen source values to the target and the left orientation
 * moves target values back. Each move first checks for duplicates, then updates both list models,
 * syncs the panel-held value vectors, reselects the moved items and flips the arrow. Focus and
 * selection events go through setArrowOrientationForSource, which enables the button and points
 * the arrow toward the list that lacks the selection. The list setters must run before any move,
 * since the getters otherwise return null lists.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.core.extension.specification.ArrowButtonOrientation;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tsdp.ui.model.AdvancedSortedListModel;
import com.obvezo.timeseries.tsdp.ui.panel.SimpleSortedListValuePanel;
import com.obvezo.timeseries.tsdp.ui.panel.SimpleUnselectedValuePanel;
import com.obvezo.timeseries.tsdp.ui.panel.SortedListValuePanel;
import com.obvezo.timeseries.tsdp.ui.panel.UnSelectedValuesMainPanel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.ui.swing.control.ArrowButton;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * This class defines lowest level widget which will bind to the value select
 * source UI component. Most of functionality just response to the default
 * values select source UI component
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class CustomSelectValuesArrowButton extends ArrowButton

{
    /**
     * Holds the selected-values list; every move either adds to or removes from its model.
     */
    private JList targetList = null;

    /**
     * Used as the source list only in simple mode; advanced mode picks one of the three tab lists
     * instead.
     */
    private JList sourceList = null;

    /**
     * One list per tab of the unselected panel (all, matched, unmatched); getSourceList chooses
     * among them by the current tab.
     */
    private JList sourceAllList = null;

    private JList sourceMatchedList = null;

    private JList sourceUnMatchedList = null;

    /**
     * Working copies of the unselected values; the move operations replace these references with
     * the panel's own vectors before editing them.
     */
    private Vector<String> allValues = new Vector<String>();

    private Vector<String> includedValues = new Vector<String>();

    private Vector<String> excludedValues = new Vector<String>();

    /**
     * Holds the vector last read from whichever selected-values panel is in use; its size decides
     * whether the OK button is enabled.
     */
    private Vector<String> selectedPanelValues = new Vector<String>();

    private UnSelectedValuesMainPanel unSelectedMainPanel;

    private SortedListValuePanel selectedPanel;

    private SimpleUnselectedValuePanel simpleUnselectedPanel;

    private SimpleSortedListValuePanel simpleSelectedPanel;

    /**
     * False for the tabbed unselected panel, true for the simple panel pair; it chooses both the
     * source list and the sync routine for each move.
     */
    private boolean isSimple = false;

    /**
     * Enabled after each move only while the selected panel still holds at least one value.
     */
    private AbstractButton OKButton;

    /**
     * Advanced-mode constructor: keeps the tabbed unselected panel and the sorted selected panel,
     * and leaves isSimple false.
     */
    public CustomSelectValuesArrowButton(
            final ArrowButtonOrientation arrowButtonOrientation,
            final SwingResourceProvider resourceProvider,
            final UnSelectedValuesMainPanel inputUnSelectedMainPanel,
            final SortedListValuePanel sortedListValuePanel,
            final AbstractButton OKButton) {
        super(arrowButtonOrientation, resourceProvider);
        setAutoTipText(true);
        this.unSelectedMainPanel = inputUnSelectedMainPanel;
        this.selectedPanel = sortedListValuePanel;
        this.OKButton = OKButton;
    }

    /**
     * Simple-mode constructor: keeps the simple panel pair and turns simple mode on, so
     * getSourceList returns sourceList and never reads the tab option.
     */
    public CustomSelectValuesArrowButton(
            final ArrowButtonOrientation arrowButtonOrientation,
            final SwingResourceProvider resourceProvider,
            final SimpleUnselectedValuePanel inputUnselectedPanel,
            final SimpleSortedListValuePanel sortedListValuePanel,
            final boolean isSimple,
            final AbstractButton OKButton) {
        super(arrowButtonOrientation, resourceProvider);
        setAutoTipText(true);
        this.simpleUnselectedPanel = inputUnselectedPanel;
        this.simpleSelectedPanel = sortedListValuePanel;
        this.isSimple = true;
        this.OKButton = OKButton;
    }

    /**
     * Re-evaluates enablement and arrow direction for the focused list, then refreshes the
     * accessible name so it follows the arrow's direction.
     */
    @Override
    public void focusGained(final FocusEvent event) {
        setArrowOrientationForSource(event.getSource());
        setAccessibleContextName(resourceProvider);
    }

    public JList getTargetList() {
        return this.targetList;
    }

    /**
     * The item source is a mover wrapping whatever getSourceList returns at this moment, so in
     * advanced mode the unselected panel must already be set. Registering this button as a
     * selection listener keeps the arrow in step with clicks in the target list.
     */
    public void setTargetList(final JList list) {
        this.targetList = list;
        this.setItemSource(new ValueItemMover(getSourceList()));
        this.targetList.addListSelectionListener(this);
    }

    /**
     * In advanced mode the tab option picks the list: for example tab 1 gives the matched list,
     * tab 2 the unmatched list, and 0 or any other value the all-values list.
     */
    public JList getSourceList() {
        if (!isSimple) {
            switch (unSelectedMainPanel.getTabOption()) {
            case 0:
                return this.getSourceAllList();
            case 1:
                return this.getSourceMatchedList();
            case 2:
                return this.sourceUnMatchedList;
            default:
                return this.getSourceAllList();
            }
        }
        
        return sourceList;
    }

    /**
     * Wraps the simple source list in a mover registered as the item target and listens to its
     * selection.
     */
    public void setSourceList(final JList list) {
        this.sourceList = list;
        this.setItemTarget(new ValueItemMover(this.sourceList));
        this.sourceList.addListSelectionListener(this);
    }

    public JList getSourceAllList() {
        return this.sourceAllList;
    }

    /**
     * Each tab-list setter only stores the list and listens to its selection; no mover is built
     * for these lists.
     */
    public void setSourceAllList(final JList list) {
        this.sourceAllList = list;
        this.sourceAllList.addListSelectionListener(this);
    }

    public JList getSourceMatchedList() {
        return sourceMatchedList;
    }

    public void setSourceMatchedList(final JList list) {
        this.sourceMatchedList = list;
        this.sourceMatchedList.addListSelectionListener(this);
    }

    public JList getSourceUnMatchedList() {
        return sourceUnMatchedList;
    }

    public void setSourceUnMatchedList(final JList list) {
        this.sourceUnMatchedList = list;
        this.sourceUnMatchedList.addListSelectionListener(this);
    }

    /**
     * Return the stored vector references directly, so callers share them with this button.
     */
    public Vector<String> getAllValues() {
        return this.allValues;
    }

    public Vector<String> getIncludedVaulues() {
        return this.includedValues;
    }

    public Vector<String> getExcludedValues() {
        return this.excludedValues;
    }

    /**
     * These setters replace the references without copying; the next move replaces them again with
     * the panel's vectors.
     */
    public void setAllValues(final Vector<String> all) {
        this.allValues = all;
    }

    public void setIncludedValues(final Vector<String> included) {
        this.includedValues = included;
    }

    public void setExlucdedValues(final Vector<String> excluded) {
        this.excludedValues = excluded;
    }

    /**
     * Only the "arrowPressed" command is handled; the current arrow orientation decides the
     * direction of the move.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        if ("arrowPressed".equals(event.getActionCommand())) {
            if (this.arrowOrientation == ArrowButtonOrientation.right) {
                // Moving from source to target.
                final Object[] selectedList = getSourceList().getSelectedValues();
                // Both models are cast to AdvancedSortedListModel, so each list must be backed by
                // that model type. If any selected value already exists in the target, nothing
                // moves and focus returns to the source.
                if (selectedList != null) {
                    if (this.canTransferAllValuesToTargets(selectedList, getTargetList())) {
                        final AdvancedSortedListModel sourceLM = (AdvancedSortedListModel)getSourceList().getModel();
                        final AdvancedSortedListModel targetLM = (AdvancedSortedListModel)getTargetList().getModel();

                        // Values are converted to strings because the models, the panel vectors
                        // and the duplicate check all work on string values.
                        List<String> selectedListStrings = new ArrayList<String>();
                        for (Object value : selectedList) {
                            selectedListStrings.add(value.toString());
                        }

                        // Adding to the target before removing from the source keeps each value
                        // present in at least one model during the move.
                        targetLM.addElements(selectedListStrings);
                        sourceLM.removeElements(selectedListStrings);
                        if (isSimple) {
                            // simple dialog 
                            simpleListsLeftToRightOperation(selectedListStrings);
                        } else {
                            // advance dialog
                            advancedListsLeftToRightOperation(selectedListStrings);
                        }
                        // Clearing and then reselecting each moved value by its new sorted index
                        // leaves exactly the moved items selected; findElementIndex gives -1 for a
                        // missing value, which yields an empty index array and no selection.
                        getTargetList().clearSelection();
                        for (String string : selectedListStrings) {
                            int targetIndex = targetLM.findElementIndex(string);
                            Integer[] targetIndices;
                            if (targetIndex > -1) {
                                targetIndices = new Integer[] { targetIndex };
                            } else {
                                targetIndices = new Integer[0];
                            }

                            for (int i : targetIndices) {
                                this.getTargetList().addSelectionInterval(i, i);
                            }

                        }
                        // Flips the arrow to the left so the next press can send the just-moved,
                        // now-selected values back.
                        if (this.arrowOrientation == ArrowButtonOrientation.right) {
                            this.setArrowOrientation(ArrowButtonOrientation.left);
                        }

                        this.getTargetList().requestFocusInWindow();

                    } else {

                        this.getSourceList().requestFocusInWindow();
                    }

                }
            } else if (this.arrowOrientation == ArrowButtonOrientation.left) {
                // move from target to source.
                Object[] selectedValues;
                // In simple mode only the first value held by the simple selected panel is moved,
                // wrapped in a one-element array; advanced mode uses the target list's own
                // selection.
                if (isSimple) {
                    Vector<String> values = simpleSelectedPanel.getSelectedValues();
                    Object[] singleSelection = new Object[1];
                    if (values != null && values.size() > 0) {
                        singleSelection[0] = values.get(0);
                    }
                    selectedValues = singleSelection;
                } else {
                    selectedValues = this.getTargetList().getSelectedValues();
                }
                
                if (selectedValues != null) {
                    // The check runs against the source list, so a value already present there
                    // blocks the whole move and focus stays on the target.
                    final boolean canTransfer = this.canTransferAllValuesToTargets(selectedValues, getSourceList());
                    if (canTransfer) {
                        final AdvancedSortedListModel sourceLM = (AdvancedSortedListModel)getSourceList().getModel();
                        final AdvancedSortedListModel targetLM = (AdvancedSortedListModel)getTargetList().getModel();

                        List<String> selectedValuesStrings = new ArrayList<String>();
                        for (Object value : selectedValues) {
                            selectedValuesStrings.add(value.toString());
                        }

                        // Only the target model is edited directly here; the returned values reach
                        // the source list through the panel refresh done by the sync routine that
                        // follows.
                        targetLM.removeElements(selectedValuesStrings);
                        if (isSimple) {
                            simpleListsRightToLeftOperation(selectedValuesStrings);
                        } else {
                            advancedListsRightToLeftOperation(selectedValuesStrings);
                        }
                        // After the panel refresh, the returned values are looked up in the source
                        // model and reselected in the same way as in the rightward move.
                        getSourceList().clearSelection();
                        for (String value : selectedValuesStrings) {
                            int index = sourceLM.findElementIndex(value);
                            Integer[] indices;
                            if (index > -1) {
                                indices = new Integer[] { index };
                            } else {
                                indices = new Integer[0];
                            }
                            for (int i : indices) {
                                this.getSourceList().addSelectionInterval(i, i);
                            }

                        }

                        // Flips the arrow back to the right, so pressing again would move the
                        // returned values to the target.
                        if (this.arrowOrientation == ArrowButtonOrientation.left) {
                            this.setArrowOrientation(ArrowButtonOrientation.right);
                        }
                        this.getSourceList().requestFocusInWindow();

                    } else {
                        this.getTargetList().requestFocusInWindow();
                    }

                }

            }
        }

    }

    /**
     * Appends the returned values to the panel's full list and re-filters it with the panel's
     * filter and match-case setting. It then chooses which tab to show and removes the values from
     * the selected panel.
     */
    private void advancedListsRightToLeftOperation(final List<String> selectedValuesStrings) {
        this.allValues = unSelectedMainPanel.getAllValues();

        // Add the moved values back to the unselected values
        for (String value : selectedValuesStrings) {
            this.allValues.add(value);
        }

        // Update the unselected panel values and refilter them into included and excluded values
        unSelectedMainPanel.setAllValues(this.allValues);
        includedValues = unSelectedMainPanel.getIncludedValues();
        excludedValues = unSelectedMainPanel.getExcludedValues();
        // The included size is taken before filtering so that a change in it can be detected
        // afterwards.
        int includeOldSize = includedValues.size();
        TSDPUtilities.getFilterResult(allValues, unSelectedMainPanel.getFilter(),
                unSelectedMainPanel.isMatchCase(), includedValues, excludedValues);
        unSelectedMainPanel.setIncludedValues(includedValues);
        unSelectedMainPanel.setExlucdedValues(excludedValues);

        // Tab 0 stays on tab 0. From tab 1 or 2, a change in the included vector's size shows tab
        // 1 and no change shows tab 2, for example 3 included becoming 4 shows the matched tab. If
        // both vectors end up empty, the all-values tab is shown instead.
        int tabIndex = unSelectedMainPanel.getTabOption();
        int targetTabIndex = 0;
        if (tabIndex > 0) {
            if (includeOldSize != includedValues.size()) {
                targetTabIndex = 1;
            } else {
                targetTabIndex = 2;
            }
            // Fall back to the all values tab when nothing is filtered
            if (includedValues.size() == 0 && excludedValues.size() == 0) {
                targetTabIndex = 0;
            }
        }
        unSelectedMainPanel.updateCurrentTabListContent(targetTabIndex);
        // modify selectedPanel
        this.selectedPanelValues = selectedPanel.getSelectedValues();
        for (String value : selectedValuesStrings) {
            if (selectedPanelValues.contains(value)) {
                selectedPanelValues.removeElement(value);
            }
        }
        selectedPanel.setSelectedValues(selectedPanelValues);
        if (selectedPanelValues.size() > 0) {
            OKButton.setEnabled(true);
        } else {
            OKButton.setEnabled(false);
        }

    }

    /**
     * Simple counterpart of the advanced return: appends to the simple panel's values, refreshes
     * its list, then removes the values from the selected panel and sets OK by what remains.
     */
    private void simpleListsRightToLeftOperation(List<String> selectedValuesStrings) {
        // Add the moved values back to the unselected panel
        this.allValues  =  simpleUnselectedPanel.getAllValues();
        for (String value : selectedValuesStrings) {
            this.allValues.add(value);
        }
        simpleUnselectedPanel.setAllValues(this.allValues);
        simpleUnselectedPanel.updateListContext();
        // modify selectedPanel
        this.selectedPanelValues = simpleSelectedPanel.getSelectedValues();
        for (String value : selectedValuesStrings) {
            if (selectedPanelValues.contains(value)) {
                selectedPanelValues.removeElement(value);
            }
        }
        simpleSelectedPanel.setSelectedValues(selectedPanelValues);
        if (selectedPanelValues.size() > 0) {
            OKButton.setEnabled(true);
        } else {
            OKButton.setEnabled(false);
        }

    }

    /**
     * A value is added only while the selected panel is empty, so at most one value lands there.
     * For example, moving "a" and "b" onto an empty panel adds "a" only.
     */
    private void simpleListsLeftToRightOperation(List<String> selectedListStrings) {
        boolean isMoved = false;
        selectedPanelValues = simpleSelectedPanel.getSelectedValues();
        for (String value : selectedListStrings) {
            if (!selectedPanelValues.contains(value) && selectedPanelValues.size() <= 0) {
                selectedPanelValues.add(value);
                isMoved = true;
            }
        }

        simpleSelectedPanel.setSelectedValues(selectedPanelValues);
        if (selectedPanelValues.size() > 0) {
            OKButton.setEnabled(true);
        } else {
            OKButton.setEnabled(false);
        }

        // Remove the moved values from the unselected panel
        this.allValues  =  simpleUnselectedPanel.getAllValues();
        for (String value : selectedListStrings) {
            if (isMoved) {
                this.allValues.remove(value);
            }
        }
        simpleUnselectedPanel.setAllValues(this.allValues);
        simpleUnselectedPanel.updateListContext();

    }

    /**
     * Adds values not already in the selected panel, so a value is never listed twice there, then
     * removes the moved values from the vectors behind the current tab.
     */
    private void advancedListsLeftToRightOperation(List<String> selectedListStrings) {
        // modify selectedPanel
        this.selectedPanelValues = selectedPanel.getSelectedValues();
        for (String value : selectedListStrings) {
            if (!selectedPanelValues.contains(value)) {
                selectedPanelValues.add(value);
            }
        }
        selectedPanel.setSelectedValues(selectedPanelValues);
        if (selectedPanelValues.size() > 0) {
            OKButton.setEnabled(true);
        } else {
            OKButton.setEnabled(false);
        }
        // Remove items from left side tab panel model values
        switch (unSelectedMainPanel.getTabOption()) {
        // On the all-values tab, values are also removed from this button's own included and
        // excluded fields, which still hold whatever they were last assigned rather than values
        // read fresh from the panel.
        case 0:// all values
            allValues = unSelectedMainPanel.getAllValues();
            for (String value : selectedListStrings) {
                allValues.remove(value);
                if (includedValues.contains(value)) {
                    includedValues.remove(value);
                }
                if (excludedValues.contains(value)) {
                    excludedValues.remove(value);
                }
            }
            unSelectedMainPanel.setAllValues(allValues);
            break;
        // On the matched or unmatched tab, the panel's vector for that tab and its full list are
        // both edited; Vector.remove removes only the first matching occurrence.
        case 1:
            includedValues = unSelectedMainPanel.getIncludedValues();
            allValues = unSelectedMainPanel.getAllValues();
            for (String value : selectedListStrings) {
                includedValues.remove(value);
                allValues.remove(value);
            }
            unSelectedMainPanel.setIncludedValues(includedValues);
            unSelectedMainPanel.setAllValues(allValues);
            break;
        case 2:
            excludedValues = unSelectedMainPanel.getExcludedValues();
            allValues = unSelectedMainPanel.getAllValues();
            for (String value : selectedListStrings) {
                excludedValues.remove(value);
                allValues.remove(value);
            }
            unSelectedMainPanel.setExlucdedValues(excludedValues);
            unSelectedMainPanel.setAllValues(allValues);
            break;
        default:
            allValues = unSelectedMainPanel.getAllValues();
            for (String value : selectedListStrings) {
                allValues.remove(value);
            }
            unSelectedMainPanel.setAllValues(allValues);
            break;
        }
        // Refreshes the tab still in view so its list reflects the edited vectors.
        unSelectedMainPanel.updateCurrentTabListContent(unSelectedMainPanel.getTabOption());
    }

    /**
     * The button is disabled first and re-enabled only when the focused list has a selection that
     * can move without duplicates; focus from any source other than a JList changes nothing.
     */
    @Override
    protected void setArrowOrientationForSource(final Object source) {
        if (source instanceof JList) {
            if (source.equals(getTargetList())) {
                // target
                Object[] selectedValues = getTargetList().getSelectedValues();
                this.setEnabled(false);
                if ((selectedValues != null) && (selectedValues.length > 0)) {
                    // Focusing the target clears the source selection before the check, so only
                    // one side's selection drives the arrow.
                    this.getSourceList().getSelectionModel().clearSelection();
                    final boolean canTransfer = this.canTransferAllValuesToTargets(selectedValues, getSourceList());
                    if (canTransfer) {
                        this.setEnabled(true);
                        if (getArrowOrientation() == ArrowButtonOrientation.right) {
                            setArrowOrientation(ArrowButtonOrientation.left);
                        }
                    }
                    // A disabled target list keeps the button disabled even when a transfer would
                    // be possible.
                    if (!this.targetList.isEnabled()) {
                        this.setEnabled(false);
                    }
                }
            } else if (source.equals(getSourceList())) {
                // source
                Object[] selectedValues = getSourceList().getSelectedValues();
                this.setEnabled(false);
                if ((selectedValues != null) && (selectedValues.length > 0)) {
                    final boolean canTransfer =  this.canTransferAllValuesToTargets(selectedValues, getTargetList());
                    if (canTransfer) {
                        // Unlike the target branch, the target selection is cleared only when the
                        // source values can actually move.
                        getTargetList().getSelectionModel().clearSelection();
                        this.setEnabled(true);
                        if (this.getArrowOrientation() == ArrowButtonOrientation.left) {
                            this.setArrowOrientation(ArrowButtonOrientation.right);
                        }
                    }
                    if (!this.targetList.isEnabled()) {
                        this.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * This method determines whether all of the values specified in the array can be transferred to the list
     * (e.g. no duplicates). Returns @true if they can all transfer. @false if one ore more values exist in
     * the list.
     * 
     * @param selectedList
     * @param list
     * @return True if all values can transfer to the targeted list. False if one or more values exist in the
     *         list.
     */
    private boolean canTransferAllValuesToTargets(Object[] selectedList, JList list) {
        // Compares the string forms of the values; for example, selecting "x" and "y" against a
        // list holding "y" gives false. An empty selection gives true. The break only leaves the
        // inner loop, but once result is false nothing sets it back to true.
        boolean result = true;
        int size = list.getModel().getSize();
        for (Object s : selectedList) {
            for (int i = 0; i < size; i++) {
                String value = list.getModel().getElementAt(i).toString();
                if (s.toString().compareTo(value) == 0) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Adapts a JList to the ItemMover contract as a move rather than a copy: it reports a
     * selection when any index is selected, accepts every transfer, and supplies no transfer data
     * of its own.
     */
    class ValueItemMover implements ItemMover {
        private JList list;

        public ValueItemMover(final JList inputList) {

            this.list = inputList;

        }

        /**
         * False marks transfers as moves rather than copies.
         */
        public boolean isCopy() {

            return false;

        }

        /**
         * getSelectedIndex is -1 when nothing is selected, so any selected row counts.
         */
        public boolean hasSelection() {
            return this.list.getSelectedIndex() > -1;
        }

        // This method determines if these (dragged) items can be transferred to the list.
        public boolean canTransfer(final List<Object> data) {
            // Always accepts; duplicate checks happen in the outer class before a move.
            return true;
        }

        public List<Object> getTransferData(final String operationId, final boolean commit) {
            // Not necessary.
            return null;
        }

        public void transferData(final List<Object> data) {
            // Not necessary.
        }

        /**
         * Exposes the wrapped list as the component the mover acts on.
         */
        public JComponent getComponent() {
            return this.list;

        }
    }
}

/*
 * Shows a dimension's values in three tabs (all, included and excluded), with an include/exclude
 * mode selector, a filter button with a summary label, and a sort-order toggle. The constructor
 * copies the included list, excluded list, recent filters, match-case flag and mode flag from the
 * DimensionValue, then builds the controls and lays them out, in that order. Three Vector fields
 * back the three tab lists and are also handed to the filter dialog. Changing tab, toggling the
 * sort order or accepting a filter wraps the visible JList's model in a new
 * AdvancedSortedListModel and copies that model's values back into the tab's Vector.
 */
package com.obvezo.timeseries.tsdp.ui.panel;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tsdp.ui.dialog.FilterDisplayedValuesDialog;
import com.obvezo.timeseries.tsdp.ui.model.AdvancedSortedListModel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n© Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
/**
 * Panel showing all, included and excluded dimension values in tabs, with filter and sort controls.
 */
public class UnSelectedValuesMainPanel extends DefaultControlPanel {

    /**
     * Tabs are added in a fixed order (All, Included, Excluded), and updateTabText,
     * updateTabContent and refreshOrderButtonTooltip address them by the indices 0, 1 and 2.
     */
    private JTabbedPane dialogTabbedPane;
    private JPanel mainPanel;
    private ChangeListener tabNotifyListener;

    private UnSelectedValuePanel unSelectedValuePanelForAll;
    private UnSelectedValuePanel unSelectedValuePanelForMatched;
    private UnSelectedValuePanel unSelectedValuePanelForUnMatched;
    private JLabel unselectedlabel;
    private SwingResourceProvider provider;

    /**
     * Supplies the initial lists, filter state and mode, and is passed on to each
     * UnSelectedValuePanel.
     */
    private DimensionValue dimValueObject;

    /**
     * At construction this is the same Vector object the All tab panel stores, so clearing and
     * refilling it in the sort methods also changes what getAllValues returns, until setAllValues
     * replaces this reference.
     */
    private Vector<String> allValues;
    
    private JToggleButton orderButton;
    private JToggleButton showLabelsButton;
    private AbstractButton filterButton;
    private JLabel filterText;
    private JLabel modeText;
    private JComboBox modeCombo;
    /**
     * Seeded from dimValueObject in the constructor; getIncludeMode overwrites it from the combo
     * each time it is called.
     */
    private boolean isIncludeMode = true;
    /**
     * Compared with the literal roles "forcedinput" and "targetonly" to decide whether the mode
     * combo is forced to include, and whether setEnabled keeps it disabled.
     */
    private String role;
    
    /**
     * The empty initial vectors are replaced in the constructor by the lists converted from
     * dimValueObject.
     */
    private Vector<String> includedValues = new Vector<String>();
    private Vector<String> excludedValues = new Vector<String>();
    
    /**
     * An empty string means no filter, and the summary label then shows the "none" text instead.
     */
    private String filterString = ""; //$NON-NLS-1$
    private boolean isMatchCase = false;
    private boolean isCustomDataModel;

    /**
     * When true, the mode row is left out of the layout and the combo is forced to index 0.
     */
    private boolean includeOnly = false;
    
    /**
     * Element 0 is taken as the current filter at construction; the vector itself is handed to the
     * filter dialog.
     */
    private Vector<String> last10Filters  = new Vector<String>();
    
    private static final String UNSELECTEDVALUEPANEL_MODELABEL = "UnselectedValuePanel.modeLabel"; //$NON-NLS-1$
    
    private static final String UNSELECTEDVALUEPANEL_MODE_INCLUDE = "UnselectedValuePanel.mode_include"; //$NON-NLS-1$
    private static final String UNSELECTEDVALUEPANEL_MODE_EXCLUDE = "UnselectedValuePanel.mode_exclude"; //$NON-NLS-1$
    
    
    private static final String UNSELECTEDVALUEPANEL_UNSELECTEDLABEL = "UnselectedValuePanel.unselectedLabel"; //$NON-NLS-1$
    /** Key to used to identify "All" Button */
    private static final String UNSELECTEDVALUEPANEL_ALL = "UnselectedValuePanel.all_btn"; //$NON-NLS-1$
    /** Key to used to identify "Included" Button */
    private static final String UNSELECTEDVALUEPANEL_INCLUDED = "UnselectedValuePanel.included_btn";  //$NON-NLS-1$
    private static final String UNSELECTEDVALUEPANEL_EXCLUDED = "UnselectedValuePanel.excluded_btn";  //$NON-NLS-1$

    /** Key to used to identify the "sort accending" button */
    private static final String UNSELECTEDVALUEPANEL_SORT_ACCEDING = "UnselectedValuePanel.sort_accending"; //$NON-NLS-1$
    /** Key to used to identify the "sort decending" button */
    private static final String UNSELECTEDVALUEPANEL_SORT_DESCENDING = "UnselectedValuePanel.sort_descending"; //$NON-NLS-1$

    private static final String UNSELECTEDVALUEPANEL_FILTER = "UnselectedValuePanel.filter"; //$NON-NLS-1$
    private static final String UNSELECTEDVALUEPANEL_FILTER_TEXT= "UnselectedValuePanel.filterText"; //$NON-NLS-1$
    private static final String UNSELECTEDVALUEPANEL_FILTER_TEXT_NONE= "UnselectedValuePanel.filterText_none"; //$NON-NLS-1$
    /**
     * SimpleUnselectedPanel - Key to Label button
     */
    private static final String SIMPLE_UNSELECTED_PANEL_LABEL_BUTTON = "simpleUnselectedPanel.showlabel_label"; //$NON-NLS-1$

    /**
     * SimpleUnselectedPanel - Key to value button
     */
    private static final String SIMPLE_UNSELECTED_PANEL_VALUE_BUTTON = "simpleUnselectedPanel.showlabel_value"; //$NON-NLS-1$
    
   /**
    * Creates a new <code>UnSelectedValuesMainpanel</code> for the given objects.
    * 
    * @param resourceProvider
    *            The {@link SwingResourceProvider} for resources. If this object is <code>null</code> a <code>NullPointerException</code> is
    *            thrown.
    * @param role
    *            Role of the field; decides whether the mode can be changed.
    * @param title
    *            Title of the panel.
    * @param dimValueObject
    *            object for dimension value info.
    * @param allValues
    *            The values displayed in the "All" list.
    * @param isCustomDataModel
    *            Whether a custom data model is used.
    * @param includeOnly
    *            Whether only the include mode is offered.
    */
    public UnSelectedValuesMainPanel(SwingResourceProvider resourceProvider, String role, String title, DimensionValue dimValueObject, Vector<String> allValues, boolean isCustomDataModel, boolean includeOnly)
    {
        super(title);
        provider = resourceProvider;
        
        this.role = role;
       
         this.isCustomDataModel = isCustomDataModel;
        
       
        this.dimValueObject = dimValueObject;
        this.allValues = allValues;
        // convert list to vector.
        includedValues = TSDPUtilities.convertListtoVector1(dimValueObject.getIncludedValueList());
        excludedValues = TSDPUtilities.convertListtoVector1(dimValueObject.getExcludedValueList());
        last10Filters = TSDPUtilities.convertListtoVector1(dimValueObject.getLast10Filters()) ;
        // An absent or empty history leaves the filter empty. For example, the history ["abc",
        // "x"] gives filterString "abc".
        if(last10Filters != null && last10Filters.size() > 0 )
            filterString = last10Filters.get(0);
        else filterString = ""; //$NON-NLS-1$
        isMatchCase = dimValueObject.getFilterIsMatchCase();
        isIncludeMode = dimValueObject.isIncludeModeType();
        
        this.includeOnly = includeOnly;
        // initControls must run first, because addComponents lays out the label, combo, buttons
        // and tab panel that initControls creates; reversed, the layout would receive null
        // components.
        initControls();
        addComponents();
        
    }

    private void initControls()
    {
        // mode
       
        modeText = UIUtilities.createLabel(provider, UNSELECTEDVALUEPANEL_MODELABEL);
        // Index 0 is include and index 1 is exclude; the selection logic below and getIncludeMode
        // both depend on this order.
        Vector<String> modes = new Vector<String>();
        modes.add(provider.getLabel(UNSELECTEDVALUEPANEL_MODE_INCLUDE));
        modes.add(provider.getLabel(UNSELECTEDVALUEPANEL_MODE_EXCLUDE));
        modeCombo = UIUtilities.createComBox(provider, UNSELECTEDVALUEPANEL_MODELABEL,modes);
        // Include-only, role "forcedinput", or role "targetonly" with a custom data model all
        // start at include whatever the stored mode; otherwise the stored flag picks the index.
        // For example, "targetonly" with isCustomDataModel false and isIncludeMode false selects
        // index 1.
        if(includeOnly || "forcedinput".equals(role) || (("targetonly".equals(role)) && isCustomDataModel )) //$NON-NLS-1$ //$NON-NLS-2$
        	modeCombo.setSelectedIndex(0);
        else
        	 modeCombo.setSelectedIndex(isIncludeMode ? 0 : 1);
        modeCombo.setEditable(false);
        modeText.setLabelFor(modeCombo);
        
        unselectedlabel = UIUtilities.createLabel(provider, UNSELECTEDVALUEPANEL_UNSELECTEDLABEL);
        mainPanel = new JPanel(new BorderLayout());
        
        dialogTabbedPane = new JTabbedPane();
        // Each panel receives the field's Vector itself, so at start each tab's stored values and
        // the matching field are the same object.
        unSelectedValuePanelForMatched = new UnSelectedValuePanel(
                provider, "", dimValueObject, includedValues); //$NON-NLS-1$
        unSelectedValuePanelForUnMatched = new UnSelectedValuePanel(
                provider, "", dimValueObject,  excludedValues); //$NON-NLS-1$
        unSelectedValuePanelForAll = new UnSelectedValuePanel(
                provider, "", dimValueObject, allValues); //$NON-NLS-1$
        
        
        // The order of these adds fixes the tab indices used throughout. Adding the first tab
        // makes index 0 selected.
        dialogTabbedPane.add(unSelectedValuePanelForAll, provider.getLabel(UNSELECTEDVALUEPANEL_ALL));
        dialogTabbedPane.add(unSelectedValuePanelForMatched, provider.getLabel(UNSELECTEDVALUEPANEL_INCLUDED));
        dialogTabbedPane.add(unSelectedValuePanelForUnMatched, provider.getLabel(UNSELECTEDVALUEPANEL_EXCLUDED));
        mainPanel.add(dialogTabbedPane, BorderLayout.CENTER);
        
        
        // add listener
        tabNotifyListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                updateTabContent((JTabbedPane)e.getSource());
            }
        };
        getTabbedPane().addChangeListener(tabNotifyListener);
        unselectedlabel.setLabelFor(mainPanel);
        
    
        // sort button
        
        orderButton = new JToggleButton();
        // Selected means descending: getSortOrder reads isSelected, and the selected icon is the
        // descending one.
        orderButton.setActionCommand(UNSELECTEDVALUEPANEL_SORT_ACCEDING);
        com.obvezo.ui.swing.UIUtilities.getInstance().configureButton(orderButton, UNSELECTEDVALUEPANEL_SORT_ACCEDING, provider);
        orderButton.setFocusable(true);
        com.obvezo.ui.swing.UIUtilities.getInstance().makeButtonCompact(orderButton);
        // set icon descending
        orderButton.setSelectedIcon(new ImageIcon(provider.getImageURL(UNSELECTEDVALUEPANEL_SORT_DESCENDING)));
        orderButton.setRolloverEnabled(false);
        
        
        showLabelsButton = new JToggleButton();
        showLabelsButton.setActionCommand(SIMPLE_UNSELECTED_PANEL_VALUE_BUTTON);
        com.obvezo.ui.swing.UIUtilities.getInstance().configureButton(showLabelsButton, SIMPLE_UNSELECTED_PANEL_VALUE_BUTTON, provider);
        
        // Sets the selected icon
        showLabelsButton.setSelectedIcon(new ImageIcon(provider.getImageURL(SIMPLE_UNSELECTED_PANEL_VALUE_BUTTON)));
        showLabelsButton.setRolloverEnabled(false);
        
        com.obvezo.ui.swing.UIUtilities.getInstance().makeButtonCompact(showLabelsButton);
        
        // Toggling only swaps the tooltip and repaints the three lists; the stored values are not
        // changed.
        showLabelsButton.addItemListener(new ItemListener(){

            public void itemStateChanged(ItemEvent e)
            {
                refreshShowLabelsButtonTooltip(provider);
                
               
            }
            
        });
        
        
        
        filterButton = UIUtilities.createButton(provider, UNSELECTEDVALUEPANEL_FILTER);
        filterButton.setIcon(new ImageIcon(provider.getImageURL(UNSELECTEDVALUEPANEL_FILTER)));
        filterText = UIUtilities.createLabel(provider, UNSELECTEDVALUEPANEL_FILTER_TEXT);
        // Filters longer than 15 characters are cut to their first 14 plus "...". For example, a
        // 20-character filter shows 14 characters and "...", while a 15-character filter is shown
        // in full.
        if(filterString.length() >0 )
        filterText.setText(String.format(provider.getLabel(UNSELECTEDVALUEPANEL_FILTER_TEXT),
                filterString.substring(0, (filterString.length() > 15 ? 14 : filterString.length()))+ (filterString.length() > 15 ? "..." : ""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        else
            filterText.setText(String.format(provider.getLabel(UNSELECTEDVALUEPANEL_FILTER_TEXT), provider.getLabel(UNSELECTEDVALUEPANEL_FILTER_TEXT_NONE)));
        
        // Fires on each toggle, so changing the order both updates the tooltip and re-sorts the
        // selected tab.
        orderButton.addItemListener(new ItemListener(){

            public void itemStateChanged(ItemEvent e)
            {
                refreshOrderButtonTooltip(provider);
                
               
            }
            
        });
        
        filterButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e)
            {
                // The dialog receives the shared vectors, filter history and match-case flag. Its
                // filter and flag are read only when isOKClicked reports true after setVisible
                // returns.
                FilterDisplayedValuesDialog filterDialog = new FilterDisplayedValuesDialog(provider, allValues, includedValues, excludedValues, last10Filters, isMatchCase);
                filterDialog.setVisible(true);
                if(filterDialog.isOKClicked())
                {
                    filterString = filterDialog.getFilter();
                    // Sets the truncated filter text first; the next statement overwrites it with
                    // the "none" text when the filter is empty.
                    filterText.setText(String.format(provider.getLabel(UNSELECTEDVALUEPANEL_FILTER_TEXT), filterString.substring(0, (filterString.length() > 15 ? 14 : filterString.length()))+ (filterString.length() > 15 ? "..." : "")));  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                    if(filterString.length() == 0)
                        filterText.setText(String.format(provider.getLabel(UNSELECTEDVALUEPANEL_FILTER_TEXT), provider.getLabel(UNSELECTEDVALUEPANEL_FILTER_TEXT_NONE)));
                    isMatchCase = filterDialog.isMatchCase();
                    // Tab counts are recomputed from the vectors' sizes as they stand after the
                    // dialog.
                    updateTabText(includedValues.size(), excludedValues.size());
                    // When both included and excluded are empty, the All tab is rebuilt and
                    // selected; otherwise the Included tab is. For example, 3 included and 0
                    // excluded values select tab 1.
                    if(includedValues.size() == 0 && excludedValues.size() == 0)
                    {
                        ListModel lm = getAllJList().getModel();
                        // Wraps the list's current model with the current order and loads the
                        // vector; updateCurrentTabListContent then selects the tab and sorts it
                        // again.
                        AdvancedSortedListModel slm = new AdvancedSortedListModel(
                                lm, getSortOrder());
                        slm.setValues(allValues);
                        getAllJList().setModel(slm);
                        
                        updateCurrentTabListContent(0);
                    }
                    else 
                    {
                        ListModel lm = getMatchedJList().getModel();
                        AdvancedSortedListModel slm = new AdvancedSortedListModel(
                                lm, getSortOrder());
                        slm.setValues(includedValues);
                        getMatchedJList().setModel(slm);
                        
                        updateCurrentTabListContent(1);
                    }
                }
              
            }
                
            
        });
        
        
        // setTitleAt needs tabs 1 and 2 to exist, so this runs after the tabs are added.
        // refreshOrderButtonTooltip then sets the initial tooltip and sorts tab 0, which is
        // selected at this point.
        updateTabText(includedValues.size(), excludedValues.size());
        refreshOrderButtonTooltip(provider);
        
        
    }
    
    /**
     * Stacks the optional mode row, the label, the tab panel and a bordered options strip in
     * consecutive grid rows of this panel.
     */
    private void addComponents()
    {
        int row = 0;
        
        JPanel modePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        modePanel.add(modeText);
        modePanel.add(modeCombo);
        
        DefaultControlPanel optionsPanel = new DefaultControlPanel(""); //$NON-NLS-1$
        optionsPanel.addComponent(filterButton, 0, 0, 1, 1, 1, 0, 17, GridBagConstraints.WEST, new Insets(0,0,0,0));
        optionsPanel.addComponent(filterText, 0, 1, 1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(0,0,0,0));
        // The struts are half of two points less than the font size. For example, a 12-point font
        // gives height 10 and two 5-pixel struts.
        int height = getFont().getSize() - 2;
        optionsPanel.add(Box.createVerticalStrut(height/2));
        optionsPanel.addComponent(orderButton, 0, 2, 1, 1, 1, 0, 17, GridBagConstraints.EAST, new Insets(0,0,0,0));
        optionsPanel.add(Box.createVerticalStrut(height/2));
        optionsPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        row = 0;
        // Rows are numbered with row++ so they stay contiguous: the label lands in row 1 with the
        // mode row, or in row 0 without it.
        if(!includeOnly)
            addComponent(modePanel, row++, 0, 1, 1, 1,0 ,GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(0,0,0,0));
        
        addComponent(unselectedlabel, row++, 0, 1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(0, 0, 0, 0));
        addComponent(mainPanel, row++, 0, 1  , 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(0, 0, 0, 0));
        addComponent(optionsPanel, row++, 0, 1  , 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 0));
        
    }
    /**
     * Updates the list in the currently selected tab.
     * 
     * @param tabPane
     *            The tabbed pane holding the value lists
     */
    protected void updateTabContent(JTabbedPane tabPane)
    {
        // Rebuilds the selected tab's list in the order given by the toggle, then copies the
        // list's values back into that tab's backing vector.
        AdvancedSortedListModel.SortOrder order = getSortOrder();
        AdvancedSortedListModel slm = null;
        switch (tabPane.getSelectedIndex())
        {
            
            
            // The first wrapper loads the backing vector. The second wraps the first without
            // setValues, and its values are copied back, so the vector ends up in that model's
            // order.
            case 0:
                
                // get all values
                
                slm = new AdvancedSortedListModel(
                        getAllJList().getModel(), order);
                slm.setValues(allValues);
                getAllJList().setModel(slm);
                
                slm = new AdvancedSortedListModel(
                        getAllJList().getModel(), order);
                getAllJList().setModel(slm);
                
                
                // Cleared and refilled in place rather than replaced, so the panel and the filter
                // dialog, which hold this same Vector, see the new contents.
                allValues.clear();
                allValues.addAll(slm.getValues());
                break;
            case 1:
                slm = new AdvancedSortedListModel(
                        getMatchedJList().getModel(), order);
                slm.setValues(includedValues);
                getMatchedJList().setModel(slm);
                
                slm = new AdvancedSortedListModel(
                        getMatchedJList().getModel(), order);
                getMatchedJList().setModel(slm);
                
                
                includedValues.clear();
                includedValues.addAll(slm.getValues());
                break;
            case 2:
                slm = new AdvancedSortedListModel(
                        getUnMatchedJList().getModel(), order);
                slm.setValues(excludedValues);
                getUnMatchedJList().setModel(slm);
                
                slm = new AdvancedSortedListModel(
                        getUnMatchedJList().getModel(), order);
                getUnMatchedJList().setModel(slm);
                

                excludedValues.clear();
                excludedValues.addAll(slm.getValues());
               
                break;
            
            // Reached with index -1, when no tab is selected. The All list is re-wrapped from its
            // current model without loading allValues first.
            default:

                // get all values
                slm = new AdvancedSortedListModel(
                        getAllJList().getModel(), order);
                slm.setSortOrder(order);
                getAllJList().setModel(slm);
                // update details for list of values
                allValues.clear();
                allValues.addAll(slm.getValues());
                break;
        }
        // Titles are refreshed after every rebuild, using the vector sizes; the All tab title is
        // never reformatted.
        updateTabText(includedValues.size(), excludedValues.size());
    }
    
    
    /**
     * Updates the tab text when selection changes.
     * 
     * @param matchedNum
     *            -- number of matched elements.
     * @param unMatchedNum
     *            -- number of unmatched elements.
     */
    protected void updateTabText(int matchedNum, int unMatchedNum)
    {
        // The Included and Excluded labels are used as format patterns that receive the count as
        // an Integer.
        String matchedTitle = String.format(
                provider.getLabel(UNSELECTEDVALUEPANEL_INCLUDED),
                Integer.valueOf(matchedNum));
        String unMatchedTitle = String.format(
                provider.getLabel(UNSELECTEDVALUEPANEL_EXCLUDED),
                Integer.valueOf(unMatchedNum));
        getTabbedPane().setTitleAt(1, matchedTitle);
        getTabbedPane().setTitleAt(2, unMatchedTitle);
        
    }
    
    /**
     * Refreshes the tooltip of the orderButton and re-sorts the list in the selected tab.
     * 
     * @param resourceProvider
     *            The provider to get the resources in the desired language
     */
    protected void refreshOrderButtonTooltip(SwingResourceProvider resourceProvider)
    {
        // Sets the tooltip for the toggle's state, then re-wraps the selected tab's current model
        // in the current order and refills that tab's vector. Unlike updateTabContent, it never
        // calls setValues, so it sorts only what the list already shows.
        ListModel lm = null;
        AdvancedSortedListModel sortedModel = null;
        AdvancedSortedListModel.SortOrder order = getSortOrder();
        orderButton.setToolTipText(resourceProvider.getTooltip(orderButton
                .isSelected() ? "UnselectedValuePanel.sort_descending" //$NON-NLS-1$
                : "UnselectedValuePanel.sort_accending")); //$NON-NLS-1$
        switch (this.getTabbedPane().getSelectedIndex())
        {
            
            case 0:
                   lm = getAllJList().getModel();
                   sortedModel = new AdvancedSortedListModel(lm, order);
                   
                   // update the order in current list.
                   sortedModel.setSortOrder(order);
                   
                   getAllJList().setModel(sortedModel);
                   
                   // update list details for list of values
                   allValues.clear();
                   allValues.addAll(sortedModel.getValues());
                    break;
            case 1:
                lm = getMatchedJList().getModel();
                sortedModel = new AdvancedSortedListModel(lm, order);
                
                // update the order in current list.
                sortedModel.setSortOrder(order);
                
                getMatchedJList().setModel(sortedModel);
                
                // update list details for list of values
                includedValues.clear();
                includedValues.addAll(sortedModel.getValues());
                break;
            case 2:
                lm = getUnMatchedJList().getModel();
                sortedModel = new AdvancedSortedListModel(lm, order);
                // update the order in current list.
                sortedModel.setSortOrder(order);
                
                getUnMatchedJList().setModel(sortedModel);
                // update details for list of values
                excludedValues.clear();
                excludedValues.addAll(sortedModel.getValues());
                break;
            default:
                lm = getAllJList().getModel();
                sortedModel = new AdvancedSortedListModel(lm, order);
                // update the order in current list.
                sortedModel.setSortOrder(order);
                
              
                // Same list as getAllJList, reached directly through the panel.
                unSelectedValuePanelForAll.getJList().setModel(sortedModel);
                
                // update details for list of values
                allValues.clear();
                allValues.addAll(sortedModel.getValues());
                break;
        }
    }
    
    /**
     * Decides the {@link AdvancedSortedListModel.SortOrder} depending on the {@link #orderButton}.
     * 
     * @return {@link AdvancedSortedListModel.SortOrder#DESCENDING} or {@link AdvancedSortedListModel.SortOrder#ASCENDING}
     */
    private AdvancedSortedListModel.SortOrder getSortOrder()
    {
        // The toggle starts unselected, so lists start in ascending order.
        return orderButton.isSelected() ? AdvancedSortedListModel.SortOrder.DESCENDING
                : AdvancedSortedListModel.SortOrder.ASCENDING;
    }
    

    /**
     * Refreshes the tooltip of the showLabelsButton
     * 
     * @param resourceProvider
     *            The provider to get the resources in the desired language
     */
    protected void refreshShowLabelsButtonTooltip(SwingResourceProvider resourceProvider)
    {
        // The selected state shows the label-key tooltip, and the unselected state shows the
        // value-key tooltip.
        showLabelsButton.setToolTipText(resourceProvider.getTooltip(showLabelsButton
                .isSelected() ? SIMPLE_UNSELECTED_PANEL_LABEL_BUTTON
                : SIMPLE_UNSELECTED_PANEL_VALUE_BUTTON));
        
        // change list items
        getAllJList().updateUI();
        getMatchedJList().updateUI();
        getUnMatchedJList().updateUI();
        
        
    }
    /**
     * 
     * @return The tabbed pane
     */
    protected JTabbedPane getTabbedPane()
    {
        return dialogTabbedPane;
    }
   
    /**
     * 
     * @return The list for all items
     */
    public JList getAllJList()
    {
        return unSelectedValuePanelForAll.getJList();
    }
    
    /**
     * 
     * @return The list for matched items
     */
    public JList getMatchedJList()
    {
        return unSelectedValuePanelForMatched.getJList();
    }
    
    /**
     * 
     * @return The list for unmatched items
     */
    public JList getUnMatchedJList()
    {
        return unSelectedValuePanelForUnMatched.getJList();
    }
    
    /**
     * Returns the All panel's stored vector. This is the same object as the allValues field only
     * until setAllValues replaces the field.
     */
    public Vector<String> getAllValues()
    {
        return unSelectedValuePanelForAll.getValues();
    }
    
    
    /**
     * Replaces only the field used by the filter dialog and the sort refreshes; the All panel's
     * JList and its stored vector are unchanged.
     */
    public void setAllValues(Vector<String> all)
    {
        this.allValues = all;
    }
    
    
    /**
     * Reads the Included panel's stored vector, not the includedValues field; the two differ once
     * setIncludedValues is called.
     */
    public Vector<String> getIncludedValues()
    {
       
        return unSelectedValuePanelForMatched.getValues();
    }
    
    /**
     * Only the field changes, so later dialogs and refreshes of tab 1 use the new vector while
     * getIncludedValues still returns the panel's.
     */
    public void setIncludedValues(Vector<String> included)
    {
       
        this.includedValues = included;
    }
    
    /**
     * Reads the Excluded panel's stored vector, not the excludedValues field.
     */
    public Vector<String> getExcludedValues()
    {
        return unSelectedValuePanelForUnMatched.getValues();
    }
    
    /**
     * Replaces only the field; the Excluded panel keeps its own vector.
     */
    public void setExlucdedValues(Vector<String> excluded)
    {
        this.excludedValues = excluded;
    }
    
    /**
     * Returns the Vector that was handed to the filter dialog, not a copy.
     */
    public Vector<String> getLast10Filters()
    {
           
        return last10Filters;
    }
    
    /**
     * The primitive flag is autoboxed to Boolean.
     */
    public Boolean isMatchCase()
    {
        return isMatchCase;
    }
    
    public String getFilter()
    {
        return filterString;
    }
    
    /**
     * Reads the combo on each call, index 0 meaning include, and caches the result in
     * isIncludeMode.
     */
    public boolean getIncludeMode()
    {
        if(modeCombo.getSelectedIndex()==0)
        {
            isIncludeMode = true;
            return isIncludeMode;
        }
        else
        {
            isIncludeMode = false;
            return isIncludeMode;
        }
            
    }
    
    public int getTabOption()  {
        // Returns -1 when no tab is selected.
        return getTabbedPane().getSelectedIndex();
    }
    /**
     * Selects the tab at the given index and updates its list content.
     * @param index
     *            Index of the tab to select.
     */
    public void updateCurrentTabListContent(int index) {
           // setSelectedIndex notifies the change listener only when the index actually changes.
           // The refresh therefore runs twice after a change and once when the tab was already
           // selected. An index outside -1 to 2 throws before any refresh.
           getTabbedPane().setSelectedIndex(index);
           if (index == getTabbedPane().getSelectedIndex()) {
               updateTabContent(getTabbedPane());
           }
    }
    
    /**
     * Enables or disables each child control individually; super.setEnabled is not called, so the
     * panel's own enabled state is left as is.
     */
    @Override
    public void setEnabled(boolean value) {
        getTabbedPane().setEnabled(value);
        unSelectedValuePanelForAll.setEnabled(value);
        unSelectedValuePanelForMatched.setEnabled(value);
        unSelectedValuePanelForUnMatched.setEnabled(value);
        filterButton.setEnabled(value);
        filterText.setEnabled(value);
        orderButton.setEnabled(value);
        unselectedlabel.setEnabled(value);
        modeText.setEnabled(value);
        // For the locked roles the combo stays disabled whatever value is passed; includeOnly is
        // not checked here.
        modeCombo.setEnabled(("forcedinput".equals(role) || (("targetonly".equals(role)) && isCustomDataModel )) ? false : value); //$NON-NLS-1$ //$NON-NLS-2$
        
    }
    
    
    
    /**
     * One tab's content: a fixed-size scrolling JList showing a vector of strings through an
     * AdvancedSortedListModel.
     */
    class UnSelectedValuePanel extends DefaultControlPanel
    {
        private SwingResourceProvider provider;

        private JList valueListBox;
        protected JScrollPane valueListBoxPane;
        private Vector<String> values;
        
        // One panel per tab, each showing its own list of values.

        public UnSelectedValuePanel(SwingResourceProvider resourceProvider,
                String title, DimensionValue dimValueObject, Vector<String> values)
        {
            
            super(title);

            provider = resourceProvider;
            
           
            // The JList is first built over the vector. Its model is then wrapped by a sorted
            // model loaded with the same vector, which replaces it below.
            valueListBox = new JList(values);
            
            this.values = values; 
            AdvancedSortedListModel alm = new AdvancedSortedListModel(
                    valueListBox.getModel());
            // load the values into the sorted model.
            alm.setValues(values);

            valueListBox.setModel(alm);
            
            valueListBoxPane = new JScrollPane(valueListBox);
            // Minimum, preferred and maximum sizes are all 280 by 200, so the list keeps that size
            // whatever the layout offers.
            valueListBoxPane.setMinimumSize(new Dimension(280, 200));
            valueListBoxPane.setPreferredSize(new Dimension(280, 200));
            valueListBoxPane.setMaximumSize(new Dimension(280, 200));

            addComponent(valueListBoxPane, 0, 0, 1, 1, 1, 0,
                    GridBagConstraints.BOTH, GridBagConstraints.WEST,
                    new Insets(0, 0, 0, 0));
        }
        
        public JList getJList()
        {
            return valueListBox;
        }
        
        
        public Vector<String> getValues()
        {
            return values;
        }
        
        /**
         * Replaces the stored vector and wraps the list's current model in a new sorted model
         * loaded with it.
         */
        public void setValues(Vector<String> values)
        {
            this.values = values;
            AdvancedSortedListModel alm = new AdvancedSortedListModel(
                    valueListBox.getModel());
            // load the values into the sorted model.
            alm.setValues(values);

            valueListBox.setModel(alm);
        }
        
        
        /**
         * Only the list is enabled or disabled; the panel and its scroll pane are left as they
         * are.
         */
        @Override
        public void setEnabled(boolean value)
        {
            valueListBox.setEnabled(value);
        }

    }
}

/*
 * Shows a dimension's values in three columns: the unselected values on the left, an arrow button
 * in the middle that moves values between the sides, and a sorted target list on the right. The
 * constructor turns the full value list into the source vector and the dimension's selected values
 * into the target vector. It then calls initControls and addComponents in that order, because the
 * layout reads the child panels that initControls creates. The arrow button receives the left
 * panel's three lists, the right panel's list and the left panel's all, included and excluded
 * value vectors. Getters read results back from the two child panels.
 */
package com.obvezo.timeseries.tsdp.ui.panel;

import com.obvezo.core.extension.specification.ArrowButtonOrientation;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tsdp.ui.control.CustomSelectValuesArrowButton;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JList;

/**
 * This class represents the panel which includes all involved ui control of
 * "Custom Values" radio item.
 * 
 */
@Copyright(
        "\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example Corp\r\n" +
        "\r\n" +
        "Example Corp Products: <Analytic Components>\r\n" +
        "\r\n" +
        "© Copyright Example Corp. 1994, 2014\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Example Corp.\r\n" +
        "\r\n" 
    )
public class CustomSelectValuesPanel extends DefaultControlPanel {
	
	/** SwingResourceProvider object */
    private SwingResourceProvider provider;
    
    /** JList of Target values */
    private JList targetList;
    
    /** List of selection values */
    private Vector<String> sourceListValues;
    
    /** List of target selection values */
    private Vector<String> targetListValues;
    
    /** Main panel of unselected values */
    private UnSelectedValuesMainPanel unSelectedMainPanel;
    
    /** Arrow button moving values between the source and target lists */
    private CustomSelectValuesArrowButton arrowBtn;
    
    /** Panel of the sorted target values */
    private SortedListValuePanel sortedListValuePanel;
       
    /** current role */
    private String role;
    
    /** flag represents is custom data model */
    private boolean isCustomDataModel;
    
    /** flag represents include only */
    private boolean includeOnly;
    
    public CustomSelectValuesPanel(final SwingResourceProvider resourceProvider,final String title, final String role, 
    		final DimensionValue dimensionValue, final List<Object> allDimensionValues, final boolean isCustomDataModel, 
    		final AbstractButton OKButton, final boolean includeOnly) {
        super(title);
        
        provider = resourceProvider;
        this.role = role;
        this.isCustomDataModel = isCustomDataModel;
        this.includeOnly = includeOnly;
        
        // Must be assigned before initControls, which passes it to the unselected-values panel,
        // even though the field is declared at the end of the class.
        dimValueObject = dimensionValue;       
        // Every value the dimension can take seeds the left-hand (unselected) side.
        sourceListValues = TSDPUtilities.convertListtoVector2(allDimensionValues);
        // The dimension's current selection seeds the right-hand list, so dimensionValue must be
        // non-null here.
        targetListValues = TSDPUtilities.convertListtoVector1(dimensionValue.getSelectedValueList());
        
        // Init UI controls.
        initControls(OKButton);
        
        addComponents();
    }
    
    /**
     * Init UI controls.
     */
    protected void initControls(final AbstractButton OKButton) {
        // The left panel gets the dimension object and the source values, plus the two mode flags
        // that it alone uses.
        this.unSelectedMainPanel = new UnSelectedValuesMainPanel(provider, role, "", dimValueObject, sourceListValues, 
        		isCustomDataModel, includeOnly);
        this.sortedListValuePanel = new SortedListValuePanel(provider, "", targetListValues);
        // Keeping this JList reference lets the arrow button and setValuesInvalid act on the same
        // list the sorted panel displays.
        this.targetList = this.sortedListValuePanel.getJList();
        this.arrowBtn = new CustomSelectValuesArrowButton(ArrowButtonOrientation.left, provider, unSelectedMainPanel, 
        		this.sortedListValuePanel, OKButton);
    	
        // The button needs each of the left panel's three lists (all, matched, unmatched),
        // whichever is currently displayed, as a possible source.
        this.arrowBtn.setSourceAllList(unSelectedMainPanel.getAllJList());
        this.arrowBtn.setSourceMatchedList(unSelectedMainPanel.getMatchedJList());
        this.arrowBtn.setSourceUnMatchedList(unSelectedMainPanel.getUnMatchedJList());        
    	this.arrowBtn.setTargetList(this.targetList);
    	// The value vectors are read once here from the left panel's getters, after both child
    	// panels exist.
    	this.arrowBtn.setAllValues(unSelectedMainPanel.getAllValues());
    	this.arrowBtn.setIncludedValues(unSelectedMainPanel.getIncludedValues());
    	this.arrowBtn.setExlucdedValues(unSelectedMainPanel.getExcludedValues());
    }
    
    /**
     * Add components to layout.
     */
    protected void addComponents() {
        // All three children share row 0, in columns 0, 1 and 2 from left to right.
        int row = 0;
      
        // Add to layout.
        addComponent(this.unSelectedMainPanel,row, 0, 1, 1, 1.0, 0.0, 15, GridBagConstraints.SOUTH, new Insets(2, 15, 0, 2));
        addComponent(this.arrowBtn, row, 1, 1, 1, 1.0, 0.0, 15, GridBagConstraints.WEST, new Insets(2, 10, 0, 2));
        // Only the target panel uses the HORIZONTAL fill constant; the other two pass the literal
        // fill value as given.
        addComponent(this.sortedListValuePanel, row, 2, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.SOUTH, new Insets(0, 10, 10, 2));
    }

    @Override
    public void setEnabled(boolean value) {
        // Forwards the flag to all three children, so the lists and the arrow button are enabled
        // or disabled together.
        this.unSelectedMainPanel.setEnabled(value);
        this.arrowBtn.setEnabled(value);
        this.sortedListValuePanel.setEnabled(value);
    }
    
    /**
     * Get selected values.
     * 
     * @return Selected values
     */
    public Vector<String> getSelectedValues(){
    	// The selection is whatever currently sits in the right-hand sorted list, not what is
    	// highlighted on the left.
    	return this.sortedListValuePanel.getSelectedValues();
    }
    
    /**
     * Get All values.
     * 
     * @return All values
     */
    public Vector<String> getAllValues(){
    	// The all, included and excluded vectors, filters, match-case flag and include mode all
    	// come from the left panel.
    	return this.unSelectedMainPanel.getAllValues(); 	
    }
    
    /**
     * Get included values.
     * 
     * @return Included values
     */
    public Vector<String> getIncludedValues(){
    	return this.unSelectedMainPanel.getIncludedValues(); 	
    }
    
    /**
     * Get all excluded values.
     * 
     * @return Excluded values
     */
    public Vector<String> getExcludedValues(){
    	return this.unSelectedMainPanel.getExcludedValues(); 	
    }
    
    /**
     * Get last 10 filters.
     * 
     * @return Last 10 filters
     */
    public Vector<String> getLast10Filters(){
    	return this.unSelectedMainPanel.getLast10Filters();
    }
    
    /**
     * Is match case.
     * 
     * @return true/false
     */
    public boolean getFilterIsMatchCase(){
    	return this.unSelectedMainPanel.isMatchCase();
    }
    
    /**
     * Get include mode.
     * 
     * @return true/false
     */
    public boolean getIsIncludeMode(){
    	return this.unSelectedMainPanel.getIncludeMode();
    }
    
    /**
     * Set values invalid.
     *
     * @param isInvalid
     */
    public void setValuesInvalid(boolean isInvalid){
    	// Red marks every list, on both sides, as invalid; black restores all four.
    	if (isInvalid) {
            this.unSelectedMainPanel.getAllJList().setForeground(Color.RED);
            this.unSelectedMainPanel.getMatchedJList().setForeground(Color.RED);
            this.unSelectedMainPanel.getUnMatchedJList().setForeground(Color.RED);
            this.sortedListValuePanel.getJList().setForeground(Color.RED);
        }
    	else {
    		this.unSelectedMainPanel.getAllJList().setForeground(Color.BLACK);
            this.unSelectedMainPanel.getMatchedJList().setForeground(Color.BLACK);
            this.unSelectedMainPanel.getUnMatchedJList().setForeground(Color.BLACK);
            this.sortedListValuePanel.getJList().setForeground(Color.BLACK);
    	}
    }
    
    /** The dimension value object. */
    private DimensionValue dimValueObject;
}

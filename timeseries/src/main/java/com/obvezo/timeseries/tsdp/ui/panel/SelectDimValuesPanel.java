/*
 * Builds a dimension-value chooser with an All values radio button, a second radio button whose
 * label depends on includeOnly, and one detail panel below them. If the field is null or exposes
 * no valid values, the detail panel is a SelectValueUnknownPanel. Otherwise it is a
 * CustomSelectValuesPanel whose source list is computed from the field values and the
 * DimensionValue's stored all, included, excluded and selected lists. Radio listeners enable or
 * disable the detail panel and set the shared OK button, and the dimension type picks the starting
 * radio. Getters route to whichever panel exists, returning empty vectors or false on the unknown
 * path.
 */
package com.obvezo.timeseries.tsdp.ui.panel;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.common.DialogButtonGroup;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * This class represents the panel which includes all involved ui control.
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
public class SelectDimValuesPanel extends DefaultControlPanel {
	
	private static final long serialVersionUID = 1L;
	
	/** Constant for display radio button "All values" */
	private static final String SELECTDIM_ALLVALUE = "SelectDimensionValuePanel.allValue";
	
	/** Constant for display radio button "Custom values" */
	private static final String SELECTDIM_CUSTOMVALUES = "SelectDimensionValuePanel.cutomValues";
	
	/** Constant for display radio button "Select value(s)" */
	private static final String SELECTDIM_SELECTVALUES = "SelectDimensionValuePanel.selectValues";
	
	/** All values radio button */
    private JRadioButton selectAllRadioBtn;
	
    /** Select values radio button */
    private JRadioButton selectCustomRadioBtn;
    
    /** Group for select values */
    private ButtonGroup selectValueGroup;
    
    /** CustomSelectValuesPanel panel object */
    private CustomSelectValuesPanel customSelectedValuesPanel;
    
    /** SelectValueUnknownPanel panel object */
    private SelectValueUnknownPanel unKnownPanel;
    
    /** dimension values */
    private List<Object> dimValues;
    
    /** dimension values as strings */
    private List<String> dimValuesStr = new ArrayList<String>();
   
    /** flag represents is custom data model */
    private boolean isCustomDataModel;
    
    /** flag represents include only */
    private boolean includeOnly;
    
    private Field dimField;
    
    /**flag for has unknown field values */
    private boolean isWithUnknownFieldValues = true;
    
    /** SwingResourceProvider object */
    private SwingResourceProvider provider;
    
    /**
     * Constructor
     *
     * @param title
     *            the title
     */
    public SelectDimValuesPanel(final String title, final SwingResourceProvider resourceProvider,
    		final String role, final DimensionValue inputdimensionValue, final Field dimField, final boolean isCustomDataModel, 
    		final boolean includeOnly, final AbstractButton OKButton) {
        super(title);
        
        this.provider = resourceProvider;
        // Set before initComponents, which reads and may rewrite this object's lists.
        this.dimValueObject = inputdimensionValue;
        this.dimField = dimField;
        
        // The unknown-values path is used when the field is null or its valid-value list is empty;
        // it is left only when at least one value exists.
        if (dimField != null) {
            dimValues = dimField.getValidValueDescriptor().getValues();
            if (dimValues.size() > 0) {
            	isWithUnknownFieldValues = false;
            }
        }
        else {
        	dimValues = new ArrayList<Object>();
        }
        
        // String forms are needed because the stored dimension lists hold strings and are compared
        // with contains.
        for(Object dimValue:dimValues) {
        	dimValuesStr.add(dimValue.toString());
        }
       
        
        // Both flags must be set before initComponents, which passes them to the detail panels.
        this.isCustomDataModel = isCustomDataModel;
        this.includeOnly = includeOnly;
        // Init UI controls.
        initComponents(role, OKButton);
        
        addComponents();
    }
    
    /**
     * Init UI controls.
     */
    private void initComponents(final String role, final AbstractButton OKButton) {
        // Create radiobutton called "All values".
    	selectAllRadioBtn = (JRadioButton)UIUtilities.createRadioButton(this.provider, SELECTDIM_ALLVALUE);
    	
    	// Only the label differs between the two cases: Custom values when includeOnly is false,
    	// Select value(s) when it is true.
    	if (!includeOnly) {
    		// Create radiobutton called "Custom values".
    		selectCustomRadioBtn = (JRadioButton)UIUtilities.createRadioButton(this.provider, SELECTDIM_CUSTOMVALUES);    		
    	}
    	else {
    		// Create radiobutton called "Select value(s)".
    		selectCustomRadioBtn = (JRadioButton)UIUtilities.createRadioButton(this.provider, SELECTDIM_SELECTVALUES);
    	}
    	
    	// Without known field values, the free-entry unknown panel is used and no value lists are
    	// computed.
    	if (isWithUnknownFieldValues) {//has unknown field values
    		unKnownPanel = new SelectValueUnknownPanel("", this.provider,dimValueObject, role, isCustomDataModel, OKButton, includeOnly);
    	}
    	else {
    		// Placeholder values must be moved to the unselected box for choosing.
    		// When there is no "include value" and "exclude value" and "all value",
    		// it is treated as first load.
    		if (dimValuesStr.size() > 0 && 
    				dimValueObject.getAllValueList().size() + dimValueObject.getIncludedValueList().size() 
    				+ dimValueObject.getExcludedValueList().size() + dimValueObject.getSelectedValueList().size() == 0) {
    			// First load: all four stored lists are empty, so every field value goes to the
    			// source side and OK is enabled only for type ALL. For example, field values
    			// [A,B,C] give source [A,B,C] and an empty target.
    			OKButton.setEnabled(dimValueObject.getType() == DimensionValue.DimensionValueType.ALL);
    			this.customSelectedValuesPanel = new CustomSelectValuesPanel(this.provider, "", role, dimValueObject, dimValues, isCustomDataModel, OKButton, includeOnly);
    		}
    		else {
    			// The stored all-values list, when present, is used directly as the source side.
    			List<Object> allValues = new ArrayList<Object>();
    			// Start from the stored "all value" list.
                for (String item : dimValueObject.getAllValueList()) {
                    allValues.add(item);
                }
                
    			// Collects the field values that should count as selected.
    			List<String> validValueList = new ArrayList<String>();
    			
    			// No stored "all value" list: split the field values into
    			// selected ones and unselected ones.
    			if (allValues.size() == 0 && dimValuesStr.size() > 0) {
    				// For example, field values [A,B,C], value list [B] and no stored all list
    				// give valid [B] and source [A,C].
    				for (String dimValue : dimValuesStr) {
    					if (dimValueObject.getValueList().contains(dimValue)) {
        					validValueList.add(dimValue);
        				}
        				else {
        					allValues.add(dimValue);
        				}
    				}
    			}
    			
    			// Compares object identity, so this merge runs only when both getters return the
    			// same list instance.
    			if (dimValueObject.getValueList() == dimValueObject.getSelectedValueList()) {
    				// Each stored value that is still a field value is added once to valid and
    				// removed from the source. Values no longer in the field are dropped. For
    				// example, stored [B,X], field [A,B,C] and source [A,B] give valid [B] and
    				// source [A].
    				for (String item : dimValueObject.getValueList()) {
	        			if (dimValuesStr.contains(item)) {
	        				if (!validValueList.contains(item)) {
	        					validValueList.add(item);
	        				}
	        				
	        				if (allValues.contains(item)) {
	        					allValues.remove(item);
	        				}
	        			}
	        		}
    				
    				// For SELECT, the filtered list replaces both stored lists as one shared
    				// object, which keeps the identity check above true on the next load.
    				if (dimValueObject.getType() == DimensionValue.DimensionValueType.SELECT) {
	        			dimValueObject.setSelectedValueList(validValueList);
	        			dimValueObject.setValueList(validValueList);
	        		}
    			}
    			
    			// OK starts enabled for type ALL or when at least one value is already selected.
    			OKButton.setEnabled(dimValueObject.getType() == DimensionValue.DimensionValueType.ALL
    					|| dimValueObject.getSelectedValueList().size() > 0);
    			// The source side is allValues; the target side is read by the panel itself from
    			// the dimension's selected list, as updated above.
    			customSelectedValuesPanel = new CustomSelectValuesPanel(this.provider, "", role, 
    					dimValueObject, allValues, isCustomDataModel, OKButton, includeOnly);
    		}
    	}
    	
    	
    	
        // Create buttongroup.
        selectValueGroup = new DialogButtonGroup();
        selectValueGroup.add(selectAllRadioBtn);
        selectValueGroup.add(selectCustomRadioBtn); 
        // This default is overridden by the type-based block below.
        selectAllRadioBtn.setSelected(true); 
        selectAllRadioBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// All values disables whichever detail panel exists and always enables OK.
				if(selectAllRadioBtn.isSelected()) {
					if (isWithUnknownFieldValues) {
						unKnownPanel.setEnabled(false);
					}
					else {
						customSelectedValuesPanel.setEnabled(false);
					}
					OKButton.setEnabled(true);
				}
			}        	
        });
        
        selectCustomRadioBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The detail panel is enabled only if this radio is now selected, but the OK state
				// below is updated on every action event.
				if(selectCustomRadioBtn.isSelected()) {
					if (isWithUnknownFieldValues) {
						unKnownPanel.setEnabled(true);
					}
					else {
						customSelectedValuesPanel.setEnabled(true);
					}	
				}
				
				// With Custom values chosen, OK requires at least one value in the active panel.
				if (isWithUnknownFieldValues) {
					if (unKnownPanel.getValues().size() > 0) {
				    	OKButton.setEnabled(true);
				    }
				    else {
				    	OKButton.setEnabled(false);
				    }
				}
				else {
					if (customSelectedValuesPanel.getSelectedValues().size() < 1) {
				    	OKButton.setEnabled(false);
				    }
				    else {
				    	OKButton.setEnabled(true);
				    }
				}
				
			}        	
        });
        
        // setSelected does not fire these action listeners, so the panel's starting enabled state
        // is set explicitly here. The OK state was already set while the panel was built.
        DimensionValue.DimensionValueType type = dimValueObject.getType();
        if (type.equals(DimensionValue.DimensionValueType.ALL)) {
        	selectAllRadioBtn.setSelected(true);
        	if (isWithUnknownFieldValues) {
            	unKnownPanel.setEnabled(false);
            }
        	else {
        		customSelectedValuesPanel.setEnabled(false);
        	}
        }
        else if (type.equals(DimensionValue.DimensionValueType.SELECT)) {
        	selectCustomRadioBtn.setSelected(true);
        	if (isWithUnknownFieldValues) {
            	unKnownPanel.setEnabled(true);
            }
        	else {
        		customSelectedValuesPanel.setEnabled(true);
        	}
        }
        else {
        	// Any type other than ALL or SELECT starts in All values mode with the detail panel
        	// disabled.
        	selectAllRadioBtn.setSelected(true);
        	if (isWithUnknownFieldValues) {
            	unKnownPanel.setEnabled(false);
            }
        	else {
        		customSelectedValuesPanel.setEnabled(false);
        	}  
        }
        
    }
    
    /**
     * Add components to layout.
     */
    private void addComponents() {	    		
    	// row++ stacks the components in column 0: the radios in rows 0 and 1 and the detail panel
    	// in row 2.
    	int row = 0;
    	
    	addComponent(this.selectAllRadioBtn, row++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH, 
	          GridBagConstraints.WEST, new Insets(5, 5, 0, 0));
	    addComponent(this.selectCustomRadioBtn, row++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH, 
	          GridBagConstraints.WEST, new Insets(5, 5, 0, 0));
	    if (isWithUnknownFieldValues) {
            addComponent(this.unKnownPanel, row++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH, 
  	          GridBagConstraints.WEST, new Insets(5, 5, 0, 0));
	    }
	    else {
    	    addComponent(this.customSelectedValuesPanel, row++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH, 
	          GridBagConstraints.WEST, new Insets(5, 5, 0, 0));
	    }
    }
    
    /**
     * Get selected radiobutton.
     * 
     * @return seleced item
     */
    public String getSelectedRadioButtonItem(){
    	// Selected "All values".
    	if (selectAllRadioBtn.isSelected()) {
    		// Returns "0" when All values is selected and "2" for the second radio.
    		return "0";
    	}
    	
    	// Selected "Custom values".
    	if (selectCustomRadioBtn.isSelected()) {
    		return "2";
    	}
    	
    	// "0" is also returned when neither radio is selected.
    	return "0";
    }
    
    /**
     * Get selected values.
     * 
     * @return Selected values
     */
    public Vector<String> getSelectedValues() {
    	// The unknown panel's entered values take the place of the custom panel's target list.
    	if (isWithUnknownFieldValues) {
    		return unKnownPanel.getValues();
    	}
    	else {
    		return this.customSelectedValuesPanel.getSelectedValues();
    	}
    }
    
    /**
     * Get all values.
     * 
     * @return All values
     */
    public Vector<String> getAllValuesList(){
    	if (isWithUnknownFieldValues) {
    		// A new empty vector is returned on the unknown path, because that panel keeps no all,
    		// included or excluded lists.
    		return new Vector<String>();
    	}
    	else {
    		return this.customSelectedValuesPanel.getAllValues();
    	}
    }
    
    /**
     * Get included values.
     * 
     * @return Included values
     */
    public Vector<String> getIncludedValueList(){
    	if (isWithUnknownFieldValues) {
    		return new Vector<String>();
    	}
    	else {
    		return this.customSelectedValuesPanel.getIncludedValues();
    	}
    }
    
    /**
     * Get excluded values.
     * 
     * @return Excluded values
     */
    public Vector<String> getExcludedValueList(){
    	if (isWithUnknownFieldValues) {
    		return new Vector<String>();
    	}
    	else {
    		return this.customSelectedValuesPanel.getExcludedValues();
    	}
    }
    
    /**
     * Is match case.
     * 
     * @return true/false
     */
    public boolean getFilterIsMatchCase(){
    	if (isWithUnknownFieldValues) {
    		// The match-case filter exists only in the custom panel.
    		return false;
    	}
    	else {
    		return this.customSelectedValuesPanel.getFilterIsMatchCase();
    	}
    }
    
    /**
     * Get last 10 filters.
     * 
     * @return Last 10 filters
     */
    public Vector<String> getLast10Filters(){
    	if (isWithUnknownFieldValues) {
    		return new Vector<String>();
    	}
    	else {
    		return this.customSelectedValuesPanel.getLast10Filters();
    	}
    }
    
    /**
     * Get include mode.
     * 
     * @return true/false
     */
    public boolean getIsIncludeMode(){
    	if (isWithUnknownFieldValues) {
    		// Include mode is the only setting read from the unknown panel besides its values.
    		return unKnownPanel.getIncludeMode();
    	}
    	else {
    		return this.customSelectedValuesPanel.getIsIncludeMode();
    	}
    }
    
    /**
     * Set values invalid.
     *
     * @param isInvalid
     */
    public void setValuesInvalid(final boolean isInvalid) {
    	// Acts only on the custom panel.
    	this.customSelectedValuesPanel.setValuesInvalid(isInvalid);
    }
    
    /** Object of DimensionValue */
    private DimensionValue dimValueObject;
}

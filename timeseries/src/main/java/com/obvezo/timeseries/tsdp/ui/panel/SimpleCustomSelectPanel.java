/*
 * Wraps a SimpleUnselectedValuePanel. It converts the full value list to a Vector, builds the
 * inner panel with the shared OK button, and enables OK only if the DimensionValue already has
 * selected values. Every getter except getSelectedValues forwards to the inner panel.
 * getSelectedValues turns the inner list's current selection into strings. setValuesInvalid
 * signals bad input by painting that list's text red, or restores it to black.
 */
package com.obvezo.timeseries.tsdp.ui.panel;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tsdp.ui.dialog.FindDimensionValueDialog;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;

/** 
 * This panel displays the custom mode unselected value panel
 **/ 
@Copyright(
    "\r\n\r\n" +
	"Licensed Materials - Property of ExampleCo\r\n\r\n" +
	"ExampleCo SPSS Products: <Analytic Components>\r\n\r\n"	+
	"© Copyright ExampleCo 1994, 2014\r\n\r\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
	"Schedule Contract with ExampleCo.\r\n\r\n")
public class SimpleCustomSelectPanel extends DefaultControlPanel 
{
	private SwingResourceProvider provider;
	private SimpleUnselectedValuePanel unSelectedValuePanel;	
	private DimensionValue dimValueObject;
	private Vector<String> allValues;
	private Field field;
	
	public SimpleCustomSelectPanel(SwingResourceProvider resourceProvider, String title,
			DimensionValue dimValueObject, List<Object> allValues, AbstractButton OKButton,
			Field field) {
		super(title);

		this.provider = resourceProvider;
		this.dimValueObject = dimValueObject;
		this.field = field;
		// Converted before initControls runs, because the inner panel is built from this Vector.
		this.allValues = TSDPUtilities.convertListtoVector2(allValues);		
		initControls(OKButton);
		addComponents();
	}

	private void initControls(AbstractButton OKButton) 
	{
		unSelectedValuePanel = new SimpleUnselectedValuePanel(
				provider, "", dimValueObject, allValues, field, OKButton);
		
		// OK starts enabled only when the incoming DimensionValue already has a selection; an
		// empty selected list leaves it disabled.
		if(dimValueObject.getSelectedValueList().size() > 0)
		{
			OKButton.setEnabled(true);
		}
		else
		{
			OKButton.setEnabled(false);
		}
	}

	private void addComponents() 
	{
		
		int row = 0;						
		// The inner panel fills the single cell, stretching in both directions.
		addComponent(unSelectedValuePanel,row,0,1,1,1,0,GridBagConstraints.BOTH,
				GridBagConstraints.WEST,new Insets(2, 5, 5, 2));
	}
	
	public Vector<String> getAllValues()
	{	
		return	unSelectedValuePanel.getAllValues();
	}
	
	/**
	 * Builds a new Vector from each selected item's toString, in the order the list returns them.
	 */
	public Vector<String> getSelectedValues()
	{	
		Vector<String> selectedValues = new Vector<String>();
		for(Object o : unSelectedValuePanel.getList().getSelectedValues())
		{
			selectedValues.add(o.toString());
		}
		
		return	selectedValues;		
	}
	
	public boolean getIsFilterMatchCase()
	{
		return	unSelectedValuePanel.getisFilterMatchCase();
	}
	
	public Vector<String> getLast10Filters()
	{
		return unSelectedValuePanel.getLast10Filters();
	}
	
	public FindDimensionValueDialog.FilterMatchType getMatchType()
	{
		return unSelectedValuePanel.getMatchType();
	}
	
	public boolean getDirectionType()
	{
		return unSelectedValuePanel.getDirectionType();
	}
	
	public boolean getFirstClicked()
	{
		return unSelectedValuePanel.getIsFirstClicked();
	}
	
	/**
	 * Only the list's text colour changes; nothing is removed from the list.
	 */
	public void setValuesInvalid(boolean value)
	{
		if(value)
		{
			unSelectedValuePanel.getList().setForeground(Color.RED);
		}
		else
		{
			unSelectedValuePanel.getList().setForeground(Color.BLACK);
		}
	}
}

/*
 * Shows a single row with a match-case check box and an include/exclude radio pair, and reports
 * their state to an owning panel. The two radio buttons share a ButtonGroup and include starts
 * selected, so exactly one of them is on unless code changes that. Readers call getIsMatchCase or
 * getIsIncluded, or the equivalent isMatched and isIncluded. setCaseAndIncluded pushes saved state
 * back in. The ManagedPanel methods do nothing, and createManagedUIElement returns null.
 */
package com.obvezo.timeseries.tsdp.ui.panel;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/** 
 * This panel displays the match case and include/exclude options for value selection
 **/ 
@Copyright(
    "\r\n\r\n" +
	"Licensed Materials - Property of ExampleCo\r\n\r\n" +
	"ExampleCo SPSS Products: <Analytic Components>\r\n\r\n"	+
	"© Copyright ExampleCo 1994, 2014\r\n\r\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
	"Schedule Contract with ExampleCo.\r\n\r\n")
public class SelectValueOptionsPanel  extends DefaultControlPanel implements ManagedPanel
{
	private JCheckBox matchCaseCheckBox;
	private JLabel typeLabel;	
    private JRadioButton includeRadioBtn;
    private JRadioButton excludeRadioBtn;	
   
    private ButtonGroup selectValueGroup;
    private static final String MATCH_CASE = "SelectValueOptionsPanel.matchcase";
    private static final String TYPE_LABEL = "SelectValueOptionsPanel.type";
    private static final String INCLUDE_BTN = "SelectValueOptionsPanel.include";
    private static final String EXCLUDE_BTN = "SelectValueOptionsPanel.exclude";
    
    private SwingResourceProvider provider;

	public SelectValueOptionsPanel(String title, SwingResourceProvider resourceProvider) 
	{
		super(title);
		this.provider = resourceProvider;
		
		initComponents();
		addComponents();
	}

	/**
	 * The radio buttons are cast from the generic button that createRadioButton returns, because
	 * ButtonGroup membership and selection are handled on JRadioButton here.
	 */
	private void initComponents() 
	{
	
		matchCaseCheckBox = UIUtilities.createCheckBox(provider,MATCH_CASE);
		typeLabel =  UIUtilities.createLabel(provider,TYPE_LABEL);
		includeRadioBtn = (JRadioButton) 
				UIUtilities.createRadioButton(provider,INCLUDE_BTN);
		excludeRadioBtn = (JRadioButton) 
				UIUtilities.createRadioButton(provider,EXCLUDE_BTN);
		
		// Grouping makes selecting one radio button deselect the other, which is what lets
		// isIncluded alone describe the choice.
		selectValueGroup = new ButtonGroup();
		selectValueGroup.add(includeRadioBtn);
		selectValueGroup.add(excludeRadioBtn);
		
		// Defaults to include, so getIsIncluded returns true until the user or setCaseAndIncluded
		// changes it.
		includeRadioBtn.setSelected(true);
	}

	/**
	 * All four controls sit in row 0, columns 0 through 3.
	 */
	private void addComponents()
	{
		int row = 0;	
		
		addComponent(matchCaseCheckBox,row,0,1,1,0,0,17,GridBagConstraints.WEST,new Insets(5, 5, 5, 2));
		addComponent(typeLabel,row,1,1,1,1,0,17,GridBagConstraints.WEST,new Insets(5, 5, 5, 2));
		addComponent(includeRadioBtn,row,2,1,1,1,0,17,GridBagConstraints.WEST,new Insets(5, 5, 5, 2));
		addComponent(excludeRadioBtn,row,3,1,1,1,0,17,GridBagConstraints.WEST,new Insets(5, 5, 5, 2));
		
	}

	/**
	 * Reads the same check box as getIsMatchCase.
	 */
	public boolean isMatched()
	{
		return matchCaseCheckBox.isSelected();
	}
	
	/**
	 * Reads the same radio button as getIsIncluded; exclude is implied when this is false.
	 */
	public boolean isIncluded()
	{
		return includeRadioBtn.isSelected();		
	}
	
	public ManagedUIElement createManagedUIElement(String elementId) {
		return null;
	}

	public void disposeManagedPanel() {				
	}

	public void initManagedPanel(String panelId, Properties properties,
			ManagedPanelContext managedPanelContext) {	
	}

	/**
	 * Disables the label too, so the whole row looks inactive when value is false.
	 */
	@Override
	public void setEnabled(boolean value)
	{
		matchCaseCheckBox.setEnabled(value);
		typeLabel.setEnabled(value);
		includeRadioBtn.setEnabled(value);
		excludeRadioBtn.setEnabled(value);
	}

	/**
	 * Only one radio button needs selecting because the group clears the other; for example,
	 * (false, false) clears the check box and selects exclude, after which getIsIncluded returns
	 * false.
	 */
	public void setCaseAndIncluded(boolean isMatchCase, boolean isIncluded) 
	{
		matchCaseCheckBox.setSelected(isMatchCase);
		
		if(isIncluded)
		{
			includeRadioBtn.setSelected(true);
			
		}
		else
		{
			excludeRadioBtn.setSelected(true);
		}	
	}

	public boolean getIsMatchCase() 
	{
		return matchCaseCheckBox.isSelected();		
	}
	
	public boolean getIsIncluded() 
	{		
		return includeRadioBtn.isSelected();		
	}

}

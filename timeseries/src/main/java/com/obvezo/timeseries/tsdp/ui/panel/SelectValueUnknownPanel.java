/*
 * Edits a free-text list of dimension values in a table, with an include/exclude mode combo. The
 * table starts from the DimensionValue's selected list. New appends a blank row and Delete removes
 * the selected rows. Each selection change re-enables Delete by selected-row count and enables the
 * shared OK button only while some row holds non-blank text. The mode combo is forced to include
 * for includeOnly, for the forcedinput role, and for targetonly with a custom data model; with
 * includeOnly it is not even laid out. getValues commits any pending cell edit and returns the
 * non-blank rows, and getIncludeMode maps the combo index to a boolean.
 */
package com.obvezo.timeseries.tsdp.ui.panel;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tsdp.ui.control.UnknownDimValuesTable;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * This panel displays the unknown mode selected dimension values
 **/ 
@Copyright(
	    "\r\n\r\n" +
		"Licensed Materials - Property of ExampleCo\r\n\r\n" +
		"ExampleCo SPSS Products: <Analytic Components>\r\n\r\n"	+
		"© Copyright ExampleCo 1994, 2014\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with ExampleCo.\r\n\r\n")
public class SelectValueUnknownPanel extends DefaultControlPanel implements ActionListener, 
ListSelectionListener
{
	private SwingResourceProvider provider;
	private UnknownDimValuesTable table;

	private DimensionValue dimValueObject;
	private JPanel buttonPanel;
	
	private JButton buttonNew;
	private JButton buttonDelete; 
	
	private JScrollPane jsp;

	private JLabel modeText;
	private JComboBox modeCombo;
	private boolean isCustomDataModel;

	/**
	 * When true, the mode combo is forced to include and left out of the layout.
	 */
	private boolean includeOnly = false;
	private String role;
	private boolean isIncludeMode = true;
	/**
	 * Owned by the enclosing dialog; this panel only toggles its enabled state.
	 */
	private AbstractButton OKButton;

	private static final String UNSELECTEDVALUEPANEL_MODELABEL = "UnselectedValuePanel.modeLabel";
	private static final String UNSELECTEDVALUEPANEL_MODE_INCLUDE = 
			"UnselectedValuePanel.mode_include";
	private static final String UNSELECTEDVALUEPANEL_MODE_EXCLUDE = 
			"UnselectedValuePanel.mode_exclude";
	
	/**
	 * Runs on every table selection change. For example, values ["", "  ", "A"] enable OK because
	 * "A" is non-blank after trimming, while ["", " "] disable it.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) 
	{			
		// Re-evaluates Delete against the new selection; New stays enabled.
		updateButtonsStatus(true);
		
		boolean isFound = false;
		for(String value: table.getUnknownModel().getValues())
		{
			if(value.trim().length() > 0)
			{
				OKButton.setEnabled(true);
				isFound = true;
				break;
			}				
		}		
		
		if(isFound == false)
		{
			OKButton.setEnabled(false);
		}		
	}
	/**
	 * This panel is registered as the listener for both New and Delete, so the event source
	 * decides the branch.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == buttonNew)
		{	
			// A blank row does not enable OK and is dropped by getValues until the user types into
			// it.
			table.getUnknownModel().addRow("");
		}		
		else if (source == buttonDelete)
		{ 
			// remove from the highest index down so earlier removals do not shift later ones
			int[] selectedRows = table.getSelectedRows();
			for (int i = selectedRows.length - 1; i >= 0; i--)
			{
				table.getUnknownModel().removeRow(selectedRows[i]);
			}
		}
		// Runs after either branch so the table redraws the changed rows.
		table.getUnknownModel().fireTableDataChanged();
		updateButtonsStatus(true);
	}
	

	/**
	 * dimValueObject must not be null, since its include mode is read immediately.
	 */
	public SelectValueUnknownPanel(String title, SwingResourceProvider resourceProvider,
			DimensionValue inputdimensionValue, String role, boolean isCustomDataModel, 
			AbstractButton OKButton, boolean includeOnly) {
		super(title);
		this.provider = resourceProvider;
		this.dimValueObject = inputdimensionValue;
		this.role = role;
		this.isCustomDataModel = isCustomDataModel;
		// Seeds the combo's starting choice unless a forced-include case overrides it below.
		this.isIncludeMode = dimValueObject.isIncludeModeType();
		this.includeOnly = includeOnly;
		this.OKButton = OKButton;
		initComponents(OKButton);
		addComponents();
	}

	private void initComponents(AbstractButton OKButton)
	{
		table = new UnknownDimValuesTable(provider);
		List<String> selectedValues = dimValueObject.getSelectedValueList();
		// The table starts with the values already selected in the DimensionValue.
		table.getUnknownModel().setValues(selectedValues);
		
		DefaultListSelectionModel selectedModel = new DefaultListSelectionModel(); 
		// Multiple-interval selection lets Delete remove non-adjacent rows in one click.
		selectedModel.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setSelectionModel(selectedModel);		
		table.setColumnSelectionAllowed(false);	
		table.setRowSelectionAllowed(true);
		
		jsp = new JScrollPane(table);
		// Fixing preferred, maximum and minimum to 400x200 keeps the table area from resizing with
		// the dialog.
		jsp.setPreferredSize(new Dimension(400,200));
		jsp.setMaximumSize(new Dimension(400,200));
		jsp.setMinimumSize(new Dimension(400,200));
		
		table.setJsp(jsp);
		
		// Keeps the preferred height at least 60 pixels.
		Dimension preferredSize = jsp.getPreferredSize();
		
		if (preferredSize.getHeight() < 60)
		{
			preferredSize.setSize(preferredSize.getWidth(), 60);
			jsp.setPreferredSize(preferredSize);
		}	
		
		// The table must already exist here because updateButtonsStatus reads its selected row
		// count.
		createControlButtonPanel();
		// Registered after the buttons exist, since valueChanged updates Delete and New.
		table.getSelectionModel().addListSelectionListener(this);		
		
		modeText = UIUtilities.createLabel(provider,UNSELECTEDVALUEPANEL_MODELABEL);		
		Vector<String> modes = new Vector<String>();
		modes.add(provider.getLabel(UNSELECTEDVALUEPANEL_MODE_INCLUDE));
		modes.add(provider.getLabel(UNSELECTEDVALUEPANEL_MODE_EXCLUDE));
		modeCombo = UIUtilities.createComBox(provider,UNSELECTEDVALUEPANEL_MODELABEL,modes);		
		modeText.setLabelFor(modeCombo);	
		
		// Index 0 is include because that label was added first; for example, role "targetonly"
		// with a custom data model selects include regardless of isIncludeMode, while the same
		// role without one follows isIncludeMode.
		if(includeOnly ||
				("forcedinput".equals(role) ||
				 ("targetonly".equals(role) && isCustomDataModel)))
		{
			modeCombo.setSelectedIndex(0);
		}
		else
		{
			modeCombo.setSelectedIndex(isIncludeMode ? 0 : 1);
		}
	}
	
	/**
	 * Stacks New above Delete in one column, with a 5-pixel gap above Delete.
	 */
	private void createControlButtonPanel() 
	{
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		buttonNew = UIUtilities.createIconButton(provider,"Field_new");		
		buttonPanel.add(buttonNew, c);
		buttonNew.addActionListener(this);
		
		c.gridy++;
		c.anchor = GridBagConstraints.WEST;		
        c.insets = new Insets(5, 0, 0, 0);	
        buttonDelete = UIUtilities.createIconButton(provider,"Field_delete");		
        buttonDelete.addActionListener(this);
		buttonPanel.add(buttonDelete, c);
		
		// No rows are selected yet, so this leaves Delete disabled and New enabled.
		updateButtonsStatus(true);
	}
	
	/**
	 * With value false both buttons are disabled; with true, New is enabled and Delete only when
	 * at least one row is selected.
	 */
	private void updateButtonsStatus(boolean value)
	{
		if(value && table.getSelectedRowCount() > 0)
		{
			buttonDelete.setEnabled(true);
		}
		else
		{
			buttonDelete.setEnabled(false);
		}
					
		buttonNew.setEnabled(value);
		
	}
	
	private void addComponents() 
	{		

		int row = 0;
		// When includeOnly is set the mode row is skipped and the table takes row 0.
		if(!includeOnly)
		{
			JPanel modePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			modePanel.add(modeText);
			modePanel.add(modeCombo);						
			addComponent(modePanel,row++,0,1,1,1,0,GridBagConstraints.BOTH,
					GridBagConstraints.WEST,new Insets(0, 0, 0, 0));			
		}
		
		// The table and the button column share a row, with the buttons in column 1 anchored
		// top-left.
		addComponent(jsp,row,0,1,1,1,0,GridBagConstraints.BOTH,
				GridBagConstraints.WEST,new Insets(5, 5, 5, 0));
		addComponent(buttonPanel,row,1,1,1,1,0,GridBagConstraints.NONE,
				GridBagConstraints.NORTHWEST,new Insets(5, 5 ,5, 5));
	}
	
	
	/**
	 * For the forcedinput role, or targetonly with a custom data model, the combo stays disabled
	 * even when value is true; other cases follow value.
	 */
	@Override
	public void setEnabled(boolean value)
	{
		table.setEnabled(value);
		
		if("forcedinput".equals(role) ||
			("targetonly".equals(role) && isCustomDataModel))
		{
			modeCombo.setEnabled(false);
		}
		else
		{
			modeCombo.setEnabled(value);
		}
		
		updateButtonsStatus(value);
	}
			
	/**
	 * Also caches the answer in isIncludeMode; index 0 means include.
	 */
	public boolean getIncludeMode()
	{
		if (modeCombo.getSelectedIndex() == 0)
		{
			isIncludeMode = true;
		}
		else
		{
			isIncludeMode = false;
		}		

		return isIncludeMode;
	}
	
	public Vector<String> getValues()
	{
		// Stopping an active edit first moves text still being typed into the model, so it is
		// included in the result.
		if(table.isEditing())
		{
			if (!table.getCellEditor().stopCellEditing())
			{
				
			}
		}
		table.getUnknownModel().fireTableCellUpdated(table.getRowCount() -1, 0);
		Vector<String> results = new Vector<String>();
		
		// Blank or whitespace-only rows are skipped, but kept values are not trimmed; for example,
		// [" A ", "", "  "] yields [" A "].
		for(String value:table.getUnknownModel().getValues())
		{
			if(value.trim().length() > 0)
			{
				results.add(value);
			}						
		}	
		
		return results;
	}	
}

/*
 * Lets the user type a filter list, set match-case and include/exclude options in an embedded
 * SelectValueOptionsPanel, and preview which of the supplied dimension values match. Clicking
 * preview parses the text with TSDPUtilities.getFilters. It then passes those filters, the two
 * option flags and dimValues to TSDPUtilities.getMatchedValues. An empty filter list or an empty
 * match result shows one of two red warnings; otherwise a PreviewDimensionValueDialog opens with
 * the matches. The getters and setters let an owner read back or restore the text and option
 * state.
 */
package com.obvezo.timeseries.tsdp.ui.panel;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.timeseries.tsdp.ui.dialog.PreviewDimensionValueDialog;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** 
 * This panel lets the user enter a list of dimension values and preview the matching ones
 **/ 
@Copyright(
    "\r\n\r\n" +
	"Licensed Materials - Property of ExampleCo\r\n\r\n" +
	"ExampleCo SPSS Products: <Analytic Components>\r\n\r\n"	+
	"© Copyright ExampleCo 1994, 2014\r\n\r\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
	"Schedule Contract with ExampleCo.\r\n\r\n")
public class SelectValueListPanel extends DefaultControlPanel implements ManagedPanel
{
	/**
	 * Stored by initManagedPanel.
	 */
	private ManagedPanelContext context;
	/**
	 * Hidden until a preview fails; its text switches between the WARNING_MESSAGE1 and
	 * WARNING_MESSAGE2 labels depending on which check failed.
	 */
	private JLabel warningLabel;
	private JLabel valuesLabel;
	private JTextField valueListTextField;
	private AbstractButton previewButton;
	private SelectValueOptionsPanel optionPanel;
	private PreviewDimensionValueDialog pdvDialog;
	/**
	 * Resource keys resolved through the provider; VALUELIST_LABEL serves as the key for both the
	 * label and the text field.
	 */
	private static final String VALUELIST_LABEL = "SelectDimensionValuePanel.valuelistLabel";
	private static final String PREVIEW_BUTTON = "SelectDimensionValuePanel.preveiw_button";
	private static final String OPTION_BORDER = "SelectDimensionValuePanel.option_border";
	private static final String WARNING_MESSAGE1 = "SelectDimensionValuePanel.warning_label1";
	private static final String WARNING_MESSAGE2 = "SelectDimensionValuePanel.warning_label2";
	private SwingResourceProvider provider;
	/**
	 * Every candidate value that preview matches against, kept as the list passed to the
	 * constructor.
	 */
	private List<Object> dimValues;	
	/**
	 * Rebuilt from the text field on every preview click.
	 */
	private ArrayList<String> filters;
	
	/**
	 * Components must be created before addComponents places them, so the two init calls stay in
	 * this order.
	 */
	public SelectValueListPanel(String title, SwingResourceProvider resourceProvider,
			List<Object> inputDimValues)
	{
		super(title);
		this.provider = resourceProvider;	
		this.dimValues = inputDimValues;
		initComponents();
		addComponents();
	}

	private void initComponents()
	{
		warningLabel = UIUtilities.createLabel(provider,WARNING_MESSAGE1);
		warningLabel.setForeground(Color.RED);
		warningLabel.setVisible(false);
		
		valuesLabel = UIUtilities.createLabel(provider,VALUELIST_LABEL);
		
		valueListTextField = UIUtilities.createTextFiled(provider,VALUELIST_LABEL);
		valuesLabel.setLabelFor(valueListTextField);
		
		previewButton =  UIUtilities.createButton(provider,PREVIEW_BUTTON);
		
		optionPanel = new SelectValueOptionsPanel("",provider);
		optionPanel.setBorder(BorderFactory.createTitledBorder(provider.getLabel(OPTION_BORDER)));
		
		// A JTextField fires its ActionEvent when Enter is pressed, so the preview button's
		// enabled state is only recomputed then, not on each keystroke.
		valueListTextField.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				if (valueListTextField.getText().length() > 0)
				{
					previewButton.setEnabled(true);
				}
				else
				{
					previewButton.setEnabled(false);
				}
			}
		});
		
		previewButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				filters = TSDPUtilities.getFilters(valueListTextField.getText());
				
				// Text that parses to no filters shows the first warning and never calls
				// getMatchedValues.
				if(filters.size() == 0)
				{
					warningLabel.setText(provider.getLabel(WARNING_MESSAGE1));
					warningLabel.setVisible(true);
				}
				else
				{
					// Match case and include/exclude come from the option panel at click time, so
					// changing the options and clicking again re-filters the same text.
					Vector<String> matchedValues = TSDPUtilities.getMatchedValues(filters, optionPanel.getIsMatchCase(), optionPanel.isIncluded(), dimValues);				
					if (matchedValues.size() < 1)
					{
						warningLabel.setText(provider.getLabel(WARNING_MESSAGE2));
						warningLabel.setVisible(true);
					}
					else
					{	
						// Clears any warning left over from an earlier failed click before the
						// dialog opens.
						warningLabel.setVisible(false);
						// A new dialog is built on each successful click, replacing the previous
						// reference.
						pdvDialog = new PreviewDimensionValueDialog(provider,matchedValues);						
						pdvDialog.setVisible(true);
					}						
				}
			}
			}
		);
	}

	/**
	 * Lays out three rows: the warning alone, then the value label beside the text field and
	 * preview button, then the options under the text column.
	 */
	private void addComponents()
	{		
		int row = 0;	
		addComponent(warningLabel,row++,0,1,1,1,0,17,GridBagConstraints.WEST,new Insets(5, 5, 5, 2));
		
		JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		textPanel.add(valueListTextField);
		textPanel.add(previewButton);
		
		// row is not advanced here, so the label and textPanel share one row, in columns 0 and 1.
		addComponent(valuesLabel,row,0,1,1,0,0,17,GridBagConstraints.WEST,new Insets(5, 12, 5, 0));
		addComponent(textPanel,row++,1,1,1,1,0,GridBagConstraints.BOTH,GridBagConstraints.WEST,new Insets(5, 0, 5, 2));
		addComponent(optionPanel,row++,1,1,1,1,0,17,GridBagConstraints.WEST,new Insets(5, 2, 5, 2));
	}
	
	/**
	 * Returns the raw text, not the parsed filters.
	 */
	public String geValueListTextField() {
		return valueListTextField.getText();
	}

	public boolean getIsMatchCase() {
		return optionPanel.getIsMatchCase();
	}

	public boolean getIsIncluded() {
		return optionPanel.getIsIncluded();
	}

	public ManagedUIElement createManagedUIElement(String elementId) {
		return null;
	}

	public void disposeManagedPanel() {				
	}

	public void initManagedPanel(String panelId, Properties properties,
			ManagedPanelContext managedPanelContext) {
		context = managedPanelContext;	
	}
	
	/**
	 * Forwards the state to the three inputs only; setEnabled(true) enables the preview button
	 * whatever the text field holds.
	 */
	@Override
	public void setEnabled(boolean value)
	{
		previewButton.setEnabled(value);
		valueListTextField.setEnabled(value);
		optionPanel.setEnabled(value);
	}

	public void setValueListTextField(String text) {
		valueListTextField.setText(text);
	}
	
	/**
	 * Lets an owner restore saved option state before the panel is shown.
	 */
	public void setOptionsPanel(boolean isMatchCase, boolean isIncluded) {
		optionPanel.setCaseAndIncluded(isMatchCase,isIncluded);
	}
}

/*
 * Modal dialog that places a MultiFieldSelectionPanel between an optional role chooser above and
 * Continue, Apply and Cancel buttons below. Continue and Apply both call saveSelection, which
 * copies the panel's selected field names into a FieldSelectionListModel. It then adds one row per
 * name to a table model, tagged with the chosen role when the role chooser is shown. Continue and
 * Cancel then hide the dialog.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.core.StructureDefinition;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tsdp.ui.model.IRowEditableModel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.common.field.FieldListModel;
import com.obvezo.ui.swing.common.field.FieldSelectionListModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MultiFieldSelectionDialog extends JDialog implements MouseListener {

	private static final long serialVersionUID = 1L;

	private MultiFieldSelectionPanel selectorPanel;
	private FieldSelectionListModel selectionListModel;
	private IRowEditableModel tableModel;
	StructureDefinition columnDefinition;	
	private SwingResourceProvider resourceProvider;
	private JButton okButton;
	private JButton canclelButton;
	private JButton applyButton;
	private JPanel buttonsPanel;
	
	
	private JPanel rolePanel;
	private boolean containRole;
	private JLabel showLabel;	
	private JComboBox combRole;
	
	/**
	 * Both constructors do the same work and differ only in the parent window type; passing true
	 * to super makes the dialog modal. Buttons must be created before buttonsPanel is added to the
	 * south region, and pack sizes the dialog only after every region is filled.
	 */
	public MultiFieldSelectionDialog(Frame parent, MultiFieldSelectionPanel panel, FieldSelectionListModel selectionListModel, IRowEditableModel tableModel, boolean containRole, SwingResourceProvider resourceProvider, String title) {
		super(parent, title, true);	
		this.selectionListModel = selectionListModel;
		this.tableModel = tableModel;
		this.containRole = containRole;
		this.resourceProvider = resourceProvider;		
		this.selectorPanel = panel;
		
		initButtons();
 		this.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		this.getContentPane().add(panel, BorderLayout.CENTER);		
		if(containRole){
 			createRolePanel();
			this.getContentPane().add(rolePanel, BorderLayout.NORTH);
		}
		pack();

	}
	public MultiFieldSelectionDialog(Dialog parent, MultiFieldSelectionPanel panel, FieldSelectionListModel selectionListModel, IRowEditableModel tableModel, boolean containRole, SwingResourceProvider resourceProvider, String title) {
		super(parent, title, true);	
		this.selectionListModel = selectionListModel;
		this.tableModel = tableModel;
		this.containRole = containRole;
		this.resourceProvider = resourceProvider;		
		this.selectorPanel = panel;
		
		initButtons();
 		this.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		this.getContentPane().add(panel, BorderLayout.CENTER);		
		if(containRole){
 			createRolePanel();
			this.getContentPane().add(rolePanel, BorderLayout.NORTH);
		}
		pack();

	}
	private void createRolePanel(){
		rolePanel = new JPanel();
		showLabel = UIUtilities.createLabel(resourceProvider, "role_for_new_entry");	
		// These role keys are displayed through the table's role renderer. The raw key string, for
		// example "targetonly" (the combo's initial selection), is what saveSelection passes to
		// addRow.
		String[] roles = { "targetonly", "candidateinput", "both",  "forcedinput"};
		combRole = new JComboBox(roles);	
		combRole.setRenderer(new MetricFieldTable.RoleTypeComboBoxRenderer(resourceProvider));
		showLabel.setLabelFor(combRole);
		
		rolePanel.setLayout(new GridBagLayout());
		// One constraints object is reused, so the weightx of 1 and the west anchor set for the
		// label also apply to the combo box on the row below.
		GridBagConstraints c = new GridBagConstraints();		
		c.gridx = 0;
	    c.gridy = 0;
	    c.gridwidth = 1;
	    c.weightx = 1;
	    c.anchor = GridBagConstraints.WEST;
		rolePanel.add(showLabel, c);
		
	    c.gridx = 0;
	    c.gridy = 1;
	    c.gridwidth = 1;
	    rolePanel.add(combRole, c);
		
	}
	
	/**
	 * Builds the three buttons from resource keys and wires each one to its handler; the
	 * constructors call this before placing buttonsPanel.
	 */
	public void initButtons()
	{
		buttonsPanel = new JPanel();		
		okButton = new JButton(UIUtilities.getText(resourceProvider, "CONTINUE_BUTTON.LABEL"));		
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				doOK();
			}
		});
		
		applyButton = new JButton(UIUtilities.getText(resourceProvider, "APPLY_BUTTON.LABLE"));		
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				doApply();
			}
		});
		
		canclelButton = new JButton(UIUtilities.getText(resourceProvider, "CANCEL_BUTTON.LABEL"));		
		canclelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				doCancel();
			}
		});
		
		buttonsPanel.add(okButton);
		buttonsPanel.add(applyButton);
		buttonsPanel.add(canclelButton);	
	}
	public JList getListComponent(){
		return selectorPanel.getList();
	}

	private void saveSelection(){
		
		// Names are added to the selection model before any rows are created. The name style is
		// copied from the panel's list model so the selection model uses the same style.
		selectionListModel.addFieldNames(selectorPanel.getSelectedFieldNames());
		FieldListModel model = (FieldListModel)selectorPanel.getList().getModel();
		selectionListModel.setNameStyle(model.getNameStyle());
		// Each getSelectedFieldNames call rebuilds the list from the current JList selection. With
		// three selected names and the role chooser shown, three rows are added, all with the same
		// role.
		for(int i = 0; i < selectorPanel.getSelectedFieldNames().size(); i++){
			String selectedFieldName = selectorPanel.getSelectedFieldNames().get(i);
			if(containRole){
				String roleType = combRole.getSelectedItem().toString();
				tableModel.addRow(selectedFieldName, roleType);
			}
			else{
				tableModel.addRow(selectedFieldName);				
			}
		}
	}
    /**
     * Saves, then hides the dialog; because the dialog is modal, hiding it returns control to the
     * code that showed it.
     */
    public synchronized void doOK() {
    	saveSelection();    	
    	setVisible(false);
    }
	/**
	 * Saves but keeps the dialog open, so pressing Apply again adds the current selection once
	 * more.
	 */
	public synchronized void doApply() {
		saveSelection();
	}
    /**
     * Hides without saving; anything already saved by Apply stays.
     */
    public synchronized void doCancel() {
    	setVisible(false);
    }
	@Override
	public void mouseClicked(MouseEvent e) {
		// A double click on any component this dialog listens to acts like Continue.
		if (e.getClickCount() == 2) {
			doOK();
		}
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}
	@Override
	public void mouseExited(MouseEvent e) {
		
	}
	@Override
	public void mousePressed(MouseEvent e) {
		
	}
	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

}

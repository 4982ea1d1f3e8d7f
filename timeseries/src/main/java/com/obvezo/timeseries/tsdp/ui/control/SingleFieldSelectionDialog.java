package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.framework.common.core.StructureDefinition;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tsdp.ui.model.IRowEditableModel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.common.field.DefaultFieldSelectionListModel;
import com.obvezo.ui.swing.common.field.FieldListModel;
import com.obvezo.ui.swing.common.field.FieldSelectionListModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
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

/**
 * Modal dialog for picking one field from the selector panel. In table mode the pick is added as a
 * row to tableModel; otherwise it is kept as a string for getStringValue.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")

public class SingleFieldSelectionDialog 
		 extends JDialog 
		 implements 	MouseListener {

	private static final long serialVersionUID = 1L;
	private SingleFieldSelectionPanel selectorPanel;
	private FieldSelectionListModel selectionListModel;
	private DefaultFieldSelectionListModel fieldSelectionListModel;
	private IRowEditableModel tableModel;
	private StructureDefinition columnDefinition;
	private SwingResourceProvider resourceProvider;
	private boolean isForTable;
	
	private String value = "";
	private boolean valueUpdated = false;

	private JButton okButton;
	private JButton canclelButton;
	private JPanel buttonsPanel;
	private JPanel rolePanel;
	private boolean containRole;
	private JLabel showLabel;
	private JComboBox combRole;

	private static final String DIALOG_TITLE = "singleFieldDialog.title";


	/** Constructs a new <code>SingleFieldSelectionDialog</code>.
	 * 
	 * @param parent the parent window, which may be null.
	 */

	public SingleFieldSelectionDialog(Dialog parent,
			SingleFieldSelectionPanel panel,
			FieldSelectionListModel selectionListModel,IRowEditableModel tableModel,boolean isForTable,
			SwingResourceProvider resourceProvider) {
		this(parent, panel, selectionListModel, tableModel, isForTable, resourceProvider, null);
	}

	/** Constructs a new <code>SingleFieldSelectionDialog</code> with the
	 * specified dialog title.
	 * 
	 * @param parent the parent window, which may be null.
	 * @param title the dialog title, or null for the default title.
	 */
	public SingleFieldSelectionDialog(Dialog parent,
			SingleFieldSelectionPanel panel,
			FieldSelectionListModel selectionListModel,IRowEditableModel tableModel,boolean isForTable, 
			SwingResourceProvider resourceProvider, String title) {
		// The dialog is modal, so setVisible(true) blocks the caller until doOK or doCancel hides
		// it. Read isValueUpdated and getStringValue after that. A null title falls back to the
		// resource string.
		super(parent, title == null ? resourceProvider.getString(DIALOG_TITLE) : title, true);

		// The empty entry added below is the one isEmptySelectionValue recognises in doOK, so the
		// user can choose "no field". Each construction adds it to the model the caller passed in.
		this.selectionListModel = selectionListModel;

		// Add the empty selection entry.
		this.selectionListModel.addFieldName(""); 
		this.tableModel = tableModel;
		this.isForTable = isForTable;
		this.resourceProvider = resourceProvider;
		selectorPanel = panel;

		//Create the buttons panel.
		initButtons();
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		getContentPane().add(panel, BorderLayout.CENTER);
		// Packs only after both panels are in the content pane, so the size fits the selector and
		// the buttons.
		pack();//resize to fit everything
	}

	// initialize the buttons
	public void initButtons() {
		buttonsPanel = new JPanel();
		okButton = new JButton(UIUtilities.getText(resourceProvider,"OK_BUTTON.LABEL"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doOK();
			}
		});

		canclelButton = new JButton(UIUtilities.getText(resourceProvider,"CANCEL_BUTTON.LABEL"));
		canclelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCancel();
			}
		});

		buttonsPanel.add(okButton);
		buttonsPanel.add(canclelButton);
	}

	/**
	 * Retrieves the list for which this object serves as selection dialog.
	 * 
	 * @return the field list, never null.
	 */
	public JList getListComponent() {
		return selectorPanel.getList();
	}

	/** Closes the dialog, taking over the selected field
	 *  when exactly one field is selected.
	 */
	public synchronized void doOK() {
		
		// Only exactly one selected name is accepted. With none or several, valueUpdated is set
		// false and the dialog just closes.
		if (selectorPanel.getSelectedFieldNames().size() == 1) {
			String selectedFieldName = selectorPanel.getSelectedFieldNames().get(0);
			// The empty entry was picked. In table mode nothing is added. Otherwise value becomes
			// the empty entry. Either way valueUpdated keeps whatever it held before.
			if (selectorPanel.getSelectedFieldNames().size() == 1 &&
					selectionListModel.isEmptySelectionValue(selectedFieldName)) {
				
				if(isForTable){
					this.setVisible(false);
					return;
				}else{
					 value = selectedFieldName;
					 this.setVisible(false);
				}
				return;
			} else {
				// Records the picked names in the selection model and copies the list's name
				// style, so both show names the same way.
				selectionListModel.addFieldNames(selectorPanel.getSelectedFieldNames());
				FieldListModel model = (FieldListModel)selectorPanel.getList().getModel();
				selectionListModel.setNameStyle(model.getNameStyle());

				if(isForTable){
					tableModel.addRow(selectedFieldName);
				}else{
					value = selectedFieldName;
				}
				
				// This is the only place that sets valueUpdated to true.
				valueUpdated = true;
			}
		} else {
			valueUpdated = false;
		}

		this.setVisible(false);
	}

	/**
	 *This method is used to 
	 *cancel the dialog 
	 */
	public synchronized void doCancel() {
		valueUpdated = false;
		this.setVisible(false);
		return;
	}

	/**
	 * This method is used to 
	 * verify if valued is set or not
	 * @return boolean
	 */	
	
	public boolean isValueUpdated() {
		return valueUpdated;
	}
	
	/**
	 * This method is used to 
	 * get value
	 * @return String
	 */	

	public String getStringValue() {
		return value;
	}
	
	/**
	 * This method is used as mouse event listner. 
	 * @param e the mouse event
	 */	
	
	public void mouseClicked(MouseEvent e) {
		// A double click acts like OK. The constructor does not register this listener, so it only
		// takes effect once added to a component.
		if (e.getClickCount() == 2)
			doOK();
	}

	/**
	 * This method is used as mouse event listner. 
	 * @param e the mouse event
	 */	


	public void mousePressed(MouseEvent e) {
	}

	/**
	 * This method is used as mouse event listner. 
	 * @param e the mouse event
	 */	

	public void mouseReleased(MouseEvent e) { 
	}
	
	/**
	 * This method is used as mouse event listner. 
	 * @param e the mouse event
	 */	

	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * This method is used as mouse event listner. 
	 * @param e the mouse event
	 */

	public void mouseExited(MouseEvent e) {
	}
}

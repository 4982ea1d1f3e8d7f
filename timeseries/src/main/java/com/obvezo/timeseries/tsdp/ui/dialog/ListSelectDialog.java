/*
 * A modal dialog that shows a list of values as a two-column table, with a checkbox column and a
 * value column. The inner table model reads the dialog's `values` list for its rows and keeps the
 * ticked values in its own `selectedValues` list. Ticking a box adds the row's value to that list,
 * and unticking removes it. Callers pass the values to the constructor, can seed the selection
 * with `setSelectedValues` before showing the dialog, and read `getSelectedValues` once the modal
 * call returns. OK only disposes the window, so the selection holds whatever was ticked at that
 * moment.
 */
package com.obvezo.timeseries.tsdp.ui.dialog;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class ListSelectDialog extends JDialog {
    private static final String OK_BUTTON = "OK_BUTTON";
    private static final String VALUES_DIALOG_FIELD_LABLE = "ValuesDialog.FieldLable";
    private static final String VALUES_DIALOG_TITLE = "valuesDialog.Title";
    private static final String ICON = "Dialog_Icon";
    private static final long serialVersionUID = 1L;
    SwingResourceProvider resourceProvider;
    private String fieldName;
	/**
	 * The model reads this list on every call, so replacing it through `setValuesList` changes the
	 * rows without building a new model.
	 */
	private ArrayList<Object> values = new ArrayList<Object>();
	JPanel mainPanel;
	JLabel fieldNamelabel;
    JTable valuesTable;
	JButton OKButton;
	
	/**
	 * An inner, non-static class, so `getRowCount` and `getValueAt` read the enclosing dialog's
	 * current `values` list directly.
	 */
	class ValuesModel extends AbstractTableModel {
		private static final String VALUES_DIALOG_VALUE = "valuesDialog.Value";
		private static final String VALUES_DIALOG_SELECT = "valuesDialog.Select";
        private static final long serialVersionUID = 1L;
        /**
         * Membership is tested with `contains`, that is with `equals`, so two equal objects in
         * different rows share one checked state.
         */
        ArrayList<Object> selectedValues = new ArrayList<Object>();
	    public ArrayList<Object> getSelectedValues() {
	    	return selectedValues;
	    }

		@Override
		public int getRowCount() {
			return values.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                return resourceProvider.getString(VALUES_DIALOG_SELECT);
            }
            if (column == 1) {
                return resourceProvider.getString(VALUES_DIALOG_VALUE);
            }
            return "";
        }

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				// Returns a `Boolean` that `getColumnClass` declares, so the table draws it as a
				// checkbox. For example, with values [a, b] and selected [b], row 0 shows unticked
				// and row 1 shows ticked.
				return selectedValues.contains(values.get(rowIndex));
			} else {
				return values.get(rowIndex);
			}
		}
		
		/**
		 * Stores the caller's list itself rather than a copy, so later ticks and unticks change
		 * that same list.
		 */
		public void setSelectedValues(ArrayList<Object> values) {
			selectedValues = values;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex != 0) {
				return;
			}
			
			// Any value whose text is not "true" (case-insensitive) counts as unticking. The value
			// for the row is taken from column 1, so it is the same object that `getValueAt`
			// shows.
			if (Boolean.parseBoolean(aValue.toString())) {
				Object selectValue = getValueAt(rowIndex, 1);
				// The `contains` check keeps duplicates out of the selection. On unticking,
				// `remove` drops the first equal element.
				if (!selectedValues.contains(selectValue)) {
					selectedValues.add(selectValue);
				}
			} else {
				Object selectValue = getValueAt(rowIndex, 1);
				if (selectedValues.contains(selectValue)) {
					selectedValues.remove(selectValue);
				}
			}
		}
		
	    /**
	     * Only the checkbox column accepts edits, which matches the guard at the top of
	     * `setValueAt`.
	     */
	    public boolean isCellEditable(int rowIndex, int columnIndex) {
	    	return columnIndex == 0;
	    }
	    
	    public Class<?> getColumnClass(int columnIndex) {
	    	if (columnIndex == 0) {
	    		return Boolean.class;
	    	} else {
	    		return Object.class;
	    	}
	    }
	}

	/**
	 * The fields must be set before `initControls`, because the label and the model read them.
	 * `pack` must run before `setLocationCenter`, because centring uses the packed size.
	 */
	public ListSelectDialog(SwingResourceProvider resourceProvider, String fieldName, ArrayList<Object> values) {
		this.resourceProvider = resourceProvider;
		this.fieldName = fieldName;
		this.values = values;
        setIconImage(createIcon());
        setLocationRelativeTo(null);
		setModal(true);
		setTitle(resourceProvider.getString(VALUES_DIALOG_TITLE));
		initControls();
	    pack();
		setLocationCenter();
	}

    private void setLocationCenter() {
        int w = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int h = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        // Centres on the full screen. For example, a 1920×1080 screen and a 400×300 dialog give
        // (760, 390).
        setLocation((w - getSize().width) / 2, (h - getSize().height) / 2);
    }
	
	private void initControls() {
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		getContentPane().setLayout(new GridBagLayout());
		
		fieldNamelabel = UIUtilities.createLabel(resourceProvider, VALUES_DIALOG_FIELD_LABLE);
		// The prefix is the label's accessible name, and the field name is appended to it.
		String des = fieldNamelabel.getAccessibleContext().getAccessibleName();
		fieldNamelabel.setText(des + fieldName);
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0.0;
		mainPanel.add(fieldNamelabel, c);		
		
		
		// The model created here is the one that `setValuesList`, `getSelectedValues` and
		// `setSelectedValues` cast back to `ValuesModel`.
		valuesTable = new JTable(new ValuesModel());
		JScrollPane jsp = new JScrollPane(valuesTable);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		mainPanel.add(jsp, c);	

		c = new GridBagConstraints();
        c.gridy = 2;
        c.gridx = 0;
        c.weighty = 0.0;
        c.insets = new Insets(5, 0, 0, 0);
        c.anchor = GridBagConstraints.SOUTHEAST;
        OKButton = UIUtilities.createButton(resourceProvider, OK_BUTTON);
	    mainPanel.add(OKButton, c);	
	    
        OKButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Disposing ends the modal wait in the caller; the selection list is left as it
                // is.
                dispose();
            }
        });
	    
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.weighty = 1.0;    
        c.insets = new Insets(5, 0, 5, 0);
        getContentPane().add(mainPanel, c);
	}
	
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
		// Here the prefix comes from `resourceProvider.getLabel`, not from the accessible name
		// used in `initControls`. It relies on `fieldNamelabel` having been created by the
		// constructor.
		fieldNamelabel.setText(resourceProvider.getLabel(VALUES_DIALOG_FIELD_LABLE) + fieldName);
	}
	
	public void setValuesList(ArrayList<Object> values) {
		// Firing a data change makes the table query the row count and cells again. The selection
		// list is not touched, so previously ticked values stay in it even if they are missing
		// from the new list.
		this.values = values;
		((ValuesModel)valuesTable.getModel()).fireTableDataChanged();
	}
	
    private Image createIcon() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        URL url = resourceProvider.getImageURL(ICON);
        // Loads the dialog icon from the resource URL for `ICON` through the default `Toolkit`.
        return tk.createImage(url);
    }

    public ArrayList<Object> getSelectedValues() {
		return ((ValuesModel)valuesTable.getModel()).getSelectedValues();
	}

	public void setSelectedValues(ArrayList<Object> arrayList) {
		((ValuesModel)valuesTable.getModel()).setSelectedValues(arrayList);
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.ui.common.control.ControlManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A property listing fields, as the list of the chosen fields in their order; its button picks them
 * from the input data model's fields (or its own data model provider's). A single one names one field.
 */
public class TargetFieldChooserControl extends AbstractSwingControl {
	private final DefaultListModel<String> chosen = new DefaultListModel<String>();
	private final JList<String> fieldList = new JList<String>(chosen);
	private final JPanel panel = new JPanel(new BorderLayout());
	private DataModelProvider dataModelProvider;
	private boolean single;

	public TargetFieldChooserControl(String propertyName, ControlManager controlManager) {
		super(propertyName, controlManager);
		fieldList.setName(propertyName);
		fieldList.setVisibleRowCount(4);
		JButton pick = new JButton("...");
		pick.setName(propertyName + ".pick");
		pick.addActionListener(e -> pickFields());
		panel.add(new JScrollPane(fieldList), BorderLayout.CENTER);
		panel.add(pick, BorderLayout.EAST);
	}

	/** A control of a property that names one field: its value is the field's name ("" for none). */
	public TargetFieldChooserControl(String propertyName, ControlManager controlManager, boolean single) {
		this(propertyName, controlManager);
		this.single = single;
	}

	public void setDataModelProvider(DataModelProvider dataModelProvider) {
		this.dataModelProvider = dataModelProvider;
	}

	public JComponent getLayoutComponent() {
		return panel;
	}

	private void pickFields() {
		DataModel dataModel = (dataModelProvider != null ? dataModelProvider : controlManager.getDataModelProvider()).getDataModel();
		DefaultListModel<String> all = new DefaultListModel<String>();
		for (int i = 0; dataModel != null && i < dataModel.getFieldCount(); i++)
			all.addElement(dataModel.getFieldName(i));
		JList<String> list = new JList<String>(all);
		list.setSelectionMode(single ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		for (int i = 0; i < all.size(); i++)
			if (chosen.contains(all.get(i)))
				list.addSelectionInterval(i, i);
		if (JOptionPane.showConfirmDialog(panel, new JScrollPane(list), propertyName,
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
			setControlValue(list.getSelectedValuesList());
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	public JList<String> getFieldList() {
		return fieldList;
	}

	/** The chosen field names, in their order. */
	public List<String> getFieldNames() {
		return getValues();
	}

	private ArrayList<String> getValues() {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < chosen.size(); i++)
			names.add(chosen.get(i));
		return names;
	}

	@Override
	public Object getControlValue() {
		return single ? (chosen.isEmpty() ? "" : chosen.get(0)) : getValues();
	}

	@Override
	public void setControlValue(Object value) {
		chosen.clear();
		if (value instanceof String && !value.equals(""))
			chosen.addElement((String) value);
		else if (value instanceof List)
			for (Object name : (List<?>) value)
				chosen.addElement(name.toString());
		changed();
	}
}

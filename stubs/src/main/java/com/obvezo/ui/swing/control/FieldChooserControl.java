/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.ui.common.control.ControlManager;

import java.util.ArrayList;
import java.util.List;

/** A property naming one field, as a combo box of the input data model's fields (and none). */
public class FieldChooserControl extends ComboBoxEnumControl {

	public FieldChooserControl(String propertyName, ControlManager controlManager) {
		super(propertyName, controlManager, fieldNames(controlManager.getDataModelProvider().getDataModel()));
	}

	private static List<String> fieldNames(DataModel dataModel) {
		List<String> names = new ArrayList<String>();
		names.add("");
		for (int i = 0; dataModel != null && i < dataModel.getFieldCount(); i++)
			names.add(dataModel.getFieldName(i));
		return names;
	}

	@Override
	public Object getControlValue() {
		return comboBox.getSelectedItem() == null ? "" : comboBox.getSelectedItem().toString();
	}

	@Override
	public void setControlValue(Object value) {
		comboBox.setSelectedItem(value == null ? "" : value.toString());
	}
}

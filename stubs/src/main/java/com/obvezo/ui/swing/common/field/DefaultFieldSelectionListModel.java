/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common.field;

import java.util.ArrayList;
import java.util.List;

/** The chosen field names, in the order chosen; the empty name stands for no field. */
public class DefaultFieldSelectionListModel implements FieldSelectionListModel {
	private final List<String> names = new ArrayList<String>();
	private String nameStyle = "name";

	@Override
	public void addFieldName(String name) {
		if (!names.contains(name))
			names.add(name);
	}

	@Override
	public void addFieldNames(List<String> names) {
		for (String name : names)
			addFieldName(name);
	}

	@Override
	public boolean isEmptySelectionValue(Object value) {
		return value == null || value.toString().isEmpty();
	}

	@Override
	public void setNameStyle(String nameStyle) {
		this.nameStyle = nameStyle;
	}
}

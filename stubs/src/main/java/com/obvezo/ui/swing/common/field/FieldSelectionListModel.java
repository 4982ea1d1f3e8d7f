/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common.field;

import java.util.List;

/** The field names chosen in a field selection dialog. */
public interface FieldSelectionListModel {
	void addFieldName(String name);

	void addFieldNames(List<String> names);

	boolean isEmptySelectionValue(Object value);

	void setNameStyle(String nameStyle);
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common.field;

import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.ui.common.field.FieldFilter;

import javax.swing.ListModel;

/** The names of the fields a field list offers: those of the data model that pass the filter. */
public interface FieldListModel extends ListModel<Object> {
	DataModelProvider getDataModelProvider();

	void setDataModelProvider(DataModelProvider dataModelProvider);

	void setFieldFilter(FieldFilter filter);

	/** How the names are shown: "name" (the stand-in shows no labels). */
	String getNameStyle();
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common.field;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.common.field.FieldFilter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A field list's names: the included names, then the data model's fields that pass the filter, less the
 * excluded names. The names are made again when the data model provider or the filter is set.
 */
public abstract class AbstractFieldListModel extends AbstractListModel<Object> implements FieldListModel {
	private static final long serialVersionUID = 1L;
	private final List<String> includes;
	private final List<String> excludes;
	private List<String> fieldNames = new ArrayList<String>();
	private DataModelProvider dataModelProvider;
	private FieldFilter filter;

	protected AbstractFieldListModel(ControlManager controlManager, List<String> includes, List<String> excludes) {
		this.includes = includes;
		this.excludes = excludes;
		this.dataModelProvider = controlManager.getDataModelProvider();
	}

	protected void generateFieldNames(List<String> fieldNames) {
		fieldNames.addAll(includes);
		DataModel dataModel = dataModelProvider == null ? null : dataModelProvider.getDataModel();
		for (int i = 0; dataModel != null && i < dataModel.getFieldCount(); i++) {
			String name = dataModel.getFieldName(i);
			if ((filter == null || filter.accept(dataModel.getField(name))) && !excludes.contains(name)
					&& !fieldNames.contains(name))
				fieldNames.add(name);
		}
	}

	private void regenerate() {
		List<String> names = new ArrayList<String>();
		generateFieldNames(names);
		setFieldNames(names);
	}

	public List<String> getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(List<String> fieldNames) {
		int old = this.fieldNames.size();
		this.fieldNames = new ArrayList<String>(fieldNames);
		if (old > 0)
			fireIntervalRemoved(this, 0, old - 1);
		if (!this.fieldNames.isEmpty())
			fireIntervalAdded(this, 0, this.fieldNames.size() - 1);
	}

	@Override
	public DataModelProvider getDataModelProvider() {
		return dataModelProvider;
	}

	@Override
	public void setDataModelProvider(DataModelProvider dataModelProvider) {
		this.dataModelProvider = dataModelProvider;
		regenerate();
	}

	@Override
	public void setFieldFilter(FieldFilter filter) {
		this.filter = filter;
		regenerate();
	}

	@Override
	public String getNameStyle() {
		return "name";
	}

	@Override
	public int getSize() {
		return fieldNames.size();
	}

	@Override
	public Object getElementAt(int index) {
		return fieldNames.get(index);
	}
}

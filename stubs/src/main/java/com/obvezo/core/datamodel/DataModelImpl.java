/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.FieldSortDirection;
import com.obvezo.framework.common.data.FieldSortMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** An ordered list of fields, as the host hands a data model to the extension. */
public class DataModelImpl implements DataModel {
	private final List<Field> fields = new ArrayList<Field>();

	public void addField(Field field) {
		fields.add(field);
	}

	@Override
	public Field getField(String fieldName) {
		for (Field field : fields)
			if (field.getFieldName().equals(fieldName))
				return field;
		return null;
	}

	@Override
	public String getFieldName(int index) {
		return fields.get(index).getFieldName();
	}

	@Override
	public int getFieldCount() {
		return fields.size();
	}

	@Override
	public boolean containsField(String fieldName) {
		return getField(fieldName) != null;
	}

	@Override
	public Iterator<Field> fieldIterator(FieldSortMode sortMode, FieldSortDirection direction, boolean showLabels) {
		return new ArrayList<Field>(fields).iterator();
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}

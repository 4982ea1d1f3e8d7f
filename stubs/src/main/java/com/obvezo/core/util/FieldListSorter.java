/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.util;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.FieldSortDirection;
import com.obvezo.framework.common.data.FieldSortMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Orders a data model's fields for a field list: the stand-in knows the natural (data model) order only. */
public class FieldListSorter {
	public Iterator<Field> fieldIterator(DataModel dataModel, List<Field> fields, FieldSortMode sortMode,
			FieldSortDirection direction, boolean showLabels) {
		List<Field> ordered = new ArrayList<Field>();
		for (int i = 0; i < dataModel.getFieldCount(); i++)
			if (fields.contains(dataModel.getField(dataModel.getFieldName(i))))
				ordered.add(dataModel.getField(dataModel.getFieldName(i)));
		return ordered.iterator();
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.data;

import java.util.Iterator;

public interface DataModel {
	Field getField(String fieldName);

	String getFieldName(int index);

	int getFieldCount();

	boolean containsField(String fieldName);

	Iterator<Field> fieldIterator(FieldSortMode sortMode, FieldSortDirection direction, boolean showLabels);
}

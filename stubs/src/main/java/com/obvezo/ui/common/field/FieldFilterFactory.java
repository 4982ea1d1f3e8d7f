/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.common.field;

import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;

import java.util.List;

/** The field filters that the host's field lists take. */
public class FieldFilterFactory {

	/** Fields whose storage and measure are among the given ones. */
	public static FieldFilter createStorageMeasureFilter(List<StorageType> storages, List<MeasurementType> measures) {
		return field -> storages.contains(field.getFieldStorage()) && measures.contains(field.getFieldMeasurement());
	}

	/** Fields that are neither strings nor dates and times: the numeric ones. */
	public static FieldFilter createNoneDateNumericFilter() {
		return field -> field.getFieldStorage() == StorageType.integer || field.getFieldStorage() == StorageType.real;
	}
}

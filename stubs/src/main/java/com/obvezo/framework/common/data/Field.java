/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.data;

public interface Field {
	String getFieldName();

	String getFieldLabel();

	StorageType getFieldStorage();

	MeasurementType getFieldMeasurement();

	RoleType getFieldRole();

	ValidValueDescriptor getValidValueDescriptor();

	boolean isMeasureContinuous();

	boolean isMeasureDiscrete();

	boolean isMeasureFlag();

	boolean isMeasureOrderedSet();

	boolean isMeasureUnorderedSet();

	boolean isStorageInteger();

	boolean isStorageDecimal();
}

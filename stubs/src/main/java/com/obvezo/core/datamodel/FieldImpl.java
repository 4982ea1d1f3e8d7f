/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.ValidValueDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A field of a data model, as the host hands it to the extension. */
public class FieldImpl implements Field, ValidValueDescriptor {
	private final String name;
	private final StorageType storage;
	private final MeasurementType measure;
	private final RoleType role;
	private final List<Object> values;

	public FieldImpl(String name, StorageType storage, MeasurementType measure, RoleType role, List<Object> values) {
		this.name = name;
		this.storage = storage;
		this.measure = measure;
		this.role = role;
		this.values = values == null ? new ArrayList<Object>() : new ArrayList<Object>(values);
	}

	@Override
	public String getFieldName() {
		return name;
	}

	@Override
	public String getFieldLabel() {
		return null;
	}

	@Override
	public StorageType getFieldStorage() {
		return storage;
	}

	@Override
	public MeasurementType getFieldMeasurement() {
		return measure;
	}

	@Override
	public RoleType getFieldRole() {
		return role;
	}

	@Override
	public ValidValueDescriptor getValidValueDescriptor() {
		return this;
	}

	@Override
	public int getValueCount() {
		return values.size();
	}

	@Override
	public List<Object> getValues() {
		return Collections.unmodifiableList(values);
	}

	@Override
	public boolean isMeasureContinuous() {
		return measure == MeasurementType.continuous;
	}

	@Override
	public boolean isMeasureDiscrete() {
		return measure == MeasurementType.discrete;
	}

	@Override
	public boolean isMeasureFlag() {
		return measure == MeasurementType.flag;
	}

	@Override
	public boolean isMeasureOrderedSet() {
		return measure == MeasurementType.ordinal;
	}

	@Override
	public boolean isMeasureUnorderedSet() {
		return measure == MeasurementType.nominal;
	}

	@Override
	public boolean isStorageInteger() {
		return storage == StorageType.integer;
	}

	@Override
	public boolean isStorageDecimal() {
		return storage == StorageType.real;
	}

	@Override
	public String toString() {
		return name + " " + storage + " " + measure + " " + role + (values.isEmpty() ? "" : " " + values);
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.extension.data;

import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.ModelOutputDescriptor;
import com.obvezo.framework.common.data.StorageType;

/** The settings of a field that a data model operation adds. */
public class FieldBase {
	private StorageType storageType;
	private MeasurementType measurementType = MeasurementType.unknown;
	private ModelOutputDescriptor modelOutputDescriptor;

	public void setStorageType(StorageType storageType) {
		this.storageType = storageType;
	}

	public void setMeasurementType(MeasurementType measurementType) {
		this.measurementType = measurementType;
	}

	public void setModelOutputDescriptor(ModelOutputDescriptor modelOutputDescriptor) {
		this.modelOutputDescriptor = modelOutputDescriptor;
	}

	public StorageType getStorageType() {
		return storageType;
	}

	public MeasurementType getMeasurementType() {
		return measurementType;
	}

	public ModelOutputDescriptor getModelOutputDescriptor() {
		return modelOutputDescriptor;
	}
}

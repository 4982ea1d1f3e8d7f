/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;

/** Adds a field at the end of a data model. */
public class AddFieldImpl implements DataModelOperation {
	private final String fieldName;
	private final FieldBase field;

	public AddFieldImpl(String fieldName, FieldBase field) {
		this.fieldName = fieldName;
		this.field = field;
	}

	public String getFieldName() {
		return fieldName;
	}

	@Override
	public void apply(DataModel dataModel) {
		((DataModelImpl) dataModel).addField(new FieldImpl(fieldName, field.getStorageType(), field.getMeasurementType(),
				field.getModelOutputDescriptor() == null ? RoleType.none : RoleType.target, null));
	}

	@Override
	public String toString() {
		return "add " + fieldName + " " + field.getStorageType() + " " + field.getMeasurementType()
				+ (field.getModelOutputDescriptor() == null ? ""
						: " " + field.getModelOutputDescriptor().getModelOutputRole() + " of " + field.getModelOutputDescriptor().getTargetField());
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.data;

import com.obvezo.framework.common.ExtendedValue;

import java.util.Iterator;

/** What a model output field holds: its role, the target it predicts, and so on. */
public interface ModelOutputDescriptor {
	ModelOutputRole getModelOutputRole();

	RuleFeatureType getRuleFeatureType();

	String getTargetField();

	Object getValue();

	String getGroupID();

	String getTag();

	boolean containsExtendedValue(ExtendedValue key);

	Iterator<ExtendedValue> extendedValueTypes();

	Object getExtendedValue(ExtendedValue key);

	void setExtendedValue(ExtendedValue key, Object value);
}

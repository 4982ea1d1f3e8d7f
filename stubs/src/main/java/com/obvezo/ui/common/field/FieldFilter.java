/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.common.field;

import com.obvezo.framework.common.data.Field;

/** Which fields a field list offers. */
public interface FieldFilter {
	boolean accept(Field field);
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.data;

import java.util.List;

public interface ValidValueDescriptor {
	int getValueCount();

	List<Object> getValues();
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.extension.data;

import com.obvezo.framework.common.data.DataModel;

/** One change that a node makes to the data model flowing through it. */
public interface DataModelOperation {
	void apply(DataModel dataModel);
}

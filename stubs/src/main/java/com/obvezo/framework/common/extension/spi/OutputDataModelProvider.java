/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.data.DataModelOperation;

import java.util.List;

public interface OutputDataModelProvider {
	List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties);

	ExtensionObject getExtensionObject();
}

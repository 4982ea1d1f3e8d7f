/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.session.Session;

public interface Feature extends ExtensionObject {
	Session getSession();

	DataModelProvider getInputDataModelProvider();

	DataModel getOutputDataModel();

	ExtensionObjectPeer getExtensionObjectPeer();
}

/* Stand-in for the analytics server's ASL integration: not the real thing. */
package com.obvezo.aeintegration.framework;

import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;

public interface AslGenerationContext {
	ASPathRelative createTempRelativePath();

	JSONObject createJSONConfig(Properties properties);

	DataModel getInputDataModel();

	void uploadContainer(Container container, ASPathRelative path) throws AslGeneratorException;
}

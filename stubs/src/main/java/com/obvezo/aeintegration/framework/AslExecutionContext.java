/* Stand-in for the analytics server's ASL integration: not the real thing. */
package com.obvezo.aeintegration.framework;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.extension.Feature;

import java.util.List;

public interface AslExecutionContext {
	/** What a download brought back. */
	interface DownloadResult {
		Container getDownloadedContainer();
	}

	DownloadResult downloadContainer(ASPathRelative path, boolean delete) throws AslGeneratorException;

	List<Feature> getGeneratedFeatures();
}

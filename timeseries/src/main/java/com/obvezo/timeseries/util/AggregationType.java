/*
 * Lists the aggregation choices as enum constants, each holding a key string that toString passes
 * to UIUtilities.getText together with the provider stored by setResourceProvider, so the shown
 * text comes from that shared provider.
 */
package com.obvezo.timeseries.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

/**
 * Enumeration of possible aggregation types of TCM
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: <Analytic Components>\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public enum AggregationType {
	SUM("SUM"),
	MEAN("MEAN"),
	MODE("MODE"),
	MIN("MIN"),
	MAX("MAX");

	String aggregationType;
	static SwingResourceProvider resourceProvider;
	
	/**
	 * The provider is static, so one call serves every constant; set it before toString is used.
	 */
	public static void setResourceProvider(SwingResourceProvider provider) {
		resourceProvider = provider;
	}
	AggregationType(String aggregationType) {
		this.aggregationType = aggregationType;
	}

	@Override
	public String toString() {
		return UIUtilities.getText(resourceProvider,aggregationType);
	}
	
	public AggregationType getAggregationType(String name) {
		return AggregationType.valueOf(name);
	}
}

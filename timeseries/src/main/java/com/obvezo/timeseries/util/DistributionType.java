/*
 * Lists the two distribution choices, SUM and MEAN, as enum constants whose key strings toString
 * hands to UIUtilities.getText along with the provider set through setResourceProvider.
 */
package com.obvezo.timeseries.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

/**
 * Enumeration of possible distribution types of TCM
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: <Analytic Components>\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public enum DistributionType {
	SUM("SUM"),
	MEAN("MEAN");

	String distributionType;
	static SwingResourceProvider resourceProvider;
	
	public static void setResourceProvider(SwingResourceProvider provider) {
		resourceProvider = provider;
	}
	
	DistributionType(String distributionType) {
		this.distributionType = distributionType;
	}

	@Override
	public String toString() {
		return UIUtilities.getText(resourceProvider,distributionType);
	}
	
	public DistributionType getDistributionType(String name) {
		// Matches the exact constant name, so "SUM" works but "sum" throws
		// IllegalArgumentException; the instance it is called on is not used.
		return DistributionType.valueOf(name);
	}
}

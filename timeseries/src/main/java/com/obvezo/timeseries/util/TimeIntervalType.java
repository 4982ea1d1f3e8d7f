package com.obvezo.timeseries.util;

/**
 * Enumeration of the time intervals of TSDP, from the coarsest to the finest
 * (the ordinal is compared to tell whether one interval is finer than another)
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: <Analytic Components>\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public enum TimeIntervalType {
	/**
	 * A new interval must be declared at its place between coarser and finer ones; moving a
	 * constant changes every ordinal comparison.
	 */
	NONE("NONE"),
	UNKNOWN("UNKNOWN"),
	YEAR("YEAR"),
	QUARTER("QUARTER"),
	MONTH("MONTH"),
	WEEK("WEEK"),
	DAY("DAY"),
	HOUR("HOUR"),
	HOUR_NONPERIOD("HOUR_NONPERIOD"),
	MINUTE("MINUTE"),
	MINUTE_NONPERIOD("MINUTE_NONPERIOD"),
	SECOND("SECOND"),
	SECOND_NONPERIOD("SECOND_NONPERIOD");

	/**
	 * Holds the same text as the constant's name.
	 */
	String timeInterval;

	TimeIntervalType(String timeInterval) {
		this.timeInterval = timeInterval;
	}

	public String getTimeInterval() {
		return timeInterval;
	}
}

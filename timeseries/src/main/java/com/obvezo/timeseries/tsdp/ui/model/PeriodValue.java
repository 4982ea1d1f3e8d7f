package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.timeseries.util.Copyright;

/**
 * The value of one period field (cyclic period level) of an observation:
 * the field name, its cycle length and starting value, and the value itself.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class PeriodValue {
	private String name;
	private int length;
	private int start;
	private int value;
	/**
	 * Arguments are stored as given, with no range check of value against start or length.
	 */
	public PeriodValue(String name, int length, int start, int value) {
		this.name = name;
		this.length = length;
		this.start = start;
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public int getLength() {
		return length;
	}
	public int getStart() {
		return start;
	}
	public int getValue() {
		return value;
	}
	/**
	 * Only the value can change after construction; name, length and start stay as given to the
	 * constructor.
	 */
	public void setValue(int value) {
		this.value = value;
	}
}

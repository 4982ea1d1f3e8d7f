package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.timeseries.util.Copyright;

/**
 * The date/time value of an observation: the date/time field name, its storage type,
 * the first and last value of the field, and the value itself, all as text.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class DateTimeValue {
	private String name;
	private String type;
	/**
	 * start and end bound the field's values in the same unit as value.
	 * Observations.DEFAULT_VALUE_STRING in either one means there is no bound.
	 */
	private String start;
	private String end;
	private String value;
	/**
	 * The arguments follow the attribute order of the dateTimeValue structure: name, type, start,
	 * end, value.
	 */
	public DateTimeValue(String name, String type, String start, String end, String value) {
		this.name = name;
		this.type = type;
		this.start = start;
		this.end = end;
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}

/*
 * Holds one observation's date-time together with its list of period values, plus an optional
 * period increment. The constructor takes the date-time and period values, and the increment stays
 * null until setPeriodIncrement is called. The getters return the stored references themselves, so
 * a caller that changes the returned list changes this object's list.
 */
package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.timeseries.util.Copyright;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class ObservationsValue {
	private DateTimeValue dateTimeValue;
	private List<PeriodValue> periodValues;
	/**
	 * Null until setPeriodIncrement is called, because the constructor does not set it.
	 */
	private Integer periodIncrement;
	public ObservationsValue(DateTimeValue dateTimeValue,
			List<PeriodValue> periodValues) {
		this.dateTimeValue = dateTimeValue;
		this.periodValues = periodValues;
	}
	public DateTimeValue getDateTimeValue() {
		return dateTimeValue;
	}
	public void setDateTimeValue(DateTimeValue dateTimeValue) {
		this.dateTimeValue = dateTimeValue;
	}
	public List<PeriodValue> getPeriodValues() {
		return periodValues;
	}
	public void setPeriodValues(List<PeriodValue> periodValues) {
		this.periodValues = periodValues;
	}
	
	public void setPeriodIncrement(Integer periodIncrement) {
		this.periodIncrement = periodIncrement;
	}
	
	public Integer getPeriodIncrement() {
		return periodIncrement;
	}	
}

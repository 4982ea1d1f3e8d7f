/*
 * Callback contract for reporting an edit in the field settings, with an event kind that says what
 * was specified.
 */
package com.obvezo.timeseries.tcm.ui.model;

import com.obvezo.timeseries.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public interface ValueChanged {
	public static enum FieldSetEvent {SpecifyDimensionValue, SpecifyMetricRole, SpecifyArbitraryDimensionValue };
	/**
	 * The interface fixes no type for value; implementations must cast it according to e.
	 */
	public abstract void valueChanged(FieldSetEvent e, Object value);

}

package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.timeseries.util.Copyright;

/**
 * When DimensionValue changed, it will notify UI.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n© Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public interface FindDimensionValueChanged {
	
	/**
	 * Will be notified when DimensionValue are changed .
	 */
	public void valueChanged(Object object);
}

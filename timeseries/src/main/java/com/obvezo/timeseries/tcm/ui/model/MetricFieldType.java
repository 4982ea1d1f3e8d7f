/*
 * Groups a list of dimension names with the MetricField items that use them. Both lists start
 * empty, getters return the live lists, and setters replace them with the reference given.
 */
package com.obvezo.timeseries.tcm.ui.model;

import com.obvezo.timeseries.util.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MetricFieldType 
{
	private List<String> dimensionNames = new ArrayList<String>();
	/**
	 * Items keep insertion order; nothing here ties items to dimensionNames.
	 */
	private List<MetricField> items = new ArrayList<MetricField>();
	
	public List<String> getDimensionNames() {
		return dimensionNames;
	}
	public void setDimensionNames(List<String> dimensionNames) {
		this.dimensionNames = dimensionNames;
	}
	public List<MetricField> getItems() {
		return items;
	}
	public void setItems(List<MetricField> items) {
		this.items = items;
	}	
}

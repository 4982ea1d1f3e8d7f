/*
 * Describes one metric field in a time-series setup: its name, a role string, a series count and
 * the DimensionValue settings for each dimension. copy() is the only method with logic, and it
 * builds a copy whose lists can be edited without touching the original.
 */
package com.obvezo.timeseries.tcm.ui.model;

import com.obvezo.timeseries.util.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n") 
public class MetricField {
	private String metricfieldname;
	private String role; 
	private int seriesCount = 0;
	/**
	 * Role values offered as constants; setRole stores any string without checking it against
	 * them.
	 */
	public static final String TARGET_ONLY = "targetonly";
	public static final String CANDIDATE_INPUT = "candidateinput";
	public static final String BOTH = "both";
	public static final String FORCED_INPUT ="forcedinput";

	private List<DimensionValue> dimensionValues = new ArrayList<DimensionValue>();


	public String getMetricfieldname() {
		return metricfieldname;
	}

	public void setMetricfieldname(String metricfieldname) {
		this.metricfieldname = metricfieldname;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}


	public List<DimensionValue> getDimensionValues() {
		return dimensionValues;
	}

	public void setDimensionValues(List<DimensionValue> dimensionValues) {
		this.dimensionValues = dimensionValues;
	}

	public void setSeriesCount(int count) {
		this.seriesCount = count;
	}

	public int getSeriesCount() {
		return this.seriesCount;
	}


	/**
	 * Copies each DimensionValue field by field into a new instance, appending every source list
	 * into the new object's own list. Adding to or clearing a list on the copy therefore leaves
	 * this field unchanged, though the elements are the same String objects. Two source dimension
	 * values give two new ones in the same order.
	 */
	public MetricField copy() {
		MetricField newField = new MetricField(); 
		newField.setMetricfieldname(metricfieldname);
		newField.setRole(role);
		for (DimensionValue dv: dimensionValues) {
			DimensionValue newdv = new DimensionValue();
			newdv.setFilterText(dv.getFilterText());
			newdv.setInclude(dv.isInclude());
			newdv.setMatchCase(dv.isMatchCase());
			newdv.setName(dv.getName());
			newdv.setType(dv.getType());
			newdv.getValueList().addAll(dv.getValueList());
			newdv.getAllValueList().addAll(dv.getAllValueList());
			newdv.getIncludedValueList().addAll(dv.getIncludedValueList());
			newdv.getExcludedValueList().addAll(dv.getExcludedValueList());
			newdv.getSelectedValueList().addAll(dv.getSelectedValueList());
			newdv.getLast10Filters().addAll(dv.getLast10Filters());
			newdv.setFilterIsMatchCase(dv.getFilterIsMatchCase());
			newdv.setIncludeModeType(dv.isIncludeModeType());
			newField.getDimensionValues().add(newdv);
		}
		newField.setSeriesCount(seriesCount);
		return newField;
	}	
}

/*
 * Holds the selection state of one named dimension: whether all values, a picked set or a text
 * filter apply, the value lists behind each choice, and the filter's text, case and include flags.
 * It has no logic beyond accessors and parsing a type from a string. Every list getter returns the
 * live list, and every setter stores the reference it receives. MetricField.copy relies on the
 * fresh empty lists created here when it fills a copy with addAll.
 */
package com.obvezo.timeseries.tcm.ui.model;

import com.obvezo.timeseries.util.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n") 
public class DimensionValue 
{
	private String name;

	/**
	 * Three modes for choosing values; each new instance starts as ALL.
	 */
	public enum DimensionValueType
	{
		ALL, SELECT, FILTER
	};

	private DimensionValueType type = DimensionValueType.ALL;

	/**
	 * Each list field starts as a new empty list, so its getter never returns null unless a setter
	 * was given null.
	 */
	private List<String> valueList = new ArrayList<String>();

	private boolean isIncludeModeType = true;
	private List<String> selectedValueList = new ArrayList<String>();

	private List<String> allValueList = new ArrayList<String>();
	private List<String> includedValueList = new ArrayList<String>();
	private List<String> excludedValueList = new ArrayList<String>();

	/**
	 * The list is stored as set; nothing in this class limits its length.
	 */
	private List<String> last10Filters = new ArrayList<String>();

	/**
	 * This flag is separate from matchCase below; each has its own accessors, and MetricField.copy
	 * copies both.
	 */
	private boolean filterIsMatchCase = false;

	private String filterText = "";
	private boolean matchCase = false;
	private boolean isInclude = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DimensionValueType getType() {
		return type;
	}

	public void setType(DimensionValueType type) {
		this.type = type;
	}

	/**
	 * Accepts only the exact enum names, case-sensitive: "SELECT" sets SELECT, while "select" or
	 * any unknown string leaves the current type unchanged. A null argument throws
	 * NullPointerException at the first equals call.
	 */
	public void setType(String type) 
	{
		if(type.equals(DimensionValueType.ALL.toString()))
			this.type = DimensionValueType.ALL;
		else if(type.equals(DimensionValueType.SELECT.toString()))
			this.type = DimensionValueType.SELECT;
		else if(type.equals(DimensionValueType.FILTER.toString()))
			this.type = DimensionValueType.FILTER;
	}

	public boolean isIncludeModeType() {
		return isIncludeModeType;
	}

	public void setIncludeModeType(boolean modeType) {
		this.isIncludeModeType = modeType;
	}

	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	public boolean isMatchCase() {
		return matchCase;
	}

	public void setMatchCase(boolean matchCase) {
		this.matchCase = matchCase;
	}

	public boolean isInclude() {
		return isInclude;
	}

	public void setInclude(boolean isInclude) {
		this.isInclude = isInclude;
	}

	public List<String> getValueList() {
		return valueList;
	}

	public void setValueList(List<String> valueList) {
		this.valueList = valueList;
	}

	public List<String> getAllValueList() {
		return allValueList;
	}

	public void setAllValueList(List<String> allValues) {
		this.allValueList = allValues;
	}

	public List<String> getIncludedValueList() {
		return includedValueList;
	}

	public void setIncludedValueList(List<String> includedValues) {
		this.includedValueList = includedValues;
	}

	public List<String> getExcludedValueList() {
		return excludedValueList;
	}

	public void setExcludedValueList(List<String> excludedValues) {
		this.excludedValueList = excludedValues;
	}

	public List<String> getSelectedValueList() {
		return selectedValueList;
	}

	public void setSelectedValueList(List<String> selectedValues) {
		this.selectedValueList = selectedValues;
	}

	public List<String> getLast10Filters() {
		return last10Filters;
	}

	public void setLast10Filters(List<String> last10Values) {
		this.last10Filters = last10Values;
	}

	public boolean getFilterIsMatchCase() {
		return this.filterIsMatchCase;
	}

	public void setFilterIsMatchCase(boolean value) {
		this.filterIsMatchCase = value;
	}
}

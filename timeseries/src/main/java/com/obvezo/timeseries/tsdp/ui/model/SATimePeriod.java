/*
 * Extends the format and named value lists of SATimeVariable with interval and index lists, a
 * furthest-point record, and a count of expanded times held at the end of those lists. The default
 * getters hide the expanded tail: lists are cut short and the furthest interval and index are
 * shifted down by numOfExpandedTimes, while the boolean overloads give the raw data. isIdentical
 * compares two periods through the trimmed view. convertToProperty packs the raw fields into a
 * DefaultStructure whose parameter order follows the attributes built in the static block.
 */
package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.DoubleListProperty;
import com.obvezo.core.property.descriptor.IntegerListProperty;
import com.obvezo.core.property.descriptor.IntegerProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.core.property.descriptor.StructureListProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SATimePeriod extends SATimeVariable {	
	/**
	 * Shared by every instance, this is the schema of the structure built by convertToProperty,
	 * with one attribute per parameter slot.
	 */
	private static DefaultStructureDefinition saTimePeriod = new DefaultStructureDefinition("saTimePeriod");
	/**
	 * This definition is separate from the one in SATimeVariable but has the same name and
	 * attributes, and it describes each named value list.
	 */
	private static DefaultStructureDefinition timeVariable = new DefaultStructureDefinition("timeVariable");
	private List<Integer> timeIntervals;
	private List<Integer> timeIndexs;
	private List<Double> furthest;
	private Integer furthestInterval;
	private Integer furthestIndex;
	/**
	 * Counts the entries at the end of timeIntervals and timeIndexs that belong to expanded times,
	 * and the amount the furthest getters subtract.
	 */
	private Integer numOfExpandedTimes;
	static{
		timeVariable.addAttribute(new StringProperty("name"));
		timeVariable.addAttribute(new DoubleListProperty("values"));
		saTimePeriod.addAttribute(new StringProperty("format"));
		saTimePeriod.addAttribute(new StructureListProperty("variable", timeVariable));
		saTimePeriod.addAttribute(new IntegerListProperty("intervals"));
		saTimePeriod.addAttribute(new IntegerListProperty("indexs"));
		saTimePeriod.addAttribute(new DoubleListProperty("furthest"));
		saTimePeriod.addAttribute(new IntegerProperty("furthestInterval"));
		saTimePeriod.addAttribute(new IntegerProperty("furthestIndex"));
		saTimePeriod.addAttribute(new IntegerProperty("numOfExpandedTimes"));
	}
	
	public SATimePeriod(){
		
	}
	
		
	/**
	 * Leaves timeIntervals and timeIndexs null until their setters are called.
	 */
	public SATimePeriod(String format,
			LinkedHashMap<String, List<Double>> values, 
			List<Double> furthest,
			Integer furthestInterval, Integer furthestIndex, Integer numOfExpandedTimes) {
		super(format, values);
		this.furthest = furthest;
		this.furthestInterval = furthestInterval;
		this.furthestIndex = furthestIndex;
		this.numOfExpandedTimes = numOfExpandedTimes;
	}
	
	public List<Double> getFurthest() {
		return furthest;
	}
	
	public void setFurthest(List<Double> furthest) {
		this.furthest = furthest;
	}
	
	public List<Integer> getTimeIntervals() {
		return getTimeIntervals(true);
	}

	/**
	 * When trimming, returns a subList view of the head, for example 10 intervals with 3 expanded
	 * times give indices 0 to 6. A list no longer than numOfExpandedTimes comes back whole.
	 */
	public List<Integer> getTimeIntervals(boolean doNotExpendedTimes) {
		if(doNotExpendedTimes && timeIntervals != null && timeIntervals.size() > numOfExpandedTimes)
			return timeIntervals.subList(0, timeIntervals.size()-numOfExpandedTimes);
		return timeIntervals;
	}

	public void setTimeIntervals(List<Integer> intervals) {
		this.timeIntervals = intervals;
	}

	public List<Integer> getTimeIndexs() {
		return getTimeIndexs(true);
	}
	
	/**
	 * Uses the same trimming rule as getTimeIntervals, so 10 indexes with 3 expanded times give a
	 * view of the first 7.
	 */
	public List<Integer> getTimeIndexs(boolean doNotExpendedTimes) {
		if(doNotExpendedTimes && timeIndexs.size() > numOfExpandedTimes)
			return timeIndexs.subList(0, timeIndexs.size() - numOfExpandedTimes);
		return timeIndexs;
	}

	public void setTimeIndexs(List<Integer> indexs) {
		this.timeIndexs = indexs;
	}
	
	
	/**
	 * Gives true when both sizes are zero, and this includes null periods or null lists. Sizes
	 * come from the trimmed view, so m-1 on the raw list is the last trimmed element. Only the
	 * first element, that last element and the raw furthestInterval are compared, and middle
	 * entries are not checked.
	 */
	public static boolean isIdentical(SATimePeriod oldTimePeriod, SATimePeriod newTimePeriod){
		int m = oldTimePeriod == null ? 0 : oldTimePeriod.getTimeIntervals() == null ? 0 : oldTimePeriod.getTimeIntervals().size();
		int n = newTimePeriod == null ? 0  : newTimePeriod.getTimeIntervals() == null ? 0 : newTimePeriod.getTimeIntervals().size();
		
		if(m != n)	return false;
		if(m == 0) return true;
		
		// just check first and last interval and furthestInterval
		return oldTimePeriod.timeIntervals.get(0).equals(newTimePeriod.timeIntervals.get(0))
				&& oldTimePeriod.timeIntervals.get(m-1).equals(newTimePeriod.timeIntervals.get(m-1))
				&& Objects.equals(oldTimePeriod.furthestInterval, newTimePeriod.furthestInterval);
	}

	/**
	 * Writes the raw, untrimmed fields. The map walk keeps LinkedHashMap insertion order, so the
	 * variables appear in the order they were added.
	 */
	@Override
	public Object convertToProperty() {
		Object[] params = new Object[8];
		params[0] = this.getFormat();
		List<DefaultStructure> variables = new ArrayList<DefaultStructure>();
		for(Iterator<Map.Entry<String, List<Double>>> it = this.getValues().entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, List<Double>> entry = it.next();
			Object[] tv = new Object[2];
			tv[0] = entry.getKey();
			tv[1] = entry.getValue();
			DefaultStructure variable = new DefaultStructure(
					timeVariable, tv);
			variables.add(variable);
		}
		params[1] = variables;
		params[2] = this.timeIntervals;
		params[3] = this.timeIndexs;
		params[4] = this.furthest;
		params[5] = this.furthestInterval;
		params[6] = this.furthestIndex;
		params[7] = this.numOfExpandedTimes;
		return new DefaultStructure(saTimePeriod,
				params);
	}

	public Integer getFurthestInterval() {
		return getFurthestInterval(true);
	}

	/**
	 * Subtracts the expanded count, so a furthestInterval of 12 with 3 expanded times gives 9.
	 */
	public Integer getFurthestInterval(boolean doNotExpendedTimes) {
		if(doNotExpendedTimes){
			return furthestInterval - numOfExpandedTimes;
		}
		return furthestInterval;
	}

	public void setFurthestInterval(Integer furthestInterval) {
		this.furthestInterval = furthestInterval;
	}

	public Integer getFurthestIndex() {
		return getFurthestIndex(true);
	}

	/**
	 * Shifts by the expanded count in the same way, so a furthestIndex of 5 with 2 expanded times
	 * gives 3.
	 */
	public Integer getFurthestIndex(boolean doNotExpendedTimes) {
		if(doNotExpendedTimes)
			return furthestIndex - numOfExpandedTimes;
		return furthestIndex;
	}

	public void setFurthestIndex(Integer furthestIndex) {
		this.furthestIndex = furthestIndex;
	}

	public Integer getNumOfExpandedTimes() {
		return numOfExpandedTimes;
	}

	public void setNumOfExpandedTimes(Integer numOfExpandedTimes) {
		this.numOfExpandedTimes = numOfExpandedTimes;
	}
	
}

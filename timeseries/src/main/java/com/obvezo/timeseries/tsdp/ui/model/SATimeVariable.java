/*
 * Holds a time format string and an ordered map from variable name to its list of doubles, and can
 * turn them into a DefaultStructure. The static block builds a two-attribute schema, format and a
 * list of name/values sub-structures. convertToProperty fills those slots in that order.
 * SATimePeriod subclasses this and writes its own wider structure.
 */
package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.DoubleListProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.core.property.descriptor.StructureListProperty;
import com.obvezo.timeseries.util.Copyright;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SATimeVariable {	
	
	public static enum FORMAT {
		date, time, timestamp, CYCLIC_PERIOD
	};
	
	/**
	 * Top-level schema: slot 0 is format and slot 1 is the list of timeVariable structures,
	 * matching params in convertToProperty.
	 */
	private static DefaultStructureDefinition tsdpTimeVariable = new DefaultStructureDefinition("tsdpTimeVariable");
	private static DefaultStructureDefinition timeVariable = new DefaultStructureDefinition("timeVariable");
	
	private String format;
	private LinkedHashMap<String, List<Double>> values;
 	
 	
 	static{
 		// Both definitions are static and filled once when the class loads, before any instance
 		// calls convertToProperty.
 		timeVariable.addAttribute(new StringProperty("name"));
 		timeVariable.addAttribute(new DoubleListProperty("values"));
 		tsdpTimeVariable.addAttribute(new StringProperty("format"));
 		tsdpTimeVariable.addAttribute(new StructureListProperty("variable", timeVariable));
 	}
 	
	/**
	 * Stores the given map reference as it is, so later changes to that map show up in this
	 * object.
	 */
	public SATimeVariable(String format, LinkedHashMap<String, List<Double>> values) {
		this.format = format;
		this.values = values;
	}
	
	public SATimeVariable(){
		
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public LinkedHashMap<String, List<Double>> getValues() {
		return values;
	}

	public void setValues(LinkedHashMap<String, List<Double>> values) {
		this.values = values;
	}
	
	/**
	 * Builds one name/values sub-structure per map entry in LinkedHashMap order. The value lists
	 * are passed by reference and are not copied.
	 */
	public Object convertToProperty() {
		Object[] params = new Object[2];
		params[0] = this.format;
		List<DefaultStructure> variables = new ArrayList<DefaultStructure>();
		for(Iterator<Map.Entry<String, List<Double>>> it = this.values.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, List<Double>> entry = it.next();
			Object[] tv = new Object[2];
			tv[0] = entry.getKey();
			tv[1] = entry.getValue();
			DefaultStructure variable = new DefaultStructure(
					timeVariable, tv);
			variables.add(variable);
		}
		params[1] = variables;
		return new DefaultStructure(tsdpTimeVariable,
				params);
	}
}

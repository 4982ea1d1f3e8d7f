/*
 * Swing table model for editing an estimation period, as a start row, an end row and, in the
 * extended layout, a third prediction row. A row holds either one point in time or a list of
 * cyclic period numbers, and the current Observations type decides the column layout. Property
 * values come in through setPropertyValue or the setObservations variants and go back out through
 * getPropertyValue as nested DefaultStructure objects. Cell edits are checked so that rows stay in
 * ascending order. Stored times are decimal strings of epoch seconds, or milliseconds when the
 * date pattern has a fraction, rendered by formatters chosen by storage type.
 */
package com.obvezo.timeseries.tsdp.ui.model;

import com.ibm.json.java.JSONObject;
import com.obvezo.core.application.callback.GetDateTimeFormatsCallbackRequest;
import com.obvezo.core.application.callback.GetDateTimeFormatsCallbackResponse;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.IntegerProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.core.property.descriptor.StructureListProperty;
import com.obvezo.core.property.descriptor.StructureProperty;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.util.Copyright;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.table.AbstractTableModel;

/**
 * Column 0 always shows fixed row labels; columns from 1 on show the row's date, or one period
 * number per cyclic level.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class EstimationPeriodModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;	
	/**
	 * These definitions are shared by every instance and are filled once in the static block
	 * below. Structures built later pass values as positional arrays, so each array must follow
	 * the attribute order given there.
	 */
	private static DefaultStructureDefinition dateTimeValue = new DefaultStructureDefinition("dateTimeValue");
	private static DefaultStructureDefinition periodValue = new DefaultStructureDefinition("periodValue");
	private static DefaultStructureDefinition observationsValue = new DefaultStructureDefinition("observationsValue");
	private static DefaultStructureDefinition observations = new DefaultStructureDefinition("observations");
	/**
	 * Maps a storage type name to the resource key of the header label for column 1 in date/time
	 * mode.
	 */
	private static final Map<String,String> dataTimeColumns = new HashMap<String,String>();
	private static final String[] periodColumns = new String[] {"observationspPeriod.periods", 
													"observationspPeriod.firstCyles",
													"observationspPeriod.secondstCyles"};
	/**
	 * Label resource keys for column 0, indexed by row; the extended list adds the third row, so
	 * its length must match getRowCount.
	 */
	private static final String[] fixedRows = new String[] {"observations.start", "observations.end"};
	private static final String[] fixedRowsExtend = new String[] {"SATimePeriod.start", "SATimePeriod.end", 
																  "SATimePeriod.predict"};
	
	/**
	 * Sentinels for "not set". DEFAULT_DATE_TIME_VALUE is passed to Long.parseLong in several
	 * places, so it must stay numeric text.
	 */
	public static Integer DEFAULT_PERIOD_VALUE = Observations.DEFAULT_VALUE;
	public static String DEFAULT_DATE_TIME_VALUE = Observations.DEFAULT_VALUE_STRING;
	
	/**
	 * Attribute names used both to define the structures below and to read them back from property
	 * values.
	 */
	public static final String OBSERVATION_NAME = "name";
	public static final String OBSERVATION_TYPE = "type";
	public static final String OBSERVATION_LENGTH = "length";
	public static final String OBSERVATION_START = "start";
	public static final String OBSERVATION_END = "end";
	public static final String OBSERVATION_VALUE = "value";
	public static final String OBSERVATION_VALUES = "values";
	public static final String OBSERVATION_DATE_TIME_VALUE = "dateTimeValue";
	public static final String OBSERVATION_PERIOD_VALUES = "periodValues";
	public static final String OBSERVATION_PERIOD_INCREMENT = "periodIncrement";
	
	/**
	 * Default formatters with no explicit time zone; setDateTimeFormat and setDateTimePattern
	 * replace them with UTC ones. Whether dateFormater has a fraction decides if stored times are
	 * seconds or milliseconds.
	 */
	public SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
	public SimpleDateFormat timeFormater = new SimpleDateFormat("HH:mm:ss");
	public SimpleDateFormat dateTimeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	static
	{
		// A date/time row stores its field name, storage type, lower bound, upper bound and
		// current value, all as text.
		dateTimeValue.addAttribute(new StringProperty(OBSERVATION_NAME));
		dateTimeValue.addAttribute(new StringProperty(OBSERVATION_TYPE));
		dateTimeValue.addAttribute(new StringProperty(OBSERVATION_START));
		dateTimeValue.addAttribute(new StringProperty(OBSERVATION_END));
		dateTimeValue.addAttribute(new StringProperty(OBSERVATION_VALUE));
		
		// A period level stores its name and integer cycle length, starting number and current
		// number.
		periodValue.addAttribute(new StringProperty(OBSERVATION_NAME));
		periodValue.addAttribute(new IntegerProperty(OBSERVATION_LENGTH));
		periodValue.addAttribute(new IntegerProperty(OBSERVATION_START));
		periodValue.addAttribute(new IntegerProperty(OBSERVATION_VALUE));
		
		// One row of the property: a date/time entry, a list of period levels and the step used by
		// the lowest level.
		observationsValue.addAttribute(new StructureProperty(OBSERVATION_DATE_TIME_VALUE,dateTimeValue));
		observationsValue.addAttribute(new StructureListProperty(OBSERVATION_PERIOD_VALUES,periodValue));
		observationsValue.addAttribute(new IntegerProperty(OBSERVATION_PERIOD_INCREMENT));
		
		observations.addAttribute(new StringProperty(OBSERVATION_TYPE));
		observations.addAttribute(new StructureListProperty(OBSERVATION_VALUES,observationsValue));
		// Header keys per storage type; a type missing from this map makes getLabel look up a null
		// key.
		dataTimeColumns.put(StorageType.date.name(), "observationsTimes.date");
		dataTimeColumns.put(StorageType.time.name(), "observationsTimes.time");
		dataTimeColumns.put(StorageType.timestamp.name(), "observationsTimes.dateTime");
		dataTimeColumns.put(StorageType.string.name(), "observationsTimes.string");
	}
	
	private SwingResourceProvider resourceProvider;
	private DataModel dataModel;
	private Observations observation;
	private boolean tableReadOnly = false;
	/**
	 * When true the table gets the third prediction row and the extended set of row labels.
	 */
	private boolean talbeExtend = false;
	/**
	 * Storage type name to formatter. It holds references to the formatter fields, so it must be
	 * refilled whenever those fields are replaced.
	 */
	private Map<String, SimpleDateFormat> dataTimeFormaters = new HashMap<String, SimpleDateFormat>();

	public EstimationPeriodModel(SwingResourceProvider provider, DataModel dataModel, boolean tableReadOnly, boolean talbeExtend)
	{
		resourceProvider = provider;
		this.dataModel = dataModel;
		this.tableReadOnly = tableReadOnly;
		this.talbeExtend = talbeExtend;
		// The Observations object is created before any formatter lookup because every table
		// method reads its rows.
		initObservation();
		dataTimeFormaters.clear();
		dataTimeFormaters.put(StorageType.date.name(), dateFormater);
		dataTimeFormaters.put(StorageType.time.name(), timeFormater);
		dataTimeFormaters.put(StorageType.timestamp.name(), dateTimeFormater);
		dataTimeFormaters.put(StorageType.string.name(), dateTimeFormater);
	}
	
	private void initObservation()
	{
		// Two rows (start, end) by default, three when the extended layout adds the prediction
		// row.
		int valuesCount = 2;
		if(talbeExtend)
		{
			valuesCount++;
		}		
		observation = new Observations(valuesCount);
	}
	
	public int getRowCount()
	{
		// Kept in step with the row count given to Observations in initObservation.
		if (talbeExtend)
		{
			return 3;
		}
		else
		{
			return 2;
		}
	}
	
	@Override
	  public String getColumnName(int column) 
	{
		// In date/time mode only column 1 has a header, taken from row 0's storage type; for
		// example a timestamp type uses the "observationsTimes.dateTime" label. In period mode
		// column n shows the name of period level n-1.
		if(observation != null)
		{
			String type = observation.getType();
			if (type.equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString()))
			{
				String dateType = observation.getValues().get(0).getDateTimeValue().getType();
				return (column == 1) ? getLabel(dataTimeColumns.get(dateType)) : "";
			}
			else if (type.equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString()))
			{
				List<PeriodValue> periodValues = observation.getValues().get(0).getPeriodValues();
				return (column > 0 && column <= periodValues.size()) ? periodValues.get(column-1).getName() : "";
			}
		}
	      return "";
	}
	
	private String getLabel(String resourceKey)
	{
		// A missing resource gives an empty header instead of null.
		String label = resourceProvider.getLabel(resourceKey);
		return (label == null) ? "" : label;
	}
		
	@Override
	public int getColumnCount()
	{
		// Column count follows the type: 2 for date/time, levels+1 for periods, 0 for any other
		// type, which shows an empty table.
		if(observation != null)
		{
			String type = observation.getType();
			if (type.equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString()))
			{
				return 2;
			}
			else if (type.equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString()))
			{
				int size = observation.getValues().get(0).getPeriodValues().size();
				return size + 1; // first column holds the row labels
			}
		}
		return 0;
	}
	
	@Override
	  public Class<?> getColumnClass(int columnIndex) 
	{
		// JTable picks cell renderers and editors by column class, so value columns report Date or
		// Integer according to the mode.
		if(columnIndex == 0)
		{
			return String.class;
		}
		String type = observation.getType();
		if (type.equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString()))
		{
			return Date.class;
		}
		else if (type.equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString()))
		{
			return Integer.class;
		}
	      return String.class;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Column 0 returns the row label; for example row 1 without the extended layout uses
		// "observations.end".
		if(columnIndex == 0)
		{
			String key = talbeExtend ? fixedRowsExtend[rowIndex] : fixedRows[rowIndex];
			return getLabel(key);
		}		
		String type = observation.getType();
		if (type.equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString()))
		{
			// An unset or unparsable stored value shows as an empty cell. Otherwise seconds are
			// multiplied by 1000 unless dateFormater has a fraction, e.g. "1388534400" gives the
			// Date at 1388534400000 ms.
			String value = observation.getValues().get(rowIndex).getDateTimeValue().getValue();
			if( value == null || value.equals(DEFAULT_DATE_TIME_VALUE))
			{
				return null;
			}
			try
			{
				Long mtime = Long.parseLong(value);
				if (hasMilliSeonds(dateFormater)) {
					return new Date(mtime);
				} else {
					return new Date(mtime * 1000L);
				}
			} 
			catch (Exception e)
			{
			}
			return null;
		}
		else if (type.equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString()))
		{
			List<PeriodValue> periodValues = observation.getValues().get(rowIndex).getPeriodValues();
			// Column n reads level n-1 of that row; a column past the last level gives null.
			return (columnIndex <= periodValues.size()) ? periodValues.get(columnIndex-1).getValue() : null;
		}
		return null;
	}
	public void setPropertyValue(Object controlValue)
	{
		// A non-empty list is taken as a cyclic period spec; an empty list changes nothing;
		// anything else must be an observations DefaultStructure.
		if (controlValue instanceof List)
		{
			@SuppressWarnings("unchecked")
			List<DefaultStructure> list = (List<DefaultStructure>) controlValue;
			if(list != null && list.size() > 0)
			{
				setStatsDateSpec(list);
			}
		}
		else
		{
			setObservations(observation, controlValue);
		}
	}
	
	/**
	 * Rebuilds both rows as period levels from a cyclic spec and keeps earlier numbers that still
	 * fit. Each entry supplies its fieldName, cyclicLength and cyclicStartingValue as text, and
	 * Integer.parseInt throws on bad text.
	 */
	private void setStatsDateSpec(List<DefaultStructure> cyclicPeriods) 
	{	
		observation.setType(Observations.OBSERVATIONS_TYPE.PREIOD.toString());
		List<PeriodValue> startPeriodValues = observation.getValues().get(0).getPeriodValues(); 
		List<PeriodValue> endPeriodValues = observation.getValues().get(1).getPeriodValues();
		List<String> periodFieldNames = new ArrayList<String>();
		for (PeriodValue pValue : startPeriodValues)
		{
			periodFieldNames.add(pValue.getName());
		}
		List<PeriodValue> newStartValues = new ArrayList<PeriodValue>();
		List<PeriodValue> newEndValues = new ArrayList<PeriodValue>();
		int start = DEFAULT_PERIOD_VALUE;
		int end = DEFAULT_PERIOD_VALUE;
		int length = DEFAULT_PERIOD_VALUE;
		int index = -1;
		int value = DEFAULT_PERIOD_VALUE;
		Field field = null;
		List<Object> values = null;
		if( cyclicPeriods != null && !cyclicPeriods.isEmpty())
		{	
			// Walks the entries from the last one down to index 1; entry 0 is appended after the
			// loop, so it becomes the last column. Entries A, B, C give columns C, B, A.
			for (int i = cyclicPeriods.size() -1; i > 0; i--)
			{
				DefaultStructure cyclicPeriod = cyclicPeriods.get(i);
				String fieldName = (String) cyclicPeriod.getAttributeValue("fieldName");
				String cyclicLength = (String)cyclicPeriod.getAttributeValue("cyclicLength");
				String cyclicStartingValue = (String)cyclicPeriod.getAttributeValue("cyclicStartingValue");
				start = Integer.parseInt(cyclicStartingValue);
				length = Integer.parseInt(cyclicLength);
				// A length of 0 is treated as unset.
				if (length == 0) 
				{
					length = DEFAULT_PERIOD_VALUE;
				}
				end = (length == DEFAULT_PERIOD_VALUE || length == 1) ? DEFAULT_PERIOD_VALUE : start + length - 1;			
				value = DEFAULT_PERIOD_VALUE;
				// The old value at the same column position is reused through getCurrentValue when
				// that position exists; otherwise the level starts unset.
				if (startPeriodValues.size() > newStartValues.size()) 
				{
					value = getCurrentValue(fieldName, length, start, startPeriodValues.get(newStartValues.size()));
				}
				PeriodValue startValue = new PeriodValue(fieldName, length, start, value);
				if (endPeriodValues.size() > newEndValues.size()) 
				{
					value = getCurrentValue(fieldName, length, start, endPeriodValues.get(newEndValues.size()));
				}
				PeriodValue endValue = new PeriodValue(fieldName, length, start, value);
				newStartValues.add(startValue);
				newEndValues.add(endValue);
			}
		}	
		// Entry 0 is read unconditionally, so cyclicPeriods must not be empty; setPropertyValue
		// only calls this with a non-empty list.
		DefaultStructure firstValue = cyclicPeriods.get(0);
		
		String name = (String) firstValue.getAttributeValue("fieldName");
		length = Integer.parseInt((String)firstValue.getAttributeValue("cyclicLength"));
		if (length == 0) 
		{
			length = DEFAULT_PERIOD_VALUE;
		}
		start = Integer.parseInt((String)firstValue.getAttributeValue("cyclicStartingValue"));				
		end = (length == DEFAULT_PERIOD_VALUE || length == 1) ? DEFAULT_PERIOD_VALUE : start + length - 1;
		// The new last level is compared with the old last level of each row.
		if (startPeriodValues.size() > 0) 
		{
			value = getCurrentValue(name, length, start, startPeriodValues.get(startPeriodValues.size()-1));
		}
		PeriodValue startValue = new PeriodValue(name, length, start, value);
		if (endPeriodValues.size() > 0) 
		{
			value = getCurrentValue(name, length, start, endPeriodValues.get(endPeriodValues.size()-1));
		}
		PeriodValue endValue = new PeriodValue(name, length, start, value);
		newStartValues.add(startValue);
		newEndValues.add(endValue);
		
		observation.getValues().get(0).setPeriodValues(newStartValues);
		observation.getValues().get(1).setPeriodValues(newEndValues);
		// A spec given this way always steps by 1 at the lowest level.
		observation.getValues().get(0).setPeriodIncrement(new Integer(1));
		observation.getValues().get(1).setPeriodIncrement(new Integer(1));
		// The number and names of columns may have changed, so the whole structure is reported and
		// JTable rebuilds its columns.
		fireTableStructureChanged();
	}
			

	 /**
	  * Copies an observations structure into obs row by row. obs must have at least as many rows
	  * as the structure has values, because rows are addressed by index.
	  */
	 public static  void setObservations(Observations obs, Object controlValue)
	 {
		 if(obs == null)
		 {
			 return;
		 }
		 // Only the two known types are adopted; any other type leaves the previous type of obs in
		 // place while the rows are still copied.
		 String type = (String)((DefaultStructure)controlValue).getAttributeValue(OBSERVATION_TYPE);
		 if (type.equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString())
		 		|| type.equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString()))
		 {
			 obs.setType(type);
		 }
		 @SuppressWarnings("unchecked")
		 List<DefaultStructure> values = (List<DefaultStructure>)((DefaultStructure)controlValue).getAttributeValue(OBSERVATION_VALUES);
		 for (int i = 0; i < values.size(); i++)
		 {
			 DefaultStructure value = values.get(i);
			 DefaultStructure dateTimeValue = (DefaultStructure)value.getAttributeValue(OBSERVATION_DATE_TIME_VALUE);
			 @SuppressWarnings("unchecked")
			List<DefaultStructure> periodValues = (List<DefaultStructure>)value.getAttributeValue(OBSERVATION_PERIOD_VALUES);
			 // Row values are taken as text, in the same attribute order used by the static
			 // definition.
			 DateTimeValue dtValue = new DateTimeValue((String)dateTimeValue.getAttributeValue(OBSERVATION_NAME), 
					 				(String)dateTimeValue.getAttributeValue(OBSERVATION_TYPE), 
					 				(String)dateTimeValue.getAttributeValue(OBSERVATION_START),
					 				(String)dateTimeValue.getAttributeValue(OBSERVATION_END),
					 				(String)dateTimeValue.getAttributeValue(OBSERVATION_VALUE));
			
			 List<PeriodValue> pValues = new ArrayList<PeriodValue>();
			 for(int j = 0; j < periodValues.size(); j++)
			 {
				 DefaultStructure periodValue = periodValues.get(j);
				 // Period attributes must already be Integer objects; other number types fail the
				 // cast.
				 PeriodValue pValue = new PeriodValue((String)periodValue.getAttributeValue(OBSERVATION_NAME),
						 								(Integer)periodValue.getAttributeValue(OBSERVATION_LENGTH),
						 								(Integer)periodValue.getAttributeValue(OBSERVATION_START),
						 								(Integer)periodValue.getAttributeValue(OBSERVATION_VALUE));
				 pValues.add(pValue);

			 }
			 Object periodIncrement = value.getAttributeValue(OBSERVATION_PERIOD_INCREMENT);
			 obs.getValues().get(i).setDateTimeValue(dtValue);
			 obs.getValues().get(i).setPeriodValues(pValues);
			 // A structure without a period increment gets a step of 1.
			 obs.getValues().get(i).setPeriodIncrement(periodIncrement == null ? 1 : (Integer)periodIncrement);
		 }
	 }
	 
	 public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	 {
		if(columnIndex > 0)
		{
			String type = observation.getType();
			if (type.equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString()))
			{
				// In date/time mode a non-Date value, or an edit outside column 1, clears the row
				// to the unset sentinel.
				String value = DEFAULT_DATE_TIME_VALUE;
				if( columnIndex == 1  && aValue instanceof Date)
				{
					// A Date that fails validation leaves the stored value unchanged, so the cell
					// shows its previous value again.
					if( validateDateTimeValue((Date)aValue,rowIndex,columnIndex))
					{

						Long time = ((Date)aValue).getTime();
						// The unit matches getValueAt: whole seconds unless dateFormater has a
						// fraction, e.g. 1388534400123 ms is stored as "1388534400".
						if(hasMilliSeonds(dateFormater)) {
							value = Long.toString(time);
						} else {
							value = Long.valueOf(time / 1000).toString();
						}
						observation.getValues().get(rowIndex).getDateTimeValue().setValue(value);
					}
				}
				else
				{
					observation.getValues().get(rowIndex).getDateTimeValue().setValue(value);
				}
			}
			else if (type.equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString()))
			{
				// A non-Integer edit in period mode is treated as clearing the cell, and the
				// cleared value still goes through validation.
				Integer value = DEFAULT_PERIOD_VALUE;
				if (aValue instanceof Integer)
				{
					value = (Integer)aValue;
				}
				if ( validatePeriodValue(value,rowIndex,columnIndex))
				{
					List<PeriodValue> periodValues = observation.getValues().get(rowIndex).getPeriodValues();
					if (columnIndex <= periodValues.size())
					{
						periodValues.get(columnIndex-1).setValue(value);
					}
				}
			}
			// The update event is sent even when the edit was rejected, so the view shows the
			// value the model kept.
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// The read-only flag overrides everything; otherwise every value column is editable and
		// the label column never is.
		if(tableReadOnly) 
		{
			return false;
		}
      if (columnIndex == 0)
      { 
          return false;
      }
      else
      {
          return true;
      }
   }
	
	public Observations getObservations()
	{
		return observation;
	}
	
	/**
	 * Builds the period clause text: period mode gives "START=2010 3  END=2012 4 " with
	 * space-joined levels, and date/time mode gives "START='...' END='...' FORMAT=ISO8601" or
	 * "FORMAT=VARIABLE". If either row renders as empty the result is an empty string.
	 */
	public String getEstimationTimeSyntax(ExtensionObject extensionObject)
	{
		StringBuffer result = new StringBuffer("");
		SimpleDateFormat formater = null;
		boolean mtimeFormat = false;
		if(observation != null)
		{
			List<ObservationsValue> values = observation.getValues();
	 		// Only the two-row layout is rendered; with the prediction row getValueText also
	 		// returns empty text, so the result stays empty.
	 		if (values.size() == 2)
	 		{
	 			ObservationsValue value = values.get(0);
	 			if (value != null
	 					&& observation.getType().equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString()))
	 			{
	 				DateTimeValue dtValue = value.getDateTimeValue();
	 				// The host session is asked for an ISO pattern keyed by "ISO8601_" plus the
	 				// field name. An empty answer leaves formater null, and getValueText then uses
	 				// the local formatters.
	 				String isoPattern = getDataTimePattern(extensionObject, "ISO8601_" + dtValue.getName());
	 				if(isoPattern != null && isoPattern.length() > 0) {
	 					formater = new SimpleDateFormat(isoPattern);
	 					// A pattern starting with "mm:ss" is an elapsed-minutes format, which the
	 					// syntax marks as VARIABLE instead of ISO8601.
	 					if(isMTIMEType(formater)) {
	 						mtimeFormat = true;
	 					}
	 					// The ISO text is produced in GMT so the written value does not depend on
	 					// the local zone.
	 					formater.setTimeZone(TimeZone.getTimeZone("GMT"));
	 				}
	 			}
	 		}
		}
 		
 		String startValue = getValueText(0, formater);
 		String endValue = getValueText(1, formater);
 		if (startValue.length() > 0  && endValue.length() > 0)
 		{
 			if (observation.getType().equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString()))
 			{
 				result.append("START=" + startValue);
 				result.append(" END=" + endValue);
 			}
 			else
 			{
 				result.append("START='" + startValue + "'");
 				result.append(" END='" + endValue + "'");
 				if(mtimeFormat) {
 					result.append(" FORMAT=VARIABLE");
 				} else {
 					result.append(" FORMAT=ISO8601");
 				}
 			}
 		}
		return result.toString();
	}
	
	/**
	 * Renders one row as text for the syntax: a formatted date, the raw stored text for an unknown
	 * storage type, or space-separated period numbers.
	 */
	private String getValueText(int index, SimpleDateFormat formater)
	{		
		String valueText = "";
		if(observation != null)
		{
			List<ObservationsValue> values = observation.getValues();
			if (values.size() == 2)
			{
				ObservationsValue value = values.get(index);
				if (value != null)
				{
					if (observation.getType().equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString()))
					{
						DateTimeValue dtValue =value.getDateTimeValue();
						
					    String firstvalue = dtValue.getValue();
					    // An unset date row renders as empty, which suppresses the whole clause.
					    if(firstvalue.equals(DEFAULT_DATE_TIME_VALUE))
						{
							return valueText;
						}
					    // The unit check uses the supplied pattern when there is one, otherwise
					    // dateFormater, so stored seconds are scaled by 1000 only when that
					    // pattern has no fraction.
					    boolean hasms = false;
					    if(formater != null) {
					    	hasms = hasMilliSeonds(formater);
					    }
					    else{
					    	hasms = hasMilliSeonds(dateFormater);
					    }
				
					    Long time = Long.parseLong(firstvalue);
					    if(!hasms)
					    {
					    	time = Long.parseLong(firstvalue) * 1000;
					    }
					    Date date = new Date();
					    date.setTime(time);
					    if(formater != null) {
					    	// Elapsed-time patterns ("mm:ss..." or "hh:mm...") go through
					    	// formatString, which prints total minutes or hours instead of a clock
					    	// time.
					    	if(!isMTIMEType(formater) && !isTIMEType(formater)) {
					    		valueText += formater.format(date);
					    	} else {
					    		valueText += formatString(date,new StringBuffer(""),new FieldPosition(0),formater);
					    	}
					    }
					    else if(!isMTIMEType(dateFormater) && !isTIMEType(dateFormater)) {
						    // Without a supplied pattern the row's storage type chooses the
						    // formatter; string storage uses the full date-time formatter, and an
						    // unknown type returns the stored number unchanged.
						    if (dtValue.getType().equals(StorageType.date.toString()))
						    {
						    	valueText += dateFormater.format(date);
						    }
						    else if (dtValue.getType().equals(StorageType.time.toString()))
						    {
						    	valueText += timeFormater.format(date);
						    }
						    else if (dtValue.getType().equals(StorageType.timestamp.toString())
						    		|| dtValue.getType().equals(StorageType.string.toString()))
						    {
						    	valueText += dateTimeFormater.format(date);
						    }
						    else
						    {
						    	return firstvalue;
						    }
					    } else {
					    	valueText += formatString(date,new StringBuffer(""),new FieldPosition(0),dateFormater);
						    	
					    }
					}
					else if (observation.getType().equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString()))
					{
						for (PeriodValue pValue : value.getPeriodValues())
						{
							// Any unset level blanks the whole row; e.g. levels 2010 and 3 give
							// "2010 3 " with a trailing space.
							if(pValue.getValue() != Observations.DEFAULT_VALUE)
							{
								valueText += pValue.getValue() + " ";
							}
							else
							{
								return "";
							}							
						}
					}
				}
			}
		}
		return valueText;
	}	
	
	/**
	 * Converts the model back to an observations structure. In period mode each row carries a
	 * placeholder date/time entry made of sentinels, and in date/time mode an empty level list, so
	 * both shapes fit the same definition.
	 */
	public Object getPropertyValue()
	{
		if(observation != null)
		{
			List<DefaultStructure> values = new ArrayList<DefaultStructure>();
			Object params[] = null;
			for(ObservationsValue value : observation.getValues())
			{
				params = new Object[3];
				if (observation.getType().equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString()))
				{
					// The array order must match the attribute order of the date/time definition:
					// name, type, start, end, value.
					Object dtValue[] = new Object[] {value.getDateTimeValue().getName(),
							value.getDateTimeValue().getType(),
							value.getDateTimeValue().getStart(),
							value.getDateTimeValue().getEnd(),
							value.getDateTimeValue().getValue()};
					
					params[0] = new DefaultStructure(dateTimeValue, dtValue);
					params[1] = new ArrayList<DefaultStructure>();
				}
				else if (observation.getType().equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString()))
				{
					Object dtValues[] = new Object[] {StorageType.date.toString(),
							StorageType.date.toString(),
							DEFAULT_DATE_TIME_VALUE,
							DEFAULT_DATE_TIME_VALUE,
							DEFAULT_DATE_TIME_VALUE};
					params[0] = new DefaultStructure(dateTimeValue, dtValues);
					List<DefaultStructure> pValues = new ArrayList<DefaultStructure>();
					for (PeriodValue pValue : value.getPeriodValues())
					{
						Object pv[] = new Object[] {pValue.getName(),
										pValue.getLength(),
										pValue.getStart(),
										pValue.getValue()};
						pValues.add(new DefaultStructure(periodValue, pv));
					}
					params[1] = pValues;
				}
				// The increment is written for both types, so a later setObservations reads it
				// back without falling back to 1.
				params[2] = value.getPeriodIncrement();
				values.add(new DefaultStructure(observationsValue, params));
			}		
			params = new Object[2];
			// The top-level array follows the observations definition: type first, then the row
			// list.
			params[0] = observation.getType();
			params[1] = values;
			return new DefaultStructure(observations, params);
		}
		return null;
	}
	
	public Field getDateField(String name)
	{
		return dataModel.getField(name);
	}
	
	/**
	 * Builds an observations structure from a saved time variable and its settings JSON. The
	 * settings must contain "increments", whose text is parsed as an Integer. Cyclic variables
	 * produce period rows; any other format produces date/time rows from the first and last
	 * values.
	 */
	public static Object getPropertyValue(SATimeVariable saTimeVariable, JSONObject tsdp)
	{
		if (saTimeVariable != null)
		{
			List<DefaultStructure> values = new ArrayList<DefaultStructure>();
			Object params[] = null;
			String type = Observations.OBSERVATIONS_TYPE.DATETIME.toString();
			JSONObject tsdpSettings = (JSONObject) tsdp.get("settings");
			Integer periodIncrement = new Integer(tsdpSettings.get("increments").toString());
			String timeFormat = saTimeVariable.getFormat();
			if (timeFormat.equals(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString()))
			{
				// Insertion order is kept, so the variables' iteration order becomes the column
				// order, and the first variable is treated as the highest cyclic level.
				Map<String,List<Integer>> periodsMap = new LinkedHashMap<String, List<Integer>>();
				Map<String, List<Double>> timeVariable = saTimeVariable.getValues();
				Iterator it = timeVariable.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();
					String name = (String)entry.getKey();
					@SuppressWarnings("unchecked")
					List<Double> value = (List<Double>)entry.getValue();
					// Each level's values become a sorted list without duplicates, e.g. 3.0, 1.0,
					// 3.0, 2.0 gives [1, 2, 3].
					List<Integer> valueList = new ArrayList<Integer>();
					for(int i = 0; i < value.size(); i++)
					{
						Integer v = value.get(i).intValue();
						addValueToPeriodList(valueList,v);
					}
					periodsMap.put(name, valueList);
				}
				params = new Object[3];
				Object dtValues[] = new Object[] {StorageType.date.toString(),
						StorageType.date.toString(),
						DEFAULT_DATE_TIME_VALUE,
						DEFAULT_DATE_TIME_VALUE,
						DEFAULT_DATE_TIME_VALUE};
				params[0] = new DefaultStructure(dateTimeValue, dtValues);
				List<DefaultStructure> pValues = new ArrayList<DefaultStructure>();
				it = periodsMap.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();
					String name = (String)entry.getKey();
					List<Integer> valueList = (List<Integer>)entry.getValue();
					// Start row: length = max - min + 1, start = min and value = min; for months
					// 1..12 that is length 12, start 1, value 1.
					Object pv[] = new Object[] {name,
							(valueList.get(valueList.size() -1) - valueList.get(0)) + 1,
							valueList.get(0),
							valueList.get(0)};
							pValues.add(new DefaultStructure(periodValue, pv));
				}
				params[1] = pValues;
				params[2] = periodIncrement;
				values.add(new DefaultStructure(observationsValue, params));
				params = new Object[3];
				dtValues = new Object[] {StorageType.date.toString(),
						StorageType.date.toString(),
						DEFAULT_DATE_TIME_VALUE,
						DEFAULT_DATE_TIME_VALUE,
						DEFAULT_DATE_TIME_VALUE};
				params[0] = new DefaultStructure(dateTimeValue, dtValues);
				pValues = new ArrayList<DefaultStructure>();
				it = periodsMap.entrySet().iterator();
				boolean highestCyclic = true;
				while(it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();
					String name = (String)entry.getKey();
					List<Integer> valueList = (List<Integer>)entry.getValue();
					Object pv[] = new Object[4];
					pv[0] = name;
					// End row: the highest level gets the unset length so it is not bounded, lower
					// levels keep max - min + 1, and the value is the largest observed number,
					// e.g. 12 for months.
					if (highestCyclic)
					{
						pv[1] = DEFAULT_PERIOD_VALUE;
						highestCyclic = false;
					}else {
						pv[1] = (valueList.get(valueList.size() -1) - valueList.get(0)) + 1;
					}
					pv[2] = valueList.get(0);
					pv[3] = valueList.get(valueList.size() -1);
					pValues.add(new DefaultStructure(periodValue, pv));
				}
				params[1] = pValues;
				params[2] = periodIncrement;
				values.add(new DefaultStructure(observationsValue, params));
			
				type = Observations.OBSERVATIONS_TYPE.PREIOD.toString();
			}
			else
			{
				// Only the first variable's values are read; its first and last entries become the
				// start and end points, so the list must be non-empty and in time order.
				List<Double> timeVariable = saTimeVariable.getValues().values().iterator().next();
				Long start = timeVariable.get(0).longValue();
				Long end = timeVariable.get(timeVariable.size() -1).longValue();
				
				params = new Object[3];
				// Name and type both hold the format text, the lower bound equals the point itself
				// and the upper bound stays unset.
				Object dtValue[] = new Object[]{timeFormat,
						timeFormat,
						start.toString(),
						DEFAULT_DATE_TIME_VALUE,
						start.toString()};
				params[0] = new DefaultStructure(dateTimeValue, dtValue);
				params[1] = new ArrayList<DefaultStructure>();
				params[2] = periodIncrement;
				values.add(new DefaultStructure(observationsValue, params));
				
				params = new Object[3];
				dtValue = new Object[] {timeFormat,
										timeFormat,
										end.toString(),
										DEFAULT_DATE_TIME_VALUE,
										end.toString()};
				params[0] = new DefaultStructure(dateTimeValue, dtValue);
				params[1] = new ArrayList<DefaultStructure>();
				params[2] = periodIncrement;
				values.add(new DefaultStructure(observationsValue, params));
				type = Observations.OBSERVATIONS_TYPE.DATETIME.toString();
			}		
			params = new Object[2];
			params[0] = type;
			params[1] = values;
			return new DefaultStructure(observations, params);
	    }
		return null;
	}
	
	/**
	 * Makes a blank copy of a property with valuesCount rows, e.g. 3 for the extended layout.
	 * Every row copies row 0's field name, type, lower bound, level names, level starts and
	 * increment, while upper bounds and current values are reset to the sentinel.
	 */
	public static Object copyPropertyStructure(Object property,int valuesCount)
	{
		String type = (String)((DefaultStructure)property).getAttributeValue(OBSERVATION_TYPE);
		@SuppressWarnings("unchecked")
		List<DefaultStructure> fromValues = (List<DefaultStructure>)((DefaultStructure)property).getAttributeValue(OBSERVATION_VALUES);
		DefaultStructure fromValue = fromValues.get(0);
		DefaultStructure fromDateTimeValue = (DefaultStructure)fromValue.getAttributeValue(OBSERVATION_DATE_TIME_VALUE);
		@SuppressWarnings("unchecked")
		List<DefaultStructure> fromPeriodValues = (List<DefaultStructure>)fromValue.getAttributeValue(OBSERVATION_PERIOD_VALUES);
		List<DefaultStructure> values = new ArrayList<DefaultStructure>();
		Object params[] = null;		
		for (int i = 0; i < valuesCount; i++)
		{
			params = new Object[3];
			Object dtValues[] = new Object[]{(String)fromDateTimeValue.getAttributeValue(OBSERVATION_NAME),
					(String)fromDateTimeValue.getAttributeValue(OBSERVATION_TYPE),
					(String)fromDateTimeValue.getAttributeValue(OBSERVATION_START),
					DEFAULT_DATE_TIME_VALUE,
					DEFAULT_DATE_TIME_VALUE};
			params[0] = new DefaultStructure(dateTimeValue, dtValues);
			
			List<DefaultStructure> pValues = new ArrayList<DefaultStructure>();
			
			boolean highestCyclic = true;
			for (DefaultStructure pValue : fromPeriodValues)
			{
				Object pv[] = new Object[4];
				pv[0] = (String)pValue.getAttributeValue(OBSERVATION_NAME);
				// The first level's length is reset to unset as in the saved end row, so the top
				// level has no upper limit; lower levels keep their lengths.
				pv[1] = highestCyclic ? DEFAULT_PERIOD_VALUE : (Integer)pValue.getAttributeValue(OBSERVATION_LENGTH);
				highestCyclic = false;
				pv[2] = (Integer)pValue.getAttributeValue(OBSERVATION_START);
				pv[3] = DEFAULT_PERIOD_VALUE;
				pValues.add(new DefaultStructure(periodValue, pv));
			}
			params[1] = pValues;
			params[2] = fromValue.getAttributeValue(OBSERVATION_PERIOD_INCREMENT);
			values.add(new DefaultStructure(observationsValue, params));
		}
		params = new Object[2];
		params[0] = type;
		params[1] = values;
		return new DefaultStructure(observations, params);
	}
	
	/**
	 * Inserts v into an ascending list and skips duplicates: [1, 3] with 2 becomes [1, 2, 3], a
	 * value already present changes nothing, and one larger than the last element is appended.
	 */
	private static void addValueToPeriodList(List<Integer> valueList, Integer v)
	{
		if (valueList.isEmpty() || v > valueList.get(valueList.size() - 1))
		{
			valueList.add(v);
		}
		else
        {
            for (int i = 0; i < valueList.size(); i++)
            {
                if (v.intValue() == valueList.get(i).intValue())
                {
                    break;
                }
                else
                {
                    if(v < valueList.get(i))
                    {
                        valueList.add(i, v);
                        break;
                    }
                }
            }
        }
	}

	public void setDataModel(DataModel dataModel) {
		this.dataModel = dataModel;
	}
		
	public String formatDateValue(Date value, int row, int column)
	{
		// Chooses the formatter by the row's storage type, with a fallback for string storage;
		// elapsed-time patterns go through formatString.
		String dateType = observation.getValues().get(row).getDateTimeValue().getType();
		SimpleDateFormat formater = dataTimeFormaters.get(dateType);
		if (formater == null && dateType.equals(StorageType.string.toString()))
		{
			formater = dateTimeFormater;
		}		
		if(!isMTIMEType(formater) && !isTIMEType(formater)) {
			return formater.format(value);
		} else {
			return formatString(value,new StringBuffer(),new FieldPosition(0),formater).toString();
		}
	}
	
	public String getDateTimeFormaterString(int row, int column)
	{
		// Returns the pattern the cell editor should show for the row's storage type.
		String dateType = observation.getValues().get(row).getDateTimeValue().getType();
		SimpleDateFormat formater = dataTimeFormaters.get(dateType);
		if (formater == null && dateType.equals(StorageType.string.toString()))
		{
			formater = dateTimeFormater;
		}
		return formater.toPattern();
	}
	
	public Date parseDateValue(String value, int row, int column)
	{
		String dateType = observation.getValues().get(row).getDateTimeValue().getType();
		// Text that does not parse gives null instead of an exception.
		SimpleDateFormat formater = dataTimeFormaters.get(dateType);
        try {
            return formater.parse(value);
        } catch (ParseException e) {
		return null;
        }
	}
	
	/**
	 * Accepts a new date for a row only if it lies inside that row's bounds and keeps start ≤ end
	 * ≤ prediction against rows that are set. Any parse failure inside is caught and reported as
	 * invalid.
	 */
	public boolean validateDateTimeValue(Date value, int row, int column)
	{
		try
		{
			Long lValue = value.getTime();

			// The same unit rule as storage is applied before comparing, so bounds and neighbour
			// values are in the same unit.
			if(!hasMilliSeonds(dateFormater)) {
				lValue = lValue / 1000;
			}
			Long startValue = Long.parseLong(observation.getValues().get(row).getDateTimeValue().getStart());
			Long endValue = Long.parseLong(observation.getValues().get(row).getDateTimeValue().getEnd());
			Long defaultValue = Long.parseLong(DEFAULT_DATE_TIME_VALUE);
			// An unset bound imposes no limit on that side.
			if (startValue != defaultValue && lValue < startValue)
			{
				return false;
			}
			if (endValue != defaultValue && lValue > endValue)
			{
				return false;
			}
			// Row 0 is compared with row 1, row 1 with rows 0 and 2, and row 2 with rows 0 and 1;
			// rows beyond the row count or still unset are skipped.
			List<Integer> compareRowList = new ArrayList<Integer>();
			if (row == 0) 
			{
				compareRowList.add(1);
			}
			else if(row == 1) 
			{
				compareRowList.add(0);
				compareRowList.add(2);
			}
			else if(row == 2) 
			{
				compareRowList.add(0);
				compareRowList.add(1);
			}
			for(int compareRow : compareRowList)
			{
				if(compareRow >= observation.getValues().size())
				{
					continue;
				}
				String sValue = observation.getValues().get(compareRow).getDateTimeValue().getValue();
				if(sValue.equals(DEFAULT_DATE_TIME_VALUE))
				{
					continue;
				}
				Long compareValue = Long.parseLong(sValue);
				if (row == 0 || compareRow == 0)
				{
					// A row must not be later than a following row nor earlier than a preceding
					// one; equal values pass.
					if (row < compareRow && lValue > compareValue)
					{
						return false;
					}
					if (row > compareRow && lValue < compareValue)
					{
						return false;
					} 
				}
				else
				{
					if (row < compareRow && lValue > compareValue)
					{
						return false;
					}
					else if (row > compareRow && lValue < compareValue)
					{
						return false;
					} 
				}
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Switches the model to date/time mode for the named field and recomputes each row's bounds,
	 * clearing values that no longer fit.
	 */
	public void setObservations(String dateTimeField)
	{
		observation.setType(Observations.OBSERVATIONS_TYPE.DATETIME.toString());
		if(dateTimeField == null || dateTimeField.isEmpty())
		{
			 // With no field both rows reset to an unset date entry; a third prediction row is
			 // left as it was.
			 DateTimeValue dateTimeValueStart = new DateTimeValue(StorageType.date.toString(),
					 							StorageType.date.toString(), 
					 							DEFAULT_DATE_TIME_VALUE,
					 							DEFAULT_DATE_TIME_VALUE,
					 							DEFAULT_DATE_TIME_VALUE);
			 DateTimeValue dateTimeValueEnd = new DateTimeValue(StorageType.date.toString(),
					 						StorageType.date.toString(), 
					 						DEFAULT_DATE_TIME_VALUE,
					 						DEFAULT_DATE_TIME_VALUE,
					 						DEFAULT_DATE_TIME_VALUE);
			
			observation.getValues().get(0).setDateTimeValue(dateTimeValueStart);
			observation.getValues().get(1).setDateTimeValue(dateTimeValueEnd);
			fireTableStructureChanged();
		}
		else
		{
			Field field = dataModel.getField(dateTimeField);
			if(field == null)
			{
				return;
			}
			String fieldType = field.getFieldStorage().toString();
			Long startValue = Long.parseLong(DEFAULT_DATE_TIME_VALUE);
			Long endValue = Long.parseLong(DEFAULT_DATE_TIME_VALUE);
			@SuppressWarnings("unchecked")
			List<Object> values = null;
			// Bounds come only from a non-string field whose valid-value descriptor has exactly
			// two numeric entries; otherwise both stay at the sentinel.
			if(field.getValidValueDescriptor() != null) {
				values = field.getValidValueDescriptor().getValues();
			}

			if(field.getFieldStorage() != StorageType.string && values != null && values.size() == 2) {
				startValue = ((Double)values.get(0)).longValue();
				endValue = ((Double)values.get(1)).longValue();
				// Date storage bounds are day counts, so multiplying by 86400 turns them into
				// seconds, the same unit as the stored values.
				if(fieldType.equals(StorageType.date.toString())) {
					startValue = 86400 * startValue;
					endValue = 86400 * endValue;
				}
			}

			for (int i = 0; i < observation.getValues().size(); i++)
			{
				String oldType = observation.getValues().get(i).getDateTimeValue().getType();
				String oldValue = observation.getValues().get(i).getDateTimeValue().getValue();
				long longValue = Long.parseLong(oldValue);
				observation.getValues().get(i).getDateTimeValue().setName(dateTimeField);
				observation.getValues().get(i).getDateTimeValue().setType(fieldType);				
				// A value is cleared when the storage type changed, when it is unset or when it
				// falls outside the new bounds; the name, type and bounds are updated in every
				// case.
				if( !oldType.equals(fieldType) 
						|| oldValue == null 
						|| oldValue.equals(DEFAULT_DATE_TIME_VALUE) 
						|| longValue > endValue || longValue < startValue) 
				{
					observation.getValues().get(i).getDateTimeValue().setValue(DEFAULT_DATE_TIME_VALUE);
				}
				observation.getValues().get(i).getDateTimeValue().setStart(startValue.toString());
				observation.getValues().get(i).getDateTimeValue().setEnd(endValue.toString());	
			}
			fireTableStructureChanged();
		}
		
	}
	
	/**
	 * Switches to period mode with periodField as the lowest level and cyclicPeriods as the higher
	 * levels, keeping old numbers that still fit.
	 */
	public void setObservations(String periodField,Integer periodIncrement,Integer periodStart, List<DefaultStructure> cyclicPeriods)
	{		
		observation.setType(Observations.OBSERVATIONS_TYPE.PREIOD.toString());
		// The text "(none)" counts as no field; both rows then get the same empty list and the
		// table shows only the label column.
		if(periodField == null || periodField.isEmpty() || periodField.equals("(none)"))
		{		
			List<PeriodValue> periodValues = new ArrayList<PeriodValue>();
			observation.getValues().get(0).setPeriodValues(periodValues);
			observation.getValues().get(1).setPeriodValues(periodValues);
			fireTableStructureChanged();
			return;
		}
		
		List<PeriodValue> startPeriodValues = observation.getValues().get(0).getPeriodValues(); 
		List<PeriodValue> endPeriodValues = observation.getValues().get(1).getPeriodValues();
		List<String> periodFieldNames = new ArrayList<String>();
		for (PeriodValue pValue : startPeriodValues)
		{
			periodFieldNames.add(pValue.getName());
		}
		List<PeriodValue> newStartValues = new ArrayList<PeriodValue>();
		List<PeriodValue> newEndValues = new ArrayList<PeriodValue>();
		int start = DEFAULT_PERIOD_VALUE;
		int end = DEFAULT_PERIOD_VALUE;
		int length = DEFAULT_PERIOD_VALUE;
		int index = -1;
		int value = DEFAULT_PERIOD_VALUE;
		Field field = null;
		@SuppressWarnings("unchecked")
		List<Object> values = null;
		if( cyclicPeriods != null && !cyclicPeriods.isEmpty())
		{	
			// Entries are read from last to first, so the last entry becomes the first column and
			// periodField, appended afterwards, the last.
			for (int i = cyclicPeriods.size() -1; i >= 0; i--)
			{
				DefaultStructure cyclicPeriod = cyclicPeriods.get(i);
				String fieldName = (String) cyclicPeriod.getAttributeValue("fieldName");
				String cyclicLength = (String)cyclicPeriod.getAttributeValue("cyclicLength");
				String cyclicStartingValue = (String)cyclicPeriod.getAttributeValue("cyclicStartingValue");
				start = Integer.parseInt(cyclicStartingValue);
				// length is read at the end of each pass, so each entry is built with the length
				// parsed in the pass before; the first entry built gets the unset length, and
				// entry 0's length goes to the periodField level appended after the loop.
				end = (length == DEFAULT_PERIOD_VALUE || length == 1) ? DEFAULT_PERIOD_VALUE : start + length - 1;			
				value = DEFAULT_PERIOD_VALUE;
				if (startPeriodValues.size() > newStartValues.size()) 
				{
					value = getCurrentValue(fieldName, length, start, startPeriodValues.get(newStartValues.size()));
				}
				PeriodValue startValue = new PeriodValue(fieldName, length, start, value);
				if (endPeriodValues.size() > newEndValues.size()) 
				{
					value = getCurrentValue(fieldName, length, start, endPeriodValues.get(newEndValues.size()));
				}
				PeriodValue endValue = new PeriodValue(fieldName, length, start, value);
				newStartValues.add(startValue);
				newEndValues.add(endValue);
				length = Integer.parseInt(cyclicLength);
			}
		}
		field = dataModel.getField(periodField);
		int min = 1;
		int max = 1;
		if(field != null && field.getValidValueDescriptor() != null) {
			values = field.getValidValueDescriptor().getValues();
		}
		if(values != null && values.size() == 2) {
			min = getIntValue(values.get(0));
			max = getIntValue(values.get(1));
		}
		// The lowest level starts at periodStart; its old value is kept only if the old last level
		// had the same name and still fits.
		start = periodStart;		
		end = (length == DEFAULT_PERIOD_VALUE || length == 1) ? DEFAULT_PERIOD_VALUE : start + length - 1;
		if (startPeriodValues.size() > 0) 
		{
			value = getCurrentValue(periodField, length, start, startPeriodValues.get(startPeriodValues.size()-1));
		}
		PeriodValue startValue = new PeriodValue(periodField, length, start, value);
		if (endPeriodValues.size() > 0) 
		{
			value = getCurrentValue(periodField, length, start, endPeriodValues.get(endPeriodValues.size()-1));
		}
		PeriodValue endValue = new PeriodValue(periodField, length, start, value);
		newStartValues.add(startValue);
		newEndValues.add(endValue);
		observation.getValues().get(0).setPeriodValues(newStartValues);
		observation.getValues().get(1).setPeriodValues(newEndValues);
		// The increment applies to both rows and is used when validating the last column.
		observation.getValues().get(0).setPeriodIncrement(periodIncrement);
		observation.getValues().get(1).setPeriodIncrement(periodIncrement);
		fireTableStructureChanged();
	}
	

	/**
	 * Keeps the old number only when the level name matches, it is set, and it lies between start
	 * and start + length when a positive length is given; e.g. start 1 and length 12 keep 13 and
	 * reset 14.
	 */
	private int getCurrentValue(String fieldName, int length, int start, PeriodValue pValue)
	{
		int value = pValue.getValue();
		if(fieldName.equals(pValue.getName()) && value != DEFAULT_PERIOD_VALUE)
		{
			if( value <  start || (length > 0 && value > length + start))
			{
				return DEFAULT_PERIOD_VALUE;
			}
			return value;
		}
		return DEFAULT_PERIOD_VALUE;
	}
	
	/**
	 * Converts a boxed number to int and raises anything below 1 to 1; other types also give 1.
	 */
	private int getIntValue(Object value)
	{
		int val = 1;
		if(value instanceof Integer) {
			val = (Integer)value;
		} else if(value instanceof Long) {
			val = ((Long)value).intValue();
		} else if(value instanceof Float) {
			val = ((Float)value).intValue();
		} else if(value instanceof Double) {
			val = ((Double)value).intValue();
		}
		return (val > 1) ? val : 1;
	}
	
	/**
	 * Validates a period number for a cell in two steps: a range and step check on the level, then
	 * an ordering check against neighbouring rows that compares levels from highest to lowest.
	 */
	public boolean validatePeriodValue(Integer value, int row, int column)
	{
		if( row > observation.getValues().size())
		{
			return false;
		}
		List<PeriodValue> periodValues = observation.getValues().get(row).getPeriodValues();
		if( column > periodValues.size())
		{
			return false;
		}
		int length = periodValues.get(column -1).getLength();
		int start = periodValues.get(column -1).getStart();
		int periodIncrement = observation.getValues().get(row).getPeriodIncrement();
		if(periodIncrement < 1)
		{
			periodIncrement = 1;
		}
		// The range check runs only when both the value and the level start are set.
		if ( value != DEFAULT_PERIOD_VALUE && start != DEFAULT_PERIOD_VALUE.intValue())
		{			
			if (value.intValue() < start)
			{
				return false;
			}
			// Higher levels must stay in start..start+length-1; the last level may reach start +
			// length × increment - 1 and must land on a step. E.g. start 1, length 12, increment
			// 3: the last level accepts 1, 4, …, 34.
			if( length != DEFAULT_PERIOD_VALUE && column > 0)
			{
				int maxValue = start + length -1;
				if  (column != periodValues.size()  &&  value.intValue() > maxValue)
				{
					return false;
				}
				if  (column == periodValues.size())
				{
					maxValue = start + (length * periodIncrement) -1;
					if (value.intValue() > maxValue || (value.intValue() - start) % periodIncrement != 0)
					{
						return false;
					}
				}
			}
			else if(column == periodValues.size() && (value.intValue() - start) % periodIncrement != 0)
			{
				return false;
			}
		}
		// The neighbouring rows are chosen as in validateDateTimeValue, so the rows keep start ≤
		// end ≤ prediction.
		List<Integer> compareRowList = new ArrayList<Integer>();
		if (row == 0) 
		{
			compareRowList.add(1);
		}
		else if(row == 1) 
		{
			compareRowList.add(0);
			compareRowList.add(2);
		}
		else if(row == 2) 
		{
			compareRowList.add(0);
			compareRowList.add(1);
		}
		for(int i = 0; i < compareRowList.size(); i++)
		{
			int compareRow = compareRowList.get(i);
			if(compareRow < observation.getValues().size())
			{
				boolean highLevelValueValid = false;
				// Higher levels are checked first: an unset higher level in this row rejects the
				// edit, and a higher level already ordered correctly against the compared row
				// settles that comparison as valid.
				if(column > 1){
					for(int higherLevelColumn = column-1;higherLevelColumn > 0; higherLevelColumn--) {
					int higherLevelValue = observation.getValues().get(row).getPeriodValues().get(higherLevelColumn - 1).getValue();
					if(higherLevelValue == DEFAULT_PERIOD_VALUE) {return false;}
					int higherLevelCompareValue = observation.getValues().get(compareRow).getPeriodValues().get(higherLevelColumn - 1).getValue();
						if ((row > compareRow && higherLevelValue > higherLevelCompareValue) || (row < compareRow && higherLevelValue < higherLevelCompareValue)) {
						highLevelValueValid = true;
						break;
					}
			}
				}
				if(highLevelValueValid){
					// When the settled comparison is the last neighbour the edit is accepted at
					// once.
					if (i == compareRowList.size() - 1){
						return true;
					}
					continue;
				}
				int compareValue = observation.getValues().get(compareRow).getPeriodValues().get(column - 1).getValue();
				// At the same level the new value must not break the row order. If the compared
				// row is unset there, a later row's first level must be greater than 1.
				if (value != DEFAULT_PERIOD_VALUE) 
				{					
					if(compareValue != DEFAULT_PERIOD_VALUE.intValue())
					{
						if (row > compareRow && value.intValue() < compareValue)
						{
							return false;
						}
						else if (row < compareRow && value.intValue() > compareValue)
						{
							return false;
						} 
					}
					else
					{
						if (row > compareRow && column == 1 && value.intValue() <= 1)
						{
							return false;
						}
					}
				}
				boolean lowLevelValueValid = false;
				
				// When this level ties or is being cleared, lower levels decide: the first pair
				// that is set in both rows and differs must not be in the wrong order, and a
				// correct pair ends the scan.
				if ((value.intValue() == compareValue || value == DEFAULT_PERIOD_VALUE) && column < periodValues.size())
				{
					for ( int lowerLevelColumn = column + 1; lowerLevelColumn < periodValues.size() + 1; lowerLevelColumn++)
					{
						int lowerLevelValue = observation.getValues().get(row).getPeriodValues().get(lowerLevelColumn - 1).getValue();
						int lowerLevelCompareValue = observation.getValues().get(compareRow).getPeriodValues().get(lowerLevelColumn - 1).getValue();
						if(lowerLevelValue != DEFAULT_PERIOD_VALUE.intValue() && lowerLevelCompareValue != DEFAULT_PERIOD_VALUE.intValue())
						{
							if(lowerLevelValue == lowerLevelCompareValue)
							{
								continue;
							}
							else if ((row > compareRow && lowerLevelValue < lowerLevelCompareValue) 
									|| (row < compareRow && lowerLevelValue > lowerLevelCompareValue))
							{
								return false;
							}
							else
							{
								break;
							}
						}
						else
						{
							continue;
						}
					}
				}				
			}
		}
		return true;
	}
	
	/**
	 * Splits a combined pattern at its last space into date and time parts, e.g. "dd/MM/yyyy
	 * HH:mm:ss" gives "dd/MM/yyyy" and "HH:mm:ss"; text without a space after position 0 changes
	 * nothing.
	 */
	public void setDateTimeFormat(String dateTimeFormat)
	{
		int index  = dateTimeFormat.lastIndexOf(" ");
		if(index > 0)
		{
			String df = dateTimeFormat.substring(0, index);
			String tf = dateTimeFormat.substring(index+1);
			dateFormater = new SimpleDateFormat(df);	
			timeFormater = new SimpleDateFormat(tf);	
			dateTimeFormater = new SimpleDateFormat(dateTimeFormat);
			
			TimeZone tz = TimeZone.getTimeZone("UTC");
			dateFormater.setTimeZone(tz);
			timeFormater.setTimeZone(tz);
			dateTimeFormater.setTimeZone(tz);
			
			// The map still points to the old formatter objects, so it is rebuilt from the new
			// ones.
			dataTimeFormaters.clear();
			dataTimeFormaters.put(StorageType.date.name(), dateFormater);
			dataTimeFormaters.put(StorageType.time.name(), timeFormater);
			dataTimeFormaters.put(StorageType.timestamp.name(), dateTimeFormater);
			dataTimeFormaters.put(StorageType.string.name(), dateTimeFormater);
		}
	}
	
	/**
	 * One pattern is used for all storage types; an empty pattern keeps the current formatters.
	 */
	public void setDateTimePattern(String pattern)
	{
		if(pattern.length() > 0) {
			dateFormater = new SimpleDateFormat(pattern);	
			timeFormater = new SimpleDateFormat(pattern);	
			dateTimeFormater = new SimpleDateFormat(pattern);
			
			TimeZone tz = TimeZone.getTimeZone("UTC");
			dateFormater.setTimeZone(tz);
			timeFormater.setTimeZone(tz);
			dateTimeFormater.setTimeZone(tz);
			
			dataTimeFormaters.clear();
			dataTimeFormaters.put(StorageType.date.name(), dateFormater);
			dataTimeFormaters.put(StorageType.time.name(), timeFormater);
			dataTimeFormaters.put(StorageType.timestamp.name(), dateTimeFormater);
			dataTimeFormaters.put(StorageType.string.name(), dateTimeFormater);
		}		
	}
	
	public SimpleDateFormat getDateFormater() {
		return dateFormater;
	}
	
	public SimpleDateFormat getTimeFormater() {
		return timeFormater;
	}
	
	public SimpleDateFormat getDateTimeFormater() {
		return dateTimeFormater;
	}
	
	public String getDataTimePattern(ExtensionObject extensionObject, String fieldName)
	{
		// extensionObject must be a FeatureImpl with a session; a callback the session does not
		// handle gives an empty pattern.
		GetDateTimeFormatsCallbackRequest request = new GetDateTimeFormatsCallbackRequest(fieldName, extensionObject);
		GetDateTimeFormatsCallbackResponse response = new GetDateTimeFormatsCallbackResponse();	
		if ((((FeatureImpl) extensionObject).getSession()).handleCallback(request, response))
		{
			return (String) response.getAtrribute();
		}
		return "";
	}
	
	/**
     * formatString - format date to a string as an mtime or time value
     * @param date : Date
     * @param toAppendTo : StringBuffer
     * @param pos : FieldPosition
     * @param formater : SimpleDateFormat 
     * @return StringBuffer
     */
    public static StringBuffer formatString(Date date, StringBuffer toAppendTo, FieldPosition pos, SimpleDateFormat formater){
        // Works on seconds counted from the date-value epoch, so whole hours and minutes can be
        // printed without wrapping at a day.
        int secondsPerHour = 3600;
        long time = date.getTime();
        double spssDate = convertJavaDateLongToDouble(time);   
        double remainder = spssDate % secondsPerHour;
        // For a value of 3725 seconds: remainder 125, hours 1, mins 2, then total minutes 62.
        long hours = (int)((spssDate - remainder) / secondsPerHour);
        long mins = (long)((spssDate / secondsPerHour - hours) * 60);
        if(hours > 0) {
            mins = hours * 60 + mins;
        }
        // The pattern keeps only what follows the leading unit, e.g. "mm:ss.SS" becomes ":ss.SS",
        // and the count is prepended afterwards.
        String patternStr = getTimePattern(formater);
        SimpleDateFormat mtimeFormat = new SimpleDateFormat(patternStr);
        // Formatting in a zero-offset zone keeps the minute and second fields equal to those of
        // the seconds value.
        mtimeFormat.setTimeZone(TimeZone.getTimeZone("GMT-00:00")); // UTC 
        StringBuffer buffer;
        if(spssDate >= 0) {
            buffer = mtimeFormat.format(date, toAppendTo, pos);
        } else { 
            // negative value: format the distance to the next whole hour
            long time2 = convertDateDoubleToLong((hours + 1) * secondsPerHour - spssDate);
            Date date2 = (Date) date.clone();
            date2.setTime(time2);
            buffer = mtimeFormat.format(date2, toAppendTo, pos);
        }
        handleMillisPrecision(buffer);
        if(isMTIMEType(formater)) {
            // Elapsed-minutes patterns get the total minutes in front, e.g. "62:05" for 3725
            // seconds; otherwise the hour count, e.g. "1:02:05".
            buffer = buffer.insert(0, String.valueOf(mins));
        } else {
            buffer.insert(0, Long.toString(hours));
            // A negative value under one hour has an hour count of 0, which carries no sign, so
            // the formatter's minus sign is added.
            if(spssDate < 0 && hours == 0) {
                buffer.insert(0, ((DecimalFormat)formater.getNumberFormat()).getDecimalFormatSymbols().getMinusSign());
            }
        }
        // Keeps at most two fraction digits and drops a dot left with nothing after it.
        trimMilliseconds(buffer, 2);
        return buffer;
    }
    /**
     * convertDateDoubleToLong - the convert format that generate value from floating-point to long for java
     * 
     * @param dateValue - double 
     * @return long result
     */
    public static long convertDateDoubleToLong(double dateValue)
    {
        // constant value 12219379200L(seconds) is difference between Spss date and Java date
        // such as Thu, 15 Oct 1582 00:00:00 GMT +0000
        final long DATE_FACTOR = 12219379200L;
        // fraction seconds of milliseconds
        double milliseconds = dateValue - Math.floor(dateValue);
        // convert date value in seconds to milliseconds with precision
        return ((long)dateValue - DATE_FACTOR) * 1000 + (long)Math.rint(milliseconds * 1000.0);
    }

    /**
     * convertJavaDateLongToDouble - the convert format that generate value from java long to spss double
     * 
     * @param javaLongDate - long
     * @return double result
     */
    public static double convertJavaDateLongToDouble(long javaLongDate)
    {
        // constant value 12219379200L(seconds) is difference between Spss date and Java date
        // such as Thu, 15 Oct 1582 00:00:00 GMT +0000
        final long DATE_FACTOR = 12219379200L;
        // the millisecond part of date
        double millis = (javaLongDate + DATE_FACTOR * 1000) % 1000;
        // convert spss date value with milliseconds precision
        return (javaLongDate - millis) / 1000.0 + DATE_FACTOR + millis * 0.001;
    }
    
    /**
     * handleMillisPrecision - the handle with milliseconds of formatted time
     * @param buffer - StringBuffer for formatted time
     */
    public static void handleMillisPrecision(StringBuffer buffer) {
        // Rounds the fraction after the first dot to two digits, capped at .99 so it never rounds
        // up into the next second, e.g. ".995" becomes ".99".
        String buf = buffer.toString();
        if(buf.contains(".")) { // with milliseconds or microseconds
            int dotIdx = buf.indexOf(".");
            String substr = buf.substring(dotIdx);
            double val = Double.parseDouble(substr);

            int intResult = Math.min((int)Math.round(val * Math.pow(10, 2)), 99);
            double finalVal = intResult/Math.pow(10, 2);

            String p = "#.";
            for(int i=0; i<2; i++) {
                p+="0";
            }
            DecimalFormat df = new DecimalFormat(p);
            String finalStrValue = df.format(finalVal);
            // The last character is left in place by this replace; ":05.456" becomes ":05.466",
            // and trimMilliseconds then cuts it to ":05.46".
            buffer.replace(dotIdx, buffer.length()-1, finalStrValue);
        }
    }
    
    /**
     * trimMilliseconds - trim time value with milliseconds precision 
     * @param buffer - StringBuffer result
     * @param count - int trim count value
     */
    public static void trimMilliseconds(StringBuffer buffer, int count) {
        // Keeps count digits after the last dot, e.g. "1:02:05.466" with 2 gives "1:02:05.46", and
        // removes a trailing lone dot.
        int lastPeriod = buffer.lastIndexOf(".");
        if(lastPeriod > -1) {
            int start = ((lastPeriod + count) + 1);
            int end = buffer.length();
            if(start < end) {
                buffer.replace(start, end, "");
            }  
            if((lastPeriod + 1) == buffer.length())
                buffer.replace(lastPeriod, lastPeriod+1, "");
        }
    }
    /**
     * isMTIMEType - judge the format of spss date type
     * @param formater
     * @return true or false
     */
    public static boolean isMTIMEType(SimpleDateFormat formater) {
        // Elapsed-minutes patterns are recognized only by the "mm:ss" prefix.
        return (formater.toPattern() != null && formater.toPattern().startsWith("mm:ss"));
    }
    
    /**
     * hasMilliSeonds - judge the format of spss date type with milliseconds
     * @param formater
     * @return true or false
     */
    public static boolean hasMilliSeonds(SimpleDateFormat formater) {
        // True when the pattern has a dot followed by at least one character, e.g. "HH:mm:ss.SSS"
        // but not "yyyy-MM-dd"; callers use this to choose milliseconds over seconds for stored
        // values.
        String pattern = formater.toPattern();
        if(pattern != null) {
            int dotPoint = pattern.indexOf('.');
            if(dotPoint >= 0 && (dotPoint + 1) < pattern.length()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * isTIMEType - judge the format of spss date type with formatted time without milliseconds
     * @param formater
     * @return true or false
     */
    public static boolean isTIMEType(SimpleDateFormat formater) {
        // Hour-based elapsed patterns are recognized by the lowercase "hh:mm" prefix; "HH:mm" does
        // not match.
        return (formater.toPattern() != null && formater.toPattern().startsWith("hh:mm"));
    }
    
    /**
     * getTimePattern - the format patterns required to format the time value
     * @param formater
     * @return pattern string
     */
    public static String getTimePattern(SimpleDateFormat formater) {
        String patternStr = "";
        String pattern = formater.toPattern();
        
        // The fraction part is kept only when something follows the dot, e.g. ".SS" from
        // "mm:ss.SS".
        int dotPoint = pattern.indexOf('.');
        String decimalStr = "";
        if(dotPoint >= 0 && (dotPoint + 1) < pattern.length()) {
        	decimalStr =  pattern.substring(dotPoint);
        }        	
    	
        // Any other pattern gives an empty pattern, and "hh:mm" without seconds drops the
        // fraction.
        if(pattern.startsWith("mm:ss")) {
        	patternStr = ":ss" + decimalStr;
        } else if(pattern.startsWith("hh:mm:ss")) {
        	patternStr = ":mm:ss" + decimalStr;
        } else if(pattern.startsWith("hh:mm")) {
        	patternStr = ":mm";
        }
        return patternStr;
    }
}

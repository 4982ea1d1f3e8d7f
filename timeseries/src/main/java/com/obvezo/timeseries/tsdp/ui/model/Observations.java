package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.framework.common.data.StorageType;
import com.obvezo.timeseries.util.Copyright;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the data model of Observations control. Because Observation
 * has two modes, one is DateAndTime and the other is Period, so we create this
 * model which can handle the two modes.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n© Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class Observations {

	public static enum OBSERVATIONS_TYPE {
		DATETIME,
		PREIOD
	}

	/**
	 * Default date/time entries use this value as text, "-1", in their last three fields.
	 */
	public static final Integer DEFAULT_VALUE = -1;
	public static final String DEFAULT_VALUE_STRING = DEFAULT_VALUE.toString();

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<ObservationsValue> getValues() {
		return values;
	}

	public void setValues(List<ObservationsValue> values) {
		this.values = values;
	}

	private List<ObservationsValue> values;

	public Observations(String type, List<ObservationsValue> values) {
		this.type = type;
		this.values = values;
	}
	
	/**
	 * Constructs the default Observations in the date/time mode with
	 * valuesCount ObservationsValue entries, each holding default date/time
	 * values and an empty period list.
	 * 
	 * @param valuesCount number of ObservationsValue entries
	 */
	public Observations(int valuesCount) {
		// The type is stored as the enum's name, "DATETIME".
		String type = OBSERVATIONS_TYPE.DATETIME.toString();
		List<ObservationsValue> observationValues = new ArrayList<ObservationsValue>();
		// Each entry gets its own DateTimeValue and period list, so changing one entry never
		// affects another. A count of zero or less gives an empty list.
		for (int i = 0; i < valuesCount; i++) {
			DateTimeValue dateTimeValue = new DateTimeValue(StorageType.date.toString(), StorageType.date.toString(), DEFAULT_VALUE_STRING, DEFAULT_VALUE_STRING, DEFAULT_VALUE_STRING);
			List<PeriodValue> periodValues = new ArrayList<PeriodValue>();
			ObservationsValue observationsValue = new ObservationsValue(dateTimeValue, periodValues);
			observationValues.add(observationsValue);
		}
		this.type = type;
		this.values = observationValues;
	}
}

/*
 * A Swing property control that shows a table with one row per time interval of a time period.
 * Each row has an editable scenario value and a read-only root-field value, plus a button that
 * reads root series values in the background. setTimePeriod, setRoot and setControlValue load the
 * state. The control value list and the scenarioValues map (keyed by interval number) are kept in
 * step by updateControlValue and updateTableValue. refreshUI relabels the button and installs a
 * fresh table model built from the current period. The button's worker thread runs a read through
 * the model peer, matches the returned JSON records to intervals and hands the values to the UI
 * peer. scoreDataChanged reloads those values and refreshes the table. initControl must run before
 * refreshUI or setControlEnabled, because only addUIs creates the table and the button.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.obvezo.core.container.DefaultContainer;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.timeseries.tcm.peer.TCMModelPeer;
import com.obvezo.timeseries.tcm.ui.peer.TCMModelSwingUIPeer;
import com.obvezo.timeseries.tsdp.ui.model.SATimePeriod;
import com.obvezo.timeseries.tsdp.ui.model.SATimeVariable;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.SimpleTable;
import com.obvezo.timeseries.util.UIUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Property control that listens both to its own read button and to score data changes from the
 * model UI peer.
 */
@Copyright("\r\n"+
"\r\n"+
"Licensed Materials - Property of Northwind\r\n"+
"\r\n"+
"Northwind Products: <Analytic Components>\r\n"+
"\r\n"+
"© Copyright Northwind Ltd. 1994, 2014\r\n"+
"\r\n"+
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"+
"Schedule Contract with Northwind Ltd.\r\n"+
"\r\n")
public class ScenarioValuesEditor extends DefaultPropertyControl implements ActionListener,TCMModelSwingUIPeer.ScoreDataListener{
	/**
	 * Created in addUIs; refreshUI swaps in a new model each time instead of firing change events
	 * on the old one.
	 */
	private SimpleTable table;
	private JScrollPane tablePanel;
	private JLabel forecastNote;
	/**
	 * Button texts and tooltips are looked up once in addUIs; refreshUI only chooses among these
	 * cached strings.
	 */
	private String  readButtonLabel;
	private String forecastButtonLabel;
	private String readForecastButtonLabel;
	private String readRootFieldButtonTooltip;
	private String forecastRootFieldButtonTooltip;
	private String readForecastRootFieldButtonTooltip;
	
	/**
	 * One button whose text switches between read, forecast and read-forecast, depending on how
	 * many intervals lie in the future.
	 */
	private AbstractButton readButton;
	/**
	 * When true, refreshUI clears the button tooltip instead of setting a root-field tooltip.
	 */
	private boolean isMultiDimension = false;
	/**
	 * Maps a storage type name to the label key for the date column header; the table model looks
	 * it up by the period's format.
	 */
	private static final Map<String, String> dataTimeColumns;
	static {
		dataTimeColumns = new HashMap<String, String>();
		dataTimeColumns.put(StorageType.date.name(), "observationsTimes.date"); 
		dataTimeColumns.put(StorageType.time.name(), "observationsTimes.time"); 
		dataTimeColumns.put(StorageType.timestamp.name(), "observationsTimes.dateTime"); //NON-NLS
	}
	
	/**
	 * The components are built only after the superclass initialisation.
	 */
	public void initControl(String propertyName, Properties props, PropertyControlContext propertyControlContext) {
		super.initControl(propertyName, props, propertyControlContext);
		addUIs();
	}
	
	/**
	 * Returns this for chaining; takes effect only at the next refreshUI.
	 */
	public ScenarioValuesEditor setIsMultiDimension(boolean isMultiDimension){
		this.isMultiDimension = isMultiDimension;
		return this;
	}

	/**
	 * Two-column grid: the table fills row 0 across both columns, the note sits west in row 1 and
	 * the button sits east in row 1; row++ after the table moves the later components down.
	 */
	void addUIs(){
		this.table = new SimpleTable(new DateTimeValuesTableModel());
		this.tablePanel = new JScrollPane(table);
		tablePanel.setPreferredSize(new Dimension(400, 100));
		
        int row = 0;
        this.layoutPanel.addComponent(tablePanel,row++,0,2,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.CENTER,UIUtilities.defaulInsets);

		this.forecastNote = createLabel("scenario_values_table.forecast_note");
		this.readButtonLabel = getLabel("scenario_values_table.read");
		this.forecastButtonLabel = getLabel("scenario_values_table.forecast");
		this.readForecastButtonLabel = getLabel("scenario_values_table.read_forecast");
		this.readRootFieldButtonTooltip = getTooltip("scenario_values_table.read_root_field");
		this.forecastRootFieldButtonTooltip = getTooltip("scenario_values_table.forecast_root_field");
		this.readForecastRootFieldButtonTooltip = getTooltip("scenario_values_table.read_forecast_root_field");

		layoutPanel.addComponent(forecastNote, row, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, UIUtilities.defaulInsets);
		
		// This editor is the listener; actionPerformed checks the event source.
		this.readButton = createButton("scenario_values_table.read");
		readButton.addActionListener(this);
		layoutPanel.addComponent(readButton, row, 1, 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, UIUtilities.defaulInsets);

	}

	/**
	 * Returns the live list, one entry per time interval in interval order, with null for
	 * intervals that have no scenario value.
	 */
	public Object getControlValue() {
		return this.values;
	}

	/**
	 * The unchecked cast assumes a list of Double. updateTableValue maps list positions onto
	 * interval numbers before the table is rebuilt and listeners are notified.
	 */
	public void setControlValue(Object value) {
		this.values = (List<Double>) value;
		updateTableValue();
		refreshUI();
		noticeControlValueChanged();
	}

	/**
	 * Enabled state is read from the table alone, while setControlEnabled applies it to both the
	 * table and the button.
	 */
	@Override
	public boolean isControlEnabled() {
		return this.table.isEnabled();
	}

	@Override
	public void setControlEnabled(boolean e) {
		this.table.setEnabled(e);
		this.readButton.setEnabled(e);
	}

	public void disposeControl() {
	}
	
    @SuppressWarnings("unused")
	boolean dataTimeObservation = true;

	/**
	 * Positional control value: index i belongs to the i-th time interval of the current period.
	 */
	List<Double> values;
    /**
     * Backing store for the editable column, keyed by interval number rather than row, so entries
     * survive a change of period where the numbers coincide.
     */
    Map<Integer, Double> scenarioValues = new HashMap<Integer, Double>();
    /**
     * Keyed by interval number; updateRootFieldValues sets it to null when no root field is known,
     * and getValueAt handles the null.
     */
    Map<Integer, Double> rootFieldValues = new HashMap<Integer, Double>();

    /**
     * Resource keys that the table model resolves through getLabel.
     */
    private static final String INTERVAL_COLUMN_HEADER = "scenario_values_table.interval"; //NON-NLS
    private static final String DATE_COLUMN_HEADER = "scenario_values_table.date"; //NON-NLS
    private static final String SCENARIO_VALUE_COLUMN_HEADER = "scenario_values_table.scenario_value"; //NON-NLS
    private static final String ROOT_FIELD_VALUE_COLUMN_HEAER = "scenario_values_table.root_field_value"; //NON-NLS
	private static final String TO_READ_COLUMN_VALUE = "scenario_values_table.toRead"; //NON-NLS
	private static final String TO_FORECAST_COLUMN_VALUE = "scenario_values_table.toForecast"; //NON-NLS
	
    /**
     * addUIs passes the same key strings as literals, so renaming a key means changing both
     * places.
     */
    private static final String FORECAST_NOTE = "scenario_values_table.forecast_note"; //NON-NLS
    private static final String READ_BUTTON = "scenario_values_table.read"; //NON-NLS
    private static final String FORECAST_BUTTON = "scenario_values_table.forecast"; //NON-NLS
    private static final String READ_FORECAST_BUTTON = "scenario_values_table.read_forecast"; //NON-NLS
    private static final String READ_ROOT_FIELD_BUTTON = "scenario_values_table.read_root_field"; //NON-NLS
    private static final String FORECAST_ROOT_FIELD_BUTTON = "scenario_values_table.forecast_root_field"; //NON-NLS
    private static final String READ_FORECAST_ROOT_FIELD_BUTTON = "scenario_values_table.read_forecast_root_field"; //NON-NLS

    /**
     * Column layout, left to right: an optional interval column, then either the date column
     * (non-cyclic formats) or one column per period value key (cyclic format), then scenario
     * value, then root-field value.
     */
    class DateTimeValuesTableModel extends AbstractTableModel{
		private static final long serialVersionUID = 1L;
		/**
		 * Logical column indices, valid after the interval and key columns have been shifted out.
		 */
		static final int DATE_COLUMN = 0;
    	static final int SCENARIO_VALUE_COLUMN = 1;
    	static final int ROOT_FIELD_VALUE_COLUMN = 2;
    	static final int TOTAL_COLUMN_COUNT = 3;
    	
		/**
		 * A new model is built on each refreshUI, so init snapshots the period's format, keys and
		 * labels as they are at that moment.
		 */
		public DateTimeValuesTableModel() {
			super();
			init();
		}

    	/**
    	 * Period value keys in map iteration order; this order fixes the order of the cyclic key
    	 * columns.
    	 */
    	private List<String> keys = new ArrayList<String>();
    	private String intervalColumnHeaderLabel;
    	private String dateColumnHeaderLabel;
    	private String scenarioValueColumnHeaderLabel;
    	private String rootFieldValueColumnHeaderLabel;
    	private String toForecastColumnValueLable;
    	private String toReadColumnValueLable;
    	private String format;
    	
    	private void init(){
    		intervalColumnHeaderLabel = getLabel(INTERVAL_COLUMN_HEADER);
    		dateColumnHeaderLabel = getLabel(DATE_COLUMN_HEADER);
    		scenarioValueColumnHeaderLabel = getLabel(SCENARIO_VALUE_COLUMN_HEADER);
    		rootFieldValueColumnHeaderLabel = getLabel(ROOT_FIELD_VALUE_COLUMN_HEAER);
    		toForecastColumnValueLable = getLabel(TO_FORECAST_COLUMN_VALUE);
    		toReadColumnValueLable = getLabel(TO_READ_COLUMN_VALUE);
    		format = "";
    		keys.clear();
			if(saTimePeroid != null){
	            format = saTimePeroid.getFormat();
	            // For a date, time or timestamp format the generic date header is replaced by a
	            // format-specific label.
	            dateColumnHeaderLabel = getLabel(dataTimeColumns.get(format));
	            for(String key : saTimePeroid.getValues().keySet()){
	      			keys.add(key);
	      		}
			}
    	}


		/**
		 * With the interval column shown and two cyclic keys: view column 0 is the interval, 1 and
		 * 2 are the keys, and view 3 becomes 3-1=2, then 2-2+1=1, the scenario column.
		 */
		@Override
		public String getColumnName(int column) {
    		if(saTimePeroid != null && showTimeIntervals){
	    		if(column == 0)
	    			return intervalColumnHeaderLabel;
	    		else
	    			column --;
    		}
    		// In cyclic format there is no date column, so the index left after the keys is moved
    		// up by one to skip DATE_COLUMN.
    		if(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString().equals(format)){
    			if(column < keys.size())
    				return keys.get(column);
    			else{
    				column -= keys.size();
    				column++;
    			}
    		}
    		switch(column){
    		case DATE_COLUMN:
    			return dateColumnHeaderLabel;
    		case SCENARIO_VALUE_COLUMN:
    			return scenarioValueColumnHeaderLabel;
    		case ROOT_FIELD_VALUE_COLUMN:
    			return rootFieldValueColumnHeaderLabel;
    		default:
    			// Out-of-range columns fall back to AbstractTableModel's letter names.
    			return super.getColumnName(column);
    		}
		}

		/**
		 * Cyclic format with two keys and the interval column shown gives 1 + 2 + 3 - 1 = 5
		 * columns; a non-cyclic format without intervals gives 3.
		 */
		@Override
		public int getColumnCount() {
			 int columnCount = 0;
    		if(saTimePeroid != null && showTimeIntervals)
    			columnCount++;
    		if(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString().equals(format)){
    			columnCount += keys.size() + TOTAL_COLUMN_COUNT -1; 
    		}
    		else{
    			columnCount += TOTAL_COLUMN_COUNT; 
    		}
			return columnCount;
		}

		@Override
		public int getRowCount() {
			// One row per time interval, or none when there is no period or it has no interval
			// list.
			return saTimePeroid == null ? 0 : saTimePeroid.getTimeIntervals() == null ? 0 : saTimePeroid.getTimeIntervals().size();
		}

		@Override
		public Object getValueAt(int row, int col) {
    		// Uses the same column shifting as getColumnName so that values line up with headers;
    		// cyclic key columns return the raw value from that key's list at this row.
    		if(saTimePeroid != null && showTimeIntervals){
	    		if(col == 0){
	    			return saTimePeroid.getTimeIntervals().get(row);
	    		}
    			col = col - 1;
    		}
    		if(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString().equals(format)){
    			if(col < keys.size()){
    				String key = keys.get(col);
    				return saTimePeroid.getValues().get(key).get(row);
    			}
    			else{
    				col -= keys.size();
    				col++;
    			}
    		}
    		// The row's interval number is the key into both the scenario map and the root-field
    		// map.
    		Integer timeInterval = saTimePeroid.getTimeIntervals().get(row); 
    		switch(col){
    		case DATE_COLUMN:
    			// The loop returns on its first pass, so only the first value list of the period
    			// is used. Its value is taken as seconds: 86400.0 becomes 86,400,000 ms, which is
    			// formatted by the formatter registered for the period's format.
    			for(Iterator<List<Double>> valuesIterator = saTimePeroid.getValues().values().iterator();valuesIterator.hasNext();){
    				List<Double> values = valuesIterator.next();
    				Double millis = values.get(row) * 1000;
    				Date date = new Date(millis.longValue());
    				return dateTimeFormaters.get(format).format(date);
    			}
    			// without time values the scenario value is shown
    		case SCENARIO_VALUE_COLUMN: 
    		{
    			// An interval with no scenario value shows as an empty cell.
    			Double scenarioValue = scenarioValues.get(timeInterval);
    			if(scenarioValue == null)
    				return ""; //NON-NLS
    			return scenarioValue.toString();
    		}
    		case ROOT_FIELD_VALUE_COLUMN:{
    			/*
    			 * 如果当前时间 time 是一个未来时间（如果 time > 0）并且 rootfield 都没偶值，则显示 'To forecast'
    			 * 否则显示 ''
    			 */
                boolean futrue = timeInterval > 0;
    			if(rootFieldValues != null && rootFieldValues.containsKey(timeInterval)){
    				Double value = rootFieldValues.get(timeInterval);
    				if(futrue)
    					return value == null ? " *" : value.toString() + "*"; //NON-NLS
    				else
    					return (value == null ? " " : value.toString()); //NON-NLS
    			}
    			else{
        			if(futrue)
        				return toForecastColumnValueLable;
        			else{
        				return toReadColumnValueLable;
        			}
    			}
    		}
    		// Columns beyond the root-field column have no value.
    		default:
    			return null;
    		}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        	Double value;
        	try {
        		value = ((String) aValue).trim().isEmpty() ? null : Double.valueOf((String) aValue);
        	} catch (NumberFormatException e) {
        		return;
        	}
        	Integer timeInterval = saTimePeroid.getTimeIntervals().get(rowIndex);
        	scenarioValues.put(timeInterval, value);
        	updateControlValue();
        	noticeControlValueChanged();
        }
		
		@Override
		public boolean isCellEditable(int row, int col) {
    		if(saTimePeroid != null && showTimeIntervals){
    			col = col - 1;
    		}
    		if(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString().equals(format)){
    			return (col - keys.size() + 1) == SCENARIO_VALUE_COLUMN;
    		}
			return col == SCENARIO_VALUE_COLUMN;
		}
		
    }
    
    /**
     * An existing list is cleared and refilled in place, so a list returned earlier by
     * getControlValue sees the new content. It is filled in interval order, with null wherever
     * scenarioValues has no entry.
     */
    private void updateControlValue(){
    	if(values != null){
    		values.clear();
    	}
    	else
    		values = new ArrayList<Double>();
    	if(saTimePeroid == null || saTimePeroid.getTimeIntervals() == null)
    		return;
    	for(int i = 0; i < saTimePeroid.getTimeIntervals().size();i++){
    		values.add(scenarioValues.get(saTimePeroid.getTimeIntervals().get(i)));
    	}
    }
    
    /**
     * Values map to intervals by position, and anything past the shorter of the two lists is
     * dropped. For example, values [1.0, 2.0, 3.0] with intervals [-1, 0, 1, 2] gives {-1:1.0,
     * 0:2.0, 1:3.0}, and interval 2 stays empty.
     */
    private void updateTableValue(){
    	scenarioValues.clear();
    	if(values == null)
    		return;
    	int n = Math.min(values.size(), saTimePeroid == null ? 0 : saTimePeroid.getTimeIntervals() == null ? 0 : saTimePeroid.getTimeIntervals().size());
    	for(int i = 0; i < n ; i++){
    		Double value = values.get(i);
    		Integer timeInterval = saTimePeroid.getTimeIntervals().get(i);
    		scenarioValues.put(timeInterval, value);
    	}
    }
    
    /**
     * Asks the UI peer for the stored values under the same root field, predicted field and
     * dimension key that the read button stores them under; otherwise leaves the map null.
     */
    private void updateRootFieldValues(){
    	rootFieldValues = null;
		if(saTimePeroid != null && saTimePeroid.getTimeIntervals() != null && rootField != null){
			rootFieldValues = ((TCMModelSwingUIPeer)getUiPeer()).getScoreDataValues(rootField,rootPredictField, dimensionValues);
		}
    }
	
	/**
	 * Counts positive intervals to choose the button text: none gives read, all gives forecast,
	 * and a mix gives read-forecast. For example, [-2, -1, 0, 1, 2] has 2 future intervals out of
	 * 5, so it gets read-forecast. The table model is rebuilt last so that format, keys and column
	 * count match the current period.
	 */
	public ScenarioValuesEditor refreshUI() {
		// update buttons
    	if(saTimePeroid == null || saTimePeroid.getTimeIntervals() == null){
    		this.readButton.setText(this.readButtonLabel);
    		if(!isMultiDimension){
    			this.readButton.setToolTipText(readRootFieldButtonTooltip);
    		}
    		else{
    			this.readButton.setToolTipText(null);
    		}
    	}
    	else{
    		List<Integer> timeIntervals = saTimePeroid.getTimeIntervals();
    		int numberOfFuture = 0;
    		for(Integer timeInterval : timeIntervals){
    			if(timeInterval > 0)
    				numberOfFuture ++;
    		}
    		if(numberOfFuture == 0){
    			this.readButton.setText(this.readButtonLabel);
    			if(!isMultiDimension){
    				this.readButton.setToolTipText(readRootFieldButtonTooltip);
    			}
    			else{
    				this.readButton.setToolTipText(null);
    			}
    		}
    		else if(numberOfFuture < timeIntervals.size()){
    			this.readButton.setText(this.readForecastButtonLabel);
    			if(!isMultiDimension){
    				this.readButton.setToolTipText(readForecastRootFieldButtonTooltip);
    			}
    			else{
    				this.readButton.setToolTipText(null);
    			}
    		}
    		else{
    			this.readButton.setText(this.forecastButtonLabel);
    			if(!isMultiDimension){
    				this.readButton.setToolTipText(forecastRootFieldButtonTooltip);
    			}
    			else{
    				this.readButton.setToolTipText(null);
    			}
    		}
    	}
		table.setModel(new DateTimeValuesTableModel());
		return this;
	}

	/**
	 * The read runs on a new thread, so the blocking callback does not hold up the Swing event
	 * thread.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == this.readButton){
			new Thread(new Runnable(){
				@Override
				public void run(){
					Feature feature = getFeature();
					// The container is replaced with an empty one before the read, and the same
					// container is fetched back by name below.
					feature.setContainer("dataSetContainer", new DefaultContainer()); //NON-NLS
			        /* 读取已经选中的初始root union序列中的最新的值 */  
			        // 先设置AlgorithmFeature的参数以供获取数据用
					DefaultProperties paramsReadValues = new DefaultProperties();
					// Parameters for preparing the peer in readValues mode: the root plus the
					// period and analysis settings from the sibling controls.
					paramsReadValues.addProperty("rootSeries", root);
					paramsReadValues.addProperty("SATimePeriod", getControlValue("SATimePeriod")); //NON-NLS
					paramsReadValues.addProperty("SATPAnalysis", getControlValue("SATPAnalysis")); //NON-NLS
					paramsReadValues.addProperty("SATPStart", getControlValue("SATPStart")); //NON-NLS
					paramsReadValues.addProperty("SATPEnd", getControlValue("SATPEnd")); //NON-NLS
					paramsReadValues.addProperty("SATPPredict", getControlValue("SATPPredict")); //NON-NLS
					((TCMModelPeer)getPeer()).prepareExecution(TCMModelPeer.ExecuteMode.readValues, paramsReadValues);

					//执行算法获取数据
					UICallbackRequest readValuesFromInputRequest = getUi().newUICallbackRequest("exportToContainer",""); 
					readValuesFromInputRequest.setProperty("synchronize", true); //NON-NLS
			        // Progress start and end are queued on the event thread around the blocking
			        // callback, so the start is queued before the call and the end after it
			        // returns.
			        SwingUtilities.invokeLater(new Runnable(){
			            public void run(){
			            	begainProcessing("readingRootSeriesValues");
			            }
			        });
					getUi().invokeUICallback(readValuesFromInputRequest);
					
			        SwingUtilities.invokeLater(new Runnable(){
			            public void run(){
			            	endProcessing();
			            }
			        });
			        
					JSONArray records = null;
					
			        // 从容器中载入rootfield发布的数据行
					Container container = feature.getContainer("dataSetContainer");

					// With an empty container nothing is stored, and the cleanup below still runs.
					if(!container.isEmpty()){
						DataModel dataModel = feature.getOutputDataModel();
						// Record arrays are positional; this map resolves output field names to
						// those positions.
						Map<String, Integer> fieldNameIndexMap = createFieldNameIndexMap(dataModel);
						try{
							// Parses the content as an array of record arrays. listRecrods then
							// reduces it to one entry per interval, in interval order, with null
							// where no record matched.
							records = (JSONArray) JSON.parse(container.getContentFromInputStream());

							records = listRecrods(records, fieldNameIndexMap, saTimePeroid, observisionFieldList);

							
						}catch(NullPointerException ee){
							ee.printStackTrace();
							records = new JSONArray();
						}catch (IOException ee) {
							ee.printStackTrace();
							records = new JSONArray();
						}
						
			            // Local map that shadows the field; it reaches the table only through the
			            // peer.
			            Map<Integer, Double> rootFieldValues = new HashMap<Integer, Double>();

						// Result index i lines up with interval i. Unmatched intervals get no
						// entry, so the table shows the read or forecast label for them.
						for(int i =0; i < records.size(); i++){
							JSONArray record = (JSONArray) records.get(i);
							if (record == null)
								continue;
							Integer timeInterval = saTimePeroid.getTimeIntervals().get(i);
							// The root value column is found by name, as the root field name plus
							// "_$$$".
							Double v = (Double) record.get(fieldNameIndexMap.get(rootField+ "_$$$"));
							rootFieldValues.put(timeInterval, v);
						}
						
			            ((TCMModelSwingUIPeer)getUiPeer()).fillScoreDataValues(rootField, rootPredictField, dimensionValues, rootFieldValues);
					}
					//清理运行数据
					((TCMModelPeer)getPeer()).CleanupExecution();
				}
			}).start();
		}
	}
	
	
    /**
     * Shared by the table model, the control-value updates and the background read thread.
     */
    private SATimePeriod saTimePeroid;
    private Object root;
    private List<String> observisionFieldList;
    private String rootField,rootPredictField;
    Map<String, String> dimensionValues;
	/**
	 * Drops the current list and rebuilds it from scenarioValues, which is not cleared. Intervals
	 * whose numbers also existed before keep their old scenario values, and the rest become null.
	 * The table is not rebuilt until refreshUI.
	 */
	public ScenarioValuesEditor setTimePeriod(SATimePeriod saTimePeriod) {
		saTimePeroid = saTimePeriod;
		values = null;
		updateControlValue();
		noticeControlValueChanged();
		return this;
	}

	/**
	 * A Structure root gives a root field only when it has exactly one item and every dimension of
	 * that item has exactly one value; each such dimension fills the name-to-value map. Any other
	 * Structure leaves both null. A non-Structure root is cast to String, so a null root gives a
	 * null root field. The predicted field is derived from the root field, and the stored root
	 * values are reloaded at the end.
	 */
	public ScenarioValuesEditor setRoot(Object root) {
		this.root = root;
		if(root != null && root instanceof Structure){
			//如果当前的选择，是多序列或者多RootField，则无效
			this.dimensionValues = new HashMap<String, String>();
			Structure struct = (Structure) root;
			List<Structure> items = (List<Structure>) struct.getAttributeValue("items");
			if(items.size() == 1){
				struct = items.get(0);
				rootField = (String) struct.getAttributeValue("metricfieldname");
				boolean validDimensionValues = true;
				List<Structure> dvs = (List<Structure>) struct.getAttributeValue("dimensionValues");
				for(Structure dv : dvs){
					String name = (String) dv.getAttributeValue("name");
					List<String>valueList = (List<String>) dv.getAttributeValue("valueList");
					// A dimension with zero or several values makes the whole root unusable for a
					// single series.
					if(valueList.size() != 1) {
						validDimensionValues = false;
						break;
					}
					String value = valueList.get(0);
					dimensionValues.put(name, value);
				}
				if(!validDimensionValues){
					rootField = null;
					dimensionValues = null;
				}
			}
			else{
				rootField = null;
				dimensionValues = null;
			}
		}
		else{
			rootField = (String) root;
			dimensionValues = null;
			
		}
		if(rootField != null)
			rootPredictField = rootField + "_predicted";
		else
			rootPredictField = null;
		// 把根节点序列中的最新值显示在表格中
		
		
		updateRootFieldValues();

		return this;
	}


	/**
	 * Names of the fields that listRecrods uses as match keys when it pairs records with
	 * intervals.
	 */
	public ScenarioValuesEditor setObservisionFieldList(List<String> timeFields) {
		observisionFieldList = timeFields;
		return this;
	}
	
    /**
     * Built lazily and fixed to UTC. These formatters render the match strings for records,
     * separate from the display formatters passed to setDateTimeFormats.
     */
    private Map<String, SimpleDateFormat> defaultDateTimeFormaters = null;
    private Map<String, SimpleDateFormat> getDefaultDateTimeFormat(){
    	if(defaultDateTimeFormaters == null){
    		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");//NON-NLS
    		SimpleDateFormat timeFormater = new SimpleDateFormat("HH:mm:ss");//NON-NLS
    		SimpleDateFormat dateTimeFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");//NON-NLS
    		TimeZone tz = TimeZone.getTimeZone("UTC");//NON-NLS
    		dateFormater.setTimeZone(tz);
    		timeFormater.setTimeZone(tz);
    		dateTimeFormater.setTimeZone(tz);
    		defaultDateTimeFormaters = new HashMap<String, SimpleDateFormat>();
    		defaultDateTimeFormaters.put(StorageType.date.name(), dateFormater);
    		defaultDateTimeFormaters.put(StorageType.time.name(), timeFormater);
    		defaultDateTimeFormaters.put(StorageType.timestamp.name(), dateTimeFormater);
    	}
    	return defaultDateTimeFormaters;
    }
    
    
    /**
     * 根据两个列表中的值，只列出两个列表中算法中都已经有了的配置记录
     */
    private JSONArray listRecrods(JSONArray records, Map<String, Integer> fieldNameIndexMap, SATimePeriod saTimePeriod, List<String> observFieldList){
    	JSONArray result = new JSONArray();
    	String format = saTimePeriod.getFormat();
    	Map<String, List<Double>> points =  saTimePeriod.getValues();
    	//针对当前算法中保存的observation times点进行listRecord
		if(SATimeVariable.FORMAT.CYCLIC_PERIOD.toString().equals(format)){
			//周期时间格式直接根据Double值进行检查
			for(int i = 0; i< saTimePeriod.getTimeIntervals().size(); i++){
				Map<Integer, Double> filters = new HashMap<Integer, Double>();
				for(String f : observFieldList){
					Integer index = fieldNameIndexMap.get(f);
					Double v = points.get(f).get(i);
					filters.put(index, v);
				}
				JSONArray matchRecord = matchFirstRecordByDouble(records, filters);
				result.add(matchRecord.isEmpty() ? null : matchRecord.get(0));
			}
		}
		else{
			//日期格式通过format完成
			for(int i = 0; i< saTimePeriod.getTimeIntervals().size(); i++){
				Map<Integer, String> filters = new HashMap<Integer, String>();
				for(String f : observFieldList){
					Integer index = fieldNameIndexMap.get(f);
					Double v = points.get(saTimePeriod.getFormat()).get(i) * 1000;
					Date date = new Date(v.longValue());
					filters.put(index, getDefaultDateTimeFormat().get(format).format(date));
				}
				JSONArray matchRecords = matchFirstRecordByString(records, filters);
				result.add(matchRecords.isEmpty() ? null : matchRecords.get(0));
			}
		}
		return result;
    }
    
	
	/**
	 * Maps each field name to its position in the data model. If a name repeats, the later
	 * position wins.
	 */
	public static Map<String, Integer> createFieldNameIndexMap(DataModel dataModel){
		Map<String, Integer> fieldNameIndexMap = new HashMap<String, Integer>();
		for(int i = 0; i < dataModel.getFieldCount(); i++){
			String fieldName = dataModel.getFieldName(i);
			fieldNameIndexMap.put(fieldName, i);// key : fieldName , Value : fieldIndex
		}
		return fieldNameIndexMap;
	}
	
	/**
	 * Find first record which match all filters. The filter key is field index, and filter
	 * value is the value the field must match. The value must be non-null.
	 * null fields in data won't be matched
	 */
	public static JSONArray matchFirstRecordByString(JSONArray records, Map<Integer, String> indexFilters){
		JSONArray rows = new JSONArray();
		for(int i = 0; i < records.size(); i++){
			JSONArray record = (JSONArray) records.get(i);
			boolean match = true;
			for(Integer index: indexFilters.keySet()){
				Object value = record.get(index);
				String stringValue =  null;
				if(value instanceof String)
					stringValue = (String) value;
				else if(value != null)
					stringValue = value.toString(); 
				String filterValue = indexFilters.get(index);
				if(!filterValue.equals(stringValue)){
					match = false;
					break;
				}
			}
			if(match){
				rows.add(record);
				return rows;
			}
		}
		return rows;
	}
	
	/**
	 * Find first record which match all filters. The filter key is field index, and filter
	 * value is the value the field must match. The value must be non-null.
	 * null fields in data won't be matched
	 */
	public static JSONArray matchFirstRecordByDouble(JSONArray records, Map<Integer, Double> indexFilters){
		JSONArray rows = new JSONArray();
		for(int i = 0; i < records.size(); i++){
			JSONArray record = (JSONArray) records.get(i);
			boolean match = true;
			for(Integer index: indexFilters.keySet()){
				Object value = record.get(index);
				Double doubleValue = null;
				if(value instanceof Number)
					doubleValue = ((Number)value).doubleValue();
				Double fitlerValue = indexFilters.get(index);
				if(!fitlerValue.equals(doubleValue)){
					match = false;
					break;
				}
			}
			if(match){
				rows.add(record);
				return rows;
			}
		}
		return rows;
	}

	/**
	 * Display formatters keyed by format name; the date column needs an entry for the current
	 * period's format.
	 */
	private Map<String, SimpleDateFormat> dateTimeFormaters;
	public ScenarioValuesEditor setDateTimeFormats(Map<String, SimpleDateFormat> dateTimeFormaters) {
		this.dateTimeFormaters = dateTimeFormaters;
		return this;
	}

	/**
	 * When true, the table model adds a leading column with the interval number; the change shows
	 * once refreshUI installs a new model.
	 */
	private boolean showTimeIntervals = false;
	public ScenarioValuesEditor setShowTimeIntervals(boolean showTimeIntervals) {
		this.showTimeIntervals  = showTimeIntervals;
		return this;
	}
	
	/**
	 * The arguments are ignored: the values are reloaded from the peer using this editor's own
	 * root field and dimension key, and then the table is rebuilt.
	 */
	@Override
	public void scoreDataChanged(String rootField, String rootPredictField, Map<String, String> dimensionValues, Map<Integer, Double> values) {
		updateRootFieldValues();
		refreshUI();
	}
}

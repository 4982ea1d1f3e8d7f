/*
 * Shows an estimation period in a table backed by an EstimationPeriodModel. Columns are set up in
 * one of two ways, depending on the model's observation type. For date/time observations, column 1
 * holds formatted dates. For period observations, columns 1 onward hold integers. The constructor
 * sets the options and then applies widths, renderers and editors in that order, and tableChanged
 * repeats those three steps on update events. The setObservations, setDateTimePattern and
 * setDataTimeFormat methods push settings into the model and reinstall editors so the editor's
 * formatter matches. The control-value methods delegate to the model.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tsdp.ui.model.EstimationPeriodModel;
import com.obvezo.timeseries.tsdp.ui.model.Observations;
import com.obvezo.timeseries.tsdp.ui.model.ObservationsValue;
import com.obvezo.timeseries.tsdp.ui.model.PeriodValue;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.SimpleTable;
import com.obvezo.timeseries.util.UIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Sample Vendor 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Sample Vendor.\r\n\r\n")
public class EstimationPeriodTable extends SimpleTable implements
		MouseListener, MouseMotionListener, ActionListener {
	private static final long serialVersionUID = 1L;

	private SwingResourceProvider resourceProvider;
	private EstimationPeriodModel model;
	private ExtensionObject extensionObj;
	private boolean initialized = false;
	/**
	 * When true, column 0 is 22 characters wide instead of 10.
	 */
	private boolean talbeExtend = false;
	
	public final static String DATE_TOOLTIP = "observationsTimes.date";
	public final static String TIME_TOOLTIP = "observationsTimes.time";
	public final static String DATE_TIME_TOOLTIP = "observationsTimes.dateTime";
	public final static String[] PERIOD_TOOLTIP = {"observationspPeriod.start", "observationspPeriod.end"};
	

	public EstimationPeriodTable(SwingResourceProvider provider, EstimationPeriodModel model, boolean talbeExtend, ExtensionObject eobject) {
		super(model);
		
		this.resourceProvider = provider;
		this.model = model;
		this.extensionObj = eobject;
		this.talbeExtend = talbeExtend;
		
		setOptions();
		setColumnsWith();
		setColumnsRender();
		setColumnsEditer();
		
		// Set only after the column setup above. Events arriving during super(model), while the
		// model field is still null, therefore skip the column work in tableChanged.
		initialized = true;
	}

	@Override
	public void tableChanged(TableModelEvent event) {
		super.tableChanged(event);
		if (initialized) {
			// Structure changes such as the one from refresh arrive with type UPDATE and rebuild
			// the columns, so widths, renderers and editors are applied again here.
			if (event.getType() == TableModelEvent.UPDATE) {
				setColumnsWith();
				setColumnsRender();
				setColumnsEditer();
			}
		}
	}

	private  void setOptions() {
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellSelectionEnabled(true);
		setRowHeight(20);
		addMouseMotionListener(this);
	}
	
	/**
	 * Widths are multiples of the width of the '_' character. Data columns default to 30
	 * characters. For period observations they drop to 10 characters, or to the first period
	 * name's length plus 2 when that name is longer than 10: a 14-character name gives 16 widths.
	 * The viewport is the sum of the column widths plus 1 wide and rowHeight times rowCount high.
	 */
	private void setColumnsWith() {
		FontMetrics ft = this.getFontMetrics(getFont());
		int cw = ft.charWidth('_');
		int ch = getRowHeight();
		int with = 0;		
		int columnWith = 30 * cw;
		Observations obs = model.getObservations();
		if (obs != null && obs.getType().equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString())) {
			columnWith = 10 * cw;
			// Assumes the observations hold at least one value, since only the first value's
			// period names are examined.
			List<PeriodValue> periodValues = ((ObservationsValue)obs.getValues().get(0)).getPeriodValues();
			if (periodValues != null && periodValues.size() > 0) {
				int nameLength = periodValues.get(0).getName().length();
				if ( nameLength > 10) {
					columnWith = (nameLength + 2) * cw;
				}
			}
		} 
		
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			int w = columnWith;
			if (i == 0) {
				w = talbeExtend ? 22 * cw : 10 * cw;
			}
			column.setPreferredWidth(w);
			with += w;
		}
				
		setPreferredScrollableViewportSize(
				new Dimension(with + 1, ch * getRowCount()));
	}

	/**
	 * Does nothing until the model has observations. For date/time, column 1 shows a Date
	 * formatted by the model. A non-Date value, or a Date the model rejects, is shown as the
	 * model's formatter pattern in gray. For periods, every column from 1 on shows the integer as
	 * text, but shows it blank when it equals the default marker or fails the model's validation.
	 */
	private void setColumnsRender() {

		Observations obs = model.getObservations();
		if (obs == null) {
			return;
		}
		
		if (obs.getType().equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString())) {
			DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;
				
				public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {

					super.getTableCellRendererComponent(table, value,
							isSelected, hasFocus, row, column);
					
					String strValue = "";
					if (value instanceof Date) {
						setForeground(Color.BLACK);
						strValue = model.formatDateValue((Date) value, row, column);
						if (!model.validateDateTimeValue((Date) value, row, column)) {
							strValue = model.getDateTimeFormaterString(row, column);
							setForeground(Color.GRAY);
						}
					} else {
						strValue = model.getDateTimeFormaterString(row, column);
						setForeground(Color.GRAY);
					}
					setText(strValue);
					return this;
				}
			};
			getColumnModel().getColumn(1).setCellRenderer(render);
		} else if (obs.getType().equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString())) {
			int count = getColumnModel().getColumnCount();
			for (int i = 1; i < count; i++) {
				DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
					private static final long serialVersionUID = 1L;
					
					public Component getTableCellRendererComponent(JTable table,
							Object value, boolean isSelected, boolean hasFocus,
							int row, int column) {

						super.getTableCellRendererComponent(table, value,
								isSelected, hasFocus, row, column);
						String text = "";
						if (value instanceof Integer) {
							text = (value == EstimationPeriodModel.DEFAULT_PERIOD_VALUE) ? "" : value.toString();
							if (!model.validatePeriodValue(((Integer) value), row ,column)){
								text = "";
							}
						}
						this.setText(text);
						return this;
					}
				};
				getColumnModel().getColumn(i).setCellRenderer(render);
			}
		}
	}

	/**
	 * Does nothing until the model has observations. For date/time, the formatter is chosen from
	 * the storage type of the first value: date, time, or timestamp/string map to the model's
	 * three formatters, and any other type leaves it null. For periods, one integer editor is
	 * installed per period value, in columns 1 to n, so the table needs at least n+1 columns.
	 */
	private void setColumnsEditer() {
		
		Observations obs = model.getObservations();
		if (obs == null) {
			return;
		}
		
		if (obs.getType().equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString())) {
			String dateType = ((ObservationsValue)obs.getValues().get(0)).getDateTimeValue().getType();
			SimpleDateFormat formater = null;
			if (dateType.equals(StorageType.date.name())) {
				formater = model.getDateFormater();
			} else if (dateType.equals(StorageType.time.name())) {
				formater = model.getTimeFormater();
			} else if (dateType.equals(StorageType.timestamp.name()) || dateType.equals(StorageType.string.name())){
				formater = model.getDateTimeFormater();
			}
			
			JTextField field = UIUtilities.createTextFiled(resourceProvider, "");
			getColumnModel().getColumn(1).setCellEditor(new DateCellEditor(field, formater));
			
		} else if (obs.getType().equals(Observations.OBSERVATIONS_TYPE.PREIOD.toString())) {

			int number = ((ObservationsValue)obs.getValues().get(0)).getPeriodValues().size();
			for(int i = 0 ; i < number; i++){
				JTextField field = UIUtilities.createTextFiled(resourceProvider, "");
				getColumnModel().getColumn(1 + i).setCellEditor(new IntegerCellEditor(field));
			}
		}
		
	}

	/**
	 * Edits a date cell as text through the given formatter.
	 */
	public class DateCellEditor extends DefaultCellEditor{
		private JTextField textField;
		private SimpleDateFormat formater;

		public DateCellEditor(JTextField textField, SimpleDateFormat formater ){
			super(textField);
			this.textField = textField;
			this.formater = formater;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.DefaultCellEditor#getCellEditorValue()
		 */
		@Override
		public Object getCellEditorValue() {
			// Returns the parsed Date of the trimmed text. Blank or unparseable text yields null.
			String text = textField.getText();
			if (text.trim().length() > 0) {
				try{
					return formater.parse(text.trim());
				}catch (ParseException e){
					return null;
				}
			}
			return null;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// Pre-fills the field with the formatted Date, or clears it when the value is not a
			// Date.
			Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			if (value instanceof Date) {
				textField.setText(formater.format(value));
			} else {
				textField.setText("");
			}
			
			return component;
		}
	}
	
	/**
	 * Edits a period cell as text and maps the text back to an Integer.
	 */
	public class IntegerCellEditor extends DefaultCellEditor{
		private JTextField textField;

		public IntegerCellEditor(JTextField textField){
			super(textField);
			this.textField = textField;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.DefaultCellEditor#getCellEditorValue()
		 */
		@Override
		public Object getCellEditorValue() {
			// Trimmed numeric text returns its Integer, so " 7 " gives 7. Non-numeric text such as
			// "x" gives the default period marker. Empty or whitespace-only text is returned
			// unchanged as a String.
			String text = textField.getText();
			if (text.trim().length() > 0) {
				Integer value;
				try {
					value = Integer.parseInt(text.trim());
				} catch (NumberFormatException e) {
					value = EstimationPeriodModel.DEFAULT_PERIOD_VALUE;
				}
				return value;
			}
			return text;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// The default marker and any non-Integer value open with an empty field, so the user
			// never sees the marker.
			Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			if (value instanceof Integer && value != EstimationPeriodModel.DEFAULT_PERIOD_VALUE) {
				textField.setText(value.toString());
			} else {
				textField.setText("");
			}
			
			return component;
		}
	}
	
	public void mouseClicked(MouseEvent e) {
	}
	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	} 
	
	public void setDataModel(DataModel dataModel) {
		model.setDataModel(dataModel);
	}
	
	
	public boolean isControlEnabled() {
		return isEnabled();
	}

	
	public void setControlEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	
	public Object getControlValue() {
		return model.getPropertyValue();
	}
	
	/**
	 * Delegates to the model, passing the extension object given at construction.
	 */
	public String getEstimationTimeSyntax(){
		return model.getEstimationTimeSyntax(extensionObj);
	}

	
	public void setControlValue(Object property) {
		model.setPropertyValue(property);
	}

	
	public void actionPerformed(ActionEvent e) {
		
	}

	
	public void mouseDragged(MouseEvent e) {
		
	}

	
	public void mouseMoved(MouseEvent e) {
	}
	
	
	/**
	 * Only when the model knows the field is a null or empty pattern replaced by the model's
	 * pattern for that field. Only then is a non-empty pattern applied, which also reinstalls the
	 * editors. The model is switched to the field in every case, even when the field is unknown.
	 */
	public void setObservations(String dateTimeField, String pattern) {
		Field field = model.getDateField(dateTimeField);
		if (field != null) {
			if (pattern == null || pattern.length() == 0 ) {
				pattern = model.getDataTimePattern(extensionObj, dateTimeField);
			}
			if (pattern != null && pattern.length() > 0) {
				setDateTimePattern(pattern);
			}
		}
		model.setObservations(dateTimeField);
	}
	
	public void setObservations(String periodField,Integer periodIncrement,Integer periodStart, List<DefaultStructure> cyclicPeriods){
		model.setObservations(periodField,periodIncrement,periodStart, cyclicPeriods);
	}
	
	/**
	 * Fires a structure change, so JTable rebuilds the columns and tableChanged reapplies widths,
	 * renderers and editors.
	 */
	public void refresh() {
		model.fireTableStructureChanged();
	}
	
	/**
	 * Editors are reinstalled after the model update, so the date editor picks up the formatter
	 * for the new format.
	 */
	public void setDataTimeFormat(String datetimeFormat) {
		model.setDateTimeFormat(datetimeFormat);
		setColumnsEditer();
	}
	
	public void setDateTimePattern(String pattern) {
		model.setDateTimePattern(pattern);
		setColumnsEditer();
	}
	
}

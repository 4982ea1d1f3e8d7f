/*
 * A property control panel that lets the user pick an output time interval, with the choices
 * derived from the input interval, or pick one of a set of cyclic period levels. Three fill
 * routines share the outputTimeInterval vector and the _cyclicPeriods list. setComboBoxContent
 * builds choices from the input interval type and the timestamp increment, setCyclicFieldContent
 * lists NONE plus one numbered level per cyclic period, and setupComboBox takes an explicit array.
 * The nested renderer reads _cyclicPeriods to decide how each item is labelled. An item listener
 * keeps controlValue in step with the selection, and every getControlValue call also pushes a
 * derived syntax string into the TimeOutputIntervalValue control.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TimeIntervalType;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.common.SwingFeatureUI;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

@Copyright(
"\r\n" + 
"\r\n" + 
"Licensed Materials - Property of Acme\r\n" + 
"\r\n" + 
"Acme SPSS Products: <Analytic Components>\r\n" + 
"\r\n" + 
"© Copyright Acme Corp. 1994, 2014\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
"Schedule Contract with Acme Corp.\r\n" + 
"\r\n" + 
"")

public class OutputTimeIntervalComboBoxControl extends JPanel implements PropertyControl {
	
	private JLabel timeIntervalLabel;
	private JComboBox outputComboBox;
	private SwingResourceProvider provider;
	/**
	 * Backing list for every fill routine: each one clears it, refills it and wraps it in a new
	 * combo model.
	 */
	private Vector<String> outputTimeInterval = new Vector<String>();
	/**
	 * Non-empty only after setCyclicFieldContent receives periods. setComboBoxContent and
	 * setupComboBox call clear on it, which empties the very list object that caller passed in.
	 */
	private List<DefaultStructure> _cyclicPeriods;
	private static final String INTERVAL_LABEL = "OutputTimeInterval";
	private static final String ENUM_RESOURCE_KEY = "LabelControl";
	private static final String CYCLIC_OUTPUT_TIME_INTERVAL = "CYCLIC_OUTPUT_TIME_INTERVAL";
	private static final String STATS_DATE_SPEC = "current_date_spec";
	private static final String NONE = "NONE";
	private static final String YEAR = "YEAR";
	private static final String STATS_OUTPUT_INTERVAL = "TimeOutputIntervalValue";
	private static final String TIME_STAMP_INCREMENT = "timeStampIncreament";
	/**
	 * An empty string stands for NONE; otherwise it holds the selected item, or whatever
	 * setControlValue last received.
	 */
	private Object controlValue = "";
	private boolean fromStatsDateSpec;
	ExtensionObjectSwingUI mFeatureUI;

	@Override
	public void initControl(String propertyName, Properties properties,
			PropertyControlContext propertyControlContext) {
		
		provider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
		fromStatsDateSpec = false;
		mFeatureUI = propertyControlContext.getExtensionObjectUI();

    	propertyControlContext.getExtensionObjectUI().getPropertyControl(STATS_DATE_SPEC);
		// Create the GUI
	    	timeIntervalLabel = UIUtilities.createLabel(provider, INTERVAL_LABEL);
	    	outputComboBox = UIUtilities.createComBox(
	    			provider, INTERVAL_LABEL, outputTimeInterval);
	    	timeIntervalLabel.setLabelFor(outputComboBox);
	    	// A selection of "NONE", compared ignoring case, is stored as "", and any other
	    	// selection is stored as the item itself.
	    	outputComboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (outputComboBox.getSelectedItem().toString().compareToIgnoreCase(NONE) == 0)
						controlValue = "";
					else
						controlValue = outputComboBox.getSelectedItem();
				}
	    	});
	    	// The initial fill uses input NONE, which reaches the default switch branch, so the
	    	// list starts with the NONE item alone.
	    	setComboBoxContent(true, "NONE");
	
			// Set the GUI properties
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.NORTHWEST;
			
			add(timeIntervalLabel, c);

			c.gridx++;
			add(outputComboBox, c);
	}
		
	public void setCyclicFieldContent(List<DefaultStructure> cyclicPeriods, boolean useOldValue)
	{
		_cyclicPeriods = cyclicPeriods;
		// Read before the list is cleared so the previous selection can be restored afterwards;
		// this read also updates the TimeOutputIntervalValue control.
		Object item = getControlValue();
		outputTimeInterval.clear();
		outputTimeInterval.add(NONE);
		if (cyclicPeriods != null && cyclicPeriods.size() > 0)
		{
			// Items are 1-based level strings, and the renderer maps "k" back to
			// cyclicPeriods.get(k - 1). For example, two periods give NONE, "1" and "2".
			for (int i = 0; i< cyclicPeriods.size(); i++)
				outputTimeInterval.add(String.valueOf(i + 1));
		}
		outputComboBox.setModel(new DefaultComboBoxModel(outputTimeInterval));
		outputComboBox.setEditable(false);
		outputComboBox.setRenderer(new EnumComboBoxListRenderer("CYCLIC_OUTPUT_TIME_INTERVAL", provider, outputComboBox));
		// The old selection is restored only if its string is still among the new items. For
		// example, "3" after the list shrinks to two periods falls back to NONE.
		if (useOldValue && outputTimeInterval.contains(item.toString()))
		{
			// Keep the original selected item.
			outputComboBox.setSelectedItem(item);
		} else
			outputComboBox.setSelectedItem(NONE);
	}
	/*
	 * Dynamically set up the Output Time Interval combo box based on the input time interval.
	 */
	public void setComboBoxContent(boolean useTimeStamp, String inputTimeIntervalStr) {
		
		outputTimeInterval.clear();
		if (_cyclicPeriods != null)
			_cyclicPeriods.clear();
		// NONE is always the first choice, whatever the input interval.
		outputTimeInterval.add(TimeIntervalType.NONE.getTimeInterval());
		if (useTimeStamp)
		{
			// Enum valueOf throws IllegalArgumentException when the upper-cased string names no
			// TimeIntervalType constant.
			TimeIntervalType inputTimeInterval = TimeIntervalType.valueOf(inputTimeIntervalStr.toUpperCase());
			Object incrementValue = mFeatureUI.getControlValue(TIME_STAMP_INCREMENT);
			// The increment defaults to 1 unless the timeStampIncreament control holds an Integer.
			// Any other increment drops the finer choice in several cases; for example, MONTH with
			// increment 2 offers YEAR and QUARTER but not DAY.
			int incV = 1;
			if (incrementValue != null && incrementValue instanceof Integer)
			{
				incV = Integer.parseInt(incrementValue.toString());
			}
			
			// For example, input YEAR with increment 1 yields NONE, QUARTER and MONTH, while with
			// increment 3 it yields NONE alone.
			switch (inputTimeInterval)
			{
				case YEAR:
					if (incV == 1)
					{
						outputTimeInterval.add(TimeIntervalType.QUARTER.getTimeInterval());
						outputTimeInterval.add(TimeIntervalType.MONTH.getTimeInterval());
					}
					break;
					
				case QUARTER:
					outputTimeInterval.add(TimeIntervalType.YEAR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.MONTH.getTimeInterval());
					break;
				case MONTH:
					outputTimeInterval.add(TimeIntervalType.YEAR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.QUARTER.getTimeInterval());
					if (incV == 1)
						outputTimeInterval.add(TimeIntervalType.DAY.getTimeInterval());
					break;
				case WEEK:
					outputTimeInterval.add(TimeIntervalType.YEAR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.DAY.getTimeInterval());
					break;
				case DAY:
					outputTimeInterval.add(TimeIntervalType.YEAR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.QUARTER.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.MONTH.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.WEEK.getTimeInterval());
					if (incV == 1)
						outputTimeInterval.add(TimeIntervalType.HOUR.getTimeInterval());
					break;
				case HOUR:
					outputTimeInterval.add(TimeIntervalType.YEAR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.QUARTER.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.MONTH.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.WEEK.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.DAY.getTimeInterval());
					if (incV == 1)
						outputTimeInterval.add(TimeIntervalType.MINUTE.getTimeInterval());
					break;
				case HOUR_NONPERIOD:
					if (incV == 1)
						outputTimeInterval.add(TimeIntervalType.MINUTE.getTimeInterval());
					break;
				case MINUTE:
					outputTimeInterval.add(TimeIntervalType.YEAR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.QUARTER.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.MONTH.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.WEEK.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.DAY.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.HOUR.getTimeInterval());
					if (incV == 1)
						outputTimeInterval.add(TimeIntervalType.SECOND.getTimeInterval());
					break;
				case MINUTE_NONPERIOD:
					outputTimeInterval.add(TimeIntervalType.HOUR.getTimeInterval());
					if (incV == 1)
						outputTimeInterval.add(TimeIntervalType.SECOND.getTimeInterval());
					break;
				case SECOND:
					outputTimeInterval.add(TimeIntervalType.YEAR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.QUARTER.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.MONTH.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.WEEK.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.DAY.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.HOUR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.MINUTE.getTimeInterval());
					break;
				case SECOND_NONPERIOD:
					outputTimeInterval.add(TimeIntervalType.HOUR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.MINUTE.getTimeInterval());
					break;
				// UNKNOWN offers every unit from YEAR down to SECOND.
				case UNKNOWN:
					outputTimeInterval.add(TimeIntervalType.YEAR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.QUARTER.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.MONTH.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.WEEK.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.DAY.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.HOUR.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.MINUTE.getTimeInterval());
					outputTimeInterval.add(TimeIntervalType.SECOND.getTimeInterval());
					break;
				// Any other type, such as NONE, leaves NONE as the only choice.
				default:
					break;
			}
		}
		// A fresh DefaultComboBoxModel built from a non-empty vector selects its first element, so
		// the selection shows NONE after every rebuild.
		outputComboBox.setModel(new DefaultComboBoxModel(outputTimeInterval));
		outputComboBox.setEditable(false);
		// _cyclicPeriods was emptied above, so the renderer uses its "LabelControl." branch here.
		outputComboBox.setRenderer(new EnumComboBoxListRenderer("LabelControl", provider, outputComboBox));
	}
	
	private void setupComboBox(String[] values)
	{
		outputTimeInterval.clear();
		if (_cyclicPeriods != null)
			_cyclicPeriods.clear();

		// Add each given time interval.
		for (String value : values)
		{
			// Each string is upper-cased and must name a TimeIntervalType constant, or valueOf
			// throws.
			TimeIntervalType inputTimeInterval = TimeIntervalType.valueOf(value.toUpperCase());
			
			if (inputTimeInterval != null)
			{
				outputTimeInterval.add(inputTimeInterval.getTimeInterval());
		
			}
		}
		
		// If no elements in outputTimeInterval... add the "NONE" value as the only item.
		if (outputTimeInterval.size() == 0)
		{
			// An empty array leaves NONE as the only choice.
			outputTimeInterval.add(TimeIntervalType.NONE.getTimeInterval());
	
		}
		outputComboBox.setModel(new DefaultComboBoxModel(outputTimeInterval));
		// The first given interval becomes the selection.
		outputComboBox.setSelectedIndex(0);
		outputComboBox.setEditable(false);
		outputComboBox.setRenderer(new EnumComboBoxListRenderer("LabelControl", provider, outputComboBox));
	}

	public JComboBox getOutputComboBox() {
		return outputComboBox;
	}
	
	@Override
	public JComponent getUIComponent() {
		return this;
	}

	@Override
	public Object getControlValue() {
		((SwingFeatureUI)mFeatureUI).getControlManager().setControlValue(STATS_OUTPUT_INTERVAL, getStatsSyntax());
		return controlValue;
	}

	@Override
	public void setControlValue(Object value) {
		controlValue = value;
		// Empty value means NONE.
		if (value.toString().length() == 0)
		{
			outputComboBox.setSelectedItem(NONE);
			return;
		}
		int selected = -1;
		// Case-sensitive exact match against each item's string; the first match is selected.
		for (int i = 0; i< outputComboBox.getModel().getSize(); i++)
		{
			if (value.toString().compareTo(outputComboBox.getModel().getElementAt(i).toString()) == 0)
			{
				outputComboBox.setSelectedItem(value);
				selected = i;
				break;
			}
		}
		Object obj = mFeatureUI.getControlValue(STATS_DATE_SPEC);
		// When no item matched, the value is a String array and the current_date_spec control
		// holds non-empty text, the array becomes the new list of choices.
		if (selected == -1 && obj != null && obj.toString().length() > 0 && value instanceof String[])
		{
			// Legit time interval periods. 
			setupComboBox((String[]) value);
			// controlValue then holds the first array entry, not the array.
			controlValue = outputComboBox.getSelectedItem();
		}
	}

	@Override
	public void setControlEnabled(boolean value) {
		outputComboBox.setEnabled(value);
		timeIntervalLabel.setEnabled(value);
	}

	@Override
	public boolean isControlEnabled() {
		return outputComboBox.isEnabled();
	}

	@Override
	public void dataModelUpdated(DataModel dataModel) {
		// NO OP
	}

	@Override
	public void disposeControl() {
		// NO OP
	}
	
	/**
	 * Chooses each item's text from resources, based on whether cyclic periods are loaded and on
	 * the prefix it was built with.
	 */
	protected class EnumComboBoxListRenderer extends DefaultListCellRenderer {

		private String resourcePrefix;
		private SwingResourceProvider resourceProvider;
		private JComponent component;

		public EnumComboBoxListRenderer(String prefix, SwingResourceProvider provider, JComponent component) {
			this.resourcePrefix = prefix;
			this.resourceProvider = provider;
			this.component = component;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String resKey;
			if (_cyclicPeriods != null)
			{
				if (_cyclicPeriods.size() > 0)
				{
					// With periods loaded, the NONE item still uses its "LabelControl.NONE"
					// resource.
					if (value == "NONE") 
					{
						resKey = "LabelControl." + value.toString();
						com.obvezo.ui.swing.UIUtilities.getInstance().configureLabel(this, resKey, resourceProvider, false);
					}
					else {
						// The item text is a 1-based level. For example, "2" reads the fieldName
						// attribute of the second structure and formats the prefix's resource
						// string with that name and "2".
						int level = Integer.parseInt(value.toString());
						DefaultStructure cyclicPeriod = _cyclicPeriods.get(level - 1);
						String fieldName = (String) cyclicPeriod.getAttributeValue("fieldName");
						String resource = resourceProvider.getString(resourcePrefix);// $NON-NLS-1
						// If the resource string is absent, the cell keeps the plain text set by
						// the superclass call.
						if (resource != null)
						{
							resource = String.format(resource, fieldName, value);
							setText(resource);
						}
					}
				} else
				{
					// An empty list that is not null falls back to the "LabelControl." resources.
					resKey = "LabelControl." + value.toString();
					com.obvezo.ui.swing.UIUtilities.getInstance().configureLabel(
							this, resKey, resourceProvider, false);
				}
			} else
			{
				// For example, prefix "LabelControl" and item "MONTH" give key
				// "LabelControl.MONTH".
				resKey = resourcePrefix + "." + value.toString();//$NON-NLS-1
				com.obvezo.ui.swing.UIUtilities.getInstance().configureLabel(
						this, resKey, resourceProvider, false);
			}
			// The cell mirrors the combo box's enabled state and orientation, so a disabled
			// control also renders its items as disabled.
			if (this.component != null) {
				setEnabled(this.component.isEnabled());
				setComponentOrientation(this.component.getComponentOrientation());
			}

			return this;
		}
	}
	
	/*
	 * Generate xxxx(level) substring out of the selected combo box item 
	 */
	private String getStatsSyntax()
	{
		Object obj = mFeatureUI.getControlValue(STATS_DATE_SPEC);
		String cvalue = controlValue.toString();
		// When current_date_spec is non-empty, the value "CYCLE" maps to the fixed text
		// "CYCLE(LEVEL=1)".
		if (obj != null && obj.toString().length()>0 && cvalue.equals("CYCLE"))
			return "CYCLE(LEVEL=1)";
		// Without cyclic periods, or with an empty value, the value passes through unchanged; for
		// example, "MONTH" stays "MONTH" and NONE stays "".
		if (_cyclicPeriods == null || _cyclicPeriods.size() == 0 || cvalue.isEmpty())
			return controlValue.toString();
		else
		{
			// With periods loaded, the level is wrapped with a trailing space; for example, "2"
			// becomes "CYCLE(LEVEL=2) ".
			StringBuffer buffer = new StringBuffer("CYCLE(LEVEL=");
			buffer.append(controlValue.toString());
			buffer.append(") ");
			return buffer.toString();
		}
	}

}

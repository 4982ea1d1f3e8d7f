/*
 * A property control that shows a resource-text caption next to a second label mirroring the
 * stored control value. The value is kept as a string and returned unchanged by getControlValue.
 * initControl must run before setControlValue or the enable methods, since those use the labels it
 * creates.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * UI control for passing Date value to viewer.
 * 
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")

public class StatsDateSpecLabel extends JPanel implements PropertyControl{

	private String labelValue = "";
	private JLabel label;
	private JLabel timeInterval;
	private SwingResourceProvider provider;

	private static final String INTERVAL_TEXT = "current_date_spec";


	public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext)
	{
		//Fetching resource provider.
		provider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();     
		label = UIUtilities.createLabel(provider, INTERVAL_TEXT);
		timeInterval = UIUtilities.createLabel(provider, INTERVAL_TEXT);
		// Both labels come from the same resource key, so the value label is blanked here until a
		// value is set.
		timeInterval.setText("");
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		add(label,c);
		c.gridx++;
		add(timeInterval,c);
	}
	
	public Object getControlValue() {
		return labelValue;
	}

	public void setControlValue(Object value)
	{
		// A null value is ignored, keeping the previous stored value and shown text.
		if (value == null)
			return;
		
		labelValue = value.toString();
		// An empty string clears the shown text as well as the stored value.
		if(value.toString().length() > 0)
			timeInterval.setText(labelValue);
		else
			timeInterval.setText("");
	}

	public void disposeControl()
	{
	}

	public void dataModelUpdated(DataModel dataModel)
	{
	}

	public JComponent getUIComponent()
	{
		return this;
	}

	public void setControlEnabled(boolean value)
	{
		// Only the value label is toggled, and isControlEnabled reads that same label, so the two
		// stay in step.
		timeInterval.setEnabled(value);
	}

	public boolean isControlEnabled() 
	{
		return timeInterval.isEnabled();
	}

}

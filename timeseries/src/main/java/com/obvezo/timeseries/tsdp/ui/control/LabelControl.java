/*
 * A property control panel that shows a fixed caption beside a second label whose text reflects a
 * time-interval value. initControl must run first, because it fetches the resource provider and
 * the owning UI and creates both labels. setControlValue keeps the raw value for getControlValue
 * and turns it into display text: the NONE label for null, empty or "NONE"; the periodField
 * control's value for a cyclic period; otherwise a "LabelControl." resource, with the non-periodic
 * hour, minute and second values collapsed to their base unit. setPeriodFieldName sets the text
 * directly, and the enabled state follows the changing label only.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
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
 * Customized Label that updates text based on Time Interval property.
 */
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
public class LabelControl extends JPanel implements PropertyControl {

    /**
     * Holds the value as given, with null turned into "", so getControlValue returns the unmapped
     * string, for example "HOUR_NONPERIOD" rather than "HOUR".
     */
    private String labelValue = "";  // The TimeInterval property value stored in the model.
    private JLabel label;  // Static label.
    private JLabel timeInterval;  // Label for which text will be changed based on value of TimeInterval property.
    private SwingResourceProvider provider;
    private ExtensionObjectSwingUI extensionObjectSwingUI;
    private static final String INTERVAL_TEXT = "DataSetting.intervalText";
    private static final String NONE = "TimeInterval_Enum.NONE";
	private static final String CYCLIC_PERIOD = "CYCLIC_PERIOD";
	/**
	 * Name of another control in the same UI whose current value becomes the displayed text when
	 * the interval is a cyclic period.
	 */
	private static final String periodProperty = "periodField";

    @Override
    public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext) {
        
        provider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
        extensionObjectSwingUI = propertyControlContext.getExtensionObjectUI();

        // Both labels are built from the same resource key, and the second one's text is replaced
        // at once, so it reads as the NONE label until a value is set.
        label = UIUtilities.createLabel(provider, INTERVAL_TEXT);

        timeInterval = UIUtilities.createLabel(provider, INTERVAL_TEXT);
        timeInterval.setText(provider.getLabel(NONE));
                                                                    
        // Set the label GUI properties
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;

        add(label, c);

        // Same row, next column, so the changing text sits to the right of the caption.
        c.gridx++;
        add(timeInterval, c);
    }

    @Override
    public Object getControlValue() {
        return labelValue;
    }

    @Override
    public void disposeControl() {
    }

    @Override
    public void setControlValue(Object value) {
        labelValue = value == null ? "" : value.toString();
        // This working copy is remapped below while labelValue keeps the original. For example,
        // "HOUR_NONPERIOD" becomes "HOUR" and shows resource "LabelControl.HOUR", while "DAY"
        // shows "LabelControl.DAY".
        String intervalValue = labelValue;
        
        // Change the label text based on the TimeInterval property value.
        
        if (value == null || value.toString().isEmpty() || value.toString().compareTo("NONE") == 0)
			timeInterval.setText(provider.getLabel(NONE));
		else
		{
			// Convert from NONPERIOD enum to regular enum in the resource bundle
			if (intervalValue.compareToIgnoreCase("HOUR_NONPERIOD") == 0)
				intervalValue = "HOUR";
			else if (intervalValue.compareToIgnoreCase("MINUTE_NONPERIOD") == 0)
				intervalValue = "MINUTE";
			else if (intervalValue.compareToIgnoreCase("SECOND_NONPERIOD") == 0)
				intervalValue = "SECOND";
			
			// The match ignores case, so "cyclic_period" also takes this branch.
			if (intervalValue.compareToIgnoreCase(CYCLIC_PERIOD) == 0)
	        {
	        	// toString is called on the periodField value, so that control must hold a
	        	// non-null value whenever a cyclic period is set. Text that is blank after
	        	// trimming shows the NONE label instead.
	        	String periodName = extensionObjectSwingUI.getControlValue(periodProperty).toString();
	        	if (periodName.trim().length() == 0)
	        		timeInterval.setText(provider.getLabel(NONE));
	        	else
	        		timeInterval.setText(extensionObjectSwingUI.getControlValue(periodProperty).toString());
	        }
			else
				timeInterval.setText(provider.getLabel("LabelControl." + intervalValue));
		}
    }

    /**
   	 * Shows the given period field name, or the NONE label when it is empty.
   	 * 
   	 * @param name
   	 *          name of the period field
   	 */
    public void setPeriodFieldName(String name) {
		// Only the empty string maps to the NONE label; any other argument, null included, goes
		// straight to setText.
		if (name != null && name.isEmpty())
			timeInterval.setText(provider.getLabel(NONE));
		else
			timeInterval.setText(name);
    }

    @Override
    public JComponent getUIComponent() {
        return this;
    }

    @Override
    public void setControlEnabled(boolean value) {
        // Only the value label is toggled; the caption keeps its own enabled state.
        timeInterval.setEnabled(value);
    }

    @Override
    public boolean isControlEnabled() {
        return timeInterval.isEnabled();
    }

    @Override
    public void dataModelUpdated(DataModel dataModel) {

    }

}

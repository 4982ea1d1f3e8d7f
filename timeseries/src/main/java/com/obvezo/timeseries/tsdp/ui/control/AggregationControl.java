/*
 * A single-combo-box property control for choosing an AggregationType. initControl must run before
 * the value or enabled-state methods, since it creates the combo box, and disposeControl clears it
 * again. The value returned is the text of the selected constant.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.util.AggregationType;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Property control that lets the user pick an aggregation type from a combo box.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\n" +
		"Example Analytics Products: <Analytic Components>\r\n\r\n" +
		"© Copyright Example Corp. 1994, 2014\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with Example Corp.\r\n\r\n")
public class AggregationControl extends DefaultPropertyControl {
	
	/**
	 * Resource key passed to UIUtilities when the combo box is created.
	 */
	private static final String Aggregation_Type ="aggType";
	private JComboBox aggregationCombox;

	public void disposeControl() {
		aggregationCombox =null;
	}

	@Override
	public Object getControlValue() {
		// Returns the selected constant's toString. Calling this before initControl or after
		// disposeControl throws NullPointerException.
		return aggregationCombox.getSelectedItem().toString();
		
		
	}

	@Override
	public void initControl(String propertyName, Properties properties,
			PropertyControlContext propertyControlContext) {
		SwingResourceProvider resourceProvidor = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
		aggregationCombox = UIUtilities.createComBox(resourceProvidor, Aggregation_Type);
		// Replacing the model leaves the combo box listing every AggregationType constant in
		// declaration order.
		aggregationCombox.setModel(new DefaultComboBoxModel(AggregationType.values()));
		addComponents();
	}
	
	private void addComponents() {
		int row =0;
		// Places the combo box in the first row at first-line-start, stretching horizontally
		// (weight 1), with a 5-pixel right inset.
		addComponent(aggregationCombox, row, 0, 1, 1, 1.0, 0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 0, 0, 5));
	}

	@Override
	public void setControlValue(Object value) {
				
	}

	@Override
	public void setControlEnabled(boolean status) {
		// Applies the state both to the base control and to the combo box.
		super.setControlEnabled(status);
		aggregationCombox.setEnabled(status);
	}

}

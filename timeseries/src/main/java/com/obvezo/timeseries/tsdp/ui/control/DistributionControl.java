/*
 * Builds a property control that shows one combo box of DistributionType values. initControl
 * creates the combo through UIUtilities using the resource provider from the control context and a
 * fixed key. It then fills the combo with every enum constant and places it in the first row of
 * the inherited layout panel. setControlEnabled stores the flag in the base class and also enables
 * or disables the combo.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.DistributionType;
import com.obvezo.timeseries.util.UIUtilities;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Sample Vendor 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Sample Vendor.\r\n\r\n")
public class DistributionControl extends DefaultPropertyControl {

	/**
	 * Passed to UIUtilities.createComBox together with the resource provider.
	 */
	private static final String Distribution_Type = "distributionType";
	private JComboBox distributionCombox;

	public void disposeControl() {
	}

	public Object getControlValue() {
		return null;
	}

	@Override
	public void initControl(String propertyName, Properties properties,
			PropertyControlContext propertyControlContext) {
		SwingResourceProvider resourceProvidor = propertyControlContext
				.getExtensionObjectUI().getSwingResourceProvider();
		distributionCombox = UIUtilities.createComBox(resourceProvidor,
				Distribution_Type);
		// The items are all DistributionType constants in declaration order. They replace whatever
		// model createComBox gave the combo.
		distributionCombox.setModel(new DefaultComboBoxModel(DistributionType.values()));
		addComponents();
	}

	private void addComponents() {
		// 1st line;
		int row = 0;
		// The combo occupies one cell in row 0, column 0 and takes all extra horizontal weight. It
		// fills horizontally, is anchored at the top left, and has a 5-pixel right inset.
		addComponent(distributionCombox, row, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 0, 0, 5));

	}

	public void setControlValue(Object controlValue) {
	}
	
	/**
	 * Must be called after initControl, because distributionCombox is only created there.
	 */
	public void setControlEnabled(boolean status) {
		super.setControlEnabled(status);
		distributionCombox.setEnabled(status);
	}
}

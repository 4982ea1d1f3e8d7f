/*
 * Serves as the abstract base for property controls. It keeps an enabled flag and a single layout
 * panel, which getUIComponent returns every time. Subclasses place their widgets on that panel
 * through addComponent, and dataModelUpdated does nothing unless a subclass overrides it.
 */
package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Insets;

import javax.swing.JComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Sample Vendor 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Sample Vendor.\r\n\r\n")
public abstract class DefaultPropertyControl implements PropertyControl {

	private boolean enabled;
	/**
	 * Created with an empty title when the control is constructed. Every call to getUIComponent
	 * returns this same instance.
	 */
	private DefaultControlPanel layoutPanel = new DefaultControlPanel("");

	public void dataModelUpdated(DataModel dataModel) {
	}

	public boolean isControlEnabled() {
		return enabled;
	}

	public void setControlEnabled(boolean value) {
		enabled = value;
	}

	@Override
	public JComponent getUIComponent() {
		return layoutPanel;
	}

	/**
	 * Passes the grid position, span, weights, fill, anchor and insets to the panel unchanged.
	 */
	protected void addComponent(JComponent component, int row, int col,
			int width, int height, double ipadx, double ipady, int fill,
			int anchor, Insets insets) {
		layoutPanel.addComponent(component, row, col, width, height, ipadx,
				ipady, fill, anchor, insets);
	}
}

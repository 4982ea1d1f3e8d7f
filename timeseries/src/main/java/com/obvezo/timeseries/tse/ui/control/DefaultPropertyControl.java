/*
 * Base for property controls whose widgets all sit in one shared DefaultControlPanel. Subclasses
 * place components through addComponent, and getUIComponent hands that same panel to the host. It
 * also keeps the flag that isControlEnabled returns, and dataModelUpdated ignores data model
 * changes unless a subclass overrides it.
 */
package com.obvezo.timeseries.tse.ui.control;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Insets;

import javax.swing.JComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public abstract class DefaultPropertyControl implements PropertyControl {
	
	/**
	 * Starts false and changes only through setControlEnabled; the value is stored but is not
	 * applied to the panel or its children.
	 */
	private boolean enabled;
	// Panel handling the layout of controls in this panel
	private DefaultControlPanel layoutPanel = new DefaultControlPanel(""); //$NON-NLS-1$

	public void dataModelUpdated(DataModel dataModel) {
	}

	public boolean isControlEnabled() {
		return enabled;
	}

	public void setControlEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public JComponent getUIComponent() {
		return layoutPanel;
	}

	protected void addComponent(JComponent component,int row, int col, int width, int height, double ipadx,
			double ipady, int fill, int anchor, Insets insets) {
		// Every argument passes through unchanged and in the same order, so its meaning is
		// whatever DefaultControlPanel.addComponent gives it.
		layoutPanel.addComponent(component, row, col, width, height, ipadx, ipady,fill, anchor, insets);
	}

}

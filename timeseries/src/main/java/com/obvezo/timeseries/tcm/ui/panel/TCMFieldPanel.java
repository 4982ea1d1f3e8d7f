/*
 * Managed-panel factory that creates the time-series tree element for the "timeSeriesTree" control
 * id, passing it the context saved by initManagedPanel. Any other id returns null.
 * initManagedPanel must run first, or the tree receives a null context.
 */
package com.obvezo.timeseries.tcm.ui.panel;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.timeseries.tcm.ui.control.ManagedTimeSeriesTree;
import com.obvezo.timeseries.util.Copyright;

@Copyright(
        "\r\n" +
        "\r\n" +
        "Licensed Materials - Property of ExampleCo\r\n" +
        "\r\n" +
        "ExampleCo Products: <Analytic Components>\r\n" +
        "\r\n" +
        "\u00a9 Copyright ExampleCo Corp. 1994, 2014\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with ExampleCo Corp.\r\n" +
        "\r\n" +
        "")
public class TCMFieldPanel implements ManagedPanel 
{	
	private static final String TIME_SERIES_TREE = "timeSeriesTree";
	private ManagedPanelContext context;
	
	/**
	 * The id match is exact and case-sensitive, and each call builds a new tree element.
	 */
	public ManagedUIElement createManagedUIElement(String controlId)
	{
    	if (TIME_SERIES_TREE.equals(controlId))
    	{
    		return new ManagedTimeSeriesTree(context);
    	}
		return null;
	}

	public void disposeManagedPanel()
    {
    }

    public void initManagedPanel(String controlId, Properties props, ManagedPanelContext managedPanelCtx)
    {
    	this.context = managedPanelCtx;
    }

    
}

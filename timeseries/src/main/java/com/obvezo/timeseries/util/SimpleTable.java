package com.obvezo.timeseries.util;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A plain table over a table model: the table of the scenario editors, the scenario values editor and the
 * estimation period control
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: <Analytic Components>\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public class SimpleTable extends JTable {
	private static final long serialVersionUID = 1L;

	/**
	 * All behaviour comes from JTable and the given model; the class adds nothing beyond a
	 * distinct type.
	 */
	public SimpleTable(TableModel model) {
		super(model);
	}
}

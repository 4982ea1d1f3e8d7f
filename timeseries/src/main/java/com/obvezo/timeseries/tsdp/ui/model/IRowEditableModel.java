package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.timeseries.util.Copyright;

/**
 * IRowEditableModel operates in some operation of Spec Default panel table which supports add, remove and rename row.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n© Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public interface IRowEditableModel {
	/**
	 * Add a row into the panel.
	 * @param name Row header name
	 * @param type Type of add row (1. Add Rows When it used for add row which row header name didn't starting with number. 
	 * 2. Add Nmber Rows When it used for add row which row header name starting with number.)
	 */
	public void addRow(String name, String type);
	/**
	 * Add a row into the panel
	 * @param name Row header name
	 */
	public void addRow(String name);
	/**
	 * remove a row from the panel
	 * @param index Remove row index in row header.
	 */
	public void removeRow(int index);
	/**
	 * Rename a row from the panel
	 * @param index The row index which need renamed.
	 * @param newName New row header name .
	 */
	public void renameRow(int index, String newName);
	/**
	 * Return the row header size.
	 * @return Row header size.
	 */
	public int getRowCount();
}

/*
 * Keeps one arbitrary control value in memory and, each time it is set, tells the owning control
 * manager that the value changed.
 */
package com.obvezo.timeseries.tcm.ui.control;

public class AdapterControl extends DefaultPropertyControl
{
	private Object value;
	public AdapterControl() {}
	public Object getControlValue() {return this.value;}
	public void setControlValue(Object value) 
	{
		this.value = value;
		this.noticeControlValueChanged();
	
	
	}
	public void disposeControl() {}
}

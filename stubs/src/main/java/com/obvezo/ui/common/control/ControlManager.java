/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.common.control;

import com.obvezo.framework.common.data.DataModelProvider;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The controls of a dialog by property name. A name without a control has no value and takes none.
 * A control's changed value is reported to the dialog with its property name.
 */
public class ControlManager {
	private final Map<String, Control> controls = new LinkedHashMap<String, Control>();
	private final DataModelProvider dataModelProvider;
	private final Consumer<String> changeListener;

	public ControlManager(DataModelProvider dataModelProvider, Consumer<String> changeListener) {
		this.dataModelProvider = dataModelProvider;
		this.changeListener = changeListener;
	}

	public void addControl(String propertyName, Control control) {
		controls.put(propertyName, control);
	}

	public Control getControl(String propertyName) {
		return controls.get(propertyName);
	}

	public Object getControlValue(String propertyName) {
		Control control = controls.get(propertyName);
		return control == null ? null : control.getControlValue();
	}

	public void setControlValue(String propertyName, Object value) {
		Control control = controls.get(propertyName);
		if (control != null)
			control.setControlValue(value);
	}

	public Iterator<String> propertyNames() {
		return controls.keySet().iterator();
	}

	/** The stand-in gives a structure property one control, not a manager of its own. */
	public ControlManager getChildControlManager(String propertyName) {
		return null;
	}

	public DataModelProvider getDataModelProvider() {
		return dataModelProvider;
	}

	/** Tells the dialog that the control of the given property changed its value. */
	public void controlValueChanged(String propertyName) {
		changeListener.accept(propertyName);
	}
}

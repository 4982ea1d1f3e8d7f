/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.common.control;

import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.ui.common.UIElement;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The controls of a dialog by property name. A name without a control has no value and takes none.
 * A control's changed value is reported to the dialog with its property name. A structure property edited
 * in a panel of its own has a manager of its own (a child), and other elements of the dialog are kept by id.
 */
public class ControlManager {
	private final Map<String, Control> controls = new LinkedHashMap<String, Control>();
	private final DataModelProvider dataModelProvider;
	private final Consumer<String> changeListener;
	private final Map<String, ControlManager> children = new LinkedHashMap<String, ControlManager>();
	private final Map<String, UIElement> uiElements = new LinkedHashMap<String, UIElement>();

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

	/** The manager of the controls of a structure property's panel, or null where it has none. */
	public ControlManager getChildControlManager(String propertyName) {
		return children.get(propertyName);
	}

	public void addChildControlManager(String propertyName, ControlManager child) {
		children.put(propertyName, child);
	}

	public UIElement getUIElement(String id) {
		return uiElements.get(id);
	}

	public void addUIElement(String id, UIElement element) {
		uiElements.put(id, element);
	}

	public DataModelProvider getDataModelProvider() {
		return dataModelProvider;
	}

	/** Tells the dialog that the control of the given property changed its value. */
	public void controlValueChanged(String propertyName) {
		changeListener.accept(propertyName);
	}
}

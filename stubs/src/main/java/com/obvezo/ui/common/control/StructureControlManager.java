/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.common.control;

import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.core.StructureDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The controls of a structure property's panel, one per attribute (and others of the panel's own): it is
 * also the property's control in its parent, whose value is the structure of the attribute controls' values
 * (the last value given, for attributes without a control; lists are copied from and to the controls). A change of an attribute control, or a new
 * value, is told to the structure listeners, and to the parent as a change of the property.
 */
public class StructureControlManager extends ControlManager implements Control {
	private final ControlManager parent;
	private final String path;
	private final List<StructureListener> listeners = new CopyOnWriteArrayList<StructureListener>();
	private Structure value;
	private boolean setting;

	public StructureControlManager(ControlManager parent, String path, Structure value) {
		super(parent.getDataModelProvider(), null);
		this.parent = parent;
		this.path = path;
		this.value = value;
	}

	/** The structure property's name. */
	public String getControlManagerPath() {
		return path;
	}

	public StructureDefinition getStructureDefinition() {
		return value.getStructureDefinition();
	}

	public void addStructureListener(StructureListener listener) {
		listeners.add(listener);
	}

	@Override
	public Object getControlValue() {
		Structure structure = value;
		StructureDefinition definition = value.getStructureDefinition();
		for (int i = 0; i < definition.getAttributeCount(); i++)
			if (getControl(definition.getAttributeName(i)) != null) {
				Object attribute = getControlValue(definition.getAttributeName(i));
				structure = structure.changeAttributeValue(i, attribute instanceof List ? new ArrayList<Object>((List<?>) attribute) : attribute);
			}
		return structure;
	}

	@Override
	public void setControlValue(Object newValue) {
		value = (Structure) newValue;
		setting = true;
		try {
			for (int i = 0; i < value.getStructureDefinition().getAttributeCount(); i++) {
				Object attribute = value.getAttributeValue(i);
				setControlValue(value.getStructureDefinition().getAttributeName(i),
						attribute instanceof List ? new ArrayList<Object>((List<?>) attribute) : attribute);
			}
		} finally {
			setting = false;
		}
		changed();
	}

	/** An attribute control changed: the structure changed, but while a new value is given. */
	@Override
	public void controlValueChanged(String propertyName) {
		if (!setting)
			changed();
	}

	private void changed() {
		for (StructureListener listener : listeners)
			listener.structureChanged(new StructureEvent(this));
		parent.controlValueChanged(path);
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing;

/** A dialog event for the UI peer: its data is the name of the property whose control changed. */
public class SwingUIEvent {
	private final Object eventData;

	public SwingUIEvent(Object eventData) {
		this.eventData = eventData;
	}

	public Object getEventData() {
		return eventData;
	}

	/** The kinds of dialog events: the stand-in host sends changed control values only. */
	public enum EventType { controlValueChanged }

	public EventType getEventType() {
		return EventType.controlValueChanged;
	}
}

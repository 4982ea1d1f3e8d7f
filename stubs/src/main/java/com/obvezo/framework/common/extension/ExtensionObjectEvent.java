/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.extension;

/** What happened to an extension object, as the host tells its peer. */
public class ExtensionObjectEvent {
	public enum EventType { inputDataModelChanged }

	private final EventType eventType;

	public ExtensionObjectEvent(EventType eventType) {
		this.eventType = eventType;
	}

	public EventType getEventType() {
		return eventType;
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.core;

/** An enumerated property value: its position among the declared values and its label. */
public class CFEnum {
	private final int value;
	private final String label;

	public CFEnum(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CFEnum && ((CFEnum) o).label.equals(label);
	}

	@Override
	public int hashCode() {
		return label.hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}

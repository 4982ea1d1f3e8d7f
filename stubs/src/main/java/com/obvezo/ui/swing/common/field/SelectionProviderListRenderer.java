/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common.field;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Renders a field list's entries, greying out those already chosen elsewhere. */
public class SelectionProviderListRenderer implements ListCellRenderer<Object> {
	private final FieldListRenderer renderer;
	private final SelectionProvider selectionProvider;

	public SelectionProviderListRenderer(FieldListRenderer renderer, SelectionProvider selectionProvider) {
		this.renderer = renderer;
		this.selectionProvider = selectionProvider;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Component component = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		component.setEnabled(list.isEnabled() && !selectionProvider.isValueSelected(value));
		return component;
	}
}

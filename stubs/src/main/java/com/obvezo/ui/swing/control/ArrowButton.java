/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.core.extension.specification.ArrowButtonOrientation;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A button that moves the selected items between two components, pointing the way it moves them (right: from
 * its item source). Pressing it sends the action command "arrowPressed" to itself, where the move is done.
 */
public class ArrowButton extends JButton implements ActionListener, FocusListener, ListSelectionListener {
	private static final long serialVersionUID = 1L;
	protected ArrowButtonOrientation arrowOrientation;
	protected SwingResourceProvider resourceProvider;
	private ItemMover itemSource;
	private ItemMover itemTarget;
	private boolean autoTipText;

	public ArrowButton(ArrowButtonOrientation arrowOrientation, SwingResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
		setActionCommand("arrowPressed");
		addActionListener(this);
		setArrowOrientation(arrowOrientation);
	}

	public void setAutoTipText(boolean autoTipText) {
		this.autoTipText = autoTipText;
		setArrowOrientation(arrowOrientation);
	}

	public ArrowButtonOrientation getArrowOrientation() {
		return arrowOrientation;
	}

	public void setArrowOrientation(ArrowButtonOrientation arrowOrientation) {
		this.arrowOrientation = arrowOrientation;
		setText(arrowOrientation == ArrowButtonOrientation.right ? ">" : "<");
		if (autoTipText)
			setToolTipText(resourceProvider.getTooltip("ArrowButton." + arrowOrientation));
	}

	public void setItemSource(ItemMover itemSource) {
		this.itemSource = itemSource;
	}

	public void setItemTarget(ItemMover itemTarget) {
		this.itemTarget = itemTarget;
	}

	/** Names the button for assistive technology by the way it points. */
	protected void setAccessibleContextName(SwingResourceProvider provider) {
		getAccessibleContext().setAccessibleName(provider.getLabel("ArrowButton." + arrowOrientation));
	}

	/** Points the button away from the component that got the focus or the selection. */
	protected void setArrowOrientationForSource(Object source) {
		if (itemSource != null && source == itemSource.getComponent())
			setArrowOrientation(ArrowButtonOrientation.right);
		else if (itemTarget != null && source == itemTarget.getComponent())
			setArrowOrientation(ArrowButtonOrientation.left);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
	}

	@Override
	public void focusGained(FocusEvent event) {
		setArrowOrientationForSource(event.getSource());
	}

	@Override
	public void focusLost(FocusEvent event) {
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		setArrowOrientationForSource(event.getSource());
	}
}

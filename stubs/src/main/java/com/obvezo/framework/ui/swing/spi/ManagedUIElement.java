/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.ui.common.UIElement;

import java.util.List;

import javax.swing.JComponent;

/** An element of a managed panel: items can be moved out of it and into it (as by an arrow button). */
public interface ManagedUIElement extends UIElement {
	JComponent getComponent();

	List<JComponent> getFocusComponents();

	boolean hasSelection();

	boolean isCopy();

	boolean canTransfer(List<Object> data);

	/** The selected items, the operation's id first; with commit, they leave the element. */
	List<Object> getTransferData(String operationId, boolean commit);

	void transferData(List<Object> data);
}

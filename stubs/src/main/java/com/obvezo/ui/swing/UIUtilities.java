/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

/** The host's helpers that give labels and buttons their texts from a resource key. */
public class UIUtilities {
	private static final UIUtilities INSTANCE = new UIUtilities();

	public static UIUtilities getInstance() {
		return INSTANCE;
	}

	/** Gives the label the key's text and tooltip; with mnemonic, the text's first letter as its mnemonic. */
	public void configureLabel(JLabel label, String key, SwingResourceProvider provider, boolean mnemonic) {
		label.setText(provider.getLabel(key));
		label.setToolTipText(provider.getTooltip(key));
		if (mnemonic && label.getText().length() > 0)
			label.setDisplayedMnemonic(label.getText().charAt(0));
	}

	public void configureButton(AbstractButton button, String key, SwingResourceProvider provider) {
		button.setText(provider.getLabel(key));
		button.setToolTipText(provider.getTooltip(key));
	}

	public void makeButtonCompact(AbstractButton button) {
		button.setMargin(new Insets(1, 2, 1, 2));
	}
}

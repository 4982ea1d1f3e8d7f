/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.ui.common.UISession;

import java.net.URL;

/**
 * Texts and images of the extension: a key's text from its message file (KEY, KEY.LABEL, KEY.TOOLTIP;
 * the key itself where the file has none) and a key's image from images/KEY.png beside it.
 */
public class SwingResourceProvider {
	private final java.util.Properties messages;
	private final UISession session;

	public SwingResourceProvider(java.util.Properties messages, UISession session) {
		this.messages = messages;
		this.session = session;
	}

	public String getString(String key) {
		return messages.getProperty(key, key);
	}

	public String getLabel(String key) {
		return messages.getProperty(key + ".LABEL", getString(key));
	}

	public String getTooltip(String key) {
		return messages.getProperty(key + ".TOOLTIP");
	}

	public URL getImageURL(String key) {
		return SwingResourceProvider.class.getClassLoader().getResource("images/" + key + ".png");
	}

	public UISession getUISession() {
		return session;
	}

	/** The workbench's own texts; the stand-in keeps them with the extension's. */
	public SwingResourceProvider getSystemResourceProvider() {
		return this;
	}
}

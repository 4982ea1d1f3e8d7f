package com.obvezo.timeseries.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Shows the time series dialogs' messages with their texts from the extension's resources: errors, and a
 * progress bar while a long request is processed
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: <Analytic Components>\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public class UIHelper {

	private SwingResourceProvider swingResourceProvider;
	private ProgressBar progressBar;

	public SwingResourceProvider getSwingResourceProvider() {
		return swingResourceProvider;
	}

	public void setSwingResourceProvider(SwingResourceProvider swingResourceProvider) {
		this.swingResourceProvider = swingResourceProvider;
	}

	/**
	 * Shows a progress bar over the parent (the top-level window) with the key's text, until endProcessing. The progress bar
	 * is modal: it is shown later on the event dispatch thread, so that the caller goes on.
	 */
	public void begainProcessing(Component parent, String resourceKey) {
		String message = swingResourceProvider.getString(resourceKey);
		// Any parent other than a Dialog is cast to Frame, so a parent of another kind throws
		// ClassCastException.
		final ProgressBar bar = parent instanceof Dialog ? new ProgressBar((Dialog) parent, message, message)
				: new ProgressBar((Frame) parent, message, message);
		// A second call before endProcessing replaces the bar. The earlier bar is then not shown
		// if its turn on the event dispatch thread has not come yet.
		progressBar = bar;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (progressBar == bar) // not ended before it could be shown
					bar.run();
			}
		});
	}

	/**
	 * Does nothing without a current bar, so it may be called more than once. Clearing the field
	 * also keeps a bar whose show is still queued from showing.
	 */
	public void endProcessing() {
		if (progressBar != null) {
			progressBar.stop();
			progressBar = null;
		}
	}

	public void showErrorMessage(Component parent, String message) {
		// The title is the look and feel's default message dialog title, not a text from the
		// extension.
		JOptionPane.showMessageDialog(parent, message, UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.ERROR_MESSAGE);
	}

	/** Shows the key's text, with the parameters put into it ({0}, {1}, ...), as an error. */
	public void showErrorMessageKey(Component parent, String messageKey, Object... params) {
		// MessageFormat reads a single quote in the resource text as the start of quoted text, so
		// a literal quote is written as two. Braces that are not parameters must be quoted.
		showErrorMessage(parent, MessageFormat.format(swingResourceProvider.getString(messageKey), params));
	}

	/** Shows the key's text, with the parameters put into it ({0}, {1}, ...), as a warning. */
	public void showWarnMessageKey(Component parent, String messageKey, Object... params) {
		JOptionPane.showMessageDialog(parent, MessageFormat.format(swingResourceProvider.getString(messageKey), params),
				UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.WARNING_MESSAGE);
	}

	public String getLabel(String key) {
		return swingResourceProvider.getLabel(key);
	}

	public String getTooltip(String key) {
		return swingResourceProvider.getTooltip(key);
	}

	public JLabel createLabel(String key) {
		return UIUtilities.createLabel(swingResourceProvider, key);
	}

	public JButton createButton(String key) {
		return UIUtilities.createButton(swingResourceProvider, key);
	}

	/** A button with the key's image, or its label where the extension has no image for the key. */
	public JButton createIconButton(String key) {
		return UIUtilities.createIconButton(swingResourceProvider, key);
	}
}

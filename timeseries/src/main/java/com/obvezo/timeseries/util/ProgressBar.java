/*
 * Shows a modal dialog with a message label above an indeterminate progress bar that the user
 * cannot close. run makes it visible and sets isRunning; stop hides it, clears the flag and
 * disposes it. A caller blocked in run therefore waits until stop is called from elsewhere.
 */
package com.obvezo.timeseries.util;

import com.obvezo.ui.swing.common.DialogUtil;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * This class implements the progress bar.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: Modeler Common\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public class ProgressBar extends JDialog {
	private JProgressBar progressBar;
	private JPanel panel = new JPanel();
	private boolean isRunning = false;
	private JLabel label;
	
	// Initializing the progress bar
	public ProgressBar(Frame topContainer, String title, String message) {
		super(topContainer, title, true);	// Create a modal dialog
		init(message);
	}

	public ProgressBar(Dialog topContainer, String title, String message) {
		super(topContainer, title, true);	// Create a modal dialog
		init(message);
	}

	private void init(String message) {
		// DO_NOTHING_ON_CLOSE; user cannot cancel
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		final Container contentPane = this.getContentPane();
		
		panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		label = new JLabel(message);
		// The bar is indeterminate and fixed at 400 by 20 pixels, since no progress value is ever
		// set.
		progressBar = new JProgressBar();
		
		progressBar.setPreferredSize(new Dimension(400, 20));
		progressBar.setMinimumSize(new Dimension(400, 20));
		progressBar.setIndeterminate(true);
		
		// The label goes in grid row 0 and the bar in row 1, both anchored at the top left.
		DialogUtil.addUsingGBL(panel, label, gbc, 0, 0, 1, 1,
				GridBagConstraints.FIRST_LINE_START, new Insets(5, 5, 5, 5));
		DialogUtil.addUsingGBL(panel, progressBar, gbc, 0, 1, 1, 1,
				GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 5));
		
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.NONE;
		contentPane.add(panel);
		
		// Size the dialog, and position it relative to its parent
		this.pack();
		// Centering uses the owner passed to the constructor, after pack has sized the dialog.
		this.setLocationRelativeTo(this.getParent());
	}
    
	public void run() {
		requestFocus();
		// The flag is set before setVisible because, for a modal dialog, that call does not return
		// until the dialog is hidden.
		isRunning = true;
		setVisible(true);
	}
    
	// Hides the dialog and releases its components
	public synchronized void stop() {
		this.setVisible(false);
		isRunning = false;
		// Clears references to the components before dispose releases the window's native
		// resources.
		label = null;
		panel = null;
		progressBar = null;
		dispose();
	}

	public boolean isRunning() {
		return isRunning;
	}
}

/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The annotations tab of an output window: the user's notes about the output. */
public class CFAnnotationsPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public CFAnnotationsPanel() {
		super(new BorderLayout());
		JTextArea annotation = new JTextArea(8, 40);
		annotation.setName("annotation");
		add(new JScrollPane(annotation), BorderLayout.CENTER);
	}
}

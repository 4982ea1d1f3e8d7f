/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common;

/** A control of a subdialog that is told when the subdialog opens and closes, and may refuse its OK. */
public interface SubdialogNotifier {
	void subDialogLoading();

	/** False refuses the subdialog's OK (the control has told the user why). */
	boolean subDialogValidate();

	void subDialogClosing(boolean continuePressed);
}

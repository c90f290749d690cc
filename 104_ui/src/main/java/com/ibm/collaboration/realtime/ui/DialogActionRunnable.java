package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.viewers.ISelection;

/**
 * An action other plug-ins offer as a button of a client dialog (through an extension point the
 * dialog's plug-in declares). It gets the dialog's selection before it runs.
 */
public interface DialogActionRunnable extends Runnable {

	void setSelection(ISelection selection);

	/** The button text. */
	String getLabel();
}

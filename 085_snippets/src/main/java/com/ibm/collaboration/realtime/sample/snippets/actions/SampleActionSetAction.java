package com.ibm.collaboration.realtime.sample.snippets.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Basic example action set contribution.
 * 
 * Note: this pops up an information message on every call-back.
 *
 */
public class SampleActionSetAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Clean up here.
	 */
	public void dispose() {
		// nop
	}

	/**
	 * Initialize here
	 */
	public void init(IWorkbenchWindow window) {
		// The window argument is not used; the dialog opens with no parent shell.
		MessageDialog.openInformation(null, "STIG: Sample action set contribution", "Initialized "+this.getClass().getName()+" to org.eclipse.ui.actionSets.");
	}

	/**
	 * Actuate action here.
	 */
	public void run(IAction action) {
		// Shows a dialog on every invocation of the action.
		MessageDialog.openInformation(null, "STIG: Sample action set contribution", "Contributed "+this.getClass().getName()+" to org.eclipse.ui.actionSets.");
	}

	/**
	 * Handle selection events here.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Called on each selection change, so a dialog appears every time the selection moves.
		MessageDialog.openInformation(null, "STIG: Sample action set contribution", "Selected "+this.getClass().getName()+" to org.eclipse.ui.actionSets.");
	}
}

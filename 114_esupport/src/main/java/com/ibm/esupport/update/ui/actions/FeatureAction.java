/*
 * Base class for feature actions that holds the shell and dialog title used for confirmation
 * prompts. Subclasses report through canExecuteAction whether they may run.
 */
package com.ibm.esupport.update.ui.actions;

import com.ibm.esupport.update.ui.wizards.UninstallSummary;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Sets up common data to all feature actions
 */
public abstract class FeatureAction extends Action {
	protected String  windowTitle;
	protected Shell shell;

	/**
	 * Sets shell and text
	 */
	public FeatureAction(Shell _shell, String text) {

		super(text);
		this.shell = _shell;
	}
	
	public abstract boolean canExecuteAction();


	protected boolean confirm(String message) {
		return MessageDialog.openConfirm(shell, windowTitle, message);
	}

	public void setWindowTitle(String windowTitle) {
		this.windowTitle = windowTitle;
	}
	/**
	 * Returns true only when the uninstall summary dialog for the given name closes with OK; any
	 * other way of closing it leaves proceed false.
	 */
	public boolean confirmUninstall(String name){
		boolean proceed = false;
		UninstallSummary dialog = new UninstallSummary(shell, name);
		if(dialog.open()==	Window.OK){
			proceed = true;
		}
		return proceed;
	}
}

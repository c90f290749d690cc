/*
 * Confirms and then shuts the application down. init(IAction) disables the action when the login
 * plug-in disallows exit, and runWithEvent just delegates to run. run does its work synchronously
 * on the display thread. With no active workbench window it shuts down without asking. With open
 * chat windows, a single question decides. Otherwise a stored showexitpopup value of "false" skips
 * the prompt; if not, a yes/no dialog with a don't-show-again toggle is shown and its toggle is
 * saved back to that preference. performShutdown removes the tray before closing the workbench.
 */
package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.RTCEventHandler;
import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.application.RTCMenuManager;
import com.ibm.collaboration.realtime.application.strings.DynamicMessages;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Action implementation for Exiting the RTC Application
 */
public class ExitAppAction implements IWorkbenchWindowActionDelegate, IActionDelegate2 {

	public void dispose() {
		//Nothing to dispose
	}

	public void init(final IAction action) {
		if ( LoginActivator.getDefault().disableExit() )
			action.setEnabled(false);
	}

	public void init(IWorkbenchWindow window) {
		//Do Nothing
	}

	public void runWithEvent(final IAction action, final Event event) {
		run(action);
	}

	public void selectionChanged(final IAction action, final ISelection selection) {
		//do nothing
	}

	public void run(final IAction action) {

		DisplayLoop.getDisplay().syncExec( new Runnable() {

			@Override
			public void run() {
				// This check has to come first, because getShell dereferences the active window.
				if(PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
					//Need not ask any dialogs
					performShutdown();
					return;
				}

				// popup - are you sure you want to close the application ?
				if (RTCEventHandler.getOpenChatWindowCount() > 0) {
					boolean doIt = MessageDialog.openQuestion(getShell(),
							Messages.ibmLotusSametimeConnect,
							DynamicMessages.openWindowExitPrompt);

					if (!doIt) {
						return;
					} else {
						performShutdown();
						return;
					}
				}
				else if(RTCMainPlugin.getDefault().getPref("showexitpopup") !=  null &&
						RTCMainPlugin.getDefault().getPref("showexitpopup").compareTo("false")== 0){
					performShutdown();
					return;
				}
				MessageDialogWithToggle exit = MessageDialogWithToggle.openYesNoQuestion (getShell(), Messages.exit_popup_title, Messages.are_you_sure_you_want, Messages.do_not_show_again, false, null, null);
				int result = exit.getReturnCode();

				// The toggle is saved whatever the answer is. Ticking it and answering No still
				// exits the next time without a prompt.
				if (exit.getToggleState() == true) {
					RTCMainPlugin.getDefault().storePref("showexitpopup", "false");						
				}else
				{
					RTCMainPlugin.getDefault().storePref("showexitpopup", "true");
				}
				// Any result other than YES_ID, including closing the dialog, leaves the
				// application running.
				if(result == IDialogConstants.YES_ID){
					performShutdown();
				}
			}

		});
	}

	/**
	 * This is reached only after the null check on the active window.
	 */
	private Shell getShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	private void performShutdown() {
		RTCMenuManager.disposeTray();
		
		// this real close shuts down the app
		WorkbenchAdapter.getInstance().close();
	}
}

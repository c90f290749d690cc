package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.actions.ResetNicknamesJob;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.progress.UIJob;

/** 
 * This action delegate is responsible for running a utility job for reset nicknames.
 */
public class ResetNicknamesActionDelegate implements IWorkbenchWindowActionDelegate {
	
	private boolean initialized = false;

	public ResetNicknamesActionDelegate() {}

	public void dispose() {}

	public void init(IWorkbenchWindow window) {}

	/**
	 * The confirmation dialog must open on the UI thread, so it runs inside a UIJob; the reset job
	 * is scheduled only after the user answers yes.
	 */
	public void run(IAction action) {
		UIJob job = new UIJob("Reset Nicknames Job") {

			public IStatus runInUIThread(IProgressMonitor monitor) {
				/*
				 * Open up a question to confirm before continuing to do the work.
				 */
				if (!MessageDialog.openQuestion(
						DisplayLoop.getDisplay().getActiveShell(),
						Messages.ibmLotusSametimeConnect,
						Messages.resetNicknamesWarning)) {
					// Declining leaves nicknames untouched and ends the job as canceled.
					return Status.CANCEL_STATUS;
				}
				new ResetNicknamesJob().schedule();
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.INTERACTIVE);
		// A system job is hidden from progress views; interactive priority gets the dialog shown
		// promptly.
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * This method sets the enablement of this action, once, to whether user info
	 * replaces the default display name.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The flag stops later selection events from recomputing enablement, so a changed
		// preference is not picked up by this instance.
		if (!initialized) {
			action.setEnabled(PeoplePlugin.getDefault().userInfoReplacesDefaultDisplayName());
			initialized = true;
		}
	}

}

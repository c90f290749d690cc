/*
 * Reports timed progress to a QuickFindWidget from a background system job. The job wakes each
 * second and posts elapsed time as a percentage of the waiting time to the widget on the UI
 * thread. The waiting time is a quickfind preference in seconds, 15 when unset, stored here in
 * milliseconds. An interrupt ends the loop early, and cancelling the job stops it at the next
 * check.
 */
package com.ibm.collaboration.realtime.quickfind.services;

import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class TimerJob extends Job{
	protected QuickFindWidget activeWidget;
	/**
	 * Starts at 1000, so with 15000 the widget receives 6, 13, 20 and so on up to 93, using
	 * integer division (1000*100/15000 = 6).
	 */
	protected int milliseconds=1000;
	protected int waitingTime=15000;
	private static final String WAITING_TIME = "waitingTime"; //$NON-NLS-1$
	private static final String ID = "com.ibm.collaboration.realtime.quickfind"; //$NON-NLS-1$

	public TimerJob(QuickFindWidget activeWidget) {
		super("QuickFind Timer Job");	
		this.activeWidget = activeWidget;
		setSystem(true);
		//default value is 15 if the preference doesn't exist
		waitingTime = Platform.getPreferencesService().getInt(ID, WAITING_TIME, 15, null)*1000;
	}

	protected IStatus run(IProgressMonitor monitor) {	
		while(milliseconds < waitingTime){

			try{
				Thread.sleep(1000);
			}catch(InterruptedException e) {
				// An interrupt jumps the counter to the end, so the widget gets 100 once and the
				// loop exits.
				milliseconds = waitingTime ;
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// Copied into a final local because the Runnable runs later on the UI thread, while
			// the field keeps changing.
			final int elapsed = milliseconds;
			Display.getDefault().asyncExec(new Runnable () {
				public void run () {
					activeWidget.updateSearchStatus(Math.round(elapsed*100/waitingTime));							
				}
			});
			milliseconds = milliseconds+1000;

		}
		return Status.OK_STATUS;
	}
	
    
	

}

/*
 * A background job that, after updates, waits and then asks the user to restart, rescheduling
 * itself until a decision is made. The first run only reads an initial delay preference and
 * reschedules. Later runs show the restart dialog on the UI thread and either set the stop flag or
 * schedule a reminder. A run after the stop flag is set restarts the client unless the restart
 * action defers it to the next login. Every constructor funnels into the five-argument init, with
 * defaults filled in.
 */
package com.ibm.collaboration.realtime.update.util;

import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.EclipseRestartUtil;
import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.strings.LogMessages;
import com.ibm.collaboration.realtime.update.strings.Messages;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class WaitAndRestartJob extends Job {

	/**
	 * Once true, the next run ends the cycle instead of prompting again.
	 */
	private Boolean stop = Boolean.FALSE;
	private List _updates;

	private static final Logger logger = Logger.getLogger(WaitAndRestartJob.class.getPackage().getName());
	
	private boolean _useFeatures = false;
	private String _title;
	private String _message;
	private boolean _showFeatures;
	
	public WaitAndRestartJob(String name, List updates) {
		super(name);
		init(updates);
	}

	public WaitAndRestartJob(String name, List updates, boolean useFeatures) {
		super(name);
		init(updates, useFeatures);
	}
	
	public WaitAndRestartJob(String name, String title, String message, List updates, boolean useFeatures, boolean showFeatures) {
		super(name);
		init(title, message, updates, useFeatures, showFeatures);
	}

	public WaitAndRestartJob(String name, String title, String message, List updates) {
		super(name);
		init( title,  message,  updates);
	}

	private void init(List updates) {
		init(updates, true);
	}

	private void init(List updates, boolean useFeatures) {
		init(Messages.ibmLotusSametimeConnect, Messages.restartDialoMesage, updates, useFeatures, true);
	}

	private void init(String title, String message, List updates) {
		init(title, message, updates, true, true);
	}

	private void init(String title, String message, List updates, boolean useFeatures, boolean showFeatures) {
		_title = title;
		_message = message;
		_updates = updates;
		_useFeatures = useFeatures;
		_showFeatures = showFeatures;
	}

	/**
	 * Separates the initial delay run from the later prompting runs.
	 */
	private boolean firstRun = true;

	protected IStatus run(IProgressMonitor monitor) {

		if (stop) {
			String action = UpdatePluginActivator.getDefault().getRestartAction();
			
			// With the next-login action, the job ends without restarting the client.
			if (!"restart.on.next.login".equals(action)) {
				EclipseRestartUtil.restartClient();
			} 
			return Status.OK_STATUS;
		}

		if (firstRun) {
			String action = UpdatePluginActivator.getDefault().getRestartAction();
			// Setting stop now means the run after the delay restarts without showing a dialog.
			if ("restart.now.no.prompt".equals(action)) {
				stop = Boolean.TRUE;
			}
			int delayMinutes = UpdatePluginActivator.getDefault().getPrefAsInt(
					"firstTimeRestartDelayMinutes");
			
			// For example, a 5-minute preference gives 300 seconds, and the job is rescheduled
			// after 300000 ms.
			int delaySeconds = delayMinutes * 60;

			if (logger.isLoggable(Level.FINE)) {
				if ("restart.now.no.prompt".equals(action)) {
					logger.fine(NLS.bind(LogMessages.restartWithoutPrompt, new Integer(delaySeconds)));
				} else {
					logger.fine(NLS.bind(LogMessages.remindRestart, new Integer(delaySeconds)));
				}
			}

			firstRun = false;
			this.schedule(delaySeconds * 1000);

		} else {
			// syncExec blocks the job thread until the dialog closes, so stop and any reschedule
			// are set before run returns.
			DisplayLoop.getDisplay().syncExec(new Runnable() {
				public void run() {
					int ret = RestartNeededDialog.openQuestion(DisplayLoop.getDisplay().getActiveShell(), _updates,
														_title, _message, _useFeatures, _showFeatures);

					String action = UpdatePluginActivator.getDefault().getRestartAction();
					
					// Button 0 or a forcing action reschedules immediately, so the stop branch
					// runs next.
					if ((ret == 0 || "restart.now".equals(action)) || "restart.on.next.login".equals(action)  ) {
						stop = Boolean.TRUE;
						WaitAndRestartJob.this.schedule(0);
					} else if (ret == 1 && "restart.or.do.not.restart".equals(action)) {
						stop = Boolean.TRUE;
					} else {
						int delayMinutes = UpdatePluginActivator.getDefault().getPrefAsInt(
								"restartRemindDelayMinutes");

						if (logger.isLoggable(Level.FINE)) {
							logger.fine(NLS.bind(LogMessages.remindRestartAgain, new Integer(delayMinutes)));
						}

						// For example, 30 minutes gives 1800000 ms before the dialog is shown
						// again.
						WaitAndRestartJob.this.schedule(delayMinutes * 60 * 1000);
					}
				}
			});
		}
		return Status.OK_STATUS;
	}
}

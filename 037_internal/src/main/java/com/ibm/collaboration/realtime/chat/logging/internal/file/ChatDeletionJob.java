package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingPreferences;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPolicy;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that checks the chat logging policy for how long to keep chat log files.
 * Deletes chat log files that are older than the specified time frame.
 *
 */
public class ChatDeletionJob extends Job {
	/**
	 *  timer counting the minutes since old chat log files were last deleted
	 */
	private long deletionTimer;
	/**
	 * the interval at which old chat log files are deleted (in minutes)
	 */
	private static int DELETION_INTERVAL = 12 * 60;
	/**
	 *  the interval for checking the timers (in minutes)
	 */
	private static int CHECK_TIMER_INTERVAL = 1 * 60;
	
	/**
	 * flag that indicates that this might be the first time we have run
	 */
	private boolean firstTime = true;


	/**
	 * Constructs a new job
	 */
	public ChatDeletionJob() {
		super("ChatDeletionJob");
	}
	
	/**
	 * Runs the job and schedules itself when done.
	 * @param monitor
	 * @return status
	 */
	protected IStatus run(IProgressMonitor monitor) {
		// The job reruns every hour and only the hourly ticks after the first run add to the
		// timer, so the first deletion check happens on the 14th run. That is about 13 hours after
		// the first run, then every 12 hours.
		if (deletionTimer >= DELETION_INTERVAL) {
			if (ChatLoggingUtil.getChatLoggingService() != null) {
				if (ChatLoggingPreferences.getPreferredService().equalsIgnoreCase("service.file")){
					// Deletion is skipped when the policy value is Integer.MAX_VALUE.
					if(ChatLoggingPolicy.getAutoDeleteChatDaysPolicy() != Integer.MAX_VALUE){
						FileLoggingService.getInstance().deleteOldFiles();
					}
				}
						
			}
			// The timer resets even when deletion was skipped, so checks stay 12 hours apart.
			deletionTimer = 0;
		} else {
			// The first run does not count toward the interval.
			if (firstTime == false){
				deletionTimer += CHECK_TIMER_INTERVAL;
			}else{
				firstTime = false;
			}
		}
		
		//do it again in CHECK_TIMER_INTERVAL minutes
		schedule(CHECK_TIMER_INTERVAL*60*1000);
		return Status.OK_STATUS;
	}

}

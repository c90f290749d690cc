/*
 * Runs as an Eclipse background job that asks the user every five minutes whether to restart, and
 * restarts the workbench once they agree. The wait runs on the job thread, while the question and
 * the restart run synchronously on the display thread, so the loop checks the flag again only
 * after the user has answered.
 */
package com.ibm.collaboration.realtime.telephony.voip;

import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;

public class WaitAndRestartJob extends Job {

	private Boolean stop = Boolean.FALSE;
	
	private static final Logger logger = Logger.getLogger(WaitAndRestartJob.class.getName());
	
	public WaitAndRestartJob(String name) {
		super(name);	
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		while(stop == Boolean.FALSE){
			synchronized (stop) {
				try {
					// 5 * 60 * 1000 = 300000 ms; an interrupt is logged and ends the wait early,
					// and the question is still asked.
					stop.wait(5 * 60 * 1000);
				} catch (InterruptedException e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
			    
			    DisplayLoop.getDisplay().syncExec(new Runnable() {
					
					@Override
					public void run() {
						int ret = RestartNeededDialog.openQuestion(DisplayLoop.getDisplay().getActiveShell());
						// Only answer 0 ends the loop; any other answer starts another five-minute
						// wait.
						if(ret == 0){
							stop = Boolean.TRUE;
						}
						
					}
				});
			    
			 
			}
		}
		
		DisplayLoop.getDisplay().syncExec(new Runnable() {
			
			@Override
			public void run() {
				PlatformUI.getWorkbench().restart();
			}
		});
		
		
		return Status.OK_STATUS;
	}

}

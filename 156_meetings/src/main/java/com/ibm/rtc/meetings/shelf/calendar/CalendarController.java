/*
 * Drives periodic calendar polling and meeting alerts for the shelf. loadMeetings schedules one
 * reused background job, which loops while the loadMeetings flag stays true. Each run fetches
 * meetings through LocalCalendar when a server community exists and alerts are enabled, then
 * reschedules itself after CALENDARPOLL_MSEC. Every fetched meeting gets a launch listener; when
 * it fires, a background job checks preferences and passes a UI job to
 * MeetingShelfController.resolveChairError, and that UI job opens the alert window. unloadMeetings
 * clears the flag, cancels the job, empties the cached list and cancels LocalCalendar's timer.
 */
package com.ibm.rtc.meetings.shelf.calendar;

import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.ui.dialogs.MeetingAlertWindow;
import com.ibm.rtc.meetings.util.MeetingLaunchListener;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

/**
 * Singleton responsible for the logic behind the calendar albeit not interface 
 * logic.
 */
public class CalendarController {  
	
	private static final Logger logger = Logger.getLogger(CalendarController.class.getName());
	
	/**
	 * Shared instance, created on the first getDefault call.
	 */
	private static CalendarController controller = null;
	
	/**
	 * The last list returned by LocalCalendar.getMeetings, sorted by start time; null before the
	 * first fetch and after unloadMeetings.
	 */
	private List<ShelfMeeting> calentries = null;
	/**
	 * Guard read by both loadMeetings and the job's run: set once loading is requested and cleared
	 * by unloadMeetings, after which a run neither fetches nor reschedules.
	 */
	private boolean loadMeetings = false;
	/**
	 * Replaced by a new instance on each fetch and shared by every meeting in that fetch.
	 */
	private MeetingLaunchListenerImpl meetingLaunchListener;
	/**
	 * Created on the first load and reused for every later schedule and for cancel.
	 */
	private Job loadMeetingsJob = null;
	
	public static CalendarController getDefault(){
		if(controller == null){
			controller = new CalendarController();
		}
		return controller;
	}
	
	private static final int CALENDARPOLL_MSEC = 1800000; // 30 minutes, in MS
	
	
	public CalendarController(){
	}
	
	/**
	 * time is the delay in milliseconds before the job runs. Without runAgain, a call made after
	 * loading has started is ignored; the job itself passes true to reschedule. Example:
	 * loadMeetings(0, false) on a fresh controller sets the flag and runs the job at once, and a
	 * second loadMeetings(0, false) does nothing.
	 */
	public void loadMeetings(int time, boolean runAgain){
		if(runAgain || !loadMeetings){
			loadMeetings = true;
			if(loadMeetingsJob == null){
				loadMeetingsJob = new LoadMeetingsJob("load meetings job");
				// A system job is kept out of the user-visible progress views.
				loadMeetingsJob.setSystem(true);
			}
			loadMeetingsJob.schedule(time);
		}
	}
	
	/**
	 * Gets meetings, returns as list
	 * @throws LocalCalendarException 
	 */
	public List<ShelfMeeting> getMeetings() throws LocalCalendarException{
		
    	if(logger.isLoggable(Level.FINER))
    		logger.finer("Getting meetings from Calendar");
    	
		// A LocalCalendarException from the calendar services propagates before the cache or
		// listener is touched; on success the cached list is replaced and each meeting gets the
		// new listener.
		calentries = LocalCalendar.getMeetings(); // returned sorted
		addMeetingListener(calentries);
		return calentries;
	}
	/**
	 * The list is cleared in place as well as dropped, so callers still holding the list returned
	 * by getMeetings see it empty.
	 */
	public void unloadMeetings(){
		loadMeetings = false;
		if(loadMeetingsJob != null)
			loadMeetingsJob.cancel();
		if(calentries!=null)
			calentries.clear();
		calentries = null;
		// Timer.cancel discards the tasks LocalCalendar scheduled on its shared timer for the
		// meetings' start times.
		LocalCalendar.cancelMeetingTimer();
	}
	
	/**
	 * One listener instance serves every meeting in the collection; an empty collection only
	 * replaces the field.
	 */
	protected void addMeetingListener(Collection<ShelfMeeting> meetings){
		meetingLaunchListener = null;
		meetingLaunchListener = new MeetingLaunchListenerImpl();
		for(ShelfMeeting m : meetings){
			m.addMeetingLaunchListener(meetingLaunchListener);
		}
	}
	
	/**
	 * Poll loop body: it fetches only when at least one server community is configured and meeting
	 * alerts are on, and while loading is on it reschedules itself even after a failed fetch.
	 */
	private class LoadMeetingsJob extends Job {
		public LoadMeetingsJob(String name){
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			if(loadMeetings){
				try{
					if(PreferencesUtil.getServerCommunities().size() > 0){
						if(PreferencesUtil.getShowMeetingAlert()){
							getMeetings();
						}
					}
				}catch(Exception e){
					// Fetch failures, including LocalCalendarException when no calendar service is
					// installed, are logged only at FINE, so polling continues on the next cycle.
					if(logger.isLoggable(Level.FINE))
						logger.log(Level.FINE,e.getMessage(), e);
				}
				// reschedule
				loadMeetings(CALENDARPOLL_MSEC, true);
			}
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * Takes a meeting's launch callback and moves the work into a background job, so the caller's
	 * thread is not held.
	 */
	private class MeetingLaunchListenerImpl implements MeetingLaunchListener{

		public void launchMeeting(final ShelfMeeting meeting) {
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE,"Scheduled calendar alert - display alert");
			Job job = new Job("resolve chair launch meeting alert job"){
				protected IStatus run(IProgressMonitor monitor) {  
 
							try{
								// The servers and the hide-UI setting are checked when the meeting
								// fires, not when it was loaded, so a change in between suppresses
								// the alert.
								Map server = PreferencesUtil.getServerCommunities();
								if(server != null){
									if(server.size() > 0){
										if(!MeetingsPlugin.getDefault().shouldHideUI()){
											LaunchMeetingAlertJob job = new LaunchMeetingAlertJob(meeting, "launch meeting alert");
											job.setSystem(true);
											// The alert job is not scheduled here; it is handed to
											// resolveChairError, which decides whether and when it
											// runs.
											MeetingShelfController.getDefault().resolveChairError(meeting, null, job);
										}
									}
								}
							}catch(Exception e){
								if(logger.isLoggable(Level.SEVERE))
									logger.log(Level.SEVERE,e.getMessage(),e);
							}        
					return Status.OK_STATUS;
				}
				
			};
			job.setSystem(true); // background
			job.schedule();
		}
		
	}
	
	/**
	 * A UIJob runs on the UI thread, which opening the alert window needs.
	 */
	private class LaunchMeetingAlertJob extends UIJob{
		private ShelfMeeting meeting;
		public LaunchMeetingAlertJob(ShelfMeeting meeting, String name){
			super(name);
			this.meeting = meeting;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			if(logger.isLoggable(Level.FINER))
				logger.finer("Attempting to launch meeting alert");
			boolean showMeetingAlert = MeetingsPlugin.getDefault().getPrefAsBoolean("meetings.showMeetingAlert");
            // && binds tighter than ||, so this reads (no chair contact id and not found by UUID)
            // or alerts turned off. Example: with a null chair id, found by UUID, and alerts on,
            // both sides are false and the window opens.
            if((meeting.getChairContactId() == null) && (! meeting.isFoundByUUID()) || (showMeetingAlert == false)){
                if(logger.isLoggable(Level.FINER))
                    logger.finer("Failed to resolve chair contact id, cannot open meeting alert");
            }else{
                if(logger.isLoggable(Level.FINER))
                    logger.finer("Meeting chair contact id was not null or room was found by UUID, opening new WndMeetingAlert");
                MeetingAlertWindow wnd = new MeetingAlertWindow();
                wnd.setMeeting(meeting);
                wnd.open();
            }
            return Status.OK_STATUS;
		}
		
	}
	
}

package com.ibm.collaboration.realtime.calendar;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.calendar.common.exception.CalendarException;
import com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider;
import com.ibm.collaboration.realtime.calendar.common.service.CalendarUploadService;
import com.ibm.collaboration.realtime.calendar.common.utils.MeetingCheckSum;
import com.ibm.collaboration.realtime.calendar.common.utils.PhoneNumberAndPasscodeParser;
import com.ibm.collaboration.realtime.calendar.strings.LogMessages;
import com.ibm.collaboration.realtime.calendar.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.EditStatusDialog;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;

/**
 * Polls the calendar services, keeps a per-type cache of entries, schedules start and end tasks
 * for each entry to change the user's status, and optionally mirrors entries to an upload service.
 */
public class CalendarPlugin extends RtcUIPlugin {
	public static final String SERVICE_OUTLOOK = "com.ibm.collaboration.realtime.exchange.calendar.ExchangeCalendarService"; //$NON-NLS-1$
	public static final String SERVICE_NOTES = "com.ibm.collaboration.realtime.calendar.notes.NotesCalendarService"; //$NON-NLS-1$
	public static final String SERVICE_UNIFIED = "com.ibm.collaboration.realtime.calendar.UnifiedCalendarService"; //$NON-NLS-1$

	// Calendar preferences related constants
	public static final String PREF_VALIDATE_EXISTENCE = "validateExistence"; //$NON-NLS-1$
	public static final String PREF_PROMPT_ME = "promptMe"; //$NON-NLS-1$
	public static final String PREF_AUTO_CHANGE = "autoChange"; //$NON-NLS-1$
	public static final String PREF_STATUS_MSG = "statusMsg"; //$NON-NLS-1$
	public static final String PREF_ENABLED = "enabled"; //$NON-NLS-1$
	public static final String PREF_SETBACK = "setback"; //$NON-NLS-1$
	public static final String PREF_ALERT_ME = "alertMeWhenMeetingStarts"; //$NON-NLS-1$
	public static final String PREF_ALWAYS_PROMPT_ME = "alwaysPromptMe"; //$NON-NLS-1$
	public static final String LOTUS_NOTES_PREFERENCEPAGE = "com.ibm.collaboration.realtime.notes.preferences.LotusNotesPreferencePage"; //$NON-NLS-1$

	// Message Event Codes defined by Calendar plugin.
	public final static MessageEventCode StatusPromptDialog = 
		new MessageEventCode("/app/calendar/statusPrompt"); //$NON-NLS-1$
	public final static MessageEventCode CalendarSync =
		new MessageEventCode("/app/calendar/sync"); //$NON-NLS-1$
	public final static MessageEventCode CalendarSynched = 
		new MessageEventCode("/app/calendar/synched"); //$NON-NLS-1$
	public final static MessageEventCode CalendarEntryChanged = 
		new MessageEventCode("/app/calendar/changed"); //$NON-NLS-1$
	
	private volatile boolean isSwitched = false;
	private static CalendarPlugin plugin;
	protected static final Logger logger = Logger.getLogger(CalendarPlugin.class
			.getPackage().getName());
	private Timer pollTimer;
	private long pollInterval = defaultPollInterval; // 10 minutes
	private static final long defaultPollInterval = 600000L; // 10 minutes

	/**
	 * Keyed by calendar type, then by entry guid.
	 */
	private Hashtable<String, Hashtable<String, CalendarEntry>> currentCalendars = new Hashtable<String, Hashtable<String, CalendarEntry>>();

	/**
	 * Keyed by entry guid. A key being present means the start and end tasks are scheduled, and
	 * addTask skips any entry already here.
	 */
	private Hashtable<String, CalendarEntryTasks> currentTimerTasks = new Hashtable<String, CalendarEntryTasks>();

	/**
	 * This is the upload service's snapshot from the start of a sync. completeCalendarSynch
	 * removes the entries found locally, and the ones left are sent as deleted.
	 */
	private Hashtable<String, CalendarEntry> serverCalendar = null;

	private CalendarUploadService cus = null;

	/**
	 * Raised by start tasks and lowered by end tasks or by cancelling an end task. It never goes
	 * below 0.
	 */
	private int activeMeetingCount = 0;
	private Timer meetingStatusTimer = null;
	private static boolean isNotesPasswordDialogOpen = false;
	
	private static class CalendarEntryTasks {
		private final TimerTask startTask;
		private final TimerTask endTask;
		
		public CalendarEntryTasks(CalendarTimerTask startTask,
								  CalendarTimerEndTask endTask) {
			this.startTask = startTask;
			this.endTask = endTask;
		}
		
		/**
		 * Cancelling the end task can run its end-of-meeting processing at once if the meeting has
		 * already started, so removing an in-progress entry restores status.
		 */
		public void cancel() {
			startTask.cancel();
			endTask.cancel();
		}
	}

	public CalendarPlugin() {
		super();
		plugin = this;
	}

	/**
	 * Job that validates the available calendar services.
	 */
	private class ValidateExistenceJob extends Job {

		ValidateExistenceJob() {
			super("ValidateExistenceJob"); //$NON-NLS-1$
			setSystem(true);
		}

		protected IStatus run(IProgressMonitor monitor) {
			CommunityInternal comm = CommunityUtil.getDefaultCommunity();
			if (comm != null && comm.isLoggedIn()) {
				boolean notesServiceValidated = false;
				boolean hasValidService = false;
				Object[] calendarServices = ServiceHub.getServicesByType(CalendarServiceProvider.SVC_TYPE);
				IPreferenceStore preferenceStore = getPreferenceStore();
				CalendarServiceProvider unifiedCsp = null;
				
				if (calendarServices != null) {
					for (Object o : calendarServices) {
						CalendarServiceProvider csp = (CalendarServiceProvider) o;
						
						if (csp.getCalendarType().equals(SERVICE_UNIFIED)) {
							unifiedCsp = csp;
							
						} else if (csp.getCalendarType().equals(SERVICE_OUTLOOK)) {	
							// Verify the outlook access library also.
							hasValidService = validateOutlookService(csp);
							if (hasValidService) {
								logger.log(Level.FINE, LogMessages.ocalsvc_avail);
								
								// This should only be set if the outlook access library is
								// valid.
								preferenceStore.setValue("outlook_available", true); // $NON_NLS$
							} else {
								logger.log(Level.FINE, LogMessages.ocalsvc_notavail);
							}
							
						} else if (csp.getCalendarType().equals(SERVICE_NOTES)) {
							// Inside Notes the Notes service counts as valid without calling
							// isValid.
							if (PlatformUtil.isNotes()) 
								notesServiceValidated = true;
							else
								notesServiceValidated = validateNotesService(csp);
							
							if (notesServiceValidated) {
								logger.log(Level.FINE, LogMessages.ncalsvc_avail);
								preferenceStore.setValue("notes_available", true); //$NON-NLS-1$ 
							} else {
								logger.log(Level.FINE, LogMessages.ncalsvc_notavail);
							}
						}
					}
				}
				
				// Only the first upload service found is used.
				Object[] uploadServices = ServiceHub.getServicesByType("com.ibm.collaboration.realtime.calendar.common.CalendarUploadService"); //$NON-NLS-1$
				if (uploadServices != null && uploadServices.length > 0) {
					cus = (CalendarUploadService)uploadServices[0];
					logger.log(Level.FINE, LogMessages.cal_upload_avail);
				}
				
				if (!hasValidService && !notesServiceValidated) {
					WorkbenchAdapter.getInstance().filterPreferencePage(
							"com.ibm.collaboration.realtime.calendar.preferences.CalendarPreferencePage");
				}
				
				// The first poll runs 60000 ms, which is one minute, after validation. It starts
				// only if the unified service exists and auto status change is on.
				if (unifiedCsp != null && isEnabledAutoStatusChange()) {
					// start with a timer a minute from now
					startPollTimer(60000);
				}
				
				// set the preference so this will not happen again
				preferenceStore.setValue(PREF_VALIDATE_EXISTENCE, false);

				return Status.OK_STATUS;

			} else {
				// try again in 1 second
				ValidateExistenceJob job = new ValidateExistenceJob();
				job.schedule(1000);

				return Status.OK_STATUS;
			}
		}
	}

	/**
	 * Verify if an Outlook service is available.
	 * 
	 * @param csp
	 *            a calendar service provider
	 * @return true if calendar service is available, otherwise false
	 */
	private boolean validateOutlookService(
			CalendarServiceProvider csp) {
		boolean hasValidService = false;
		try {
			hasValidService = csp.isValid();

		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.ocal_ex, e));
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.ocal_svc_valid,
					hasValidService));
		}

		return hasValidService;
	}

	/**
	 * Verify if a Notes service is available.
	 * 
	 * @param csp
	 *            a calendar service provider
	 * @return true if calendar service is available, otherwise false
	 */
	private boolean validateNotesService(CalendarServiceProvider csp) {
		boolean hasValidService = false;
		try {
			hasValidService = csp.isValid();

		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.ocal_ex, e));
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.ncal_svc_valid,
					hasValidService));
		}

		return hasValidService;
	}

	/**
	 * This method is called upon plug-in activation.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);

		IPreferenceStore preferenceStore = getPreferenceStore();
		int interval = preferenceStore
				.getInt("interval"); //$NON-NLS-1$
		setPollInterval(interval);
		preferenceStore.setValue("outlook_available", false); //$NON-NLS-1$
		preferenceStore.setValue("notes_available", false); //$NON-NLS-1$

		ValidateExistenceJob job = new ValidateExistenceJob();
		job.schedule(1000);
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static CalendarPlugin getDefault() {
		return plugin;
	}

	/**
	 * 
	 * @param entry -
	 *            the calendar entry to schedule
	 */
	private void addTask(CalendarEntry entry) {
		if (!isEnabledAutoStatusChange()) {
			logger.log(Level.FINE, LogMessages.add_autostat_notavail);
			return;
		}

		if (entry.getGuid() == null || entry.getGuid().equals("")) { //$NON-NLS-1$
			logger.log(Level.FINE, LogMessages.guid_notavail);
		} else if (currentTimerTasks.containsKey(entry.getGuid())) {
			// Added - already registered (if necessary - move on, nothing to do)
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.cal_reg, entry));
			}
		} else {
			if ((new Date()).getTime() > entry.getEndTime()) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(
							LogMessages.cal_endtime_passed, entry));
				}
			} else if (isUnprocessedMeeting(entry)) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(new StringBuilder("Unprocessed: [").append(entry).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				CalendarTimerTask cTask = new CalendarTimerTask(entry);
				CalendarTimerEndTask endTask = new CalendarTimerEndTask(entry);

				Timer meetingStatusTimer = getMeetingStatusTimer();
				// java.util.Timer runs a task whose time has already passed at once. A meeting
				// already in progress when it is first seen gets its start task straight away.
				meetingStatusTimer.schedule(cTask, cTask.getStartTime());
				meetingStatusTimer.schedule(endTask, endTask.getEndTime());
				currentTimerTasks.put(entry.getGuid(), new CalendarEntryTasks(cTask, endTask));
			}
		}
	}

	/**
	 * Delete a calendar entry task from the timer task table
	 * 
	 * @param entry
	 *            The calendar entry representing the task
	 */
	private void deleteTask(CalendarEntry entry) {
		if (!isEnabledAutoStatusChange()) {
			logger.log(Level.FINE, LogMessages.del_autostat_notavail);
			return;
		}

		if (currentTimerTasks.containsKey(entry.getGuid())) {
			// Delete of scheduled entry - remove entry from timer
			// tasks hash table
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.cal_task_del,
						entry));
			}

			currentTimerTasks.remove(entry.getGuid()).cancel(); 
		}
	}
	
	/**
	 * Cancels every registered entry, so status is restored for any meeting in progress.
	 */
	public void deleteTasks() {
		Enumeration keys = currentTimerTasks.keys();

		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			currentTimerTasks.remove(key).cancel();
		}
	}

	/**
	 * The TimerTask that runs at the start time of the calendar entry
	 * 
	 */
	private class CalendarTimerTask extends TimerTask {
		private final Date startTime;
		private final CalendarEntry entry;

		/**
		 * Constructor for CalendarTimerTask
		 * 
		 * @param entry
		 *            The calendar entry for which the timer task has been
		 *            created
		 */
		CalendarTimerTask(final CalendarEntry entry) {
			this.startTime = new Date(entry.getStartTime());
			this.entry = entry;
		}

		/**
		 * @return the start time of the calendar entry
		 */
		Date getStartTime() {
			return this.startTime;
		}

		@Override
		public void run() {
		    // Only process if the calendar entry is not considered draft
	        if (!this.entry.isDraft()) {
	            incrementActiveMeetingCount();
	        
	            AlertInfo ai = new AlertInfo();
	            ai.setTitle(Messages.calendarAlert);
	            ai.setSubjectBarText(Messages.calendarAlert);
	            ai.setMessage(NLS.bind(Messages.calendarEntry, entry.getSubject()));
	            ai.setIcon(ImageCache.getImage(ImageCache.getInMeetingStatusImage()));
	            ai.setPlaySound(true);
	            ai.setAlertType(1);
	            ai.setKey("/app/calendar"); //$NON-NLS-1$
	            
	            // Depending on the user preference, either prompt to modify the
	            // status or set the status directly.
	            IPreferenceStore im_store = ImHub.getDefault().getPreferenceStore();
	            IPreferenceStore calendar_store = getPreferenceStore();
	            
	            if (activeMeetingCount >= 1) {
	                // The status from before the meeting is saved only once per run of overlapping
	                // meetings, so a second meeting does not save "inMeeting" as the status to
	                // restore.
	                if (!isSwitched) {
	                    isSwitched = true;
	                    
	                    List<CommunityInternal> communities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
	                    for (CommunityInternal community : communities) {
	                        String status = community.getStatus();
	                        CommunityConfig cc = community.getConfig();
	                        String msg = null;
	                        
	                        String idleStatus = cc.getBeforeIdleStatus();
	                        String lockStatus = cc.getBeforeLockStatus();
	                        
	                        // Verify if the system already went idle or locked. If so, use the
	                        // idle  or lock status previously set.
	                        if (null != idleStatus) {
	                            status = idleStatus;
	                            msg = cc.getBeforeIdleMessage();
	                        } else if (null != lockStatus) {
	                            status = lockStatus;
	                            msg = cc.getBeforeLockMessage();
	                        } else {
	                            msg = community.getCurrentStatusText(status);
	                        }
	                        
	                        im_store.setValue("setbackStatus", status); //$NON-NLS-1$
	                        cc.setBeforeCalMtgStatus(status);
	                        cc.setBeforeCalMtgMessage(msg);
	                        
	                        if (logger.isLoggable(Level.FINER)) {
	                            logger.finer(new StringBuilder("setBeforeCalMtgStatus [") //$NON-NLS-1$
	                                    .append(status)
	                                    .append("] with message [") //$NON-NLS-1$
	                                    .append(msg)
	                                    .append("] for community [") //$NON-NLS-1$
	                                    .append(community.getAlias())
	                                    .append("]").toString()); //$NON-NLS-1$
	                        }
	                    }
	                }
	                // With the prompt preference set, the status is not changed. The alert gets a
	                // button that posts StatusPromptDialog instead.
	                if (calendar_store.getBoolean(PREF_PROMPT_ME)) {
	                    // Set alertType to alert with actions
	                    ai.setAlertType(2);
	                
	                    Vector<MessageEventMenuMap> buttons = new Vector<MessageEventMenuMap>(2);
	                    
	                    MessageEvent me = new MessageEvent(StatusPromptDialog);
	                    buttons.add(new MessageEventMenuMap(Messages.setMyStatus, 
	                            Messages.setMyStatusTooltip, me));
	                    
	                    ai.setActionButtonsData(buttons);
	                    if (logger.isLoggable(Level.FINER))
	                        logger.finer("Prompt me when a calendar meeting starting"); //$NON-NLS-1$
	                } else if (!this.entry.isMarkavailable()) {
	                    String calendarStatusMessage = getDefault().getPreferenceStore().getString(PREF_STATUS_MSG);
	                    List<CommunityInternal> communities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
	                    for (CommunityInternal community : communities) {
	                        CommunityConfig cc = community.getConfig();
	                        cc.setCanendarStatusMessage(calendarStatusMessage);
	                        community.setStatus("inMeeting", calendarStatusMessage); //$NON-NLS-1$
	                        // Set isInCalendarMeeting to true here so the
	                        //   idle check will not reset status.
	                        cc.setIsInCalendarMeeting(true);
	                        
	                        // Reset current idle status to null in case we're changing the
	                        // status during a meeting in which case we want beforeIdleStatus
	                        // to be null so we don't restore to the previous status in the 
	                        // restoreStatus method.
	                        cc.setBeforeIdleStatus(null);

	                        if (logger.isLoggable(Level.FINER)) {
	                            logger.finer(new StringBuilder("In a calendar meeting, set status to [In a meeting] for community [") //$NON-NLS-1$
	                                .append(community.getAlias())
	                                .append("]").toString()); //$NON-NLS-1$
	                        }
	                    }
	                }
	            }
	            // Without the alert preference, an alert is posted only when both the
	            // always-prompt and prompt preferences are set.
	            if (calendar_store.getBoolean(PREF_ALERT_ME)) {
	                MessageEvent me = new MessageEvent(MessageEventConstants.AlertUser);
	                me.setProperty("alert_info_key", ai); //$NON-NLS-1$
	                me.setProperty("alert_settings_key", "/app/calendar"); //$NON-NLS-1$ //$NON-NLS-2$
	                MessageProcessor.getInstance().postMessageEvent(me);
	            } else {
	                if (calendar_store.getBoolean(PREF_ALWAYS_PROMPT_ME) && calendar_store.getBoolean(PREF_PROMPT_ME)) {
	                    MessageEvent me = new MessageEvent(MessageEventConstants.AlertUser);
	                    me.setProperty("alert_info_key", ai); //$NON-NLS-1$
	                    me.setProperty("alert_settings_key", "/app/calendar"); //$NON-NLS-1$ //$NON-NLS-2$
	                    MessageProcessor.getInstance().postMessageEvent(me);
	                }   
	            }
	        }
		}
	}

	/**
	 * The TimerTask that runs at the end time of the calendar entry
	 * 
	 */
	private class CalendarTimerEndTask extends TimerTask {
		private boolean hasRun = false;
		private final Date endTime;
		private final CalendarEntry entry;

		/**
		 * Constructor for CalendarTimerEndTask
		 * 
		 * @param entry
		 *            The calendar entry for which the timer task has been
		 *            created
		 */
		CalendarTimerEndTask(final CalendarEntry entry) {
			this.entry = entry;
			this.endTime = new Date();
			this.endTime.setTime(entry.getEndTime());
		}

		/**
		 * @return the end time of the calendar entry
		 */
		Date getEndTime() {
			return this.endTime;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// hasRun is set before process() because deleteTask below cancels this same task;
			// cancel() then sees hasRun and does not run process() a second time.
			hasRun = true;
			process();
			getDefault().deleteTask(entry);
		}
		
		/**
		 * The status is restored only when the last overlapping meeting ends, which is when the
		 * count drops to 0.
		 */
		private void process() {
			if (decrementActiveMeetingCount() == 0) {
				if (getDefault().
						getPreferenceStore().
						getBoolean(CalendarPlugin.PREF_SETBACK)) {
	
					CalendarPlugin.this.isSwitched  = false;
					List<CommunityInternal> communities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();

					for (CommunityInternal community : communities) {
						CommunityConfig cc = community.getConfig();
						String idleStatus = cc.getBeforeIdleStatus();
						String lockStatus = cc.getBeforeLockStatus();
						
						if (logger.isLoggable(Level.FINER)) {
							logger.finer(new StringBuilder("Handling status change for community [") //$NON-NLS-1$
									.append(community.getAlias())
									.append("]").toString()); //$NON-NLS-1$
						}
						
						if (PlatformUtil.isNotes() && cc.getBeforeNotesLockStatus() != null) {
							// Notes is locking the status, we'll leave it alone.
							if (logger.isLoggable(Level.FINER))
								logger.finer("Notes is locking, skip to change status when calendar meeting ending"); //$NON-NLS-1$
						} else if (idleStatus != null) {
							String status = cc.getIdleStatus();
							
							if (status == null)
									status = "idle"; //$NON-NLS-1$
							
							community.setStatus(status, cc.getCurrentIdleMessage());
							
							if (logger.isLoggable(Level.FINER)) {
								logger.finer(new StringBuilder("Idle: change status to [") //$NON-NLS-1$
										.append(status)
										.append("] with message [") //$NON-NLS-1$
										.append(cc.getCurrentIdleMessage())
										.toString());
							}
							
						} else if (lockStatus != null) {
							String status = cc.getLockStatus();
							
							// Never restore a lock status of idle; use away instead.
							if (status != null && status.equals("idle")) //$NON-NLS-1$
								status = "away"; //$NON-NLS-1$
							
							community.setStatus(status, cc.getCurrentLockMessage());
							
							if (logger.isLoggable(Level.FINER)) {
								logger.finer(new StringBuilder("Lock: change status to [") //$NON-NLS-1$
										.append(status)
										.append("] with message [") //$NON-NLS-1$
										.append(cc.getCurrentLockMessage())
										.toString());
							}
						} else {
							String status = cc.getBeforeCalMtgStatus();
							String msg = cc.getBeforeCalMtgMessage();
							
							// Fall back to active when there is no previous status or it was offline.
							if ((status == null) || (status.equals("offline"))) { //$NON-NLS-1$
								status = "active"; //$NON-NLS-1$
								msg = cc.getCurrentActiveMessage();
							}
							community.setStatus(status, msg);
							
							if (logger.isLoggable(Level.FINER)) {
								logger.finer(new StringBuilder("Normal: change status to [") //$NON-NLS-1$
										.append(status)
										.append("] with message [") //$NON-NLS-1$
										.append(msg)
										.toString());
							}
						}
					}
				}
				// Always set this flag to false
				for (CommunityInternal community : (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities()) {
					CommunityConfig cc = community.getConfig();
					cc.setIsInCalendarMeeting(false);	
					cc.setBeforeIdleStatus(null);
					if(community.isLoggedIn())
					{
						
						cc.setBeforeCalMtgStatus(null);
						cc.setBeforeCalMtgMessage(null);
					}
				}
			}
		}
		private boolean hasRun() {
			return hasRun;
		}
		
		/**
		 * Cancelling after the meeting has started but before this task has run still does the
		 * end-of-meeting work, so the count and status recover when an in-progress entry is
		 * removed. Cancelling before the start time does nothing extra, matching a start task that
		 * never incremented the count.
		 */
		public boolean cancel() {
			if (!hasRun() && System.currentTimeMillis() > entry.getStartTime())
				process();
			return super.cancel();
		}

	}

	/**
	 * Start the poll timer.
	 * 
	 * @param future -
	 *            when to start the timer in milliseconds
	 */
	public void startPollTimer(long future) {
		cancelPollTimer();

		// A cancelled Timer cannot schedule again, so each call makes a new daemon timer after
		// cancelling the previous one.
		pollTimer = new Timer(true);

		if (pollInterval == 0)
			pollInterval = defaultPollInterval;

		// A future of 0 means wait one full poll interval. Any delay is raised to at least one
		// minute. For example, a future of 30000 gives 60000, and an interval preference of 0
		// gives the 600000 default.
		long delay = future == 0 ? pollInterval : future;
		if (delay < 60*1000) {
		    if (logger.isLoggable(Level.FINE)) {
		        logger.fine(new StringBuilder("Poll interval ").append(delay) //$NON-NLS-1$
		                .append(" is less than 1 minute. Set it to 1 minute.").toString()); //$NON-NLS-1$
		    }
		    delay = 60*1000;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.nxt_poll,
					new Long(delay / 60000L)));
		}

		pollTimer.schedule(new CalendarPoll(), delay);
	}

	/**
	 * Cancel the poll timer and start calendar synch with the server calendar
	 */
	public void startCalendarSynch() {
		cancelPollTimer();

		if (isCalendarUploadServiceEnabled()) {
			serverCalendar = cus.calendarSynchStarted();
		}
	}
	
	/**
	 * Called when data from the local calendar adapter has completed. Sends any new entries to the 
	 * server calendar.
	 * 
	 * @param requeue
	 *            true if processing the local calendar already reported changes.
	 */
	public void completeCalendarSynch(boolean requeue) {
		boolean changesMadeToServerCal = false;
		// The next poll is scheduled before any upload work, so a failure below does not stop
		// polling.
		startPollTimer(0);

		if (isCalendarUploadServiceEnabled()) {
			Enumeration localCalHashElements = currentCalendars.elements();

			// Run through the local calendar, looking for any new entries. if one is found add it to the server calendar
			while (localCalHashElements.hasMoreElements()) {
				Hashtable<String, CalendarEntry> hash = (Hashtable<String, CalendarEntry>)localCalHashElements.nextElement();
				Enumeration hashEnum = hash.elements();
				while (hashEnum.hasMoreElements()) {
					CalendarEntry entry = (CalendarEntry)hashEnum.nextElement();
					
					// serverCalendar is set by startCalendarSynch under the same upload-service
					// check. Removing matches here leaves only the entries that are no longer in
					// any local calendar.
					if (serverCalendar.containsKey(entry.getGuid()))
						// if the server already contains this entry, no further action necessary
						serverCalendar.remove(entry.getGuid());
					else {
						// if the calendar adapter has found new entries, set a flag and at the end of this method,
						// we send a calendar update to the server
						if (!requeue) {
							// When requeue is true, processCalendar has already reported these
							// entries, so they are not sent again.
							changesMadeToServerCal = changesMadeToServerCal | processCalendarEntry(entry);
						}
					}
				}
			}
			
			// having looped through all the local calendar entries, serverCalendar contains any that are no longer local.
			// For each of these, we mark the status as deleted, and send them up to the server
			Enumeration serverCalEnum = serverCalendar.elements();
			while (serverCalEnum.hasMoreElements()) {
				CalendarEntry entry = (CalendarEntry)serverCalEnum.nextElement();
				entry.setStatus("deleted"); //$NON-NLS-1$
				changesMadeToServerCal = changesMadeToServerCal | processCalendarEntry(entry);
			}
			
			// exit early if no changes need pushing to the server
			if (requeue || changesMadeToServerCal) {
				// tell the server that we have made all changes to server calendar and we ensure they are saved
				cus.calendarSynchComplete(true);
			}
		}
	}

	/*
	 * Cancels the poll timer.
	 */
	public synchronized void cancelPollTimer() {
		if (pollTimer != null) {
			synchronized (pollTimer) {
				pollTimer.cancel();
			}
		}
	}

	/**
	 * Timer task that polls calendar services
	 */
	private class CalendarPoll extends TimerTask {

		CalendarPoll() {
		}

		/**
		 * Only posts CalendarSync; the synchronisation is done by whoever handles that event.
		 */
		public void run() {
			logger.log(Level.FINE, LogMessages.poll_start);

			startPoll();
		}
	}
	
	/**
	 * Poll the calendar services
	 */
	public void startPoll() {
		MessageEvent event = new MessageEvent(CalendarSync);
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	/**
	 * @param array -
	 *            array of CalendarEntries you wish to process
	 */
	public boolean processCalendar(String calendarType, CalendarEntry[] array) {
		boolean changes = false;
		
		// To reconcile different Outlook meetings to the same one,
		// we have to parse more here.
		if (calendarType.equals(CalendarPlugin.SERVICE_OUTLOOK))
			preprocessOutlookCalendar(array);
		
		Hashtable<String, CalendarEntry> calendar = currentCalendars.get(calendarType);
		if (calendar == null) {
			calendar = new Hashtable<String, CalendarEntry>();
			currentCalendars.put(calendarType, calendar);
		}
        //there are no entries from adapter, its time to clean up!
        if (array == null || array.length == 0) {
            	// there were no entries at all, so mark everything as deleted
            	Hashtable<String, CalendarEntry> currCalendars = calendar;
            	if (!currCalendars.isEmpty()) {
            	
            		// to ensure the server calendar reliably is synchronised with the local calendar,
            		// mark each removed entry as deleted
            		if (isCalendarUploadServiceEnabled()) {
            			Enumeration e = currCalendars.elements();
            			while (e.hasMoreElements()) {
            				CalendarEntry entry = (CalendarEntry)e.nextElement();
            				entry.setStatus("deleted"); //$NON-NLS-1$
            				changes = changes | processCalendarEntry(entry);
            			}
            		} else {
            			for (CalendarEntry entry : currCalendars.values()) {
            				deleteTask(entry);
            			}
            		}
            	}
            	currCalendars.clear();
            }
    //adapter has entries
    // we are assuming that adapter will always return all entries within range
        //there are no cached entries, so add all the entries to the server calendar
        else if (calendar.isEmpty()) {
        	Hashtable<String, CalendarEntry> newCalendars = calendar;
        	int length = array.length;
        	for (int i = 0; i < length; i++) {
        		CalendarEntry entry = array[i];	
        		newCalendars.put(entry.getGuid(), entry);
        		changes = changes | processCalendarEntry(entry);
        	}	          			   
        } //cached entries exist 
        else {
            

            // The fresh map replaces the cached one. Whatever is still left in oldCalendars after
            // the loop was not fetched this time and is treated as deleted.
            Hashtable<String, CalendarEntry> oldCalendars = calendar;
            Hashtable<String, CalendarEntry> newCalendars = new Hashtable<String, CalendarEntry>();
            currentCalendars.put(calendarType, newCalendars);
            // cache calendar entry(s) and process calendar entry
            int length = array.length;
            for (int i = 0; i < length; i++) { 
                final CalendarEntry entry = array[i];
                newCalendars.put(entry.getGuid(), entry);
                if (oldCalendars.containsKey(entry.getGuid())) {
                    // All should have the timer task registered
                    /*
                     * Removing the entry from oldCalendars indicates that the entry has
                     * been found in the calendar. Entries remaining in oldCalendars 
                     * after processing the snapshot are deleted entries and need to result in 
                     * removal of the timer event.
                     */
                    oldCalendars.remove(entry.getGuid());
                    // Entries already known but without tasks get them here, for example after the
                    // timer was cleaned up or while auto status was off.
                    if (!currentTimerTasks.containsKey(entry.getGuid()) && !entry.isDraft()) {
                        addTask(entry);
                    }
                } else {
                    // Entry does not exist - new event... schedule.
                    changes = changes | processCalendarEntry(entry);    
                }
            }

            if (!oldCalendars.isEmpty()) {
            	// to ensure the server calendar reliably is synchronised with the local calendar,
        		// mark that we changed the server calendar for each entry that we have to deleted
            	for (Enumeration e = oldCalendars.elements(); e.hasMoreElements();) {
            		CalendarEntry entry = (CalendarEntry)e.nextElement();
            		entry.setStatus("deleted"); //$NON-NLS-1$
        			changes = changes | processCalendarEntry(entry);
            	}
            }
        }
		return changes;
	}

	/**
	 * for outlook item, we need to parse the item to make sure the preprocesses (like meeting check sum)
	 * are implemented.
	 * 
	 * @param array of calendar entries
	 */
	private void preprocessOutlookCalendar(CalendarEntry[] array) {
		if (array == null || array.length <= 0) {
			return;
		}else {
			int length = array.length;
			for (int i = 0; i < length; i++) {
				CalendarEntry entry = array[i];
				entry.setCalendarType(CalendarPlugin.SERVICE_OUTLOOK);
				entry.setStatus("added"); //$NON-NLS-1$
				entry.setParticipant(CommunityUtil.getDefaultCommunity().getUsername());
				boolean processed = false;
				
				PhoneNumberAndPasscodeParser pnpParser = new PhoneNumberAndPasscodeParser();
				// Location, subject and description are parsed in that order, and the first one
				// that matches sets the phone number and passcode. All three are parsed even after
				// a match, and the checks below read the parser state left by the last parse.
				boolean finded = pnpParser.parse(entry.getLocation());
				if (!processed) {
					processed = finded;
					if (finded) {
						entry.setConferencePhonenumber(pnpParser.getPhoneNumbers()[0]);
						entry.setConferencePasscode(pnpParser.getPasscode());
					}
				}
				finded = pnpParser.parse(entry.getSubject());
				if (!processed) {
					processed = finded;
					if (finded) {
						entry.setConferencePhonenumber(pnpParser.getPhoneNumbers()[0]);
						entry.setConferencePasscode(pnpParser.getPasscode());
					}
				}
				finded = pnpParser.parse(entry.getDescription());
				if (!processed) {
					processed = finded;
					if (finded) {
						entry.setConferencePhonenumber(pnpParser.getPhoneNumbers()[0]);
						entry.setConferencePasscode(pnpParser.getPasscode());
					}
				}
				
				// This is checked after all three parses and before the checksum, so a
				// confidential entry is summed with the subject "Private".
				if (pnpParser.ifConfidential()) {
					entry.setSubject("Private"); // $NLS-MSG$
					entry.setLocation("");//$NON-NLS-1$
				}
				
				if (!processed && pnpParser.isPhoneNumberKnown() != 0 && pnpParser.isPasscodeKnown() != 0) {
					entry.setConferencePhonenumber(pnpParser.getPhoneNumbers()[0]);
					entry.setConferencePasscode(pnpParser.getPasscode());
				}
				
				long cs = MeetingCheckSum.checkSum(entry.getStartTime(),
						entry.getEndTime(), entry.getSubject(),
						entry.getConfererencePhonenumber(),
						entry.getConferencePasscode());
				// The guid gets "!" plus a checksum of start, end, subject, phone number and
				// passcode. Editing any of these gives a new guid, so processCalendar treats the
				// edit as one deleted entry and one added entry.
				entry.setGuid(entry.getGuid() + "!" + cs); //$NON-NLS-1$
			}
		}
		return;
	}
	
	/**
	 * 
	 * @param entry the calendar entry to process
	 * @return false if an added entry is already on the server calendar, otherwise true
	 */
	public boolean processCalendarEntry(final CalendarEntry entry){
		boolean changes = true;
		if (entry.getStatus().equals("added")) { //$NON-NLS-1$
			if (serverCalendar != null && serverCalendar.containsKey(entry.getGuid())) {
				changes = false;
			} else {
				if (isCalendarUploadServiceEnabled()) {
					cus.calendarEntryChanged(entry);
				}
			}
			if (!entry.isDraft()){
				addTask(entry);
			}
		} else {
			if (isCalendarUploadServiceEnabled()) {
				cus.calendarEntryChanged(entry);
			}
			deleteTask(entry);
		}
		return changes;
	}	
	
	/**
	 * Sets the poll interval.
	 * 
	 * @param minutes -
	 *            the new poll interval in minutes.
	 */
	public void setPollInterval(int minutes) {
		// Multiplying by a long avoids int overflow. For example, 60 minutes gives 3600000 ms. A
		// stored value of 0 gives 0 here, and startPollTimer replaces that with the default.
		pollInterval = minutes * 60000L;
	}

	public synchronized void calendarSynchronize() {
        boolean changes = false;
        boolean synchronised = false;
        
        startCalendarSynch();
        Object[] calendarServices = ServiceHub.getServicesByType(CalendarServiceProvider.SVC_TYPE);
        if (calendarServices != null) {
            for (int i = 0; i < calendarServices.length; i++) {                
                if (calendarServices[i] instanceof CalendarServiceProvider) {
                    CalendarServiceProvider calendarService = (CalendarServiceProvider) calendarServices[i];
                    
                    IPreferenceStore preferenceStore = getPreferenceStore();
                    
                    if (!calendarService.getCalendarType().equals(SERVICE_UNIFIED) ) {
                        if (calendarService.getCalendarType().equals(SERVICE_NOTES)) {
                            if (!preferenceStore.getBoolean("notes_available") || !preferenceStore.getBoolean("notes_enabled")) { //$NON-NLS-1$ //$NON-NLS-2$
                                logger.log(Level.FINE, LogMessages.ncalsvc_notavail);
                                continue;
                            }
                            synchronised = true;
                        }
                        
                        if (calendarService.getCalendarType().equals(SERVICE_OUTLOOK)) {
                            if (!preferenceStore.getBoolean("outlook_available") || !preferenceStore.getBoolean("outlook_enabled")) { //$NON-NLS-1$ //$NON-NLS-2$
                                logger.log(Level.FINE, LogMessages.ocalsvc_notavail);
                                continue;
                            }   
                            synchronised = true;
                        }
                        try {
                            // make sure we ask a valid calendar service!
                            CalendarEntry[] array = calendarService
                            .getCalendarEntries(2);

                            // While the default community is offline, fetched entries are ignored,
                            // so the cached calendar is neither replaced nor marked deleted.
                            if (!"offline" //$NON-NLS-1$
                                .equals(CommunityUtil.getDefaultCommunity().getStatus()))
                                    changes = changes | processCalendar(calendarService.getCalendarType(), array);

                        } catch (CalendarException ce) {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.log(Level.FINE, NLS.bind(LogMessages.cal_ex, new Object[] {
                                        calendarService.getCalendarType(),
                                        new Integer(ce.getErrorCode()) }));
                            }

                            // Codes 1 and 2 fall through to 6, so after the optional password
                            // prompt the poll is rescheduled. Every error returns here, which
                            // skips the remaining services and completeCalendarSynch for this
                            // round.
                            switch (ce.getErrorCode()) {
                            case 1:
                            case 2: 
                                // The open-dialog flag keeps repeated failures from stacking
                                // password prompts while one is showing.
                                if (calendarService.getCalendarType().equals(SERVICE_NOTES) && !isNotesPasswordDialogOpen) {
                                    showNotesPasswordDialog();
                                }

                            case 6:
                                // start new poll in defaultPollInterval
                                startPollTimer(0);
                                return;
                            default:
                                // log unexpected error and return
                                if (logger.isLoggable(Level.FINE)) {
                                    logger.log(Level.FINE, NLS.bind(LogMessages.cal_ex1,
                                            new Integer(ce.getErrorCode())));
                                }
                                startPollTimer(0);
                                return;
                            }

                        } 
                    }
                }
            }
        }

        // Only a Notes or Outlook service that passed its availability and enabled checks triggers
        // completion. Otherwise only the next poll is scheduled.
        if (synchronised) {
            completeCalendarSynch(changes);
        } else {
            startPollTimer(0);
        }
    }
	
	/**
	 * Declining sets notes_enabled to false, so later syncs skip the Notes service. Accepting
	 * opens the Notes preference page.
	 */
	public void showNotesPasswordDialog() {
		UIJob job = new UIJob(DisplayLoop
				.getDisplay(), "NotesPasswordJob") { // $NON-NLS-$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				isNotesPasswordDialogOpen = true;
				if (MessageDialog
						.openQuestion(Display
								.getDefault()
								.getActiveShell(),
								Messages.notesPasswordDialogTitle,
								Messages.notesPasswordDialogText)) {
										
					WorkbenchAdapter.showPreferences(LOTUS_NOTES_PREFERENCEPAGE);
					
				} else {
					getDefault().getPreferenceStore().setValue(
							"notes_enabled", false); //$NON-NLS-1$
					logger.log(Level.FINE, LogMessages.ncal_dis);
				}
				
				isNotesPasswordDialogOpen = false;
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	public void showStatusDialog(){
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				EditStatusDialog editDialog = null;
				for (CommunityInternal ci : (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities()) {
					if (CommunityUtil.isCommunityLoggedIn(ci.getId())) {
						editDialog = new EditStatusDialog(new Shell());
						editDialog.setTargetStatus("inMeeting"); //$NON-NLS-1$
						editDialog.setCommunity(ci);
						editDialog.open();
					}
				}
			}
		});		
	}
	
	private synchronized int decrementActiveMeetingCount() {
		activeMeetingCount--;
		if (activeMeetingCount<0){
			//This should never happen since increment should always be called 
			//before decrement. If counter drop below 0, that means some meeting
			//started and didn't set timer.
			logger.log(Level.WARNING, LogMessages.meet_cnt);
			activeMeetingCount=0;
		}
		if (logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, NLS.bind(LogMessages.meet_act_cnt,
					new Integer(activeMeetingCount)));
		}
		return activeMeetingCount;
	}
	
	private synchronized void incrementActiveMeetingCount() {
		activeMeetingCount++;
		if (logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, NLS.bind(LogMessages.meet_act_cnt,
					new Integer(activeMeetingCount)));
		}
	}

	private boolean isCalendarUploadServiceEnabled() {
		// an upload service must be present and enabled
		return (cus != null) ? (cus.isEnabled()) : false;
	}

	/*
	 * A meeting notice that has not been accepted is treated as unprocessed.
	 */
	private boolean isUnprocessedMeeting(final CalendarEntry entry) {
		// NoticeType values
		// I = Initial notice of acceptance
		// U = Update of acceptance

		if (entry.getType().equals("meeting")) { //$NON-NLS-1$
			String notice = entry.getNoticetype();
			if (notice.equals("I") || notice.equals("U")) { //$NON-NLS-1$
			    if (!entry.isAccepted()) {
			        // it's a meeting that has not been accepted
			        return true;
			    }
			}
		}
		return false;
	}
	/**
	 * @return a boolean. If the calendar auto status methods
	 *  should be doing something.
	 */
	public boolean isEnabledAutoStatusChange() {
		boolean isEnabled;
		IPreferenceStore preferenceStore = getPreferenceStore();
		String isEnabledStr = preferenceStore.getString(CalendarPlugin.PREF_ENABLED);
		
		if (isEnabledStr.equals("0")) { //$NON-NLS-1$
			isEnabled = false;
		
		} else if (isEnabledStr.equals("1")) { //$NON-NLS-1$
			isEnabled = true; 
		} else {
			isEnabled = preferenceStore.getBoolean(CalendarPlugin.PREF_ENABLED);
		}
		
		return isEnabled;
	}
	
	
	
	/**
	 * Cancelling the timer drops all pending tasks without calling their cancel(), so no
	 * end-of-meeting status restore runs. The count is reset to 0 and the method always returns
	 * null. The next addTask creates a new timer.
	 */
	synchronized Timer cleanUpMeetingStatusTimer(){
		if (meetingStatusTimer != null) {
			try {
				meetingStatusTimer.cancel(); // Terminates this timer, discarding any currently scheduled tasks.
			}catch (Exception e) {
				//unlikely to throw NullPointerException because we are checking for null
				//won't throw ConcurrentModificationException because timer is single-threaded
				logger.log(Level.INFO, "Exception when meetingStatusTimer cancel", e); //$NON-NLS-1$
			}
			meetingStatusTimer=null;
		}	
		
		if (currentTimerTasks!=null) {
			currentTimerTasks.clear();
		}
		activeMeetingCount=0;
		if (logger.isLoggable(Level.FINE))
			logger.fine("Reset calendar timer tasks"); //NON-NLS$

		return meetingStatusTimer;
	}
	
	/**
	 * This is created lazily as a daemon timer. It must be recreated after
	 * cleanUpMeetingStatusTimer because a cancelled Timer cannot schedule again.
	 */
	private synchronized Timer getMeetingStatusTimer() {
		if (meetingStatusTimer == null) {
			meetingStatusTimer = new Timer(true);
		}
		return meetingStatusTimer;	
	}

}

/*
 * Reacts to community login and logout events to connect the meetings shelf to, or disconnect it
 * from, the meeting server. On login it registers a shared invitation handler with that
 * community's meeting service. If the user's directory info already holds a mail address, it
 * starts a connect job at once. Otherwise it registers a person listener, asks the people service
 * to load the data, and schedules a fallback job five seconds out. The listener and the fallback
 * connect only while calledConnect is still false, and connectToMeetingServer sets that flag. On
 * logout a background job disconnects the shelf and may unload calendar meetings.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.people.IPersonListener;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rtc.meetings.integration.actions.InvitePeopleActionUtils;
import com.ibm.rtc.meetings.shelf.calendar.CalendarController;
import com.ibm.rtc.meetings.shelf.strings.LogMessages;
import com.ibm.rtc.meetings.util.PeopleUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CommunityAdapter implements CommunityListener {
	private static final Logger _logger = Logger.getLogger(CommunityAdapter.class.getName());
	
	/**
	 * Created on the first login and kept, so every later login registers this same instance with
	 * its community's meeting service.
	 */
	private InvitePeopleActionUtils inviteUtils = null;
	/**
	 * Non-null only while a directory-info wait is pending. It keeps a second wait from
	 * registering another listener, and CancelResolveJob clears it.
	 */
	private IPersonListener personResolveHandler = null;
	/**
	 * Set only when a wait starts, so the fallback job connects to the host of the community that
	 * started it.
	 */
	private String communityHostName = null;
	/**
	 * Reset on each login and set when a connect job is created. The person listener and the
	 * fallback job both check it, so only the first to run after login schedules a connect.
	 */
	private boolean calledConnect = false;
	
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
	}

	public void handleCommunityLoginEvent(CommunityLoginEvent loginEvent) {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering( CommunityAdapter.class.getName(), "handleCommunityLoginEvent", loginEvent.getType() );			
		}

		switch (loginEvent.getType()) {
		case CommunityLoginEvent.TYPE_LOGGED_IN: // logged in
			if (_logger.isLoggable(Level.FINE)) {
				StringBuilder sb = new StringBuilder(80);
				sb.append ("TYPE_LOGGED_IN event received for community ID: ");
				sb.append (loginEvent.getCommunityId());
				_logger.fine(sb.toString());
			}
			
			// Clearing the flag lets one connect happen for this login even if an earlier login
			// already connected.
			calledConnect = false;
			
			// Register invitation handler
			if(inviteUtils == null) {
				inviteUtils = new InvitePeopleActionUtils();
			}
			
			// Null when the community service or community is absent or a lookup throws, and then
			// no invitation handler is registered.
			MeetingService ms = getMeetingService(loginEvent.getCommunityId());
			
			if(ms != null) {
				ms.registerInvitationHandler(inviteUtils);
			}
			
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, "Handle Connected");

			String serverID = loginEvent.getCommunityId();
			CommunityInternal community = null;
			try {
				// A failed lookup leaves community null, so no connect is tried here, but the Web
				// API check below still runs.
				community = CommunityUtil.getCommunity(serverID);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			if(community != null) {
				if (_logger.isLoggable(Level.FINE))
					_logger.fine("comm was not null, resolving person directory info");
				
				// False means either a wait was started, so the listener or fallback job connects
				// later, or no connect comes from this login at all.
				if(resolvePersonDirectoryInfo(community)) {
					if (_logger.isLoggable(Level.FINE))
						_logger.fine("successfully resolved person, connecting to meeting server");
					
					connectToMeetingServer(community.getHost());
				}
			}

			// Runs on every login, whatever happened with the connect.
			evaluateWebAPIEnablement();			
			break;
		case CommunityLoginEvent.TYPE_LOGGED_OUT: // logged out
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, LogMessages.handleDisconnected);
			// The job runs outside the event thread. Calendar meetings are unloaded only when no
			// community is still logged in: with two communities, logging out of one keeps them.
			Job shelfJob = new Job("shelfdisconnect"){ //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor){
					try{
						MeetingShelfController.getDefault().handleDisconnected();
						if(!CommunityUtil.isAnyCommunityLoggedIn())				
							CalendarController.getDefault().unloadMeetings();
					}catch(Exception e){
						if (_logger.isLoggable(Level.SEVERE)) {
							_logger.log(Level.SEVERE,"Exception in shelfdisconnect job", e);  //$NON-NLS-1$
						}	
					}

					
					// OK is returned even after an exception, so a failed disconnect shows only in
					// the log.
					return Status.OK_STATUS;
				}
				
			};
			shelfJob.setSystem(true);
			shelfJob.schedule();
			break;
		default:
		}
	}
	
	/**
	 * Returns true only when directory info is already present and has a MailAddress entry. A
	 * missing person, missing info, or info without a mail address all return false.
	 */
	private boolean resolvePersonDirectoryInfo(CommunityInternal comm) {
		if(_logger.isLoggable(Level.FINER)) {
			_logger.entering(CommunityAdapter.class.getName(), "resolvePersonDirectoryInfo", comm.getId());
		}
		
		boolean returnVal = false;
		
		String liveNameId = comm.getUserId();
		
		Person pp = (Person)PeopleUtil.getLiveName(liveNameId, comm.getId());
		
		if(pp != null) {
			if(pp.getDirectoryInfo() == null) {
				if (_logger.isLoggable(Level.FINE))
					_logger.fine("Attempting to quickly get the Person Data for the user");
				
				PeopleServiceInternal pi = com.ibm.collaboration.realtime.people.PeopleUtil.getPeopleService();
				
				// If a wait is already pending, nothing is registered or scheduled and the method
				// returns false.
				if((pi != null) && (personResolveHandler == null)) {
					personResolveHandler = new PersonResolveHandler();
					pi.registerPersonListener(personResolveHandler);
					
					Person[] tempArr = new Person[1];
					tempArr[0] = pp;
					pi.loadPersonData( tempArr );
					
					// Connect anyway if the directory info does not arrive in time
					CancelResolveJob cancelResolve = new CancelResolveJob("Cancel Resolve Job");
					// Stored before scheduling so the fallback job reads this host.
					communityHostName = comm.getHost();
					// 5000 ms, so the fallback runs about five seconds later unless the listener
					// connects first.
					cancelResolve.schedule(5000);
				}
			}
			else {
				// Present info without a mail address returns false and starts no wait, so this
				// path does not connect.
				String emailId = (String)pp.getDirectoryInfo().get("MailAddress");
				
				if(emailId != null) {
					returnVal = true;
				}
			}
		}
		
		if(_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CommunityAdapter.class.getName(), "resolvePersonDirectoryInfo", returnVal);
		}
		
		return returnVal;
	}
	
	private void evaluateWebAPIEnablement()
	{
		// When the preference is false, nothing is posted.
		boolean startWebAPI = MeetingsPlugin.getDefault().getPreferenceStore().getBoolean("meetings.launchURLRichClient");
		if (startWebAPI) {
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("Preference is to launch in Rich Client, enabling Web API");
			
			final MessageEvent event = new MessageEvent(MessageEventConstants.StartWebContainer);
			event.setSourceID("com.ibm.sametime.stmeeting"); //$NON-NLS-1$
			MessageProcessor.getInstance().postMessageEvent( event );
		}
	}

	public void handleCommunityServiceEvent( CommunityServiceEvent serviceEvent ) {
	}

	public void handleCommunityStatusEvent( CommunityStatusEvent statusEvent ) {
	}

	/**
	 * Any Throwable is logged at INFO and gives null.
	 */
	private MeetingService getMeetingService(String serverId){
		MeetingService mns = null;
		try{
			CommunityServiceInternal mcs = (CommunityServiceInternal)
			ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
			if (mcs != null){
				CommunityInternal ci = mcs.getCommunityInternal(serverId);
				if (ci != null)
					mns = ci.getMeetingService();
				else{
					if (_logger.isLoggable(Level.INFO))
						_logger.log(Level.INFO, "Community returned null");
				}
			}
		}catch(Throwable t){
			if (_logger.isLoggable(Level.INFO))
				_logger.log(Level.INFO, t.getMessage(), t);
		}
		return mns;
	}
	
	private void connectToMeetingServer(final String communityHostName) {
		if (_logger.isLoggable(Level.FINE)) {
			StringBuilder sb = new StringBuilder(80);
			sb.append("Creating shelfconnect job to connectToMeetingServer - ");
			sb.append(communityHostName);
			_logger.fine(sb.toString());
		}
		// Set before the job is scheduled, so any check made after this line skips a second
		// connect.
		calledConnect = true;
		Job shelfJob = new Job("shelfconnect"){ //$NON-NLS-1$

			
			protected IStatus run(IProgressMonitor monitor){
				if (_logger.isLoggable(Level.FINER))
					_logger.finer( "In shelfConnect Job, calling MeetingShelfController.getDefault.handleConnected" );
				MeetingShelfController.getDefault().handleConnected(communityHostName);

				CalendarController.getDefault().loadMeetings(30*1000, false);
				return Status.OK_STATUS;
			}
		};

		shelfJob.setSystem(true);
		shelfJob.schedule();
	}
	
	/**
	 * Reacts only to type 4 events, for whichever person the event carries. Such an event schedules
	 * a connect only if no connect has happened since login.
	 */
	private class PersonResolveHandler implements IPersonListener {
		public PersonResolveHandler() {
			
		}
		
		public void handlePersonEvent(PersonEvent personEvent) {
			// 4: directory info refreshed
			if(personEvent.getType() == PersonEvent.TYPE_DIR_INFO_REFRESHED) {
				if(_logger.isLoggable(Level.FINE))
					_logger.fine("Directory Info Refreshed Event Received");
				
				Person p = personEvent.getPerson();
				
				// The community comes from the event's person, not from the login that registered
				// this listener.
				CommunityInternal comm = CommunityUtil.getCommunity(p.getCommunityId());
				
				if(comm != null && !calledConnect) {
					connectToMeetingServer(comm.getHost());
				}
			}
			else {
				if(_logger.isLoggable(Level.FINE))
					_logger.fine("Non Directory Info Refreshed Event Received");
			}
		}
	}
	
	/**
	 * The listener is not removed by its own event, so this job is what unregisters it. It then
	 * connects if nothing has yet.
	 */
	private class CancelResolveJob extends Job {
		
		public CancelResolveJob(String name) {
			super(name);
		}

		protected IStatus run(IProgressMonitor monitor) {
			if(_logger.isLoggable(Level.FINER)) {
				_logger.entering(CommunityAdapter.class.getName(), "CancelResolveJob::run");
			}
			
			PeopleServiceInternal pi = com.ibm.collaboration.realtime.people.PeopleUtil.getPeopleService();
			
			if((pi != null) && (personResolveHandler != null)) {
				pi.unregisterPersonListener(personResolveHandler);
			}
			
			// Cleared so the next login can register a new listener and fallback.
			personResolveHandler = null;
			
			if(!calledConnect) {
				if(_logger.isLoggable(Level.FINE)) {
					StringBuilder sb = new StringBuilder(80);
					sb.append("Haven't called connect yet, calling connectToMeetingServer (");
					sb.append(communityHostName);
					sb.append(")");
					_logger.fine(sb.toString());
				}
				
				connectToMeetingServer(communityHostName);
			}
			
			if(_logger.isLoggable(Level.FINER)) {
				_logger.exiting(CommunityAdapter.class.getName(), "CancelResolveJob::run");
			}
			
			return Status.OK_STATUS;
		}
	}

}

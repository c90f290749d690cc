/*
 * Reacts to the outcome of adding tools to a meeting by sending invitations once a tool is in
 * place. On toolsAdded it reads server and room details from the first tool's media info. It then
 * splits the people given at construction into participants found by getUimParticipant and people
 * who get a chat invitation. The participants are invited through the meeting, the meeting window
 * is opened if requested, and the meeting is left. On toolsAddFailed it only logs and leaves.
 * Leaving runs as a system job delayed by one second, and the window launch is posted to the SWT
 * display thread.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolsEvent;
import com.ibm.collaboration.realtime.meeting.ToolsListener;
import com.ibm.collaboration.realtime.people.IPersonLogin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.rtc.meetings.shelf.PolicyController;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

class ToolsEventHandler implements ToolsListener
{
	private static final Logger _logger = Logger.getLogger(ToolsEventHandler.class.getName());
	/**
	 * The same array is processed again on every toolsAdded call.
	 */
	private final Person[] people;
	/**
	 * When true, toolsAdded also opens the meeting window before leaving.
	 */
	private final boolean launchWindow;
	
	public ToolsEventHandler(Person[] people, boolean launchWindow)
	{
		this.people = people;
		this.launchWindow = launchWindow;
	}
	
	/**
	 * No invitations are sent on failure, but the meeting is still left.
	 */
	public void toolsAddFailed(ToolsEvent event)
	{
		if (_logger.isLoggable(Level.SEVERE)) {
			_logger.log(Level.SEVERE, "Error Adding Tools to Invite, "+event);
		}
		leaveMeeting(event.getMeeting());
	}

	public void toolsRemoveFailed(ToolsEvent event)
	{
	}	

	public void toolsRemoved(ToolsEvent event)
	{
	}
	
	@SuppressWarnings("unchecked")
	public void toolsAdded(ToolsEvent event)
	{
		MeetingParticipant[] participants = null;
		List invitees = new ArrayList();
		
		// Only the first tool of the event is read; all connection and room details come from its
		// media info.
		Tool toolAdded = event.getTools()[0];
		String url = MeetingStatusHandler.decodeDash((String)toolAdded.getMediaInfo().get("meeting.serverurl"));
		String serverName = MeetingStatusHandler.decodeDash((String)toolAdded.getMediaInfo().get("meeting.serverName"));
		String port = MeetingStatusHandler.decodeDash((String)toolAdded.getMediaInfo().get("meeting.serverPort"));
		String owner = MeetingStatusHandler.decodeDash((String)toolAdded.getMediaInfo().get("meeting.owner"));
		String permaName = MeetingStatusHandler.decodeDash((String)toolAdded.getMediaInfo().get("meeting.permaName"));
		String roomName = MeetingStatusHandler.decodeDash((String)toolAdded.getMediaInfo().get("meeting.roomName"));
    	String meetingServerUrl = MeetingStatusHandler.decodeDash((String)toolAdded.getMediaInfo().get("meeting.browserurl"));
    	if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE,"Server URL: "+meetingServerUrl);
		}
		for (int k = 0; k < people.length;k++)
		{
			// The person is looked up again by contact and community ID, so logins and
			// capabilities come from PeopleUtil rather than from the given Person.
			PersonInternal person = PeopleUtil.getPerson(people[k].getContactId(), people[k].getCommunityId());		

			MeetingParticipant uimParticipant = getUimParticipant(person, serverName);

			if (uimParticipant != null)
			{				
				if (_logger.isLoggable(Level.FINER)) {
					_logger.finer("For user "+person.getDisplayName()+" with login ID ["+uimParticipant.getContactId()+"], sending Tool-based invitation");
				}							
				invitees.add(uimParticipant);
			}
			else 
			{
				if (_logger.isLoggable(Level.FINER)) {
					_logger.finer("For user "+person.getDisplayName()+", no capability found, sending chat invitation");
				}
				// fallback to chat invitation
		        InvitePeopleActionUtils.sendInviteChatMessage(person, roomName, meetingServerUrl);
			}
		}				
		
		if (invitees.size() > 0)
		{
			participants = (MeetingParticipant[])invitees.toArray(new MeetingParticipant[invitees.size()]);
			
			//Invite invitees to meeting, and even though there is no welcome message since they are using UIM, pass
			//one in anyway
			Meeting meeting = event.getMeeting();
		    // A message must be passed even though these participants will not see it.
		    meeting.inviteParticipants(participants, "THIS MESSAGE SHOULD NOT APPEAR");	
		}
		
		// The window launch is queued before the delayed leave is scheduled.
		if (launchWindow)
			openMeetingWindow(url, serverName, port, owner, permaName);
		leaveMeeting(event.getMeeting());					
	}
	
	/**
	 * Scans every login without breaking, so the last qualifying login wins; for example, two
	 * logins that both have the capability yield a participant with the second login's ID. Returns
	 * null when no login qualifies, which sends that person to the chat fallback.
	 */
	private com.ibm.collaboration.realtime.meeting.MeetingParticipant getUimParticipant(PersonInternal person, String UIUrl) 
	{
	    MeetingParticipant uimParticipant = null;
        IPersonLogin[] personLogins = person.getPersonLogins();
        for (IPersonLogin personLogin : personLogins)
        {
            CapabilitiesList list = personLogin.getCapabilities();

            // the login must have the U&I integration capability
            if (list.getCapabilityByKey("ume.integration.id") != null) {
                // In cloud mode the login must also carry a capability keyed by the server name
                // passed in as UIUrl.
                if (PolicyController.getDefault().isCloud()) {
                    if (list.getCapabilityByKey(UIUrl) != null) {
                        uimParticipant = new MeetingParticipant(person.getPresentityKey(), personLogin.getLoginId());
                    }
                } else {
                    uimParticipant = new MeetingParticipant(person.getPresentityKey(), personLogin.getLoginId());                
                }
            }            
        }
        
		return uimParticipant;
	}
	
	private  void leaveMeeting(final Meeting meeting)
	{
		Job leave = new Job("leaveMeeting")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				meeting.leave();
				return Status.OK_STATUS;
			}
		};
		
		// A system job is kept out of the normal progress views, and the 1000 ms delay lets the
		// invite call above be issued before the meeting is left.
		leave.setSystem(true);
		leave.schedule(1000);
	}
	
	private static void openMeetingWindow(final String serverURL, final String serverName,final String port, final String owner, final String permaName) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE,"Showing Room - owner: " +owner+" permaName: "+ permaName);
		}
		// asyncExec runs the launch later on the display's UI thread, so this method returns
		// without waiting for it.
		Display.getDefault().asyncExec(new Runnable() {
		@Override
		public void run() {
			InvitePeopleActionUtils.callLaunchMeeting(serverName, port, serverURL, owner, permaName);
		}});
		
	}	
}

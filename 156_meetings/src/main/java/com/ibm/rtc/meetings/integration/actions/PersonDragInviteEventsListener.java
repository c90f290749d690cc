/*
 * Listens on the shared notification center for "InvitePeople" notifications and turns each one
 * into invitations. The sender is taken as the meeting, and the data as a map of meeting details
 * plus a map of people to invite. People whose capabilities include "ume.integration.id" are
 * collected for a meeting invite, and each other person gets a chat message instead. The collected
 * people are invited through the meeting when one was sent; otherwise
 * InvitePeopleActionUtils.sendMeetingInvite gets the map's details.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.util.ArrayList;
import java.util.Map;

public class PersonDragInviteEventsListener extends NotificationAdapter {

	/**
	 * Nothing is delivered to notification until this has been called.
	 */
	public void registerForNotifications(){
        NotificationCenter nc = NotificationCenter.getSharedNotificationCenter();
        nc.addNotificationListener("InvitePeople", this);
	}
	
	@Override
	public void notification(Notification notification) {
		Meeting meeting =(Meeting)notification.getSender();
		// the meeting data and the persons to invite
		Map map=(Map)notification.getData();
		
        String meetingId= (String)map.get("MeetingID");
        String meetingSubject=(String)map.get("MeetingDisplayName");
        String serverUrl=(String)map.get("InvitedServerUrl");
    	String serverPort=(String)map.get("InvitedServerPort");
    	String serverName=(String)map.get("InvitedServerName");
    	String meetingServerUrl=(String)map.get("MeetingBrowserUrl");
    	String configuration=(String)map.get("MeetingCallData");
		// Each key is passed as the first argument to PeopleUtil.getPerson and its value as the
		// second.
		Map<String, String> invitedmap=(Map)map.get("InvitedPersonID");
		String ownerID=(String)map.get("SpaceOwnerId");
		String permaName=(String)map.get("SpacePermaName");
		ArrayList<PresentityKey> presentityKeys = new ArrayList<PresentityKey>();
		ArrayList<Person> persons = new ArrayList<Person>();
		
		// Each invited person takes exactly one path, either the meeting invite lists or the chat
		// fallback.
		for (String key : invitedmap.keySet())
		{
			PersonInternal person = PeopleUtil.getPerson(key, invitedmap.get(key));
			// we can only use ume if they are capable
			if (person.getCapabilitiesList().getCapabilityByKey("ume.integration.id")!=null){
				presentityKeys.add(person.getPresentityKey());
				persons.add(person);
			}
			else {
				InvitePeopleActionUtils.sendInviteChatMessage(person, meetingSubject, meetingServerUrl);
			}

		}
		// If nobody has the capability, only chat messages go out; for example, two people both
		// lacking it get two chats and no meeting invite.
		if (persons.size()>0)
		{
			if (meeting!=null){
				meeting.inviteParticipants(presentityKeys.toArray(new PresentityKey[presentityKeys.size()]), "none");
			}
			else {
				InvitePeopleActionUtils.sendMeetingInvite(ownerID,permaName,meetingId,meetingSubject,serverUrl,serverName,serverPort,persons.toArray(new Person[persons.size()]),meetingServerUrl,configuration, false);

			}
		}
	}

}

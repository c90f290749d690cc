/*
 * Listens on the session's notification center for "InvitePeople" notifications, whose data is an
 * array of Person. Each notification has two effects. First, people not yet in the participant
 * list get an "invited" attribute request through the participant list controller. Then a meeting
 * invite is sent for the whole array, using the session's space, host and call details. init must
 * run before any notification arrives, because it both stores the session and registers the
 * listener.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rtc.meetings.core.AbstractController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.integration.actions.InvitePeopleActionUtils;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This controller will deal only with updates to the UI for the ParticipantListController. This will share a 
 * session instance.
 */
public class ParticipantListUIController extends AbstractController {

	/**
	 * The ID of the ParticipantListUIController
	 */
	public static final String CONTROLLER_ID =
		"com.ibm.rtc.meetings.participants.ui.participantlistuicontroller";
	
	private static Logger logger = Logger.getLogger(ParticipantListUIController.class.getName());

	public ParticipantListUIController() {
		super(CONTROLLER_ID);
	}
	
	@Override
	public void init(Session session) {
		super.init(session);
		
		session.getNotificationCenter().addNotificationListener(
				"InvitePeople", new NotificationListener() {
					public void notification(Notification notification) {
						Person[] invitedPeopleList = (Person[]) notification.getData();
						handleInvitePeople(invitedPeopleList);
					}
				});
	}

	/**
	 * Takes each person's user name from the directory "MailAddress" entry when directory info
	 * exists, and from the contact ID only when there is none. A directory entry without a mail
	 * address leaves the name null, so that person is only logged. The invite at the end still
	 * receives the full array, including anyone skipped here.
	 */
	private void handleInvitePeople(Person[] invitedPeople) {
		ParticipantListController ptlist = (ParticipantListController) this.getSession().getController(
				"com.lotus.sametime.meeting.participants");
		
		for (int i = 0; i < invitedPeople.length; i++) {
			String userName = null;
			DirectoryInfo directoryInfo = invitedPeople[i].getDirectoryInfo();
			if (directoryInfo != null) {
				userName = (String) directoryInfo.get("MailAddress");
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,
							"Using mail address for user name pulled from directory");
				}
			} else {
				userName = invitedPeople[i].getContactId();
			}
			
			// mark the person as invited unless already a participant
			if (userName != null && ptlist.getParticipantByName(userName) == null) {
				ptlist.updateAttributeRequest(userName, "invited", "true");
			} else {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.severe("User's Mail Address was null in Directory info, not adding invited key to map");
				}
			}
		}
		
		// The invite is sent once per notification, after every person has been processed.
		Session session = this.getSession();
		InvitePeopleActionUtils.sendMeetingInvite(
				session.getSpaceOwnerId(),
				session.getSpacePermaName(),
				session.getSpaceId(),
				session.getSpaceDisplayName(), 
				session.getHostURL(), 
				session.getHostName(), 
				session.getServerPort(), 
				invitedPeople,
				session.getExternalMeetingUrl(),
				session.getCallData(),
				true);
	}
}

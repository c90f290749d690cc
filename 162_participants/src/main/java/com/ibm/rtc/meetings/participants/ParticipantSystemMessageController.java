package com.ibm.rtc.meetings.participants;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.events.SystemNotification;
import com.ibm.rtc.meetings.participants.strings.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Handles business logic to control system chat messages being shown after ppl join/leave the meeting 
 * and when ppl raise/lower their hand.  
 *
 */
public class ParticipantSystemMessageController {

	private Session session;
	
	/**
	 * Constructor
	 * @param session
	 */
	public ParticipantSystemMessageController(Session session) {
		this.session = session;
	}
	
	/**
	 * Dispose of dependencies created by this class
	 */
	public void dispose() {
		this.session = null;
	}
 	
	/**
	 * Create chat messages with different language based on different parameter passed in
	 * The parameter toRaised decide whether messages will be "someone raised hand" or "someone lowered hand"
	 * @param participants
	 * @param toRaised
	 */
	public void sendHandRaiseNotification(List<Participant> participants, boolean toRaised) {
		// Sorts the caller's list in place. The list must be non-empty, because get(0) throws on
		// an empty list. Every participant needs a "handRaise" attribute with a time stamp.
		sortParticipantListByTime(participants, "handRaise");

		List<Participant> participantsGroup = new ArrayList<Participant>();
		Participant currParticipant;
		Participant lastParticipant;

		participantsGroup.add(participants.get(0));
		lastParticipant = participants.get(0);
		for (int i = 1; i < participants.size(); i++) {
			currParticipant = participants.get(i);
			
			Attribute currParticipantAttr = currParticipant.getAttributeWithName("handRaise");
			Attribute lastParticipantAttr = lastParticipant.getAttributeWithName("handRaise");

			// Each gap is measured from the previous participant, not from the group's first, so a
			// group can span more than 5 seconds. For example, stamps 0, 4000, 8000 and 14000 give
			// the groups {0, 4000, 8000} and {14000}. A gap of exactly 5000 stays in the group.
			if ((currParticipantAttr.getTimeStamp() - lastParticipantAttr.getTimeStamp()) > 5000) {
				//send final grouped hand raised or hand lowered system notification
				sendFinalHandRaiseNotification(participantsGroup, toRaised, lastParticipantAttr.getTimeStamp());
				participantsGroup = new ArrayList<Participant>();
				participantsGroup.add(participants.get(i));
				lastParticipant = currParticipant;
			} else {
				participantsGroup.add(currParticipant);
				lastParticipant = currParticipant;
			}
		}

		// The loop only flushes a group when a gap is found, so the last group is always sent
		// here.
		Attribute attr = lastParticipant.getAttributeWithName("handRaise");
		sendFinalHandRaiseNotification(participantsGroup, toRaised, attr.getTimeStamp());
	}

	/**
	 * Create user joined / left chat system messages, grouping participants whose
	 * time stamps are no more than 5 seconds apart into one message.
	 * @param participants
	 * @param toRaised true means joined, false means left.
	 */
	public void sendParticipantsAddedSystemNotification(List<Participant> participants, boolean toRaised) {
		// Same grouping rules as sendHandRaiseNotification, using the "userInfo" time stamps; the
		// list is sorted in place and must be non-empty.
		sortParticipantListByTime(participants, "userInfo");

		List <Participant> participantsGroup = new ArrayList<Participant>();
		Participant currParticipant, lastParticipant;

		// Count time between each group of users added
		// Anything less than 5 sec apart is considered in same batch.
		participantsGroup.add(participants.get(0));
		lastParticipant = participants.get(0);
		for (int i = 1; i < participants.size(); i++) {
			currParticipant = participants.get(i);
			Attribute currParticipantAttr = currParticipant.getAttributeWithName("userInfo");
			Attribute lastParticipantAttr = lastParticipant.getAttributeWithName("userInfo");

			if ((currParticipantAttr.getTimeStamp() - lastParticipantAttr.getTimeStamp()) > 5000) {
				sendFinalParticipantsAddedNotification(participantsGroup, toRaised, lastParticipantAttr.getTimeStamp());
				participantsGroup = new ArrayList <Participant>();
				participantsGroup.add(participants.get(i));
				lastParticipant = currParticipant;
			} else {
				participantsGroup.add(currParticipant);
				lastParticipant = currParticipant;
			}
		}
		// Sends the final group, which the loop never flushes itself.
		if (lastParticipant != null && lastParticipant.getAttributeWithName("userInfo") != null) {
			sendFinalParticipantsAddedNotification(participantsGroup, toRaised, lastParticipant.getAttributeWithName("userInfo").getTimeStamp());
		}
	}

	private void sendFinalParticipantsAddedNotification(List<Participant> participantsGroup, boolean toRaised, long timeStamp) {
		String msg = getUsersJoinedMsg(participantsGroup, toRaised);

		// The notification is time-stamped with the group's latest member, not the time it is
		// sent.
		SystemNotification notification = new SystemNotification("system", msg, timeStamp);
		
		session.getNotificationCenter().notify(this, "createSystemMessage", notification);
	}
	
	/**
	 * Notifies the user that the grouped set of participants has raised/lowered their hand.
	 * @param participantsGroup
	 * @param raised
	 * @param timeStamp
	 */
	private void sendFinalHandRaiseNotification(List<Participant> participantsGroup, boolean raised, long timeStamp) {
		String msg = getHandRaiseMsg(participantsGroup, raised);
		SystemNotification notification = new SystemNotification("system", msg, timeStamp);
		// If the icon cannot be resolved to a file, the IOException is swallowed and the
		// notification is still sent without an image.
		try {
			File file;
			Bundle bundle = Platform.getBundle("com.ibm.rtc.meetings.participants");
			if (raised) {
				file = new File(FileLocator.toFileURL(FileLocator.find(bundle, new Path("icons/ST9_mtg_stream_raisedhand.png"), null)).getPath());
			} else {
				file = new File(FileLocator.toFileURL(FileLocator.find(bundle, new Path("icons/ST9_mtg_stream_lowered_hand.png"), null)).getPath());
			}
			notification.setImagePath("file://" + file.getAbsolutePath());
		} catch (IOException e) {}
		session.getNotificationCenter().notify(this, "createSystemMessage", notification);
	}

	private String getHandRaiseMsg(List<Participant> participantsGroup, boolean toRaised) {

		String msg = null;

		// One to three participants are named individually; four or more are reported only as a
		// count. Groups are never empty, so size 0 cannot occur.
		switch (participantsGroup.size()) {
			case 1:
				msg = (toRaised ? NLS.bind(Messages.alertUserHandRaised, participantsGroup.get(0).getDisplayName()) : NLS.bind(Messages.alertUserHandLowered, participantsGroup.get(0).getDisplayName()));
				break;
			case 2:
				msg = (toRaised ? NLS.bind(Messages.two_users_raised_hands, participantsGroup.get(0).getDisplayName(), participantsGroup.get(1).getDisplayName()) : NLS.bind(Messages.two_users_lowered_hands, participantsGroup.get(0).getDisplayName(),
						participantsGroup.get(1).getDisplayName()));
				break;
			case 3:
				msg = (toRaised ? NLS.bind(Messages.three_users_raised_hands, new Object[] { participantsGroup.get(0).getDisplayName(), participantsGroup.get(1).getDisplayName(),
						participantsGroup.get(2).getDisplayName() }) : NLS.bind(Messages.three_users_lowered_hands, new Object[] { participantsGroup.get(0).getDisplayName(), participantsGroup.get(1).getDisplayName(),
						participantsGroup.get(2).getDisplayName() }));
				break;
			default:
				msg = (toRaised ? NLS.bind(Messages.large_users_raised_hands, participantsGroup.size()) : NLS.bind(Messages.large_users_lowered_hands, participantsGroup.size()));
		}
		return msg;
	}

	/**
	 * Return chat string based on number of participants passed in
	 * @param participantsGroup
	 * @param toRaised - true indicates they joined, false indicates they left
	 * @return
	 */
	private String getUsersJoinedMsg(List<Participant> participantsGroup, boolean toRaised) {
		String msg = null;

		// Unlike hand-raise messages, up to four participants are named here; five or more are
		// reported only as a count.
		switch (participantsGroup.size()) {
			case 1:
				msg = (toRaised ? NLS.bind(Messages.user_joined, participantsGroup.get(0).getDisplayName()) : 
								NLS.bind(Messages.user_left, participantsGroup.get(0).getDisplayName()));
				break;
			case 2:
				msg = (toRaised ? NLS.bind(Messages.two_users_joined, participantsGroup.get(0).getDisplayName(),
						participantsGroup.get(1).getDisplayName()) : 
						NLS.bind(Messages.two_users_left, participantsGroup.get(0).getDisplayName(), participantsGroup.get(1).getDisplayName()));
				break;
			case 3:
				msg = (toRaised ? NLS.bind(Messages.three_users_joined, new Object[] { participantsGroup.get(0).getDisplayName(), 
						participantsGroup.get(1).getDisplayName(),participantsGroup.get(2).getDisplayName() }) : 
						NLS.bind(Messages.three_users_left, new Object[] { participantsGroup.get(0).getDisplayName(), participantsGroup.get(1).
																								getDisplayName(),participantsGroup.get(2).getDisplayName() }));
				break;
			case 4:
				msg = (toRaised ? NLS.bind(Messages.four_users_joined, new Object[] { participantsGroup.get(0).getDisplayName(), participantsGroup.
																						get(1).getDisplayName(),participantsGroup.get(2).getDisplayName(), participantsGroup.get(3).getDisplayName() }) : NLS.
																						bind(Messages.four_users_left, new Object[] { participantsGroup.get(0).getDisplayName(), participantsGroup.get(1).
																						getDisplayName(),participantsGroup.get(2).getDisplayName(), participantsGroup.get(3).getDisplayName() }));
				break;
			default:
				msg = (toRaised ? NLS.bind(Messages.large_num_users_joined, participantsGroup.size()) : NLS.bind(Messages.large_num_users_left, participantsGroup.size()));
		}

		return msg;
	}
	
	/**
	 * This method takes in a list of participants and an attribute id that specifies the time
	 * stamp to sort the list of participants and sorts it in-place from least recent to most recent,
	 * based on their time stamp and the given attribute.
	 * 
	 * @param participants
	 *              A list of participants to sort from least recent to most recent.
	 * @param attributeId
	 *              The attribute to check for a time stamp to use when comparing
	 *              participants.
	 */
	private void sortParticipantListByTime(List <Participant> participants, final String attributeId) {
		// Collections.sort is stable, so participants with equal time stamps keep the caller's
		// order.
		Collections.sort(participants, new Comparator<Participant>() {
			@Override
			public int compare(Participant o1, Participant o2) {
				Attribute attr1 = o1.getAttributeWithName(attributeId);
				Attribute attr2 = o2.getAttributeWithName(attributeId);

				long stamp1 = attr1.getTimeStamp();
				long stamp2 = attr2.getTimeStamp();

				// Explicit comparison avoids casting a long difference to int, which could
				// overflow and flip the sign.
				if (stamp1 < stamp2) {
					return -1;
				} else if (stamp1 > stamp2) {
					return +1;
				} else {
					return 0;
				}
			}
		});
	}
	

}

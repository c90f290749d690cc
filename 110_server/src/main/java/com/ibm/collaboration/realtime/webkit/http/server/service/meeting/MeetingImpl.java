/*
 * Base class for concrete meetings: subclasses call joined, notifyLeft and the other notify
 * methods when the conference reports a change, and each call fires the matching callback on every
 * listener registered at that moment. Listener lists are copy-on-write, so a callback may add or
 * remove listeners while a notification runs without breaking the loop. The participant list is a
 * plain list guarded by synchronizing on itself.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * Common state of a meeting: its name, the joined flag, the participants other than the local
 * person, the chat tool, and the listeners told about participants, invitations and the local
 * person's own state.
 */
public abstract class MeetingImpl implements Meeting {

	protected String meetingName;
	protected SametimeSession session;
	protected boolean isJoined;
	/**
	 * Guarded by its own monitor; getPartners reads it and addParticipant writes it, both under
	 * that lock.
	 */
	protected List<Person> participants = new ArrayList<Person>();
	protected ChatTool chatTool;
	protected List<ParticipantsListener> participantsListeners = new CopyOnWriteArrayList<ParticipantsListener>();
	protected List<MyMeetingStatusListener> myMeetingStatusListeners = new CopyOnWriteArrayList<MyMeetingStatusListener>();
	protected List<InviteResponseListener> inviteResponseListeners = new CopyOnWriteArrayList<InviteResponseListener>();

	public MeetingImpl(String meetingName, SametimeSession session) {
		this.meetingName = meetingName;
		this.session = session;
	}

	public String getMeetingName() {
		return meetingName;
	}

	public ChatTool getChatTool() {
		return chatTool;
	}

	public void setChatTool(ChatTool chatTool) {
		this.chatTool = chatTool;
	}

	public boolean isJoined() {
		return isJoined;
	}

	/**
	 * Returns a snapshot array, so later joins do not change an array already handed out; a
	 * meeting with no partners gives a zero-length array.
	 */
	public Person[] getPartners() {
		synchronized (participants) {
			return participants.toArray(new Person[participants.size()]);
		}
	}

	protected void addParticipant(Person person) {
		synchronized (participants) {
			// Duplicates are skipped by equals, so a person reported twice is listed once; check
			// and add run under one lock so two threads cannot both add the same person.
			if (!participants.contains(person)) {
				participants.add(person);
			}
		}
	}

	public void addParticipantsListener(ParticipantsListener listener) {
		participantsListeners.add(listener);
	}

	public void removeParticipantsListener(ParticipantsListener listener) {
		participantsListeners.remove(listener);
	}

	public void addMyStatusListener(MyMeetingStatusListener listener) {
		myMeetingStatusListeners.add(listener);
	}

	public void removeMyStatusListener(MyMeetingStatusListener listener) {
		myMeetingStatusListeners.remove(listener);
	}

	public void addInviteResponseListener(InviteResponseListener listener) {
		inviteResponseListeners.add(listener);
	}

	public void removeInviteResponseListener(InviteResponseListener listener) {
		inviteResponseListeners.remove(listener);
	}

	/** Marks the meeting joined and tells the status listeners. */
	public void joined() {
		// The flag is set before the listeners run, so a listener calling isJoined already sees
		// true.
		isJoined = true;
		for (Iterator<MyMeetingStatusListener> iter = myMeetingStatusListeners.iterator(); iter.hasNext();) {
			// Each listener gets its own new event, with reason 0.
			iter.next().joined(new MyMeetingStatusEvent(this, 0));
		}
	}

	protected void notifyLeft(int reason) {
		// Cleared before notifying, so listeners see the meeting as left; the caller's reason goes
		// unchanged into each event.
		isJoined = false;
		for (Iterator<MyMeetingStatusListener> iter = myMeetingStatusListeners.iterator(); iter.hasNext();) {
			iter.next().left(new MyMeetingStatusEvent(this, reason));
		}
	}

	protected void notifySessionCreated() {
		for (Iterator<MyMeetingStatusListener> iter = myMeetingStatusListeners.iterator(); iter.hasNext();) {
			iter.next().sessionCreated(new MyMeetingStatusEvent(this, 0));
		}
	}

	protected void notifyUpgradeToNway() {
		for (Iterator<MyMeetingStatusListener> iter = myMeetingStatusListeners.iterator(); iter.hasNext();) {
			iter.next().upgradedToNWay(new MyMeetingStatusEvent(this, 0));
		}
	}

	protected void notifyParticipantsJoined(Person[] joined) {
		// An empty batch fires nothing, whereas notifyParticipantsLeft fires even for an empty
		// array.
		if (joined.length == 0) {
			return;
		}
		for (Iterator<ParticipantsListener> iter = participantsListeners.iterator(); iter.hasNext();) {
			iter.next().participantsJoined(new ParticipantsEvent(this, joined));
		}
	}

	protected void notifyParticipantsLeft(Person[] left) {
		for (Iterator<ParticipantsListener> iter = participantsListeners.iterator(); iter.hasNext();) {
			iter.next().participantsLeft(new ParticipantsEvent(this, left));
		}
	}

	/**
	 * One event object is shared by every listener here, unlike the status notices, which build
	 * one per listener.
	 */
	protected void notifyInvitationAccepted(InviteResponseEvent event) {
		for (Iterator<InviteResponseListener> iter = inviteResponseListeners.iterator(); iter.hasNext();) {
			iter.next().invitationAccepted(event);
		}
	}

	protected void notifyInvitationDeclined(InviteResponseEvent event) {
		for (Iterator<InviteResponseListener> iter = inviteResponseListeners.iterator(); iter.hasNext();) {
			iter.next().invitationDeclined(event);
		}
	}

	protected void notifyInvitationFailed(InviteResponseEvent event) {
		for (Iterator<InviteResponseListener> iter = inviteResponseListeners.iterator(); iter.hasNext();) {
			iter.next().invitationFailed(event);
		}
	}
}

/*
 * Holds the client-side state of one meeting and keeps five lists of listeners. A subclass updates
 * the state through addParticipant and addTools, then calls the notify methods. Each notify method
 * copies its listener Vector into an array before looping, so a listener that adds or removes
 * listeners during a callback does not disturb the current round. The joined flag is changed
 * before the status listeners run, so isJoined already answers true inside joined and false inside
 * left. addTools keeps at most one tool per media name.
 */
package com.ibm.collaboration.realtime.internal.meeting;

import java.util.Hashtable;
import java.util.Vector;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.meeting.InviteResponseEvent;
import com.ibm.collaboration.realtime.meeting.InviteResponseListener;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingAttributeListener;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolsEvent;
import com.ibm.collaboration.realtime.meeting.ToolsListener;

/**
 * Keeps the state of a meeting (name, participants, tools, attributes, joined) and its
 * listeners; the protocol driver joins, leaves and invites on its server and calls the notify
 * methods.
 */
public abstract class MeetingImpl implements Meeting {

	protected String _meetingName;
	protected RtcSession _session;
	protected boolean _isJoined;
	/**
	 * Participants in the order they were added; addParticipant skips duplicates, and readers work
	 * on a toArray snapshot, never on the live Vector.
	 */
	protected Vector _participants = new Vector();
	protected Vector _tools = new Vector();
	/**
	 * Attribute name to value; getAttribute casts each value to String, so only Strings may be
	 * stored here.
	 */
	protected Hashtable _attributes = new Hashtable();
	/**
	 * These add methods do not check for duplicates, so a listener added twice is called twice and
	 * needs two remove calls, since Vector.remove drops only the first occurrence.
	 */
	protected Vector _participantsListeners = new Vector();
	protected Vector _toolsListeners = new Vector();
	protected Vector _myMeetingStatusListeners = new Vector();
	protected Vector _attrListeners = new Vector();
	protected Vector _inviteResponseListeners = new Vector();

	protected MeetingImpl(String meetingName, RtcSession session) {
		_meetingName = meetingName;
		_session = session;
	}

	public RtcSession getSession() {
		return _session;
	}

	public String getMeetingName() {
		return _meetingName;
	}

	public void setMeetingName(String meetingName) {
		_meetingName = meetingName;
	}

	public boolean isJoined() {
		return _isJoined;
	}

	public MeetingParticipant[] getParticipants() {
		return participantsVectorToArray(_participants);
	}

	public MeetingParticipant getParticipant(PresentityKey key) {
		// Returns the first participant, in the order added, whose key equals the given one, or
		// null when none does; every stored participant must have a non-null key.
		Object[] p = _participants.toArray();
		for (int i = 0; i < p.length; i++) {
			if (((MeetingParticipant) p[i]).getKey().equals(key)) {
				return (MeetingParticipant) p[i];
			}
		}
		return null;
	}

	public Tool[] getTools() {
		return (Tool[]) _tools.toArray(new Tool[0]);
	}

	public Tool getTool(String mediaName) {
		Object[] t = _tools.toArray();
		for (int i = 0; i < t.length; i++) {
			Tool tool = (Tool) t[i];
			// mediaName must not be null, because equals is called on it; tools without media info
			// never match, and the first match in the order added is returned.
			if (tool.getMediaInfo() != null && mediaName.equals(tool.getMediaInfo().getMediaName())) {
				return tool;
			}
		}
		return null;
	}

	public String getAttribute(String name) {
		// Hashtable.get throws NullPointerException for a null name; an unknown name gives null.
		return (String) _attributes.get(name);
	}

	/**
	 * Adds the participant unless present.
	 */
	public synchronized void addParticipant(MeetingParticipant participant) {
		// Null is ignored, and equality uses MeetingParticipant.equals, so two distinct objects
		// that compare equal count as one.
		if (participant != null && !_participants.contains(participant)) {
			_participants.add(participant);
		}
	}

	/**
	 * Adds tools to the meeting; the protocol's meeting starts them on the server.
	 */
	public void addTools(Tool[] tools) {
		// Delegates with notify set, so the tools listeners hear only of the tools that were
		// actually new.
		addTools(tools, true);
	}

	/**
	 * Adds the tools not yet present (one tool a medium: a meeting joined with its chat tool gets
	 * no second one); the tools listeners hear of them if notify is set.
	 */
	protected void addTools(Tool[] tools, boolean notify) {
		Vector added = new Vector();
		// Example: with no tools yet, adding chatA and chatB, both with media name chat, keeps
		// chatA; getTool then finds chatA for chatB, so chatB is refused. A tool with null media
		// info skips the media check and is refused only if already in _tools. The array itself
		// must not be null.
		for (int i = 0; i < tools.length; i++) {
			if (tools[i] != null && !_tools.contains(tools[i])
					&& (tools[i].getMediaInfo() == null || getTool(tools[i].getMediaInfo().getMediaName()) == null)) {
				_tools.add(tools[i]);
				added.add(tools[i]);
			}
		}
		// Listeners get one event that lists only the tools kept; when every tool was refused,
		// they get no event.
		if (notify && !added.isEmpty()) {
			notifyToolsAdded((Tool[]) added.toArray(new Tool[added.size()]));
		}
	}

	protected MeetingParticipant[] participantsVectorToArray(Vector participants) {
		return (MeetingParticipant[]) participants.toArray(new MeetingParticipant[0]);
	}

	public synchronized void addParticipantsListener(ParticipantsListener listener) {
		_participantsListeners.add(listener);
	}

	public synchronized void removeParticipantsListener(ParticipantsListener listener) {
		_participantsListeners.remove(listener);
	}

	public synchronized void addToolsListener(ToolsListener listener) {
		_toolsListeners.add(listener);
	}

	public synchronized void removeToolsListener(ToolsListener listener) {
		_toolsListeners.remove(listener);
	}

	public synchronized void addMyStatusListener(MyMeetingStatusListener listener) {
		_myMeetingStatusListeners.add(listener);
	}

	public synchronized void removeMyStatusListener(MyMeetingStatusListener listener) {
		_myMeetingStatusListeners.remove(listener);
	}

	public synchronized void addAttributesListener(MeetingAttributeListener listener) {
		_attrListeners.add(listener);
	}

	public synchronized void removeAttributesListener(MeetingAttributeListener listener) {
		_attrListeners.remove(listener);
	}

	public synchronized void addInviteResponseListener(InviteResponseListener listener) {
		_inviteResponseListeners.add(listener);
	}

	public synchronized void removeInviteResponseListener(InviteResponseListener listener) {
		_inviteResponseListeners.remove(listener);
	}

	/**
	 * The participants other than me.
	 */
	public MeetingParticipant[] getPartners() {
		Vector partners = new Vector();
		// With no session or no self, me stays null and every participant counts as a partner.
		// Example: participants A and B with self key A give [B].
		PresentityKey me = _session == null || _session.getSelf() == null ? null : _session.getSelf().getKey();
		Object[] p = _participants.toArray();
		for (int i = 0; i < p.length; i++) {
			if (me == null || !me.equals(((MeetingParticipant) p[i]).getKey())) {
				partners.add(p[i]);
			}
		}
		return participantsVectorToArray(partners);
	}

	private MyMeetingStatusListener[] statusListeners() {
		return (MyMeetingStatusListener[]) _myMeetingStatusListeners.toArray(new MyMeetingStatusListener[0]);
	}

	/**
	 * I joined: the status listeners hear of it.
	 */
	public void joined() {
		// Set before the callbacks so that a listener reading isJoined sees true; each listener
		// gets its own event with reason 0.
		_isJoined = true;
		MyMeetingStatusListener[] l = statusListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].joined(new MyMeetingStatusEvent(this, 0));
		}
	}

	protected void notifyLeft(int reason) {
		// Cleared first for the same reason as in joined; the reason goes unchanged into a fresh
		// event for each listener.
		_isJoined = false;
		MyMeetingStatusListener[] l = statusListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].left(new MyMeetingStatusEvent(this, reason));
		}
	}

	protected void notifySessionCreated() {
		// Neither this method nor notifyUpgradeToNway changes _isJoined; both send reason 0.
		MyMeetingStatusListener[] l = statusListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].sessionCreated(new MyMeetingStatusEvent(this, 0));
		}
	}

	protected void notifyUpgradeToNway() {
		MyMeetingStatusListener[] l = statusListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].upgradedToNWay(new MyMeetingStatusEvent(this, 0));
		}
	}

	private InviteResponseListener[] inviteResponseListeners() {
		return (InviteResponseListener[]) _inviteResponseListeners.toArray(new InviteResponseListener[0]);
	}

	/**
	 * The same event object goes to every invite response listener in the order added; a listener
	 * that throws ends the loop for the rest.
	 */
	protected void notifyInvitationAccepted(InviteResponseEvent event) {
		InviteResponseListener[] l = inviteResponseListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].invitationAccepted(event);
		}
	}

	protected void notifyInvitationDeclined(InviteResponseEvent event) {
		InviteResponseListener[] l = inviteResponseListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].invitationDeclined(event);
		}
	}

	protected void notifyInvitationFailed(InviteResponseEvent event) {
		InviteResponseListener[] l = inviteResponseListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].invitationFailed(event);
		}
	}

	public void notifyParticipantsJoined(MeetingParticipant[] participants) {
		// Only tells the listeners; the participant list itself is changed separately, through
		// addParticipant.
		Object[] l = _participantsListeners.toArray();
		for (int i = 0; i < l.length; i++) {
			((ParticipantsListener) l[i]).participantsJoined(new ParticipantsEvent(this, participants));
		}
	}

	protected void notifyParticipantsLeft(MeetingParticipant[] participants) {
		// Does not remove anyone from _participants; each listener gets a new event over the same
		// array.
		Object[] l = _participantsListeners.toArray();
		for (int i = 0; i < l.length; i++) {
			((ParticipantsListener) l[i]).participantsLeft(new ParticipantsEvent(this, participants));
		}
	}

	protected void notifyToolsAdded(Tool[] tools) {
		// addTools calls this with only the tools it kept; each listener gets its own ToolsEvent
		// over the same array.
		Object[] l = _toolsListeners.toArray();
		for (int i = 0; i < l.length; i++) {
			((ToolsListener) l[i]).toolsAdded(new ToolsEvent(this, tools));
		}
	}

	public String toString() {
		return "Meeting[" + _meetingName + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

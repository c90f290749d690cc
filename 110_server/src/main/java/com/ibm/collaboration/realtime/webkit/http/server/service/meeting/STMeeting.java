package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.people.PersonImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceListener;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.Section;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STMeeting extends MeetingImpl implements Meeting, ImListener,
		PlaceListener, SectionListener, InviterListener {

	private static final Logger logger = Logger.getLogger(STMeeting.class
			.getName());

	public static final int RESPONSE_DATA_TYPE = 1;
	public static final int RESPONSE_STARTED_DATA_SUB_TYPE = 0;
	public static final int RESPONSE_CANCELED_DATA_SUB_TYPE = 1;

	static final int MEETING_PLACE_TYPE = 0;

	/** The meeting service instance associated with this STMeeting */
	protected STMeetingService meetingService;

	/** The flag to indicate is this STMeeting is session based. */
	protected boolean isSessionBased;

	/** The partner if this is a standard chat. */
	protected Person partner;

	/**
	 * Im object instance to communicate with other user - it's null of this is
	 * session based meeting
	 */
	private Im im;

	/** The Sametime Place object */
	private Place place;

	private String placeName;

	private boolean enteredPlace;

	/**
	 * The list of members to ivnite - this is used for session with N-Way
	 * meeting. It is initialized when standard meeting is trying to upgrade to
	 * session based meeting or when we are in Place but members haven't been
	 * invited yet.
	 */
	private List<Person> members2Invite;

	/** The flag to indicate that this meeting will be upgraded to session based */
	private boolean isUpgrade;

	/**
	 * The flag to indicate that this individual meeting initiated an upgrade
	 * (n-way meeting).
	 */
	private boolean forcedUpgrade;

	/** The message to send to all peoples we are inviting */
	private String invitationMessage = "";

	/** The meeting information for the place */
	private MeetingInfo placeMeetingInfo;

	/** Invitation received from a partner */
	protected Invitation invitation;

	/** The flag to indicate that the IM of this meeting is closed */
	private boolean isClosedIm;

	private boolean isMeetingInitiator;

	protected String meetingId;

	/**
	 * Construct a STMeeting with a name.
	 * 
	 * @param meetingName
	 * @param session
	 */
	public STMeeting(String meetingName, SametimeSession session) {
		super(meetingName, session);

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"STMeeting(meetingName, session)", meetingName);
		}

		this.meetingService = (STMeetingService) SessionUtil.getSametimeService(
				"meeting", this.session);

		this.members2Invite = new ArrayList<Person>(1);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"STMeeting(meetingName, session)", meetingName);
		}
	}

	/**
	 * Reset state when meeting is closed. However don't close the meeting.
	 * However don't do the following:
	 * <ul>
	 * <li>close the IMs</li>
	 * </ul>
	 */
	protected void resetState() {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "resetState()");
		}

		this.isJoined = false;
		this.participants.clear();

		this.isSessionBased = false;
		this.partner = null;

		if (im != null) {
			im.removeImListener(this);
		}
		this.im = null;

		if (place != null) {
			place.removePlaceListener(this);

		}
		
		this.place = null;
		this.enteredPlace = false;
		this.members2Invite.clear();
		this.isUpgrade = false;
		this.forcedUpgrade = false;
		this.invitationMessage = "";
		this.place = null;
		this.placeMeetingInfo = null;

		this.invitation = null;

		this.placeName = null;

		this.isClosedIm = false;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "resetState()");
		}
	}

	protected MeetingService getMeetingService() {
		return meetingService;
	}

	protected void setPartner(Person partner) {
		this.partner = partner;
	}

	/**
	 * @return The partner if this is a standard chat.
	 */
	protected Person getPartner() {
		return partner;
	}

	/*
	 * @see
	 * com.ibm.collaboration.realtime.webkit.http.server.service.meeting.Meeting
	 * #decline()
	 */
	public void decline() {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "decline()");
		}

		if (im != null && !isSessionBased) {
			im.removeImListener(this);
			im.close(0);
		}

		if (isJoined || invitation == null) {

			return;
		}

		invitation.decline(-2147482359);

		meetingService.removeMeeting(this);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "decline()");
		}
	}

	/**
	 * @return The meeting id, generated on first use if none was set.
	 */
	public String getMeetingId() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "getMeetingId()");
		}
		if (meetingId == null) {
			meetingId = UUID.randomUUID().toString();
		}
		return meetingId;
	}

	/**
	 * Invites all the invitees.
	 * 
	 * @param invitees
	 *            The invitees who should be invited.
	 * @param message
	 *            The message to pass with invitation.
	 */
	public void inviteParticipants(Person[] invitees, String message) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"inviteParticipants(invitees, message)", new Object[] {
							Arrays.asList(invitees), message });
		}

		if (invitees.length == 0) {
			return;
		}

		if (!isJoined) {
			return;
		}

		/*
		 * Handle upgrade to 3-Way Chat if we are currently using Chat
		 * communication
		 */
		if (im != null && !isUpgrade && !isSessionBased) {
			upgrade(invitees, message);
			return;
		}

		/* Handle Chat through the Chat Tool */
		if (chatTool != null) {
			handleChat(invitees, message);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"inviteParticipants(invitees, message)", new Object[] {
							Arrays.asList(invitees), message });
		}
	}

	/**
	 * Initiates upgrade to Session based meeting in order to support multi-way
	 * meetings (more than 2).
	 * 
	 * @param invitees
	 *            The members to invite.
	 * @param invitationMessage
	 *            The invitation message.
	 */
	protected void upgrade(Person[] invitees, String invitationMessage) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"upgrade(invitees, invitationMessage)", new Object[] {
							Arrays.asList(invitees), invitationMessage });
		}
		this.isSessionBased = true;

		if (im != null && im.isOpen()) {
			im.removeImListener(this);
			im.close(0);

		}

		this.invitationMessage = invitationMessage;

		for (int i = 0; i < invitees.length; i++) {
			this.members2Invite.add(invitees[i]);
		}

		this.isUpgrade = true;

		createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0, "");

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"upgrade(invitees, invitationMessage)", new Object[] {
							Arrays.asList(invitees), invitationMessage });
		}
	}

	/**
	 * Handle the upgrades to n-way if this meeting was in single peer meeting
	 * mode. This happens when we are in chat with other peer and other peer is
	 * inviting us to the Session based meeting.
	 * 
	 * @param info
	 *            The meeting info used for joining the meeting
	 */
	protected void handleUpgradeByPartner(MeetingInfo info) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"handleUpgradeByPartner(info)", info);
		}
		isUpgrade = true;
		isSessionBased = true;

		placeMeetingInfo = info;

		if (im != null && im.isOpen()) {
			im.removeImListener(this);
			im.close(0);
		}

		/* Enter the meeting upon accepting that meeting */
		if (info.getType().equals(MeetingTypes.ST_CHAT_MEETING)) {
			createPlace(info.getPlaceName());
			place.enter(info.getPassword(), (short) 1 /* auto created place */,
					true /*
						 * All requests made in a place should go through and be
						 * reflected in the local UI model.
						 */);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"handleUpgradeByPartner(info)", info);
		}
	}

	/**
	 * Handle inviting to the chat. It either enters a place for an N-way
	 * meeting or opens a one-on-one IM with the partner.
	 * 
	 * @param invitees
	 *            The invitees to be included in the chat.
	 */
	protected void handleChat(Person[] invitees, String message) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"handleChat(invitees, message)", new Object[] {
							Arrays.asList(invitees), message });
		}

		/* Handle N-Way meeting */
		if (invitees.length > 1) {
			this.isSessionBased = true;
		}

		if (isSessionBased) {

			/* Handle N-Way meeting - Enter Place */
			synchronized (this) {
				if (!enteredPlace) {

					this.invitationMessage = message;

					for (int i = 0; i < invitees.length; i++) {
						this.members2Invite.add(invitees[i]);
					}

					if (place == null) {
						createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0, "");
					}

				} else {
					sendInvitations(invitees, message, false);
				}
			}

		} else {
			/* Handle 2-Point Meeting - Open IM */
			this.partner = invitees[0];

			STUser stPartner = PersonUtil.getSTUser((PersonImpl) this.partner);

			im = meetingService.getImService().createIm(stPartner,
					EncLevel.ENC_LEVEL_RC2_40, 1, true);
			setIm(im);
			im.open();
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"handleChat(invitees, message)", new Object[] {
							Arrays.asList(invitees), message });
		}
	}

	/**
	 * Set the im for this Meeting
	 * 
	 * @param im
	 *            The im to set
	 */
	protected void setIm(Im im) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "setIm(im)", im);
		}

		this.im = im;
		if (chatTool != null) {
			((STChatTool) chatTool).setIm(this.im);
		}
		this.im.addImListener(this);

		isClosedIm = false;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "setIm(im)", im);
		}
	}

	/**
	 * Create Place and enter it
	 */
	private void createAndEnterPlace(MeetingTypes meetingType, int sslPort,
			String url) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"createAndEnterPlace(meetingType, sslPort, url)",
					new Object[] { meetingType, sslPort, url });
		}

		createPlace(getMeetingId());

		place.enter("", (short) 0 /* creator place */, true /*
															 * All requests made
															 * in a place should
															 * go through and
															 * be reflected in
															 * the local UI
															 * model.
															 */);

		if (placeMeetingInfo == null) {
			placeMeetingInfo = new MeetingInfo(meetingType, meetingName,
					EncLevel.ENC_LEVEL_RC2_40, place.getName(), "",
					(place.getServer() == null) ? "" : place.getServer()
							.getName(), sslPort, url);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"createAndEnterPlace(meetingType, sslPort, url)",
					new Object[] { meetingType, sslPort, url });
		}
	}

	/**
	 * Sends Invitation to the specified invitees
	 * 
	 * @param invitees
	 *            The invitees to send the invitation to.
	 */
	private void sendInvitations(Person[] invitees, String message,
			boolean isUpgrade) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"sendInvitations(invitees, message, isUpgrade)",
					new Object[] { Arrays.asList(invitees), message, isUpgrade });
		}

		Inviter inviter = meetingService.getInvitationManager()
				.createInviter();

		STUser[] stInvitees = new STUser[invitees.length];
		for (int i = 0; i < invitees.length; i++) {
			stInvitees[i] = PersonUtil.getSTUser((PersonImpl) invitees[i]);
		}
		inviter.setListener(this);
		inviter.invite(placeMeetingInfo, message, stInvitees, isUpgrade,
				true);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"sendInvitations(invitees, message, isUpgrade)",
					new Object[] { Arrays.asList(invitees), message, isUpgrade });
		}
	}

	/**
	 * Join the meeting directly in Standard meeting situation or enter the
	 * place in session base meeting to join the meeting.
	 */
	public void join() {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "join()");
		}

		if (isJoined) {
			return;
		}

		if (invitation == null) {
			joined();

		} else if (isSessionBased) {

			/*
			 * Enter the meeting upon accepting that meeting
			 */
			createPlace(placeMeetingInfo.getPlaceName());
			place.enter(placeMeetingInfo.getPassword(),
					(short) 1 /* auto created place */, true /*
															 * All requests made
															 * in a place
															 * should go through
															 * and be reflected
															 * in the local UI
															 * model.
															 */);

		} else {
			joined();
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "join()");
		}
	}

	/**
	 * Create the place and register this meeting as its listener. Used both to
	 * create a new place for the meeting and to join an existing one.
	 * 
	 * @param placeName
	 *            The place name to use.
	 */
	private void createPlace(String placeName) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"createPlace(placeName)", placeName);
		}

		this.place = meetingService.getPlacesService().createPlace(placeName,
				meetingName, EncLevel.ENC_LEVEL_RC2_40, 0,
				(short) 2 /* Local place */);

		if (chatTool != null) {
			((STChatTool) chatTool).setPlace(place);
		}

		place.addPlaceListener(this);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"createPlace(placeName)", placeName);
		}
	}

	/**
	 * Leave the meeting.
	 */
	public void leave() {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "leave()");
		}

		if (!isJoined) {
			return;
		}

		isJoined = false;
		if (!isSessionBased) {
			if (im != null) {
				im.close(0);
			}
		} else {
			if (place != null) {
				place.leave(0);
			}
		}

		this.resetState();

		/* Notify our leaving the meeting */
		notifyLeft(0);

		/* Remove Meeting from active meeting list */
		meetingService.removeMeeting(this);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "leave()");
		}
	}

	/**
	 * Requests upgrade to n-way meeting. The meeting is replaced by session
	 * based meeting that will provide place and invite other peer in to it.
	 */
	public void upgradeToNWay() {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "upgradeToNWay()");
		}

		if (!this.isSessionBased) {
			this.forcedUpgrade = true;
			this.isMeetingInitiator = true;
			upgrade(new Person[0], "");
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "upgradeToNWay()");
		}
	}

	/**
	 * Gets isMeetingInitiator.
	 * 
	 * @return isMeetingInitiator
	 */
	public boolean getIsMeetingInitiator() {
		return isMeetingInitiator;
	}

	/**
	 * Notify participants listeners that a member left
	 * 
	 * @param member
	 */
	public void memberLeft(Person member) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "memberLeft(member)",
					member);
		}

		if (!isJoined) {
			return;
		}

		Iterator<ParticipantsListener> iter = participantsListeners.iterator();

		while (iter.hasNext()) {
			iter.next().participantsLeft(
					new ParticipantsEvent(this, new Person[] { member }));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "memberLeft(member)",
					member);
		}
	}

	/**
	 * Return flag to indicate if this is session based meeting.
	 * 
	 * @return flag to indicate if this is session based meeting.
	 */
	protected boolean isSessionBased() {
		return this.isSessionBased;
	}

	/**
	 * @param b
	 *            whether this meeting is session based
	 */
	protected void setSessionBased(boolean b) {
		this.isSessionBased = b;
	}

	/**
	 * Return flag to indicate if the IM is closed
	 * 
	 * @return true if STMeeting is not session based and its im was closed
	 */
	protected boolean isClosedIM() {

		if (this.isClosedIm && !this.isSessionBased) {
			return true;
		}

		return false;
	}

	/*
	 * @see
	 * com.lotus.sametime.im.ImListener#dataReceived(com.lotus.sametime.im.ImEvent
	 * )
	 */
	public void dataReceived(ImEvent evt) {
		/* We don't process the Data in the meeting */
	}

	/*
	 * @see
	 * com.lotus.sametime.im.ImListener#imClosed(com.lotus.sametime.im.ImEvent)
	 */
	public void imClosed(ImEvent evt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "imClosed(evt)",
					evt.getId());
		}

		if (!this.isSessionBased) {
			if (isJoined) {
				this.participants.remove(partner);
				memberLeft(partner);
			}
		}
		im = null;
		isClosedIm = true;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "imClosed(evt)",
					evt.getId());
		}
	}

	/*
	 * @see
	 * com.lotus.sametime.im.ImListener#imOpened(com.lotus.sametime.im.ImEvent)
	 */
	public void imOpened(ImEvent evt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "imOpened(evt)",
					evt.getId());
		}

		STUserInstance partner = evt.getIm().getPartnerDetails();
		this.partner = PersonUtil.getPerson(session.getPersonCache(),
				partner, "st1750482576");
		addParticipant(this.partner);
		notifyParticipantsJoined(new Person[] { this.partner });

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "imOpened(evt)",
					evt.getId());
		}
	}

	/*
	 * @see
	 * com.lotus.sametime.im.ImListener#openImFailed(com.lotus.sametime.im.ImEvent
	 * )
	 */
	public void openImFailed(ImEvent evt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "openImFailed(evt)",
					evt.getId());
		}

		Person partner = PersonUtil.getPerson(
				session.getPersonCache(), evt.getIm().getPartnerDetails(),
				"st1750482576");
		notifyInvitationFailed(new InviteResponseEvent(this, partner, evt
				.getReason()));

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "openImFailed(evt)",
					evt.getId());
		}
	}

	/**
	 * Set the Meeting information related to the place once one is created or
	 * start entering
	 * 
	 * @param info
	 */
	protected void setMeetingInfo(MeetingInfo info) {

		this.placeMeetingInfo = info;
	}

	/**
	 * Adds the given people to the participants, skipping those already
	 * present.
	 * 
	 * @param newParticipants
	 * @return the participants that were actually added
	 */
	protected Person[] addParticipants(Person[] newParticipants) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"addParticipants(newParticipants)",
					Arrays.asList(newParticipants));
		}

		ArrayList<Person> realNew = new ArrayList<Person>(1);

		/* Walk through the participants we need to be add */
		for (int i = 0; i < newParticipants.length; i++) {

			/* We should make sure we include only real new participants */
			if (!this.participants.contains(newParticipants[i])) {
				realNew.add(newParticipants[i]);
				this.participants.add(newParticipants[i]);
			}
		}

		return realNew.toArray(new Person[realNew.size()]);
	}

	/**
	 * Sends Invitation to the specified invitees
	 * 
	 * @param list
	 *            The invitees to send the invitation to.
	 */
	private void sendInvitations(List<Person> list, String message,
			boolean isUpgrade) {

		sendInvitations(list.toArray(new Person[list.size()]), message,
				isUpgrade);
	}

	/*
	 * @see
	 * com.lotus.sametime.im.ImListener#textReceived(com.lotus.sametime.im.ImEvent
	 * )
	 */
	public void textReceived(ImEvent evt) {
		/* Text is not processed in the meeting */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#activityAdded(com.lotus.sametime
	 * .places.PlaceEvent)
	 */
	public void activityAdded(PlaceEvent evt) {
		/* Place activities are not used */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#activityRemoved(com.lotus.sametime
	 * .places.PlaceEvent)
	 */
	public void activityRemoved(PlaceEvent evt) {
		/* Place activities are not used */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#addActivityFailed(com.lotus.sametime
	 * .places.PlaceEvent)
	 */
	public void addActivityFailed(PlaceEvent evt) {
		/* Place activities are not used */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#addAllowedUsersFailed(com.lotus
	 * .sametime.places.PlaceEvent)
	 */
	public void addAllowedUsersFailed(PlaceEvent evt) {
		/* Members are invited to place automatically */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#enterFailed(com.lotus.sametime
	 * .places.PlaceEvent)
	 */
	public void enterFailed(PlaceEvent evt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "enterFailed(evt)",
					evt.getId());
		}

		Iterator<MyMeetingStatusListener> iter = myMeetingStatusListeners
				.iterator();
		while (iter.hasNext()) {

			iter.next()
					.joinFailed(
							new MyMeetingStatusEvent(this, evt.getReason()));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "enterFailed(evt)",
					evt.getId());
		}
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#entered(com.lotus.sametime.places
	 * .PlaceEvent)
	 */
	public void entered(PlaceEvent evt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "entered(evt)",
					evt.getId());
		}

		// Invite any invitees we are awaiting for and are in the members
		// collection
		synchronized (this) {
			enteredPlace = true;

			if (placeMeetingInfo != null
					&& placeMeetingInfo.getServerName().equals("")) {
				placeMeetingInfo.setServerName(place.getServer().getName());
			}

			/* If this is not invitation notify session created */
			if (invitation == null) {

				notifySessionCreated();
			}

			/* Send Invitations if we have them */
			if (!members2Invite.isEmpty()) {
				sendInvitations(members2Invite, invitationMessage, false);

				if (isUpgrade && partner != null) {
					sendInvitations(new Person[] { partner }, "", true);
				}

				// Clear out invitees.
				members2Invite.clear();
				invitationMessage = "";
			}

			if (forcedUpgrade && partner != null) {
				sendInvitations(new Person[] { partner }, "", true);
			}
		}

		if (!isJoined) {
			joined();
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "entered(evt)",
					evt.getId());
		}
	}

	/**
	 * Handles joining of the meeting.
	 */
	@Override
	public void joined() {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "joined()");
		}

		if (isJoined) {
			return;
		}

		super.joined();

		/* Once we join Meeting we need to add it to the service */
		meetingService.addMeeting(this);

		// accept invitation to the place
		if (invitation != null) {
			invitation.accept();
		}
		this.invitation = null;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "joined()");
		}
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#invite15UserFailed(com.lotus.sametime
	 * .places.PlaceEvent)
	 */
	public void invite15UserFailed(PlaceEvent evt) {
		/* Not handled in the meeting */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#left(com.lotus.sametime.places
	 * .PlaceEvent)
	 */
	public void left(PlaceEvent evt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "left(evt)", evt.getId());
		}

		if (isJoined) {
			notifyLeft(evt.getReason());
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "left(evt)", evt.getId());
		}
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#removeAllowedUsersFailed(com.
	 * lotus.sametime.places.PlaceEvent)
	 */
	public void removeAllowedUsersFailed(PlaceEvent evt) {
		/* We never remove but the whole place should be closed */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#sectionAdded(com.lotus.sametime
	 * .places.PlaceEvent)
	 */
	public void sectionAdded(PlaceEvent evt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "sectionAdded(evt)",
					evt.getId());
		}

		Section newSection = evt.getSection();

		/* Only when the stage section is added we call joined */
		if (newSection.isStage()) {
			newSection.addSectionListener(this);
			joined();
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "sectionAdded(evt)",
					evt.getId());
		}
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceListener#sectionRemoved(com.lotus.sametime
	 * .places.PlaceEvent)
	 */
	public void sectionRemoved(PlaceEvent evt) {
		/* Section removal is not handled */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceMemberListener#attributeChanged(com.lotus
	 * .sametime.places.PlaceMemberEvent)
	 */
	public void attributeChanged(PlaceMemberEvent evt) {
		/* We discard any attribute changes in the meeting component */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceMemberListener#attributeRemoved(com.lotus
	 * .sametime.places.PlaceMemberEvent)
	 */
	public void attributeRemoved(PlaceMemberEvent evt) {
		/* We discard any attribute changes in the meeting component */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceMemberListener#changeAttributeFailed(com
	 * .lotus.sametime.places.PlaceMemberEvent)
	 */
	public void changeAttributeFailed(PlaceMemberEvent evt) {
		/* We never set our place attribute in the meeting component */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceMemberListener#queryAttrContentFailed(com
	 * .lotus.sametime.places.PlaceMemberEvent)
	 */
	public void queryAttrContentFailed(PlaceMemberEvent evt) {
		/* We never query attribute content in the meeting component */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceMemberListener#removeAttributeFailed(com
	 * .lotus.sametime.places.PlaceMemberEvent)
	 */
	public void removeAttributeFailed(PlaceMemberEvent evt) {
		/* We never remove any attributes in the meeting component */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.PlaceMemberListener#sendFailed(com.lotus.sametime
	 * .places.PlaceMemberEvent)
	 */
	public void sendFailed(PlaceMemberEvent evt) {
		/* Send failures are not handled in the meeting */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.SectionListener#addAllowedUsersFailed(com.lotus
	 * .sametime.places.SectionEvent)
	 */
	public void addAllowedUsersFailed(SectionEvent evt) {
		/* Members are invited to place automatically */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.SectionListener#removeAllowedUsersFailed(com
	 * .lotus.sametime.places.SectionEvent)
	 */
	public void removeAllowedUsersFailed(SectionEvent evt) {
		/* We never remove but the whole place should be closed */
	}

	/*
	 * @see
	 * com.lotus.sametime.places.SectionListener#userLeft(com.lotus.sametime.places
	 * .SectionEvent)
	 */
	public void userLeft(SectionEvent evt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "userLeft(evt)",
					evt.getId());
		}

		UserInPlace user = evt.getUser();

		Person leaver = PersonUtil.getPerson(
				session.getPersonCache(), user,
				"st1750482576");

		boolean found = participants.remove(leaver);

		if (found) {
			notifyParticipantsLeft(new Person[] { leaver });
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "userLeft(evt)",
					evt.getId());
		}
	}

	/*
	 * @see
	 * com.lotus.sametime.places.SectionListener#usersEntered(com.lotus.sametime
	 * .places.SectionEvent)
	 */
	public void usersEntered(SectionEvent evt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(), "usersEntered(evt)",
					evt.getId());
		}

		UserInPlace[] users = evt.getUsers();

		Person[] newParticipants = new Person[users.length];

		for (int i = 0; i < users.length; i++) {

			newParticipants[i] = PersonUtil.getPerson(
					session.getPersonCache(), users[i],
					"st1750482576");

		}

		/*
		 * Filter participants if this is upgrade and add only new otherwise who
		 * were invited
		 */
		Person[] newlyJoined = addParticipants(newParticipants);

		notifyParticipantsJoined(newlyJoined);

		/*
		 * If this is upgrade - see if this is the one who we are waiting for
		 */
		if (isUpgrade && partner != null) {

			for (int i = 0; i < newParticipants.length; i++) {
				if (partner.equals(newParticipants[i])) {
					notifyUpgradeToNway();
					this.isUpgrade = false;
					partner = null;

					return;
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(), "usersEntered(evt)",
					evt.getId());
		}
	}

	/*
	 * @see
	 * InviterListener#invitationAccepted(Inviter, com.lotus.sametime.core.types.STUser, int)
	 */
	public void invitationAccepted(Inviter inviter, STUser invitee, int reason) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"invitationAccepted(inviter, invitee, reason)",
					new Object[] { inviter, invitee, reason });
		}

		Person partner = PersonUtil.getPerson(
				session.getPersonCache(), invitee,
				"st1750482576");
		notifyInvitationAccepted(new InviteResponseEvent(this, partner, reason));

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"invitationAccepted(inviter, invitee, reason)",
					new Object[] { inviter, invitee, reason });
		}
	}

	/*
	 * @see
	 * InviterListener#invitationDeclined(Inviter, com.lotus.sametime.core.types.STUser, int)
	 */
	public void invitationDeclined(Inviter inviter, STUser invitee, int reason) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"invitationDeclined(inviter, invitee, reason)",
					new Object[] { inviter, invitee, reason });
		}

		Person partner = PersonUtil.getPerson(
				session.getPersonCache(), invitee,
				"st1750482576");
		notifyInvitationDeclined(new InviteResponseEvent(this, partner, reason));

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"invitationDeclined(inviter, invitee, reason)",
					new Object[] { inviter, invitee, reason });
		}
	}

	/*
	 * @see
	 * InviterListener#invitationFailed(Inviter, com.lotus.sametime.core.types.STUser, int)
	 */
	public void invitationFailed(Inviter inviter, STUser invitee, int reason) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STMeeting.class.getName(),
					"invitationFailed(inviter, invitee, reason)",
					new Object[] { inviter, invitee, reason });
		}

		Person partner = PersonUtil.getPerson(
				session.getPersonCache(), invitee,
				"st1750482576");
		notifyInvitationFailed(new InviteResponseEvent(this, partner, reason));

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STMeeting.class.getName(),
					"invitationFailed(inviter, invitee, reason)",
					new Object[] { inviter, invitee, reason });
		}
	}

	/**
	 * @param meetingId
	 *            the meetingId to set
	 */
	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}
}

/*
 * Runs one meeting over the Sametime toolkit and moves it between three modes: a one-to-one IM
 * conversation, a place-based session that several users enter, and a place set up with activity
 * numbers for MRC tools whose meeting URL is handed to a launcher. Public calls such as join,
 * inviteParticipants, addTools and upgradeToNWay set flags and then either act at once or create a
 * place and queue work. The place, IM, section and inviter callbacks, all delivered to this same
 * object, finish that work; for example, entered sends the invitations that were waiting. The
 * state these paths share is the mode flags (_isSessionBased, _isUpgrade, _isMrcMeeting), the
 * pending _members2Invite list and the _placeMeetingInfo that every invitation carries. leave and
 * resetState unhook the listeners and put these fields back to their starting values.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.meeting.MeetingImpl;
import com.ibm.collaboration.realtime.internal.stchatui.ChatConstants;
import com.ibm.collaboration.realtime.internal.stchatui.Invitation;
import com.ibm.collaboration.realtime.internal.stchatui.Inviter;
import com.ibm.collaboration.realtime.internal.stchatui.InviterListener;
import com.ibm.collaboration.realtime.internal.stchatui.MeetingInfo;
import com.ibm.collaboration.realtime.internal.stchatui.MeetingLauncher;
import com.ibm.collaboration.realtime.internal.stchatui.MeetingListener;
import com.ibm.collaboration.realtime.meeting.InviteResponseEvent;
import com.ibm.collaboration.realtime.meeting.MeetingAttributeEvent;
import com.ibm.collaboration.realtime.meeting.MeetingAttributeListener;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolsEvent;
import com.ibm.collaboration.realtime.meeting.ToolsListener;
import com.ibm.collaboration.realtime.meeting.sametime.STConstants;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.util.NdrOutputStream;
import com.lotus.sametime.filetransfer.FileTransfer;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceListener;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.Section;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The object registers itself as the listener on every IM, place, section and inviter it creates,
 * so all callbacks below arrive on this instance and act on its fields directly.
 */
public class STMeeting extends MeetingImpl 
implements ImListener, PlaceListener, SectionListener, InviterListener, MeetingListener 
{
	private static final Logger _logger = 
		Logger.getLogger(STMeeting.class.getPackage().getName());
	protected STMeetingService _meetingService;
	protected boolean _isSessionBased	= false; // true if meeting began as chat with MEN names but this meeting is going to be a place-based session between the meeting initiator and the meeting recipient
	/**
	 * The other user in a one-to-one meeting. During an upgrade it is also the user who gets the
	 * upgrade invitation, and it is cleared once that user shows up in the place.
	 */
	protected MeetingParticipant _partner; 
	
	private Im _im = null;
	private Place _place= null;
	private String _placeName = null;
	/**
	 * Set only in entered. handleChatAndFT reads it under the same lock to choose between queueing
	 * invitees and sending their invitations at once.
	 */
	private boolean _enteredPlace = false;
	protected boolean _isMrcMeeting = false;
	/**
	 * Invitees waiting for the place to be entered. entered drains this list; inviteParticipants
	 * clears it right after sending when a place already exists.
	 */
	private Vector _members2Invite;
	/**
	 * True while a one-to-one meeting is moving into a place. While set, the partner is invited
	 * with the upgrade flag. usersEntered clears it when the partner arrives, and enteredMRCPlace
	 * clears it after inviting.
	 */
	private boolean _isUpgrade;
	/**
	 * Set by upgradeToNWay so that entered invites the partner even when no other invitees are
	 * queued. Only resetState clears it.
	 */
	private boolean _forcedUpgrade;
	/**
	 * Integer activity types collected by createMrcMeeting. prepareMRCPlace writes them to the
	 * place, both as an attribute string and as activities.
	 */
	private Vector _activities = new Vector();
	private String _invitationMessage	= "";
	/**
	 * Describes the place and is carried by every invitation and passed to the launcher.
	 * setMeetingInfo or handleUpgradeByPartner may supply it; otherwise createAndEnterPlace or
	 * joinMeetingById builds it.
	 */
	private MeetingInfo _placeMeetingInfo;
	protected Invitation _invitation;

	/**
	 * Tools whose toolsAdded notification waits until the MRC place is entered; enteredMRCPlace
	 * fires it and clears this field.
	 */
	private Tool[] _toolsAdded = null;
	/**
	 * Set when the IM closes and cleared when a new IM is attached through setIm.
	 */
	private boolean _isClosedIm = false;
	
	private boolean isMeetingInitiator = false;
	
	public static final int RESPONSE_DATA_TYPE = 0x00000001;
	public static final int RESPONSE_STARTED_DATA_SUB_TYPE	= 0x00000000;
	public static final int RESPONSE_CANCELED_DATA_SUB_TYPE	= 0x00000001;

	/* Place type for session between meeting initiator and meeting recipient */
	static final int MEETING_PLACE_TYPE = 0;

	/**
	 * Builds a meeting that starts outside any place. The cast throws ClassCastException unless
	 * the session's meeting service is an STMeetingService.
	 */
	public STMeeting(
		String meetingName,
		RtcSession session)
	{
		super(meetingName, session);
		_meetingService = (STMeetingService)session.getMeetingService();
		_members2Invite = new Vector(1);
	}
	
	/**
	 * Builds a meeting that is place-based from the start and keeps the given place name in
	 * _placeName.
	 */
	public STMeeting(
		String meetingName,
		RtcSession session,
		String placeName) 
	{
		super(meetingName, session);
		_meetingService = (STMeetingService)session.getMeetingService();
		
		_members2Invite = new Vector(1);
		_isSessionBased = true;
		_placeName = placeName;
	}

	/**
	 * @see com.ibm.collaboration.realtime.internal.meeting.MeetingImpl#resetState()
	 */
	protected void resetState() {
		_logger.fine("Reset meeting state..");
		_isJoined	= false;
		_participants.clear();
		_tools.clear();
		_isSessionBased	= false;
		_partner = null;
		if(_im != null) {
			_im.removeImListener(this);
		}
		_im = null;
		if(_place != null) {
			_place.removePlaceListener(this);
		}
		_place = null;
		_enteredPlace = false;
		_isMrcMeeting = false;
		_members2Invite.clear();
		_isUpgrade = false;
		_forcedUpgrade = false;
		_activities.clear();
		_invitationMessage	= "";
		_place = null;
		_placeMeetingInfo = null;
		_invitation = null;
		_toolsAdded = null;
		_placeName = null;
		_isClosedIm = false;
	}

	protected MeetingService getMeetingService() {
		return _meetingService;
	}

	/**
	 * Construct a MeetingParticipant from an STUser
	 * 
	 * @param 	user 	The Sametime user object
	 * @return	A Meeting Participant
	 */
	static MeetingParticipant createMeetingParticipant(STUser user) {
		PresentityKey key = STRtcSession.createPresentityKey(user);
		String contactId = null;
		if(user instanceof STUserInstance) {
			contactId = ((STUserInstance)user).getLoginId().getId();
		}
		String displayName = user.getDisplayName();
		return new MeetingParticipant(key, contactId, displayName);
	}

	/** Set the MeetingParticipant for the partner in this 1-to-1 Meeting.
	 */
	protected void setPartner(MeetingParticipant partner) {
		_partner = partner;
	}

	/** Get the partner associated with this 1-to-1 Meeting.
	 */
	protected MeetingParticipant getPartner() {
		return _partner;
	}
		
	/**
	 * Adds the question-and-answer and URL-push activity numbers at most once per createMrcMeeting
	 * run. After the first call it returns true whatever the enabled flags are. Example: with
	 * screen share and whiteboard both present and both flags true, the first call adds 37130 and
	 * 37129 and returns true; the second call sees true and adds nothing.
	 */
	private boolean addSpecialAttributes(boolean urlPushEnabled, boolean qaEnabled, boolean urlPushAdded)
	{
		if (urlPushAdded == false)
		{
			if (qaEnabled)
				_activities.add(new Integer(37130));
			if (urlPushEnabled)
				_activities.add(new Integer(37129));
		
			urlPushAdded = true;
		}
		return urlPushAdded;
	}
	
	/**
	 * 	Creates a MRC meeting out of tools.
	 */
	private	void createMrcMeeting(boolean upgradeFromNWay) 
	{	
		_logger.info("Creating a MRC meeting");
		
		boolean urlPushEnabled = false;
		// A feature counts as enabled only when its server attribute exists and equals "true"
		// exactly. A missing attribute leaves it disabled.
		if(_meetingService.getServerAttribute("urlPushEnabled") != null) {
			String urlPushValue	= _meetingService.getServerAttribute("urlPushEnabled").getValue();
			if (urlPushValue.equals("true"))
				urlPushEnabled = true;
		}
		
		boolean qaEnabled = false;
		if(_meetingService.getServerAttribute("questionsAndAnswersEnabled") != null) {
			String qaValue	= _meetingService.getServerAttribute("questionsAndAnswersEnabled").getValue();
			if (qaValue.equals("true"))
				qaEnabled = true;
		}
		boolean urlPushAdded = false;
	
		Iterator iter = _tools.iterator();

		while(iter.hasNext()) 
		{
			Tool element = (Tool)iter.next();
			String toolName = element.getMediaInfo().getMediaName();

			// Tools that are neither Chat nor an MRC tool add no activity.
			if (toolName.equals("Chat") || STConstants.isMRCTool(toolName))
			{ 	
				if (toolName.equals("Chat"))	
				{
					_activities.add(new Integer(37126));		
				}
				else if (toolName.equals("Sametime MRC Audio Tool"))
				{
					_activities.add(new Integer(37123));
				}
				else if (toolName.equals("Sametime MRC Video Tool"))
				{
					_activities.add(new Integer(37124));
					
				}
				else if (toolName.equals("Sametime MRC AudioBridge Tool"))
				{
					_activities.add(new Integer(38101));	
					
				}
				else if (toolName.equals("Sametime MRC Screen Share Tool"))
				{
					_activities.add(new Integer(37122));
					/* Special MRC attributes, URL Push and Question Answer are only added 
					 * if the aforementioned tools are added */
					urlPushAdded = addSpecialAttributes(urlPushEnabled, qaEnabled, urlPushAdded);					
				}
				else if (toolName.equals("Sametime MRC Whiteboard Tool"))
				{
					_activities.add(new Integer(37121));
					urlPushAdded = addSpecialAttributes(urlPushEnabled, qaEnabled, urlPushAdded);											
				}				
			}
		}
		MeetingTypes meetingType = ChatConstants.getMeetingType(_activities);
		
		// When upgrading from an N-way meeting, the place that was already entered is reused with
		// the new type, and this side acts as initiator.
		if(upgradeFromNWay)
		{
			upgradeMRCFromNWay(meetingType, true);
		}
		else 
		{			
			// This path needs both the sslPort and the meetingUrl server attributes. A non-numeric
			// port makes the Integer constructor throw NumberFormatException.
			int sslPort = new Integer(_meetingService.getServerAttribute("sslPort").getValue()).intValue();
			String mrcUrl = _meetingService.getServerAttribute("meetingUrl").getValue();					
			createAndEnterPlace(meetingType, sslPort, mrcUrl);
		}
	}

	/** Join the place-based meeting with the given id, using the given tools.
	 * @param meetingId	The name of the place to enter.
	 * @param tools		The list of requested Tools.
	 */
	public void joinMeetingById(String meetingId, Tool[] tools) 
	{
		// Tools are added before createPlace so that createPlace's loop can hand the new place to
		// every chat tool among them.
		_isSessionBased = true;
		addTools(tools, false);
		createPlace(meetingId);
		// The server name starts empty; entered fills it in from the place once entry succeeds.
		_placeMeetingInfo =	new MeetingInfo(MeetingTypes.ST_CHAT_MEETING, _meetingName,
										EncLevel.ENC_LEVEL_RC2_40, /* defaultEnc */
										meetingId ,
										"", "");
		_place.enter("", (short)2, true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.meeting.Meeting#join()
	 */
	public void join() 
	{
		_logger.fine(new StringBuilder("Joining Meeting: ").append(getMeetingId()).append("; Object: ").append(toString()).toString());
		
		// join is a no-op once joined, so repeated calls do not enter twice or accept the
		// invitation twice.
		if(_isJoined) {
			// Already joined. Do nothing
			return;
		}

		// With no pending invitation there is nothing to accept or enter, so the meeting is marked
		// joined at once.
		if(_invitation == null) {
			// CM case. Nothing to do here
			joined();
		}
		else {
			// MRC tools are already present when the invitation was set up by
			// handleUpgradeByPartner. Only the URL launch remains, done as a non-initiator.
			boolean isMrcMeeting = STConstants.containsMRCTool(_tools);
			
			if(isMrcMeeting)
			{
				// Already entered the place. Just launch the url
				setupURL(false);
				joined();
			}
			else if(_isSessionBased) {
				// Enter a place and then join
				createPlace(_placeMeetingInfo.getPlaceName());
				_place.enter(_placeMeetingInfo.getPassword(), (short)1, true);
			}
			else {
				// IM-based 1:1 meeting
				joined();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.meeting.Meeting#decline()
	 */
	public void decline() {
		_logger.entering(STMeeting.class.getName(), "decline");
		if(_im != null && !_isSessionBased) {
			_im.removeImListener(this);
			_im.close(0);
		}
		if(!_isJoined && _invitation != null) {
			_invitation.decline(-2147482359);
			_meetingService.removeMeeting(this);
		}
	}

	protected void addToolsLocal(Tool[] tools) {
		addTools(tools, false);
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.meeting.Meeting#leave()
	 * 
	 */
	public void leave() {
		_logger.entering(STMeeting.class.getName(), "leave");
		if(!_isJoined) {
			return;
		}
		_isJoined = false;
		if(!_isSessionBased) 
		{
			if(_im != null)
				_im.close(0);
		}
		else if(_place != null) 
		{
			_place.leave(0);
		}
 
		resetState();
		notifyLeft(0);
		_meetingService.removeMeeting(this);
	}

	/** Invite the specified participants to this meeting.
	 * May upgrade the MEN 1:1 conversation to a MEN N-way chat.
	 * @param invitees	The MeetingParticipants to invite into this meeting
	 * @param message	A message to use in the invitation.
	 */
	public void inviteParticipants(
		MeetingParticipant[] invitees,
		String message) 
	{
		if(invitees.length == 0)
			return;

		if(! _isJoined) {
			return;
		}
		// In an MRC meeting, invitations go out with the current place info as it stands, with no
		// tool list update.
		if(_isMrcMeeting)
		{
			// Re-invite a participant
			sendInvitations(invitees, message, false);
			return;
		}

		else if(_im != null && !_isUpgrade && !_isSessionBased) {
			upgrade(invitees, message);
			return;
		}
		String[] tools = (String[])null;
		boolean invitationsHandled = false;
		/* update MEN 2 way tools */
		if (getTool("Chat") != null || getTool("File Transfer") != null)
		{
			if (getTools().length > 1 && _placeMeetingInfo != null) // invitations sent there carry the current tools
				_placeMeetingInfo.setToolsArray(constructToolsString());
			handleChatAndFT(invitees, message);
			invitationsHandled = _isSessionBased;
		}
			
			
		// A chat-only meeting is done once handleChatAndFT has run.
		if (getTool("Chat") != null && getTools().length == 1)
			return;
		
		// A file-transfer-only meeting just records the first invitee as partner; handleChatAndFT
		// opens no IM when file transfer is present.
		if (getTool("File Transfer") != null && getTools().length == 1)
		{
			_partner = invitees[0];
			return;
		}
		
		tools = constructToolsString();
		// When handleChatAndFT already sent or queued the invitations, only the tool list in the
		// place info is refreshed.
		if (invitationsHandled)
		{
			_placeMeetingInfo.setToolsArray(tools);
			return;
		}

		// For other tool sets, the invitees are queued. If no place exists yet, one is created and
		// entered sends them. Otherwise they are sent now with the updated tool list, and the
		// whole queue is cleared.
		for(int i = 0; i < invitees.length; i++) {
			_members2Invite.add(invitees[i]);
		}
		if(_place == null) 
		{
			_invitationMessage = message;
			createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0, "");
		} 
		else 
		{
			if (tools != null)
				_placeMeetingInfo.setToolsArray(tools);
	
			sendInvitations(invitees, message, false);
			_members2Invite.clear();
		}
		
				
			
	} /* end inviteParticipants*/
	
	/**
	 * More than one invitee forces session mode. With exactly one invitee and no session, the
	 * first invitee becomes the partner of a one-to-one IM.
	 */
	protected void handleChatAndFT(MeetingParticipant[] invitees, String message)
	{
        if(invitees.length > 1) 
        {
			_isSessionBased = true;
		}
		
		if(_isSessionBased) 
		{
			// entered sets _enteredPlace and drains the queue while holding this same lock. So
			// each invitee is either queued before the drain or sent directly after it, never left
			// behind.
			synchronized(this)
			{
				if(! _enteredPlace)
				{
					// If we haven't entered already, queue the invitation till the Entered arrives
					_invitationMessage = message;
					for(int i = 0; i < invitees.length; i++) 
					{
						_members2Invite.add(invitees[i]);
					}
					if(_place == null)
					{
						createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0, "");
					}	
				}
				else
				{
					// Send invitations
					sendInvitations(invitees, message, false);
				}
			}
		} 
		else 
		{
			_partner = invitees[0];
			boolean isFileTransfer = (getTool("File Transfer") != null);
			// The IM opens only when no file transfer tool is present. imOpened later adds the
			// partner as a participant and announces it.
			if(!isFileTransfer) 
			{
				if(_logger.isLoggable(Level.FINE)) {
					_logger.fine(new StringBuilder("Creating new IM with partner [")
								 .append(_partner.getKey().getId()).append("::").append(_partner.getContactId())
								 .append("]").toString());
				}
				STUser stPartner = STRtcSession.createSTUser(_partner);
				if(_logger.isLoggable(Level.FINE)) {
					_logger.fine(new StringBuilder("Creating new IM with STUser [")
								 .append(stPartner).append("]").toString());
				}
				_im = _meetingService.getImService().createIm(stPartner,
						EncLevel.ENC_LEVEL_RC2_40,
						1,
						true);
				setIm(_im);
				_im.open();
			}
		}
	}
	/**
	 * Upgrades with no invitees. _forcedUpgrade makes entered invite the partner with the upgrade
	 * flag, and this side is marked as the meeting initiator. It does nothing once the meeting is
	 * already session-based.
	 */
	public void upgradeToNWay()
	{
		if(! _isSessionBased)
		{
			_forcedUpgrade = true;
			isMeetingInitiator=true;
			upgrade(new MeetingParticipant[0], "");
			
		}
	}

	public boolean getIsMeetingInitiator(){
		return isMeetingInitiator;
	}
	
	/**
	 * Each participants listener gets its own event holding just this member. Iterating a clone
	 * lets a listener remove itself during the callback.
	 */
	public void memberLeft(MeetingParticipant member) {
		if(! _isJoined) {
			return;
		}
		
		Vector v = (Vector)_participantsListeners.clone();
		for(Iterator iter = v.iterator(); iter.hasNext(); ) {
			ParticipantsListener element = (ParticipantsListener)iter.next();
			MeetingParticipant[] participants = {member};
			element.participantsLeft(new ParticipantsEvent(this, participants));
		}
	}

	protected boolean isSessionBased() {
		return _isSessionBased;
	}

	protected void setSessionBased(boolean b) {
		_isSessionBased = b;
	}

	/**
	 * True only after the IM closed while the meeting is still one-to-one.
	 */
	protected boolean isClosedIM() {
		if (_isClosedIm == true && !_isSessionBased)
			return true;
		return false;				
	}
	
	// ============ ImListener implementation ================
	public void dataReceived(ImEvent event) {
	}

	public void textReceived(ImEvent event) {
	}

	/**
	 * The partner is removed from participants only in a joined one-to-one meeting. The IM
	 * reference is dropped and the closed flag set in every case.
	 */
	public void imClosed(ImEvent event) {
		if(_logger.isLoggable(Level.FINER)) {
			Object[] params = {_partner, new Integer(event.getReason())};
			_logger.entering(STMeeting.class.getName(), "imClosed", params);
		}
		if(! _isSessionBased && _isJoined) {
			_participants.removeElement(_partner); 
			memberLeft(_partner);
		}
		_im = null;
		_isClosedIm = true;
	}

	/**
	 * The partner is rebuilt from the IM's partner details, which are an STUserInstance, so its
	 * contactId is filled in before it is added and announced.
	 */
	public void imOpened(ImEvent evt) {

		if(_logger.isLoggable(Level.FINE)) {
			String partnerId = evt.getIm().getPartner().getId().getId();
			_logger.info(new StringBuilder("IM opened event received, partner: ").append(partnerId).toString());
		}

		STUserInstance partner = evt.getIm().getPartnerDetails();
		_partner = createMeetingParticipant(partner);		
		addParticipant(_partner);
		MeetingParticipant[] arr = {_partner};
		notifyParticipantsJoined(arr);
	}

	/**
	 * A failed IM open is reported to listeners as a failed invitation for that partner, carrying
	 * the library's reason code.
	 */
	public void openImFailed(ImEvent event) {
		STUser user = event.getIm().getPartner();
		String hex = Integer.toHexString(event.getReason());
		_logger.severe(new StringBuilder("Open IM failed. Partner [").append(user.getId().getId())
						.append("] Reason [").append(event.getReason()).append("::").append(hex).append("]").toString());
		
		MeetingParticipant partner = createMeetingParticipant(event.getIm().getPartner());
		notifyInvitationFailed(new InviteResponseEvent(this, partner, event.getReason()));
	}

	/**
	 * Each listener gets a one-element event for the given tool, added or removed according to
	 * isAdded.
	 */
	protected void notifyAboutTool(Tool tool, boolean isAdded) {
		// Clone the vector
		Vector v = (Vector)_toolsListeners.clone();
		
		for(Iterator iter = v.iterator(); iter.hasNext(); ) {
			ToolsListener element = (ToolsListener)iter.next();
			// Notify only about 1 tool, keeps things simple..
			Tool[] tools = {tool};
			ToolsEvent evt = new ToolsEvent(this, tools);
			if(isAdded) {
				element.toolsAdded(evt);
			}
			else {
				element.toolsRemoved(evt);
			}
		}
	}

	/**
	 * Chat tools already in _tools receive the IM so they can use it. im must not be null, since
	 * the listener is registered on it.
	 */
	protected void setIm(Im im) {
		_im = im; // MEN 1:1
		Iterator iter = _tools.iterator();
		while(iter.hasNext()) 
		{
			Tool element = (Tool) iter.next();
			if(element instanceof STChatTool)
			{
				((STChatTool)element).setIm(im);
			}
		}
		_im.addImListener(this);
		_isClosedIm = false;
	}
	
	protected void setMeetingInfo(MeetingInfo info) {
		_placeMeetingInfo = info;
	}
	
	/**
	 * Returns only the participants that were not already in the list, so callers announce each
	 * user once. Example: existing [A] and input [A, B, B] gives [B], and the list becomes [A, B],
	 * because the second B is found by contains.
	 */
	protected MeetingParticipant[] addParticipants(MeetingParticipant[] newParticipants) {
		Vector realNew = new Vector(1);
		for(int i = 0; i < newParticipants.length; i++) 
		{
			MeetingParticipant p = newParticipants[i];
			if(! _participants.contains(p)) {
				realNew.add(p);
				_participants.add(p);
			}
		}
		return participantsVectorToArray(realNew);
	}

	private void sendInvitations(Vector invitees,
							String message,
							boolean isUpgrade)
	{
		sendInvitations(participantsVectorToArray(invitees), message, isUpgrade);
	}

	
	/**
	 * Each call uses a new Inviter with this object as its listener, so accept, decline and
	 * failure replies come back to the invitation callbacks below. Every invitee receives the
	 * _placeMeetingInfo as it stands at the time of the call.
	 */
	private void sendInvitations(MeetingParticipant[] invitees,
			String message,
			boolean isUpgrade) 
	{
		_logger.logp(Level.FINEST,
				STMeeting.class.getName(),
				"sendInvitations",
				new StringBuilder("Is upgrade: ").append(isUpgrade).toString());
		
		Inviter inviter = _meetingService.getInvitationManager().createInviter();
		STUser[] stInvitees = new STUser[invitees.length];
		for (int i=0; i<invitees.length; i++) 
		{
			stInvitees[i] = STRtcSession.createSTUser(invitees[i]);			
		}
		inviter.setListener(this);
		inviter.invite(_placeMeetingInfo,
					   message,
					   stInvitees,
					   isUpgrade,
					   true);
	}

	/**
	 * Copies the current place info with only the type changed, keeping name, password, server,
	 * port and URL. The initiator then writes the MRC attributes and activities into the place it
	 * already entered. Both sides then start the launcher.
	 */
	private void upgradeMRCFromNWay(MeetingTypes meetingType, boolean isInitiator)
	{		
		MeetingInfo info =  new MeetingInfo(meetingType, _placeMeetingInfo.getDisplayName(),
								 			_placeMeetingInfo.getEncLevel(),
								 			_placeMeetingInfo.getPlaceName(),
								 			_placeMeetingInfo.getPassword(),								 			
								 			_placeMeetingInfo.getServerName(),
								 			_placeMeetingInfo.getSSLPort(),
								 			_placeMeetingInfo.getURL());
		_placeMeetingInfo = info;
		
		if(isInitiator)
		{
			prepareMRCPlace();
		}
	
		setupURL(isInitiator);

	}
	/**
	 * The place name is the decimal string of the meeting name's hash plus the current
	 * milliseconds, added as a long; for example, hash 5 at time 100 gives "105". Entry completes
	 * later in entered or enterFailed. Place info built earlier by an invitation or setMeetingInfo
	 * is kept as it is.
	 */
	private void	createAndEnterPlace(MeetingTypes meetingType, int sslPort, String url) 
	{
		String placeName = String.valueOf(_meetingName.hashCode() + System.currentTimeMillis());
		createPlace(placeName);
		_place.enter("", (short)0, true);
		if(_placeMeetingInfo == null) 
		{
			_placeMeetingInfo =	new MeetingInfo(
				meetingType,
				_meetingName,
				EncLevel.ENC_LEVEL_RC2_40,
				_place.getName(),
				"",
				_place.getServer() == null ? "" : _place.getServer().getName(),
				sslPort, 
				url
			);
		}													
		if(_logger.isLoggable(Level.FINER) && (!url.equals(""))) 
		{
			_logger.logp(Level.FINEST, STMeeting.class.getName(),
					"joinMRC", new StringBuilder("Inititial URL = ").append(_placeMeetingInfo.getURL()).toString());
		}
	}
	/**
	 * Only chat tools present in _tools at this moment receive the place. The listener is added
	 * after that loop.
	 */
	private void createPlace(String placeName)
	{
		_logger.finer("Creating place..");
		
		_place = _meetingService.getPlacesService()
								.createPlace(placeName,
											 _meetingName,
											 EncLevel.ENC_LEVEL_RC2_40,
											 0,
											 (short)2);
		// Set place on all chat tools until place activity is created
		Iterator iter = _tools.iterator();
		while(iter.hasNext()) 
		{
			Tool element = (Tool) iter.next();
			if(element instanceof STChatTool)
			{
				((STChatTool)element).setPlace(_place);
			}
		}
		_place.addPlaceListener(this);
	}

	public void sectionRemoved(PlaceEvent event) {}
	public void activityRemoved(PlaceEvent event) {}
	
	/**
	 * Join failure goes to each status listener with the place's reason code. No state is reset
	 * here.
	 */
	public void enterFailed(PlaceEvent event) {
		_logger.severe("Enter place failed");
		Vector v = (Vector)_myMeetingStatusListeners.clone();
		for(Iterator iter = v.iterator(); iter.hasNext(); ) {
			MyMeetingStatusListener element = (MyMeetingStatusListener)iter.next();
			element.joinFailed(new MyMeetingStatusEvent(this, event.getReason()));
		}
	}
	/**
	 * Listeners hear of leaving only while joined. leave() clears _isJoined first, so a left event
	 * arriving after leave() is not announced again.
	 */
	public void left(PlaceEvent evt)
	{ 
		if(_isJoined)
		{
		notifyLeft(evt.getReason());
		}
		
	}
	public void addActivityFailed(PlaceEvent event) {}
	/**
	 * Runs when this side entered a place for an MRC meeting. It records the server, writes the
	 * MRC attributes, starts the launcher as initiator, invites the partner if upgrading from
	 * one-to-one, and then fires any deferred tool notifications.
	 */
	private void enteredMRCPlace(PlaceEvent event) 
	{
		_logger.fine("Entered MRC Place..");
		_placeMeetingInfo.setServerName(event.getPlace().getServer().getName());
		
		prepareMRCPlace();
		
		setupURL(true);
		
		if(_isUpgrade) 
		{
			sendInvitations(new MeetingParticipant[] { _partner },
					"", true);
			_isUpgrade = false;
		}
		
		if(_toolsAdded != null)
		{
			notifyToolsAdded(_toolsAdded);
			_toolsAdded		= null;
		}			
	}
	/**
	 * This meeting is the only listener given to the launcher; launchMeeting and
	 * meetingCreationFailed below are its MeetingListener callbacks.
	 */
	private void setupURL(boolean isInitiator){
		STMeetingService stMeetingService = _meetingService;
		
		Vector meetingListener = new Vector(1);
		meetingListener.add(this);
	
		MeetingLauncher launcher =	new MeetingLauncher(stMeetingService._session,
																				_placeMeetingInfo,
																				meetingListener,
																				false,		
																				isInitiator,
																				getSession());
	}
	/**
	 * Completes every place entry. It fills in an empty server name, sends queued and upgrade
	 * invitations, then marks the meeting joined. The MRC branch returns from inside the lock
	 * before the joined() call at the end. Meetings with no invitation also announce that the
	 * session was created.
	 */
	public void entered(PlaceEvent evt) 
	{
		_logger.info("Place entered");
		
		synchronized(this)
		{
			
			_enteredPlace = true;
			
			if(_placeMeetingInfo != null) {
				if(_placeMeetingInfo.getServerName().equals("")) {
					_placeMeetingInfo.setServerName(_place.getServer().getName());
				}
			}
			
			
			if(_isMrcMeeting)
			{
				enteredMRCPlace(evt);
				return;
			}		
			
			if(_invitation == null) 
			{
				// CM won't get a leave/reject
				notifySessionCreated();
			}
	
			// Queued invitees are sent first, then the partner's upgrade invitation. The message
			// is reset so it is not reused for a later queue.
			if(! _members2Invite.isEmpty()) 
			{
				sendInvitations(_members2Invite, _invitationMessage, false);
				if(_isUpgrade && _partner != null) {
					MeetingParticipant[] arr = {_partner};
					sendInvitations(arr, "", true);
				}
				
				_members2Invite.clear();
				_invitationMessage = "";
			}
	
			// Force upgrade?
			if(_forcedUpgrade && _partner != null) {
				MeetingParticipant[] arr = {_partner};
				sendInvitations(arr, "", true);
			}
		}
		
		if(! _isJoined) 
		{
			joined();
		}
	}
	
	/**
	 * Only the first call has any effect. It registers the meeting with the service and accepts
	 * the pending invitation once. Clearing _invitation makes a later decline leave the invitation
	 * alone.
	 */
	public void joined() {
		_logger.fine("Meeting joined");
		if(_isJoined) {
			return;
		}
		super.joined();
		_meetingService.addMeeting(this);
		if(_invitation != null) {
			_invitation.accept();
		}
		_invitation = null;
	}

	/**
	 * Each tool becomes "name!~encoded" at the same index, and File Transfer slots stay null.
	 * Example: tools [Chat, File Transfer], where Chat encodes to "x", give ["Chat!~x", null]. A
	 * null encoding gives "Chat!~".
	 */
	private	String[] constructToolsString() 
	{
		Tool[] includedTools = getTools();
		String[] toolsArray	=	new String[includedTools.length];
		
		for (int i=0; i<includedTools.length; i++)
		{
			StringBuffer	toolNames	= null;

			if (!"File Transfer".equals(includedTools[i].getMediaInfo().getMediaName()))
			{
				toolNames	= new StringBuffer();
				toolNames.append(includedTools[i].getMediaInfo().getMediaName());

				String toolProperties = includedTools[i].getMediaInfo().encode();

				toolNames.append("!~");
				if (toolProperties != null)
					toolNames.append(toolProperties);

				toolsArray[i] = toolNames.toString();
			}
		}
		return toolsArray;
	}
	
	public void addAllowedUsersFailed(PlaceEvent event) {}
	public void invite15UserFailed(PlaceEvent event) {}
	/**
	 * Only the stage section is followed for user arrivals and departures. Reaching it also marks
	 * the meeting joined, which is harmless if already joined.
	 */
	public void sectionAdded(PlaceEvent event) 
	{
		Section newSection = event.getSection();		
		if(newSection.isStage()) 
		{
			newSection.addSectionListener(this);		
			joined();
		}
	}

	public void activityAdded(PlaceEvent evt) {
	}
	public void removeAllowedUsersFailed(PlaceEvent evt) {}
	public void changeAttributeFailed(PlaceMemberEvent evt) { }
	public void sendFailed(PlaceMemberEvent evt) { }
	public void queryAttrContentFailed(PlaceMemberEvent evt) { }
	public void attributeRemoved(PlaceMemberEvent evt) { }
	
	/**
	 * Only meetings that are not yet MRC react here. Example: "37121,37122," splits on commas into
	 * [37121, 37122], since the trailing empty token is skipped. "37121;37122" is a single comma
	 * token, so parsing throws, and the semicolon split is tried instead. If that also fails, the
	 * event is ignored.
	 */
	public void attributeChanged(PlaceMemberEvent evt)
	{
		// 9002: place activity list
		if (!_isMrcMeeting && evt.getAttributeKey() == 9002) { 
			Vector activities = null; 
			String requestedActivities = evt.getAttribute().getString();
			StringTokenizer st = new StringTokenizer(requestedActivities, ",");
			try 
			{
				activities = parseActivities(st);
			} catch (NumberFormatException nfe) {
				StringTokenizer tokenizer = new StringTokenizer(requestedActivities, ";");
				try {
					activities = parseActivities(tokenizer);
				} catch (NumberFormatException nfe2) {
					nfe2.printStackTrace();
					return;				
				}
			}			
			
			MeetingTypes meetingType = ChatConstants.getMeetingType(activities);
			if (meetingType == null)
				return;
			
			// When the listed activities form an MRC type, matching MRC tools are added and this
			// side adopts the type as non-initiator, launching the URL.
			if (_meetingService.isMRCMeetingType(meetingType))
			{
				Tool[] mrcTools = _meetingService.getMRCTools(this, meetingType, false);
				// assume the tools are local
				this.addTools(mrcTools, true);
				upgradeMRCFromNWay(meetingType, false);
			}
		}						
	}
	
	/**
	 * Throws on the first token that is not an integer, including one with spaces, such as " 2".
	 * An empty string gives an empty list.
	 */
	private Vector parseActivities(StringTokenizer tokenizer) throws NumberFormatException
	{
		Vector activities = new Vector();
		while (tokenizer.hasMoreTokens())
		{
			String activity = tokenizer.nextToken();
			int type = Integer.parseInt(activity);
			activities.addElement(new	Integer(type));
		}		
		return	activities;		
		
	}
	public void removeAttributeFailed(PlaceMemberEvent evt) { }
	public void dataReceived(MyselfEvent evt)
	{ 
	}

	public void textReceived(MyselfEvent evt) { }

	/**
	 * Only users new to the participant list are announced. During an upgrade, the partner's
	 * arrival announces the upgrade to N-way and clears both the upgrade flag and the partner.
	 */
	public void usersEntered(SectionEvent evt) 
	{
		final UserInPlace[] users = evt.getUsers();
		final MeetingParticipant[] newParticipants = new MeetingParticipant[users.length];
		for (int i=0; i<users.length; i++) {
			final UserInPlace stUser = users[i];
			newParticipants[i] = createMeetingParticipant(stUser);
		}
		final MeetingParticipant[] newlyJoined = addParticipants(newParticipants);
		notifyParticipantsJoined(newlyJoined);	
		
		if(_isUpgrade) 
		{
			for(int i = 0; i < newParticipants.length; i++) 
			{
 				if(_partner != null && _partner.equals(newParticipants[i])) 
 				{
					notifyUpgradeToNway();
					_isUpgrade = false;
					_partner = null;
 					break;
 				}
			}
		}
	}

	/**
	 * The leaver is matched by equality with a newly built participant. Listeners are told only if
	 * that user was in the list.
	 */
	public void userLeft(SectionEvent event) 
	{ 
	    final UserInPlace user = event.getUser();
	    final MeetingParticipant leaver = createMeetingParticipant(user);
		final boolean found = _participants.removeElement(leaver);
		
		if(found) 
		{
			MeetingParticipant[] arr = {leaver};			
			notifyParticipantsLeft(arr);
		}
	}

	public void addAllowedUsersFailed(SectionEvent event) { }
	public void removeAllowedUsersFailed(SectionEvent event) {}

	/**
	 * Hands the transfer to every file transfer tool in _tools.
	 */
	public void setFileTransfer(FileTransfer fileTransfer) {
		Iterator iter = _tools.iterator();
		while(iter.hasNext()) 
		{
			Tool element = (Tool) iter.next();
			if(element instanceof STFileTransferTool)
			{
				((STFileTransferTool)element).setFileTransfer(fileTransfer);
			}
		}
	}

	/**
	 * Switches to session mode, closes an open IM after unhooking this listener, and queues the
	 * invitees. createAndEnterPlace then starts entry, and entered sends the queue and the
	 * partner's upgrade invitation.
	 */
	protected void upgrade(
		MeetingParticipant[] invitees,
		String invitationMessage) 
	{
		_logger.info("Upgrading meeting..");
		_isSessionBased = true;

		if (_im != null && _im.isOpen())
		{
			_im.removeImListener(this);
			_im.close(0);
		}
	
		_invitationMessage = invitationMessage;
		for(int i = 0; i < invitees.length; i++) {
			_members2Invite.add(invitees[i]);
		}
		_isUpgrade = true;
		createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0, "");
	}
	
	/**
	 * The receiving side of an upgrade started by the partner adopts the partner's place info. For
	 * an MRC type it adds the MRC tools and starts the launcher as non-initiator. Otherwise it
	 * enters the named place with its password, and entered then marks the meeting joined.
	 */
	protected void handleUpgradeByPartner(MeetingInfo info) {
		_isUpgrade = true;
		_isSessionBased = true;
		_placeMeetingInfo = info;

		if (_im != null && _im.isOpen())
		{
			_im.removeImListener(this);
			_im.close(0);
		}
		MeetingTypes meetingType = info.getType();
		_isMrcMeeting = _meetingService.isMRCMeetingType(meetingType);
		if (_isMrcMeeting)
		{			
			// MRC tools only, assume tools are local.
			Tool[] toolsAdded = _meetingService.getMRCTools(this, info.getType(), false);
			addTools(toolsAdded, true);
			setupURL(false);	
		}

		else
		{
			createPlace(info.getPlaceName());
			_place.enter(info.getPassword(), (short)1, true);
		}
	}
	
	/**
	 * Turns the inviter reply into a meeting event for the invitee, passing the library's reason
	 * through.
	 */
	public void invitationAccepted(Inviter source,
			STUser invitee,
			int reason) 
	{
		final MeetingParticipant partner = createMeetingParticipant(invitee);
		notifyInvitationAccepted(new InviteResponseEvent(this, partner, reason));
	}

	/**
	 * Same conversion as for acceptance, sent to the decline listeners.
	 */
	public void invitationDeclined(Inviter source,
			STUser invitee,
			int reason) 
	{
		final MeetingParticipant partner = createMeetingParticipant(invitee);
		notifyInvitationDeclined(new InviteResponseEvent(this, partner, reason));
	}

	/**
	 * Same conversion, sent to the failure listeners.
	 */
	public void invitationFailed(Inviter source,
			STUser invitee,
			int reason) 
	{
		final MeetingParticipant partner = createMeetingParticipant(invitee);
		notifyInvitationFailed(new InviteResponseEvent(this, partner, reason));
	}
	
	
	/**
	 * Replaces the first tool whose media name matches, at the same index, without notifying tool
	 * listeners. It returns false and leaves the list unchanged when no tool matches.
	 */
	public boolean replaceLocalTool(String mediaName, Tool tool)
	{
		for (int i = 0; i<_tools.size(); i++)
		{
			Tool element = (Tool)_tools.elementAt(i);
			if (element.getMediaInfo().getMediaName().equals(mediaName)) 
			{
				_tools.setElementAt(tool, i);
				return true;								
			}
		}
		return false;
	}
	
	/**
	 * Writes the attributes the MRC place is given: the comma-joined activity list, the display
	 * name, a constant flag, this user's id dumped in NDR form, and the start time in
	 * milliseconds. It then adds each activity. If dumping the id fails, the error is logged and
	 * the attribute is still set with whatever bytes were written.
	 */
	private	void	prepareMRCPlace() 
	{
		/* Set Place Attributes via Attribute List object */
		String requestedActivities = getActivitiesAsString(_activities);
		STExtendedAttribute attr = new STExtendedAttribute(9002, requestedActivities);
		_place.changeAttribute(attr);
		
		/* Set the Meeting Attributes */
			
		attr = new STExtendedAttribute(9001,
										_placeMeetingInfo.getDisplayName());
		_place.changeAttribute(attr);
		
					
		attr = new STExtendedAttribute(9004,
									   1);
								    	
		_place.changeAttribute(attr);

		NdrOutputStream nos = new NdrOutputStream();
		try
		{ _place.getMyselfInPlace().getId().dump(nos);}
		catch (IOException e)
		{ _logger.logp(Level.SEVERE, STMeeting.class.getName(), "setPlaceParams", "", e); }
		attr = new STExtendedAttribute(9005,
									   nos.toByteArray());
		_place.changeAttribute(attr);
				
		long start = System.currentTimeMillis();
		attr = new STExtendedAttribute(9006,
									   start);
	 	
		_place.changeAttribute(attr);
		
		/* Set the Meeting Activities */
		Enumeration activities = _activities.elements();
		while (activities.hasMoreElements())	// add the MRC specific activities
		{
			int type = ((Integer)(activities.nextElement())).intValue();
			_place.addActivity(type, null);
		}						
	}

	/**
	 * Each type is followed by a comma, so [37121, 37122] gives "37121,37122," and an empty list
	 * gives "". attributeChanged parses this form back.
	 */
	protected	String	getActivitiesAsString(Vector activities)
	{
		StringBuffer buf = new StringBuffer();
		Enumeration enumerator	= activities.elements();
		while (enumerator.hasMoreElements())
		{
			int type = ((Integer)(enumerator.nextElement())).intValue();
			buf.append(String.valueOf(type));
			buf.append(",");									
		}
		return buf.toString();	
	}

	/**
	 * A null URL is ignored. Otherwise the URL is stored under the MRC meeting URL attribute, each
	 * attribute listener is told from a snapshot taken under the lock, and the meeting then
	 * leaves. leave does nothing unless joined.
	 */
	public void launchMeeting(MeetingInfo meetingInfo, URL urlToLaunch)
	{
		if(urlToLaunch == null)
			return;
		 if(_logger.isLoggable(Level.FINER)) {
			 Object[] params = {urlToLaunch.toString()};
			 _logger.entering(STMeeting.class.getName(), "launchMeeting", params);
		}
		 String urlString = urlToLaunch.toString();
		 // Set in internal map
		_attributes.put("Sametime MRC Meeting URL", urlString);
		 
		Vector v;
		synchronized (this)
		{
			v = (Vector)_attrListeners.clone();
		}
		int cnt = v.size();
		for(int i = 0; i < cnt; i++) {
			MeetingAttributeListener listener = (MeetingAttributeListener)v.elementAt(i);
			listener.meetingAttributeChanged(new MeetingAttributeEvent(this, "Sametime MRC Meeting URL", urlString));
		}
		// Leave and disregard..
		leave();
	}

	public void meetingCreationFailed(MeetingInfo info, int reason) {
	}

	/**
	 * Ignored until joined and once the meeting is MRC. Notifications go out immediately for
	 * session and CM meetings without MRC tools. When MRC tools arrive, a place is built or
	 * upgraded. In a one-to-one IM, the change becomes an upgrade, and notification waits for
	 * enteredMRCPlace. Non-MRC tools added to a one-to-one IM produce no notification here.
	 */
	public void addTools(Tool[] tools)
	{ 
		if(! _isJoined) {
			return;
		}
		if(_isMrcMeeting) {
			// Already have MRC tools in list
			return;
		}
		addTools(tools, false);
		
		_isMrcMeeting = STConstants.containsMRCTool(_tools);
		if(_isSessionBased){ /* 1-to-n session */
			if(_isMrcMeeting)
			{
				_toolsAdded = tools;
				// The place already exists, so it is upgraded directly and the tools are announced
				// at once.
				createMrcMeeting(true);
				notifyToolsAdded(tools);
			}
			else 
			{
				notifyToolsAdded(tools);
			}
		} else if(_im != null) { /* 1-to-1 session */
					
			if(_isMrcMeeting)
			{
					
				// Perform upgrade first
				_isUpgrade = true;
				_isSessionBased = true;
				_toolsAdded = tools;
				createMrcMeeting(false);	
					
			}
													
		} else { /* CM */
			// Upgrade: Need to create the MEN & enter place
			if(_isMrcMeeting) {
				// A CM meeting has no place yet, so a new one is created, and tool notification
				// waits until it is entered.
				_isSessionBased = true;
				_toolsAdded = tools;
				createMrcMeeting(false);
			}
			else {
				notifyToolsAdded(tools);
			}
			
		}								
	}

	/**
	 * Null for a one-to-one meeting. Otherwise it prefers the place name from the place info and
	 * falls back to the place object's own name.
	 */
	public String getMeetingId() {
		if(! _isSessionBased) {
			return null;
		}
		if(_placeMeetingInfo != null) {
			return _placeMeetingInfo.getPlaceName();
		}
		else if(_place != null) {
			return _place.getName();
		}
		return null;
	}

	
}

/*
 * Runs one meeting either as a one-to-one instant message (Im) or as a session-based place that
 * members enter, and moves it from the first form to the second as participants or tools are
 * added. Invitations start in inviteParticipants and go through handleChatAndFT or upgrade, which
 * create and enter a place. The asynchronous entered callback then sends the invitees queued in
 * _members2Invite with _invitationMessage, so those two fields carry state from the request to the
 * callback. Toolkit callbacks (imOpened, imClosed, entered, sectionAdded, usersEntered, userLeft,
 * attributeChanged) update the participant list and fire the listener notifications inherited from
 * MeetingImpl. When MRC tools appear, activity codes are gathered, written to the place as
 * attributes, and a MeetingLauncher is built; launchMeeting then publishes the resulting URL and
 * leaves. leave ends with resetState, which closes the place and clears the meeting's per-session
 * state.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcLoaderManager;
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
 * Implements the Im, place and section listener interfaces plus the inviter and meeting-launcher
 * callbacks, so this one object receives every asynchronous event for its meeting; several entry
 * points synchronize on the instance.
 */
public class STMeeting extends MeetingImpl implements ImListener, PlaceListener, SectionListener, InviterListener, MeetingListener {
  private static final Logger _logger = Logger.getLogger(STMeeting.class.getPackage().getName());
  /**
   * Millisecond timestamps used only in log messages about how long an IM open took;
   * imOpenRequestTime is recorded only while FINE logging is enabled.
   */
  private long imOpenRequestTime;
  private long imOpenedTime;
  private long imOpenFailureTime;

  // Leave reason codes
  public static final int LEFT_REASON_OK = 0;
  /**
   * Passed to leave by handleImTimeout and imOpened when the wait for the IM to open has expired.
   */
  public static final int LEFT_REASON_TIMED_OUT = 1;
  public static final int LEFT_REASON_REPLACED_BY_NEW_IM = 2;

  protected STMeetingService _meetingService;
  /**
   * True when the meeting lives in a place rather than a single IM; it decides whether leave
   * closes the IM or leaves the place, and whether getMeetingId returns anything.
   */
  protected boolean _isSessionBased = false;
  /**
   * The other party of the one-to-one IM; after an upgrade this user is re-invited into the place
   * with upgrading set to true.
   */
  protected MeetingParticipant _partner;
  /**
   * Set only through setIm and cleared to null by imClosed and resetState.
   */
  private Im _im = null;
  private Place _place = null;
  private String _placeName = null;
  /**
   * Becomes true in entered; until then handleChatAndFT queues invitees instead of inviting them.
   */
  private boolean _enteredPlace = false;
  /**
   * Recomputed from the tool list in addTools and from the meeting type in handleUpgradeByPartner;
   * once true, addTools(Tool[]) and attributeChanged return without doing anything.
   */
  protected boolean _isMrcMeeting = false;
  /**
   * Invitees waiting for the place to be entered; entered sends them with _invitationMessage and
   * then clears both.
   */
  private Vector _members2Invite;
  /**
   * Set while an IM meeting moves into a place; entered and enteredMRCPlace re-invite _partner
   * with upgrading=true, and usersEntered clears it when that partner arrives.
   */
  private boolean _isUpgrade;
  /**
   * Set by upgradeToNWay; it makes entered re-invite _partner even when no other invitees are
   * queued.
   */
  private boolean _forcedUpgrade;
  /**
   * Integer activity codes gathered by createMrcMeeting, used to derive the meeting type and
   * written to the place by prepareMRCPlace.
   */
  private Vector _activities = new Vector();
  private String _invitationMessage = "";
  /**
   * Description of the place (type, name, password, server, tools, SSL port, URL) sent with every
   * invitation and handed to MeetingLauncher.
   */
  private MeetingInfo _placeMeetingInfo;
  /**
   * Invitation this meeting was created from, if any; joined accepts it and decline declines it,
   * and a null value makes entered call notifySessionCreated for a locally created meeting.
   */
  protected Invitation _invitation;
  /**
   * Tools whose toolsAdded notification is deferred until the MRC place has been entered.
   */
  private Tool[] _toolsAdded = null;
  /**
   * True after imClosed until setIm installs a new IM.
   */
  private boolean _isClosedIm = false;
  private boolean isMeetingInitiator = false;
  /**
   * Set by handleImTimeout; while it is true inviteParticipants refuses to run, and a late
   * imOpened applies the timeoutClosesIm policy.
   */
  private boolean _isImTimedOut = false;
  /**
   * True from the IM open request until imOpened or imClosed; while it is set, resetState leaves
   * the IM listeners attached so the pending event still reaches this object.
   */
  private boolean _waitingForImOpen = false;

  public static final int RESPONSE_DATA_TYPE = 1;
  public static final int RESPONSE_STARTED_DATA_SUB_TYPE = 0;
  public static final int RESPONSE_CANCELED_DATA_SUB_TYPE = 1;
  
  static final int MEETING_PLACE_TYPE = 0;
  
  /**
   * Creates an IM-style meeting; it stays non-session-based until a multi-party invite or an
   * upgrade moves it into a place.
   */
  public STMeeting(String meetingName, RtcSession session) {
    super(meetingName, session);
    _meetingService = (STMeetingService) session.getMeetingService();
    _members2Invite = new Vector(1);
  }

  /**
   * Creates a meeting marked as session based and records the place name; no place is created
   * here.
   */
  public STMeeting(String meetingName, RtcSession session, String placeName) {
    super(meetingName, session);
    _meetingService = (STMeetingService) session.getMeetingService();
    _members2Invite = new Vector(1);
    _isSessionBased = true;
    _placeName = placeName;
  }

  /**
   * Returns the meeting to its just-constructed state, keeping _meetingService and _meetingName,
   * closing any place and detaching IM listeners; leave calls it before it notifies listeners.
   */
  protected void resetState() {
    // TODO: Need to put locks around some of this stuff
    _logger.fine("Reset meeting state..");

    // From MeetingImpl
    _isJoined = false;
    // Because _isJoined is now false, callbacks that arrive later, such as imClosed and left, skip
    // their notifications.
    _participants.clear();

    _isSessionBased = false;
    _partner = null;
    if (_im != null) {
      if (!_waitingForImOpen) {
        removeImListeners(_im);
      }
    }
    _im = null;
    if (_place != null) {
      _place.close();
      _place.removePlaceListener(this);
    }

    // _tools is cleared only after removeImListeners has walked it to detach the STChatTool
    // listeners.
    _tools.clear();
    _place = null;
    _enteredPlace = false;
    _isMrcMeeting = false;

    _members2Invite.clear();
    _isUpgrade = false;
    _forcedUpgrade = false;
    _activities.clear();
    _invitationMessage = "";
    _place = null;
    _placeMeetingInfo = null;
    _invitation = null;
    _toolsAdded = null;
    _placeName = null;
    _isClosedIm = false;
    _isImTimedOut = false;
  }

  protected MeetingService getMeetingService() {
    return _meetingService;
  }

  /**
   * Builds a participant from a toolkit user; the key comes from STRtcSession.createPresentityKey,
   * and a login id is filled in only when the user is an STUserInstance, otherwise it stays null.
   */
  static MeetingParticipant createMeetingParticipant(STUser user) {
    PresentityKey key = STRtcSession.createPresentityKey(user);
    String loginId = null;
    if (user instanceof STUserInstance)
      loginId = ((STUserInstance) user).getLoginId().getId();
    String displayName = user.getDisplayName();
    return new MeetingParticipant(key, loginId, displayName);
  }

  protected void setPartner(MeetingParticipant partner) {
    _partner = partner;
  }

  protected MeetingParticipant getPartner() {
    return _partner;
  }

  /**
   * Adds the server-enabled extra activity codes at most once: the caller passes its flag in and
   * keeps the return value. Example with both options enabled and tools screen share then
   * whiteboard: the first call adds 37130 and 37129 and returns true, and the second call adds
   * nothing.
   */
  private boolean addSpecialAttributes(boolean urlEnabled, boolean questionsEnabled, boolean sameSpecialAttr) {     
    if(!sameSpecialAttr){
      if(questionsEnabled){
        _activities.add(new Integer(37130));
      }
      if(urlEnabled){
        _activities.add(new Integer(37129));
      }
      sameSpecialAttr = true;
    }
    
    return sameSpecialAttr;
  }
    
  /**
   * Maps each chat or MRC tool to an activity code in _activities and derives the meeting type
   * from them. It then either rewrites the current place description (upgrading) or creates a new
   * place. When not upgrading, the server attributes sslPort and meetingUrl must be present and
   * sslPort must parse as an int.
   */
  private void createMrcMeeting(boolean upgrading) {
    _logger.info("Creating a MRC meeting");
    // Decide on which activities need to be added
    // We also need to add some special attributes used by the Sametime
    // server
    // such as URL_PUSH and QUESTIONS_ANSWERS
    boolean urlPushEnabled=false,questionsAnswersEnabled=false;
    // Each flag becomes true only when the server attribute exists and its value is exactly
    // "true"; a missing attribute leaves it false.
    if(_meetingService.getServerAttribute("urlPushEnabled") != null)
      if(_meetingService.getServerAttribute("urlPushEnabled").getValue().equals("true"))
        urlPushEnabled = true;

    if(_meetingService.getServerAttribute("questionsAndAnswersEnabled") != null)
      if(_meetingService.getServerAttribute("questionsAndAnswersEnabled").getValue().equals("true"))
        questionsAnswersEnabled = true;
    boolean addedSpecialAttr = false;

    Vector tools = _tools;
    for(Iterator it = tools.iterator(); it.hasNext();){
      Tool t = (Tool) it.next();
      String mediaName = t.getMediaInfo().getMediaName();
      // Only Chat and tools accepted by STConstants.isMRCTool contribute codes; File Transfer and
      // any MRC tool with an unlisted media name add nothing.
      if(mediaName.equals("Chat") || STConstants.isMRCTool(mediaName)){
        if(mediaName.equals("Chat")){
          _activities.add(new Integer(37126));
        }else if(mediaName.equals("Sametime MRC Audio Tool")){
          _activities.add(new Integer(37123));
        }else if(mediaName.equals("Sametime MRC Video Tool")){
          _activities.add(new Integer(37124));
        } else if(mediaName.equals("Sametime MRC AudioBridge Tool")){
          _activities.add(new Integer(38101));
        } else if(mediaName.equals("Sametime MRC Screen Share Tool")){
          _activities.add(new Integer(37122));
          addedSpecialAttr = addSpecialAttributes(urlPushEnabled, questionsAnswersEnabled, addedSpecialAttr);
        } else if(mediaName.equals("Sametime MRC Whiteboard Tool")){
          _activities.add(new Integer(37121));
          addedSpecialAttr = addSpecialAttributes(urlPushEnabled, questionsAnswersEnabled, addedSpecialAttr);
        }
      }      
    }
    MeetingTypes type = ChatConstants.getMeetingType(_activities);
    // upgrading is true when addTools runs on a meeting that already has a place, so the existing
    // place and _placeMeetingInfo are reused.
    if (upgrading) {
      upgradeMRCFromNWay(type, true);
    } else {
      createAndEnterPlace(type, new Integer(_meetingService.getServerAttribute("sslPort").getValue()).intValue(),
                          _meetingService.getServerAttribute("meetingUrl").getValue());
    }
  }

  /**
   * Joins an existing place by id. Tools are added before createPlace so each STChatTool receives
   * the new place. _placeMeetingInfo uses the id as the place name, with a blank password and
   * server. The join completes later, when entered or the stage sectionAdded event calls joined.
   */
  public void joinMeetingById(String id, Tool[] tools) {
    // Set the ID of the AB meeting, create a place to enter, and enter the place
    _isSessionBased = true;
    addTools(tools, false);
    createPlace(id);
    _placeMeetingInfo = new MeetingInfo(MeetingTypes.ST_CHAT_MEETING, _meetingName, EncLevel.ENC_LEVEL_RC2_40, id, "", "");
    _place.enter("", (short) 2, true);
  }
  
  /**
   * Without an invitation there is nothing to enter, so the meeting is joined at once. With an
   * invitation, MRC meetings launch through setupURL(false) without entering a place,
   * session-based ones enter the invited place with its password and join when entered fires, and
   * IM ones are joined immediately. Repeated calls return early.
   */
  public void join() {
    _logger.fine("Joining Meeting: " + getMeetingId() + "; Object: " + this.toString());

    if (_isJoined) {
      return;
    }

    if (_invitation == null) {
      joined();
    } else {
      if (STConstants.containsMRCTool(_tools)) {
        setupURL(false);  
        joined();
      } else {
      if (_isSessionBased) {
        createPlace(_placeMeetingInfo.getPlaceName());
        _place.enter(_placeMeetingInfo.getPassword(), (short) 1, true);
      } else {
        joined();
      }
      }
    }

  }

  /**
   * For IM meetings the IM is detached and closed whether or not the meeting was joined. Only an
   * unjoined meeting with an invitation declines it with a fixed reason code and is removed from
   * the service.
   */
  public void decline() {
    _logger.entering(STMeeting.class.getName(), "decline");
    if (_im != null) {
      if (!_isSessionBased) {
        removeImListeners(_im);
        _im.close(0);
      }
    }

    if (!_isJoined) {
      if (_invitation != null) {
        _invitation.decline(-2147482359);
        _meetingService.removeMeeting(this);
        return;
      }
    }

  }

  protected void addToolsLocal(Tool[] tools) {
    addTools(tools, false);
  }

  public void leave() {
    // it is unlikely that anyone will call this method directly.
    // remoteLeft or timeout will be more typical reasons.
    // thus, just pass 0 as the reason code
    leave (0);
  }
  
  /**
   * Runs once per join, because _isJoined is cleared before anything else and later calls return
   * early. Depending on _isSessionBased it closes the IM or leaves the place, then resetState
   * clears the state, listeners get the reason, and the service forgets the meeting.
   */
  public synchronized void leave(int reason) {
    _logger.entering(STMeeting.class.getName(), "leave");

    if (!_isJoined) {
      return;
    }

    // close the im or leave the place, depending on whether the meeting is session based
    _isJoined = false;
    if (!_isSessionBased) {
      if (_im != null) {
        _im.close(0);
      }
    } else if (_place != null) {
      // if it was session based the user is in a place so leave the place
      _place.leave(0);
    }
    
    // uninitialize
    resetState();
    
    notifyLeft(reason);
    
    _meetingService.removeMeeting(this);
  }

  /**
   * Empty arrays are ignored, and the meeting must be joined and not timed out. MRC meetings
   * invite directly. Otherwise there are three cases: an open one-to-one IM is upgraded to a place
   * unless the only invitee is the current partner; meetings with chat or file transfer go through
   * handleChatAndFT; any other tools queue the invitees and either create a place or invite into
   * the existing one.
   */
  public synchronized void inviteParticipants(MeetingParticipant[] participants, String message) {
    // NOTE: No notification to candidate. he will get it through InvitationListener events

    // Validate input params
    if (participants.length == 0) {
      return;
    }
    
    if (!_isJoined) {
      // It is required that participants should be invited only after the meeting is joined
      // Otherwise it is impossible to know the state of the meeting( e.g. whether it is session-based or not)
      throw new IllegalStateException("STMeeting must be joined before inviting participants.");
    }
    
    if (_isImTimedOut){
      throw new IllegalStateException("STMeeting previously timed out while waiting for IM open event and cannot be reused.");
    }
    
    if (_isMrcMeeting) {
      sendInvitations(participants, message, false);
    } else {

      // 1st case: if not session based and there exists an IM upgrade the meeting
      // There can be only one IM per stmeeting object
      if (_im != null && !_isUpgrade && !_isSessionBased) {

        boolean upgrade = true;

        // Example with a Chat tool and an IM with partner A: inviting [A] does not upgrade, and
        // falls through to handleChatAndFT, which finds the existing IM and does nothing; inviting
        // [A, B] upgrades.
        if (null != this._partner && participants.length == 1) {
          String invitee = participants[0].getKey().getId();
          // Don't upgrade here if the sole invitee is the current IM's partner
          String mkey = this._partner.getKey().getId();
          if (invitee.equals(mkey)) {
            if (_logger.isLoggable(Level.FINE)) {
              _logger.fine("Not upgrading STMeeting via invieParticipants because sole invitee [" + invitee + "] is current partner");
            }
            upgrade = false;
          }
        } 

        if (upgrade) {
          if (_logger.isLoggable(Level.FINE)) {
            StringBuffer invLst = new StringBuffer();
            for (int i = 0; i < participants.length; i++) {
              invLst.append(participants[i].getKey().getId());
              if ((i + 1) < participants.length) {
                invLst.append(",");
              }
            }
            _logger.fine("Upgrading STMeeting via inviteParticipants [" + invLst.toString() + "]");
          }
          
          upgrade(participants, message);  
          return;
        }
      }

      // 2nd case: if chat or ft is the only tool the call will be sent to the candidate through IM
      STUser imPartner = null;
      boolean invitationsHandled = false;
      if (getTool("Chat") != null || getTool("File Transfer") != null) {
        // When other tools exist besides chat or file transfer, the tool list is refreshed first,
        // because handleChatAndFT may send invitations immediately using _placeMeetingInfo.
        if (getTools().length > 1 && _placeMeetingInfo != null) { // invitations sent there carry the current tools
          _placeMeetingInfo.setToolsArray(constructToolsString());
        }
        handleChatAndFT(participants, message);
        // Read after the call because handleChatAndFT switches the meeting to session based when
        // there is more than one invitee; in that case the invitations are already sent or queued
        // and must not be queued again below.
        invitationsHandled = _isSessionBased;
      }
      if (getTool("Chat") != null && getTools().length == 1) { // special case
        return; // Just request IM and return
      } else if (getTool("File Transfer") != null && getTools().length == 1) {
        // A file-transfer-only meeting just records the first invitee as the partner;
        // handleChatAndFT opens no IM when a File Transfer tool exists.
        _partner = participants[0];
        return;
      } 

      // One entry per tool, built by constructToolsString.
      String[] strTools = constructToolsString();
      if (invitationsHandled) { // handleChatAndFT has sent or queued the invitations
        _placeMeetingInfo.setToolsArray(strTools);
        return;
      }

      // 3rd case: other tools. If no place exists then create place and send.
      for (int i = 0; i < participants.length; i++) {
        // Queued invitees are sent by entered once a new place is entered; if the place already
        // exists they are sent now and the queue is cleared.
        _members2Invite.add(participants[i]);
      }

      if (_place == null) {
        // Invitation is sent when entered place.
        _invitationMessage = message;
        // The place name is made from the meeting-name hash plus the current time, and the
        // invitations go out from entered.
        createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0, "");
      } else {
        if (strTools != null) {
          _placeMeetingInfo.setToolsArray(strTools);
        }
        sendInvitations(participants, message, false);
        _members2Invite.clear();
      }
    }
  }

  /**
   * Called when the wait for the IM to open ran too long. The timed-out flag is set whenever an IM
   * exists. If the timeoutClosesIm policy applies and the IM is already open, the IM is closed and
   * the meeting left with LEFT_REASON_TIMED_OUT. An IM still opening is handled later by imOpened
   * under the same policy.
   */
  public synchronized void handleImTimeout(){
    if(null != _im){
      _isImTimedOut = true;
      _logger.fine("Setting IM open timeout flag for STMeeting with STUser [" + _im.getPartner() + ((_im.isOpen()?"] IM state [open":"] IM state [closed")) + "]"); 
      if(timeoutClosesIm() && this.isImOpen()){
        _logger.info("Closing open IM with partner [" + _im.getPartner() + "] inside handleImTimeout.");
        _im.close(0);
        this.leave(LEFT_REASON_TIMED_OUT); 
        // Set again because leave runs resetState, which clears it; keeping it true makes
        // inviteParticipants reject any further use of this meeting.
        _isImTimedOut = true;
      }
      
    }
  }
  
  /**
   * Reports false when there is no IM.
   */
  public synchronized boolean isImOpen(){
    boolean isOpen = false;
    
    if(null != _im){
      isOpen = _im.isOpen();
    }
    
    return isOpen;
  }
  
  // Handles the case when we want to enter the user participant into the place
  // We create a place and invite the user to it.
  // When the place is entered the invitation is sent
  protected synchronized void handleChatAndFT(MeetingParticipant[] participants, String invitationMessage) {
    // More than one invitee always forces a place, since an IM has only one partner.
    if (participants.length > 1) {
      // Enter place
      _isSessionBased = true;
    }

    // In a place, invitees are invited at once if it is already entered; otherwise they are queued
    // for entered, and the place is created only if none exists yet.
    if (_isSessionBased) {
      boolean enteredPlace;
      synchronized (this) {
        enteredPlace = _enteredPlace;
        if (enteredPlace) {
          // We already have a place entered
          // We can send an invitation right away
          sendInvitations(participants, invitationMessage, false);
        } else {
          // The place has not been entered yet
          // Stash away the message for the invitation
          // and invite the members once we're in the place
          _invitationMessage = invitationMessage;
          for (int i = 0; i < participants.length; i++) {
            _members2Invite.add(participants[i]);
          }
          if (_place == null) {
            // Create a place for the meeting
            createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0, "");
          }
        }
      }
    } else {
      // Try an IM
      if (_logger.isLoggable(Level.FINE)) {
        _logger.fine("Handling IM open request for partner [" + participants[0].getKey().getId() + "]");
      }
      // Any existing IM, whether open or still opening, means the request is ignored, even when
      // the invitee differs from the current partner.
      if (null != this._im) {
        // an existing IM, open or still waiting to open: no action taken
        if (!this._im.isOpen()) {
          _logger.info("Existing IM in open wait state for partner [" + this._partner.getKey().getId() + "::" + this._partner.getContactId() + "]. No action taken.");
          return;
        } else {
          if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Found existing open IM with partner [" + this._partner.getKey().getId() + "::" + this._partner.getContactId() + "] No action taken.");
          }
          return;
        }
      }

      // Only the first participant is used on this path, because more than one would already have
      // made the meeting session based.
      this._partner = participants[0];

      // do not open a new IM if we have a filetransfer tool.
      boolean fileXferActive = (getTool("File Transfer") != null ? true : false);
      // With a File Transfer tool no IM is opened, but the partner is still recorded above.
      if (!fileXferActive) {
        if (_logger.isLoggable(Level.FINE)) {
          _logger.fine("Creating new IM with partner [" + this._partner.getKey().getId() + "::" + this._partner.getContactId() + "]");
        }
        STUser user = STRtcSession.createSTUser(participants[0]);
        if (_logger.isLoggable(Level.FINE)) {
          _logger.fine("Creating new IM with STUser [" + user + "]");
          imOpenRequestTime = System.currentTimeMillis();
        }
        // setIm registers this object as a listener before open() is called, so the imOpened,
        // imClosed and openImFailed events for this IM reach the meeting.
        this._im = _meetingService.getImService().createIm(user, EncLevel.ENC_LEVEL_RC2_40, 1, true);
        setIm(_im);
        _waitingForImOpen = true;
        _im.open();
      }
    }
  }

  /**
   * Moves an IM meeting into a place without new invitees; because _forcedUpgrade is set, entered
   * re-invites the partner. The call does nothing if the meeting is already session based.
   */
  public void upgradeToNWay() {
    if (!_isSessionBased) {
      _forcedUpgrade = true;
      this.isMeetingInitiator = true;
      upgrade(new MeetingParticipant[0], "");
    }
  }
  
  public boolean getIsMeetingInitiator() {
  	return this.isMeetingInitiator;
  }

  public void memberLeft(MeetingParticipant participant) {
    if (!_isJoined) {
      return;
    }

    // The listener list is cloned so a listener that removes itself during the callback does not
    // disturb the iteration.
    Vector listeners = (Vector) _participantsListeners.clone();
    MeetingParticipant[] participants = { participant };
    for (Iterator it = listeners.iterator(); it.hasNext();) {
      ParticipantsListener listener = (ParticipantsListener) it.next();
      listener.participantsLeft(new ParticipantsEvent(this, participants));
    }

  }

  protected boolean isSessionBased() {
    return _isSessionBased;
  }

  protected void setSessionBased(boolean b) {
    _isSessionBased = b;
  }

   /**
    * An IM close counts only for meetings that are not session based; after an upgrade the flag
    * may still be true but is ignored.
    */
   protected boolean isClosedIM() {
    return _isClosedIm && !_isSessionBased;
   }

  public void dataReceived(ImEvent arg0) {
  }

  public void textReceived(ImEvent arg0) {
  }

  /**
   * Invoked when the IM is closed.
   * 
   * @param event
   *          An ImEvent object that describes the event that occurred.
   */
  public synchronized void imClosed (ImEvent event) {
    // The wait for the IM ends whether it opened or closed.
    _waitingForImOpen = false;
    if (_logger.isLoggable(Level.FINER)) {
      Object[] params = {_partner, new Integer(event.getReason())};
      _logger.entering(STMeeting.class.getName(), "imClosed", params);
    }
    Im im = event.getIm();
    // Listeners are removed from the IM named in the event, the one that actually closed.
    removeImListeners(im);

    _im = null;
    _isClosedIm = true;
    // Only a joined IM meeting drops its partner here; in a place, userLeft reports departures
    // instead.
    if (!_isSessionBased && _isJoined) {
      _participants.removeElement(_partner);
      memberLeft(_partner);
    }
  }

  /**
   * Invoked when the IM successfully opens.
   * 
   * @param event -
   *          An ImEvent object that describes the event that occured.
   */
  public synchronized void imOpened (ImEvent event) {
    _waitingForImOpen = false;
    
    // An open that arrives after handleImTimeout closes the IM and leaves the meeting when
    // timeoutClosesIm holds; otherwise the timeout is forgiven and the flag cleared so the meeting
    // can go on.
    if(_isImTimedOut){
      if (_logger.isLoggable(Level.FINE)) {
        imOpenedTime = System.currentTimeMillis();
        long duration = imOpenedTime - imOpenRequestTime;
        String user = event.getIm().getPartner().getId().getId();
        _logger.info("Timed out STMeeting received IM opened event. Partner [" + user + "] duration [" + duration + " ms]"); 
      }
      if(timeoutClosesIm()){
        Im im = event.getIm();  
        _logger.warning("Timed out STMeeting closing IM with partner [" + im.getPartner() + "] inside imOpened because we already timed out waiting. Leaving STMeeting.");
        im.close(0);
        this.leave(LEFT_REASON_TIMED_OUT); 
        return;
      } else {
        // (re)set IM timed out flag.
        _isImTimedOut = false;
      }
    } else {
      if (_logger.isLoggable(Level.FINE)) {
        imOpenedTime = System.currentTimeMillis();
        long duration = imOpenedTime - imOpenRequestTime;
        String user = event.getIm().getPartner().getId().getId();
        _logger.info("IM opened event received, partner [" + user + "] duration [" + duration + " ms]");
      }  
    }
    
    // If there are no STMeeting listeners then just close the Im
    if (!hasListeners()){
      // With no participants listener registered, the IM is detached and closed instead of kept
      // open.
      Im im = event.getIm();  
      _logger.warning("Abandoned STMeeting closing IM with partner [" + im.getPartner() + "] inside imOpened because this meeting has no listeners.");
      removeImListeners( im );
      im.close(0);
    } else {
      // The partner is rebuilt from the IM's partner details, replacing the participant stored by
      // handleChatAndFT, then added to the list and announced.
      _partner = STMeeting.createMeetingParticipant(event.getIm().getPartnerDetails());
      addParticipant(_partner);
      MeetingParticipant[] array = {_partner};
      notifyParticipantsJoined(array);
    }
  }
  
  /**
   * True when at least one participants listener is registered.
   */
  private boolean hasListeners(){
    boolean hasListeners = false;
    
    if(null != _participantsListeners && _participantsListeners.size() > 0){
      hasListeners = true;
    }
    
    return hasListeners;
  }
  

  /**
   * Invoked when opening the Im fails.
   * 
   * @param event -
   *          An ImEvent object that describes the event, including the failure reason.
   */
  public void openImFailed(ImEvent event) {
    // The failed open is reported as an invitation failure for the partner, carrying the toolkit's
    // reason code, which is logged in decimal and in hexadecimal.
    STUser user = event.getIm().getPartner();
    String hexReason = Integer.toHexString(event.getReason());
    _logger.severe("Open IM failed. Partner [" + user.getId().getId() + "] Reason [" + event.getReason() + "::" + hexReason + "]");
    if (_logger.isLoggable(Level.FINE)) {
      imOpenFailureTime = System.currentTimeMillis();
      long duration = imOpenFailureTime - imOpenRequestTime;
      _logger.info("IM opened failed event received, partner [" + user.getId().getId() + "] duration [" + duration + " ms]");
    }
    MeetingParticipant participant = STMeeting.createMeetingParticipant(event.getIm().getPartner());
    InviteResponseEvent evt = new InviteResponseEvent(this, participant, event.getReason());
    notifyInvitationFailed(evt);
  }

  /**
   * Sends a ToolsEvent to each listener, calling toolsAdded or toolsRemoved depending on the added
   * flag.
   */
  protected void notifyAboutTool(Tool tool, boolean added) {
    Vector listeners = (Vector) _toolsListeners.clone();
    for (Iterator it = listeners.iterator(); it.hasNext();) {
      ToolsListener listener = (ToolsListener) it.next();
      Tool[] tools = { tool };
      ToolsEvent event = new ToolsEvent(this, tools);
      if (added)
        listener.toolsAdded(event);
      else
        listener.toolsRemoved(event);
    }
  }

  /**
   * Installs the IM: each STChatTool receives it, this object listens to it, and _isClosedIm is
   * cleared. It must run before open() so that no event is missed.
   */
  protected void setIm(Im im) {
    _im = im;
    // Propagate the Im to the chat tools.
    for (Iterator it = _tools.iterator(); it.hasNext();) {
      Tool tool = (Tool) it.next();
      if (tool instanceof STChatTool) {
        STChatTool chatTool = (STChatTool) tool;
        chatTool.setIm(im);
      }
    }

    _im.addImListener(this);
    // A new Im was set and it's not closed
    _isClosedIm = false;
  }

  /**
   * Counterpart of setIm: removes this object and every STChatTool as listeners, and ignores a
   * null IM. It walks _tools, so it must run before _tools is cleared.
   */
  private void removeImListeners(Im im) {
    if (null != im) {
      im.removeImListener(this);
      // Also remove the chat tools as listeners.
      for (Iterator it = _tools.iterator(); it.hasNext();) {
        Tool tool = (Tool) it.next();
        if (tool instanceof STChatTool) {
          STChatTool chatTool = (STChatTool) tool;
          im.removeImListener(chatTool);
        }
      }
    }
  }
  
  protected void setMeetingInfo(MeetingInfo info) {
    _placeMeetingInfo = info;
  }

  /**
   * Adds only participants not already present (by equals) and returns just the new ones, so
   * nobody is announced twice; a participant repeated within the array is added once.
   */
  protected MeetingParticipant[] addParticipants(MeetingParticipant[] participants) {
    Vector vector = new Vector(1);
    for (int i = 0; i < participants.length; i++) {
      MeetingParticipant participant = participants[i];
      if (!_participants.contains(participant)) {
        vector.add(participant);
        _participants.add(participant);
      }
    }

    return participantsVectorToArray(vector);
  }

  private void sendInvitations(Vector vector, String message, boolean upgrading) {
    MeetingParticipant[] array = participantsVectorToArray(vector);
    sendInvitations(array, message, upgrading);
  }

  /**
   * Sends one invitation for all given users through a new Inviter built from _placeMeetingInfo,
   * which must be set; the accept, decline and failure callbacks come back to this object.
   * upgrading is passed through to invite.
   */
  private void sendInvitations(MeetingParticipant[] array, String message, boolean upgrading) {
    _logger.logp(Level.FINEST, STMeeting.class.getName(), "sendInvitations", "Is upgrade: " + upgrading);
    Inviter inviter = _meetingService.getInvitationManager().createInviter();
    STUser[] users = new STUser[array.length];
    for (int i = 0; i < array.length; i++) {
      users[i] = STRtcSession.createSTUser(array[i]);
    }
    inviter.setListener(this);
    inviter.invite(_placeMeetingInfo, message, users, upgrading, true);
  }

  /**
   * Rebuilds _placeMeetingInfo with the new type, keeping the name, encryption level, place,
   * password, server, SSL port and URL. With create=true (the local side) the place attributes are
   * written before the launch; with false (from attributeChanged) only the launcher runs.
   */
  private void upgradeMRCFromNWay(MeetingTypes type, boolean create) {
    MeetingInfo newMeetingInfo = new MeetingInfo(type, _placeMeetingInfo.getDisplayName(), _placeMeetingInfo.getEncLevel(), _placeMeetingInfo.getPlaceName(), _placeMeetingInfo.getPassword(),
      _placeMeetingInfo.getServerName(), _placeMeetingInfo.getSSLPort(), _placeMeetingInfo.getURL());
    _placeMeetingInfo = newMeetingInfo;
    // Only prepare the place if this is not an invite side
    if (create)
      prepareMRCPlace();
    setupURL(create);
  }

  /**
   * Creates a place named after the meeting-name hash plus the current time in milliseconds (hash
   * 1000 at time 5000 gives "6000") and starts entering it. _placeMeetingInfo is built only if
   * none exists, with the server name or "" when the place has no server yet.
   */
  private void createAndEnterPlace(MeetingTypes meetingType, int sslPort, String url) {
    createPlace(String.valueOf(_meetingName.hashCode() + System.currentTimeMillis()));
    _place.enter("", (short) 0, true);
    if (_placeMeetingInfo == null) {
      _placeMeetingInfo = new MeetingInfo(meetingType, _meetingName, EncLevel.ENC_LEVEL_RC2_40, _place.getName(), "", _place.getServer() == null ? "" : _place.getServer().getName(), sslPort, url);
    }

    if (_logger.isLoggable(Level.FINER)&& !url.equals("")) {
      _logger.logp(Level.FINEST, STMeeting.class.getName(), "joinMRC", "Inititial URL = " + _placeMeetingInfo.getURL());
    }
  }

  /**
   * Creates the place object, gives it to every STChatTool and registers this object for its
   * events; entering is left to the caller.
   */
  private void createPlace(String id) {
    _logger.finer("Creating place..");
    _place = _meetingService.getPlacesService().createPlace(id, _meetingName, EncLevel.ENC_LEVEL_RC2_40, 0, (short) 2);
    for (Iterator it = _tools.iterator(); it.hasNext();) {
      Tool tool = (Tool) it.next();
      if (tool instanceof STChatTool) {
        STChatTool chatTool = (STChatTool) tool;
        chatTool.setPlace(_place);
      }
    }
    _place.addPlaceListener(this);
  }

  public void sectionRemoved(PlaceEvent arg0) {

  }

  public void activityRemoved(PlaceEvent arg0) {

  }

  /**
   * Reports the failure to every status listener as joinFailed, carrying the place's reason.
   */
  public void enterFailed(PlaceEvent placeEvent) {
    _logger.severe("Enter place failed");
    Vector listeners = (Vector) _myMeetingStatusListeners.clone();
    for (Iterator it = listeners.iterator(); it.hasNext();) {
      MyMeetingStatusListener listener = ((MyMeetingStatusListener) it.next());
      listener.joinFailed(new MyMeetingStatusEvent(this, placeEvent.getReason()));
    }
  }

  /**
   * Forwards the place's leave reason only while the meeting is joined; leave clears _isJoined
   * first, so its own exit is not reported twice.
   */
  public void left(PlaceEvent placeEvent) {
    if (_isJoined) {
      notifyLeft(placeEvent.getReason());
    }
  }

  public void addActivityFailed(PlaceEvent placeEvent) {
  }

  /**
   * Local MRC path after the place is entered: record the server, write the place attributes,
   * launch with createMeeting=true, then re-invite the partner if this was an IM upgrade and
   * release the deferred toolsAdded notification.
   */
  private void enteredMRCPlace(PlaceEvent arg0) {
    _logger.fine("Entered MRC Place..");
    _placeMeetingInfo.setServerName(arg0.getPlace().getServer().getName());
    // Set up the attributes and properties that will be
    // used to create the MRC room
    prepareMRCPlace();
    setupURL(true);
    if (_isUpgrade) {
      MeetingParticipant[] participants = { _partner };
      sendInvitations(participants, "", true);
      _isUpgrade = false;
    }
    if (_toolsAdded != null) {
      notifyToolsAdded(_toolsAdded);
      _toolsAdded = null;
    }
  }

  /**
   * Builds a MeetingLauncher holding this meeting as its only listener; its constructor performs
   * the launch, and createMeeting is passed through.
   */
  private void setupURL(boolean createMeeting) {
    STMeetingService mgr = _meetingService;
    Vector v = new Vector(1);
    v.add(this);
    // The launch is done inside the MeetingLauncher constructor.
    @SuppressWarnings("unused")
		MeetingLauncher launcher = new MeetingLauncher(mgr._session,_placeMeetingInfo, v, false, createMeeting, getSession());
  }

  /**
   * The point where queued work runs once the place is entered. The display name and server are
   * taken from _placeMeetingInfo, and MRC meetings divert to enteredMRCPlace and return without
   * calling joined. A locally created meeting announces the session, queued invitees are invited,
   * and a pending or forced upgrade re-invites the partner. Finally the meeting is joined if it is
   * not already.
   */
  public void entered(PlaceEvent arg0) {
    _logger.info("Place entered");
    synchronized (this) {
      _enteredPlace = true;
      if (_placeMeetingInfo != null) {
        _meetingName = _placeMeetingInfo.getDisplayName();
        // An empty server name, as createAndEnterPlace or joinMeetingById may have stored, is
        // replaced by the entered place's server.
        if (_placeMeetingInfo.getServerName().equals("")) {
          _placeMeetingInfo.setServerName(_place.getServer().getName());
        }
      }

      if (_isMrcMeeting) {
        enteredMRCPlace(arg0);
        return;
      }

      if (_invitation == null) {
        notifySessionCreated();
      }

      // send the pending invitations
      if (!_members2Invite.isEmpty()) {
        sendInvitations(_members2Invite, _invitationMessage, false);
        // During an upgrade the former IM partner is re-invited with upgrading=true in a call
        // separate from the new invitees.
        if (_isUpgrade && _partner != null) {
          sendInvitations(new MeetingParticipant[] { _partner }, "", true);
        }
        _members2Invite.clear();
        _invitationMessage = "";
      }

      // upgradeToNWay queues nobody, so the partner is re-invited here whether or not anyone was
      // queued.
      if (_forcedUpgrade && _partner != null) {
        sendInvitations(new MeetingParticipant[] { _partner }, "", true);
      }
    }
    
   // joined can also be reached through sectionAdded; its own _isJoined check keeps it to a single
   // run.
   if (!_isJoined) {
     joined();
   }

  }

  /**
   * Runs once: MeetingImpl.joined marks the meeting joined, then the service registers it and any
   * received invitation is accepted and dropped.
   */
  @Override
  public void joined() {
    _logger.fine("Meeting joined");
    if (_isJoined) {
      return;
    }

    super.joined();

    _meetingService.addMeeting(this);
    if (_invitation != null) {
      _invitation.accept();
    }
    _invitation = null;
  }

  /**
   * Returns one string per tool in getTools order: the media name, then "!~", then the encoded
   * media info (nothing after the separator when encode returns null). File Transfer entries stay
   * null. Example: tools [Chat, File Transfer] give ["Chat!~" followed by its encoded info, null].
   */
  private String[] constructToolsString() {
    String[] toolsString = null;
    Tool[] tools = getTools();
    toolsString = new String[tools.length];
    for (int i = 0; i < tools.length; i++) {
      String result = null;
      if (!"File Transfer".equals(tools[i].getMediaInfo().getMediaName())) {
        StringBuffer mediaInfoStr = new StringBuffer();
        mediaInfoStr.append(tools[i].getMediaInfo().getMediaName());
        String encodedToolInfo = tools[i].getMediaInfo().encode();
        mediaInfoStr.append("!~");
        if (encodedToolInfo != null) {
          mediaInfoStr.append(encodedToolInfo);
        }
        result = mediaInfoStr.toString();
        toolsString[i] = result;
      } 
    }
    return toolsString;
  }

  public void addAllowedUsersFailed(PlaceEvent placeEvent) {
  }

  public void invite15UserFailed(PlaceEvent placeEvent) {
  }

  /**
   * Event fired when a section is added to the current place; the meeting is joined once the stage section appears.
   * 
   * @param event
   */
  public void sectionAdded(PlaceEvent event) {
    // Only the stage section matters: this object listens to it for users entering and leaving,
    // and its arrival joins the meeting, with joined ignoring repeats.
    Section section = event.getSection();
    if (section.isStage()) {
      section.addSectionListener(this);
      this.joined();
    }
  }

  public void activityAdded(PlaceEvent arg0) {
  }

  public void removeAllowedUsersFailed(PlaceEvent arg0) {

  }

  public void changeAttributeFailed(PlaceMemberEvent arg0) {

  }

  public void sendFailed(PlaceMemberEvent arg0) {

  }

  public void queryAttrContentFailed(PlaceMemberEvent arg0) {

  }

  public void attributeRemoved(PlaceMemberEvent arg0) {

  }

  /**
   * Watches attribute key 9002, the key prepareMRCPlace writes, so this side learns of an MRC
   * upgrade. The value is split into integers at commas, or at semicolons if that fails. An MRC
   * meeting type adds the MRC tools and launches without preparing the place.
   */
  public void attributeChanged(PlaceMemberEvent arg0) {
    if (_isMrcMeeting)
      return;
    if (arg0.getAttributeKey() == 9002) {
      StringTokenizer tokens = null;
      // Example: "37126,37123," gives [37126, 37123] because StringTokenizer skips the empty
      // trailing token; "1;2" fails as the single token "1;2" and is retried with ";".
      tokens = new StringTokenizer(arg0.getAttribute().getString(), ",");
      Vector activities;
      try {
        activities = parseActivities(tokens);
      } catch (NumberFormatException e) {
        tokens = new StringTokenizer(arg0.getAttribute().getString(), ";");
        try {
          activities = parseActivities(tokens);
        } catch (NumberFormatException e1) {
          e1.printStackTrace();
          return;
        }
      }

      // Are these activities multimedia or data based?
      MeetingTypes type = ChatConstants.getMeetingType(activities);
      // A null type means ChatConstants matched no meeting type for these activities, and nothing
      // changes.
      if (type == null)
        return; // AR Meetings only
      else { // it is AR meeting
        if (_meetingService.isMRCMeetingType(type)) {
          addTools(_meetingService.getMRCTools(this, type, false), true);
          upgradeMRCFromNWay(type, false);
        }
      }
    }
  }

  /**
   * Parses every token as an int, so any non-numeric token throws NumberFormatException, which the
   * caller uses to retry with the other separator; no tokens give an empty vector.
   */
  private Vector parseActivities(StringTokenizer tokens) throws NumberFormatException {
    Vector activities = new Vector();
    while (tokens.hasMoreTokens()) {
      String activity = tokens.nextToken();
      Integer aInt = new Integer(Integer.parseInt(activity));
      activities.addElement(aInt);
    }
    return activities;
  }

  public void removeAttributeFailed(PlaceMemberEvent arg0) {

  }

  public void dataReceived(MyselfEvent arg0) {

  }

  public void textReceived(MyselfEvent arg0) {

  }

  /**
   * Turns each user entering the stage section into a participant and announces only the newly
   * added ones. During an upgrade, the former IM partner's arrival fires notifyUpgradeToNway once
   * and clears the upgrade flag and the partner.
   */
  public void usersEntered(SectionEvent arg0) {
    UserInPlace[] userInPlace = arg0.getUsers();
    MeetingParticipant[] participants = new MeetingParticipant[userInPlace.length];
    for (int i = 0; i < userInPlace.length; i++) {
      participants[i] = STMeeting.createMeetingParticipant(userInPlace[i]);
    }
    notifyParticipantsJoined(addParticipants(participants));
    if (_isUpgrade) {
      for (int i = 0; i < participants.length; i++) {
        if (_partner != null && _partner.equals(participants[i])) {
          notifyUpgradeToNway();
          _isUpgrade = false;
          _partner = null;
          return;
        }
      }
    }
  }

  /**
   * A departure is announced only if the participant was in the list, relying on
   * MeetingParticipant equality to match the rebuilt object.
   */
  public void userLeft(SectionEvent arg0) {
    MeetingParticipant participant = STMeeting.createMeetingParticipant(arg0.getUser());
    boolean removed = _participants.removeElement(participant);
    if (removed) {
      MeetingParticipant[] array = new MeetingParticipant[] { participant };
      notifyParticipantsLeft(array);
    }
  }

  public void addAllowedUsersFailed(SectionEvent arg0) {

  }

  public void removeAllowedUsersFailed(SectionEvent arg0) {

  }

  /**
   * Hands the file transfer to every STFileTransferTool in the meeting.
   */
  public void setFileTransfer(FileTransfer ft) {
    for (Iterator it = _tools.iterator(); it.hasNext();) {
      Tool tool = (Tool) it.next();
      if (tool instanceof STFileTransferTool) {
        ((STFileTransferTool) tool).setFileTransfer(ft);
      }
    }
  }

  /**
   * Moves an IM meeting into a new place: the open IM is detached and closed, the invitees are
   * queued with the message, and the place is created. entered later sends the queue and
   * re-invites the old partner with upgrading=true.
   */
  protected void upgrade(MeetingParticipant[] participants, String message) {
    _logger.info("Upgrading meeting..");
    _isSessionBased = true;
    if (_im != null && _im.isOpen()) {
      removeImListeners(_im);
      _im.close(0);
    }
    _invitationMessage = message;
    for (int i = 0; i < participants.length; i++) {
      _members2Invite.add(participants[i]);
    }

    _isUpgrade = true;
    createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0, "");
    // This will create the place. When it is entered we will be able to send
    // the invitation message.
  }

  /**
   * Receiving side of an upgrade started by the partner: the IM is closed and the received
   * MeetingInfo becomes the place description. An MRC type adds the MRC tools and launches without
   * creating; any other type enters the named place with its password.
   */
  protected void handleUpgradeByPartner(MeetingInfo info) {
    _isUpgrade = true;
    _isSessionBased = true;
    _placeMeetingInfo = info;
    if (_im != null && _im.isOpen()) {
      removeImListeners(_im);
      _im.close(0);
    }

    MeetingTypes type = info.getType();
    _isMrcMeeting = _meetingService.isMRCMeetingType(type);

    Tool[] tools;
    if (_isMrcMeeting) {
      tools = _meetingService.getMRCTools(this, info.getType(), false);
      addTools(tools, true);
      setupURL(false);
    } else {
      createPlace(info.getPlaceName());
      _place.enter(info.getPassword(), (short) 1, true);
    }
  }

  /**
   * Each Inviter callback wraps the user and reason code in an InviteResponseEvent and forwards it
   * to the matching notification.
   */
  public void invitationAccepted(Inviter info, STUser user, int reason) {
    MeetingParticipant participant = STMeeting.createMeetingParticipant(user);
    InviteResponseEvent evt = new InviteResponseEvent(this, participant, reason);
    notifyInvitationAccepted(evt);

  }

  public void invitationDeclined(Inviter info, STUser user, int reason) {
    MeetingParticipant participant = STMeeting.createMeetingParticipant(user);
    InviteResponseEvent evt = new InviteResponseEvent(this, participant, reason);
    notifyInvitationDeclined(evt);

  }

  public void invitationFailed(Inviter info, STUser user, int reason) {
    MeetingParticipant participant = STMeeting.createMeetingParticipant(user);
    InviteResponseEvent evt = new InviteResponseEvent(this, participant, reason);
    notifyInvitationFailed(evt);

  }

  /**
   * Replaces the first tool whose media name equals name, keeping its position; returns false and
   * changes nothing when none matches, and notifies no listener either way.
   */
  public boolean replaceLocalTool(String name, Tool newTool) {
    for (int i = 0; i < _tools.size(); i++) {
      Tool t = ((Tool) _tools.elementAt(i));
      
      if (t.getMediaInfo().getMediaName().equals(name)) {
        _tools.setElementAt(newTool, i);
        return true;
      }
    }
    return false;
  }
  
  // This takes care of updating the activities associated with the meeting.
  private void prepareMRCPlace() {
    // Add the activities to the place
    String activitiesString = getActivitiesAsString(_activities);
    // Writes the place attributes: 9002 with the activities string that attributeChanged parses,
    // 9001 with the display name, 9004 with the value 1, 9005 with this user's id serialized
    // through NdrOutputStream, and 9006 with the creation time in milliseconds; then each activity
    // is also added to the place.
    STExtendedAttribute activities = new STExtendedAttribute(9002, activitiesString);
    _place.changeAttribute(activities);

    STExtendedAttribute displayName = new STExtendedAttribute(9001, _placeMeetingInfo.getDisplayName());
    _place.changeAttribute(displayName);

    // meeting mode
    STExtendedAttribute stMode = new STExtendedAttribute(9004, 1);
    _place.changeAttribute(stMode);

    // Add the Owner Info Attribute the owner of this place is the initiator
    STExtendedAttribute ownerinfo = null;
    NdrOutputStream _ownerinfo = new NdrOutputStream();
    try {
      // If dumping the id fails, the error is logged and the 9005 attribute is still sent with
      // whatever bytes were written.
      _place.getMyselfInPlace().getId().dump(_ownerinfo);
    } catch (IOException e){
      _logger.logp(Level.SEVERE, STMeeting.class.getName(), "setPlaceParams", "", e);
    }
    ownerinfo = new STExtendedAttribute(9005, _ownerinfo.toByteArray());
    _place.changeAttribute(ownerinfo);

    // Set the creation time
    long creationTime = System.currentTimeMillis();
    STExtendedAttribute createTime = new STExtendedAttribute(9006, creationTime);
    _place.changeAttribute(createTime);

    // Put additional activities in the place
    Integer eachActivity;
    for (Enumeration e = _activities.elements(); e.hasMoreElements();) {
      eachActivity = (Integer) e.nextElement();
      _place.addActivity(eachActivity.intValue(), null);
    }

  }

  /**
   * Writes each code followed by a comma, the last one included: [37126, 37123] gives
   * "37126,37123," and an empty vector gives "".
   */
  protected String getActivitiesAsString(Vector _activities) {
    StringBuffer b = new StringBuffer();
    Integer eachActivity;
    for (Enumeration e = _activities.elements(); e.hasMoreElements();) {
      eachActivity = (Integer) e.nextElement();
      b.append(eachActivity.intValue());
      b.append(",");
    }
    return b.toString();
  }

  /**
   * A null URL is ignored. Otherwise the URL is stored as the meeting's MRC URL attribute, every
   * attribute listener is told, and the meeting is then left with reason 0.
   */
  public void launchMeeting(MeetingInfo _meetingInfo, URL meetingUrl) {
    if (meetingUrl == null) {
      return;
    }
    if (_logger.isLoggable(Level.FINER)) {
      Object[] params = { meetingUrl.toString() };
      _logger.entering(STMeeting.class.getName(), "launchMeeting", params);
    }

    String launchURL = meetingUrl.toString();

    _attributes.put("Sametime MRC Meeting URL", launchURL);
    Vector listeners;
    // Listeners are copied under the lock and called outside it.
    synchronized (this) {
      listeners = (Vector) _attrListeners.clone();
    }
    int size = listeners.size();
    for (int i = 0; i < size; i++) {
      MeetingAttributeListener attrListener = (MeetingAttributeListener) listeners.elementAt(i);
      attrListener.meetingAttributeChanged(new MeetingAttributeEvent(this, "Sametime MRC Meeting URL", launchURL));
    }
   
    this.leave();
  }

  public void meetingCreationFailed(MeetingInfo arg0, int meetingReason) {

  }

  /**
   * Adds tools only to joined meetings that are not yet MRC, then recomputes _isMrcMeeting from
   * the whole tool list. An MRC tool in an existing place reuses that place and notifies at once.
   * An IM meeting, or one without a place, becomes session based and creates a new MRC place, and
   * _toolsAdded holds the tools until enteredMRCPlace notifies them. Non-MRC additions to a place,
   * or to a meeting with no IM, are notified immediately.
   */
  public void addTools(Tool[] tools) {
    if (!_isJoined) {
      return;
    }
    if (_isMrcMeeting) {
      return;
    }
    addTools(tools, false);
    _isMrcMeeting = STConstants.containsMRCTool(_tools);

    if (_isSessionBased) {
      if (_isMrcMeeting) {
        _toolsAdded = tools;
        createMrcMeeting(true);
        notifyToolsAdded(tools);
      } else {
        // We have a session based meeting already.
        notifyToolsAdded(tools);
      }
    } else {
      // With an IM present, an MRC tool marks an upgrade so enteredMRCPlace re-invites the partner
      // into the new place.
      if (_im != null ){
        if (_isMrcMeeting) {
          _isUpgrade = true;
          _isSessionBased = true;
          _toolsAdded = tools;
          createMrcMeeting(false);
        }
      } else {
        if (_isMrcMeeting) {
          // tools are notified after the room has been created
          _isSessionBased = true;
          _toolsAdded = tools;
          createMrcMeeting(false);
        } else {
          // IM is nonsession based and we have a non-MRC meeting.
          // Raise an event to notify about the changed state of the
          // meeting.
          notifyToolsAdded(tools);
        }
      }
    }
  }
  
  /**
   * Only session-based meetings have an id: the place name from _placeMeetingInfo, otherwise from
   * the place itself, otherwise null.
   */
  public String getMeetingId() {
    if (!_isSessionBased) {
      return null;
    } else {
      if (_placeMeetingInfo != null) {
        return _placeMeetingInfo.getPlaceName();
      } else if (_place != null) {
        return _place.getName();
      } else {
        return null;
      }
    }
  }
  
  /**
   * Decides whether a timed-out IM gets closed. The property timeoutClosesIm (default false)
   * applies to every partner; failing that, when timeoutClosesImForExternal (default true) holds,
   * the answer is whether the partner is an external user. With no partner only the first property
   * counts. Example with default properties: an external partner gives true, an internal one gives
   * false.
   */
  private boolean timeoutClosesIm(){
    boolean closeImProp = RtcLoaderManager.getPropertyAsBoolean("timeoutClosesIm", false);
    if(!closeImProp && null != this._partner){
      boolean imExternalUserProp = RtcLoaderManager.getPropertyAsBoolean("timeoutClosesImForExternal", true);
      if(imExternalUserProp){
         closeImProp = this._partner.getKey().isExternalUser();
      }
    }
    return closeImProp;
  }
}

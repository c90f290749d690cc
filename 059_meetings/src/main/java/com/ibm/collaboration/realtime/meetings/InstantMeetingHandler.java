/*
 * Drives one instant meeting in a community through the meeting service. The constructor resolves
 * the community's meeting service and RTC session; startInstantMeeting then creates or reuses a
 * collaboration meeting, joins it and adds one tool per media type. When that meeting publishes
 * its "Sametime MRC Meeting URL" attribute, the handler opens the URL in a browser and invites the
 * stored partners. meetingArrived instead joins an incoming meeting and registers this handler on
 * it. A declined invitation shows a dialog on the display thread, while the remaining status and
 * participant callbacks only log or do nothing.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.invitations.InvitationDeclinedDialog;
import com.ibm.collaboration.realtime.meeting.InviteResponseEvent;
import com.ibm.collaboration.realtime.meeting.InviteResponseListener;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingAttributeEvent;
import com.ibm.collaboration.realtime.meeting.MeetingAttributeListener;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.meetings.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.privacy.PrivacyServiceUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Handler for Instant Meeting
 * 
 */
public class InstantMeetingHandler implements MyMeetingStatusListener, MeetingAttributeListener, ParticipantsListener,
        InviteResponseListener {

  static private final Logger logger = Logger.getLogger(InstantMeetingHandler.class.getName());

  /** The meeting service */
  private MeetingService _meetingService;

  /** This is the user who is sending the Instant Meeting */
  private final String _senderId;

  Self _mySelf = null;

  MeetingParticipant _target = null;

  /**
   * Kept so that invitationDeclined can find this handler's community again from the session.
   */
  RtcSession _session = null;

  /** The topic of the conversation/meeting */
  String _topic = " "; //$NON-NLS-1$

  /**People that will join MRC session */
  Person[] _partners;
  
  /**Id of the community from which instantmeeting is originated*/
  String communityId;
  /**
   * List of participants
   */
  MeetingParticipant[] _participants = null;

  /**
   * Instantmeeting is now collaboration meeting.
   */
  private Meeting _colMeeting = null;

  /**
   * Constructor
   * 
   * @param communityId
   *          the ID of the community of the meeting
   * @param senderId
   *          the ID of the person sending the Invitation
   */
  public InstantMeetingHandler(String communityId, String senderId) {
    _senderId = senderId;
    this.communityId = communityId;
    // The community must be known for this ID, because its meeting service and session are read
    // from it at once.
    CommunityInternal community = CommunityUtil.getCommunity(communityId);
    _meetingService = community.getMeetingService();
    _session = community.getRtcSession();
    PrivacyServiceUtil.getPrivacyService(CommunityUtil.getCommunity(communityId));
  }

  /**
   * The status callbacks only trace at FINER and do not change any state.
   */
  public void joined(MyMeetingStatusEvent event) {
    if (logger.isLoggable(Level.FINER)) {
        logger.finer(LogMessages.InstantMeetingHandler_1);
      }
  }

  public void joinFailed(MyMeetingStatusEvent event) {
    if (logger.isLoggable(Level.FINER)) {
        logger.finer(LogMessages.InstantMeetingHandler_2);
      }
  }

  public void left(MyMeetingStatusEvent event) {
    if (logger.isLoggable(Level.FINER)) {
        logger.finer(LogMessages.InstantMeetingHandler_3);
      }
  }

  public void upgradedToNWay(MyMeetingStatusEvent event) {
    if (logger.isLoggable(Level.FINER)) {
        logger.finer(LogMessages.InstantMeetingHandler_4);
      }
  }

  public void sessionCreated(MyMeetingStatusEvent event) {
    if (logger.isLoggable(Level.FINER)) {
        logger.finer(LogMessages.InstantMeetingHandler_5);
      }
  }



  /**
   * Create an Instant Meeting and start calls to participant.
   * 
   * @param topic -
   *          topic of the IM.
   * @param partners - List of partners.
   */
  public void startInstantMeeting(String topic, Person[] partners, String[] mediaTypes) {

    _topic = topic;
    // partners must hold at least one entry, since its first person's community supplies the
    // meeting service, replacing the one set in the constructor. For example, a handler built for
    // community A with partners from community B creates the meeting on B's service.
    _meetingService = CommunityUtil.getCommunity(partners[0].getCommunityId()).getMeetingService();
    _partners = partners;
    // With null or empty mediaTypes no meeting is created, so no URL attribute arrives and the
    // partners are never invited.
    initCollaborationMeeting(topic, mediaTypes);

  }

  /**
   * Meeting invite arrives, add listeners and join it.
   * 
   * @param meeting
   */
  public void meetingArrived(Meeting meeting) {
    // The listeners are added before join so that events raised by joining reach this handler.
    meeting.addMyStatusListener(this);
    meeting.addParticipantsListener(this);
    meeting.addAttributesListener(this);

    // Join the meeting
    meeting.join();
  }

  /**
   * Start 1-N way with the media types.
   * 
   * @param mediaTypes
   */
  protected void initCollaborationMeeting(String topic, String[] mediaTypes) {
    if (mediaTypes == null || mediaTypes.length == 0) {
      return;
    }

    // A second call reuses the existing meeting, but it still joins again and adds another set of
    // tools and listeners.
    if (_colMeeting == null) {
      _colMeeting = _meetingService.createMeeting(topic);
    }
    // the collaboration meeting may already exist
    _colMeeting.join();
    _colMeeting.addMyStatusListener(this);

    List toolsList = new ArrayList();

    // Each media type gets its own tool, built with the protocol ID from the session's sign-in
    // info. For example, two media types give two tools, added in one call below.
    for (int i = 0; i < mediaTypes.length; i++) {
      String mediaType = mediaTypes[i];
      toolsList.add(
          ToolFactory.createTool(new MediaInfo(mediaType), 
        	      _colMeeting, 
        	      _meetingService.getRtcSession().getSigninInfo().getProtocolId()));
    }

    _colMeeting.addTools((Tool[]) toolsList.toArray(new Tool[0]));
    // The attribute listener is what later triggers meetingAttributeChanged and so the invitation
    // of the partners.
    _colMeeting.addAttributesListener(this);
    _colMeeting.addInviteResponseListener(this);

  }

  /**
   * Returns the senderId that was used to invite this
   * 
   * @return String the sender's ID
   */
  protected String getSender() {
    return _senderId;
  }

  public void meetingAttributeChanged(MeetingAttributeEvent mavent) {
	if (logger.isLoggable(Level.FINER)) {
        logger.log(Level.FINER, NLS.bind(LogMessages.InstantMeetingHandler_6, mavent.getAttributeKey(), mavent.getAttributeValue()));
    }

    // Only this attribute key causes any action; every other attribute change is only logged.
    if (mavent.getAttributeKey().equals("Sametime MRC Meeting URL")) { //$NON-NLS-1$
      // The URL opens in an embedded browser that uses the community's proxy settings, or else in
      // an external browser whose toolbar is hidden when the "WinIEDisableToolbarForMeetings"
      // preference is true.
      if (UiPlugin.getDefault().useXulForMeetings()) {
        String proxyString = MeetingOpenUrl.buildProxyString(CommunityUtil.getCommunity(communityId));
        ExplorerWindow.openBrowserSpecial("IBM Lotus Sametime", mavent.getAttributeValue(), proxyString); //$NON-NLS-1$
      }
      else {
        // launch browser and go to URL
        if (UiPlugin.getDefault().getPreferenceStore().getBoolean("WinIEDisableToolbarForMeetings")) { //$NON-NLS-1$
          ExplorerWindow.launchBrowser("IBM Lotus Sametime", mavent.getAttributeValue(), true); //$NON-NLS-1$
        }
        else {
          ExplorerWindow.launchBrowser("IBM Lotus Sametime", mavent.getAttributeValue()); //$NON-NLS-1$
        }
      }
      // A handler that only received a meeting through meetingArrived has no partners, so it opens
      // the URL and stops here.
      if (_partners == null) {
        return;
      }
      List participantList = new ArrayList(_partners.length);
      for (int i = 0; i < _partners.length; i++) {
        // Each partner must be a PersonInternal, because its presentity key is what identifies the
        // meeting participant.
        PresentityKey key = ((PersonInternal) _partners[i]).getPresentityKey();
        participantList.add(new MeetingParticipant(key));
      }

      // All partners are invited in one call with an empty message; each further arrival of this
      // attribute invites them again.
      _colMeeting.inviteParticipants((MeetingParticipant[]) participantList.toArray(new MeetingParticipant[0]), ""); //$NON-NLS-1$
    }

  }

  /**
   * Participant joins, leaves, accepted invitations and failed invitations need no handling here.
   */
  public void participantsJoined(ParticipantsEvent pevent) {
  }

  public void participantsLeft(ParticipantsEvent pevent) {
  }

  public void invitationAccepted(InviteResponseEvent event) {
  }

  public void invitationDeclined(final InviteResponseEvent finalEvent) {
    // The meeting name is read on the calling thread, before the dialog work is queued.
    final String topic = finalEvent.getMeeting().getMeetingName();

    Runnable runnable = new Runnable() {
      public void run() {

        // The community is resolved from the session stored in the constructor, and the invitee's
        // ID is looked up as a person within it.
        CommunityInternal community = CommunityUtil.getCommunityByRtcSession(_session);
        PersonInternal person = PeopleUtil.getPerson(finalEvent.getInvitee().getKey().getId(), community.getId());

        // A new dialog-trimmed shell serves as the parent for the declined-invitation dialog.
        Shell shell = new Shell(DisplayLoop.getDisplay(), SWT.DIALOG_TRIM);
        new InvitationDeclinedDialog(shell, community, person, topic).open();
      }
    };

    // asyncExec runs the dialog code on the SWT display thread, because the callback may arrive on
    // another thread; this method returns without waiting.
    DisplayLoop.getDisplay().asyncExec(runnable);

  }

  public void invitationFailed(InviteResponseEvent event) {
  }

}

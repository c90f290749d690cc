/*
 * Claims meeting invitations that carry one of five specific collaboration media tools, and shows
 * each claimed one to the user as either a modal dialog or an alert with join and decline buttons.
 * The constructor registers the instance with its community's meeting service, and stopListening
 * removes it. invitationReceived decides on the calling thread whether to claim the invitation.
 * All user-interface work is posted to the SWT display thread, where audio and video policies from
 * the policy cache shape the description text. Accepting in the dialog creates an
 * InstantMeetingHandler, which is kept in a list that can be searched by sender id.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.invitations.MeetingInviteRecieveDialog;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.meeting.CollaborationTool;
import com.ibm.collaboration.realtime.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meetings.strings.LogMessages;
import com.ibm.collaboration.realtime.meetings.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.alerts.AlertEventHandler;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.AlertController2;
import com.ibm.collaboration.realtime.ui.AlertControllerEvent;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.AlertListener;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Handles meeting invitations for a single community, and keeps the handlers created for
 * invitations that were accepted.
 */
public class InstantMeetingsListener implements InvitationHandler {

	private static final Logger logger = Logger.getLogger(InstantMeetingsListener.class.getName());
	/**
	 * Used to look up the community, its meeting service, its policies and the handlers created
	 * for it.
	 */
	private final String communityId;
	private DateFormat dateFormat = null;
	/**
	 * Created lazily by createHandler, so it stays null until the first accepted invitation;
	 * getInstantMeetingsHandler treats null as no handlers.
	 */
	private ArrayList instantMeetingsHandlers;

	/**
	 * Instantiates a new instant meetings listener.
	 * 
	 * @param communityId
	 *            the community id
	 */
	public InstantMeetingsListener(String communityId) {
		this.communityId = communityId;
		// Registration happens in the constructor, so a new instance receives invitations at once;
		// stopListening is the only place that undoes it.
		CommunityUtil.getCommunity(communityId).getMeetingService().registerInvitationHandler(this);
	}

	public void stopListening() {
		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		// The community may already be gone when listening stops, and in that case there is
		// nothing to unregister from.
		if (community != null) {
			community.getMeetingService().unregisterInvitationHandler(this);
		}
	}

	public String getCommunityId() {
		return communityId;
	}

	@Override
	public boolean invitationReceived(final InvitationEvent evt) {
		// Recieve MRCInvitation for MRC meeting invite only
		boolean envitedToMRCMeeting = false;

		// Check whether the meeting contains any MRC tool
		Tool[] tools = evt.getMeeting().getTools();
		// This first scan runs on the caller's thread and only decides whether to claim the
		// invitation; the loop stops at the first tool that matches.
		for (int i = 0; i < tools.length; i++) {
			Tool tool = tools[i];
			if (tool instanceof CollaborationTool) {
				String mediaName = ((CollaborationTool) tool).getMediaInfo().getMediaName();
				if (mediaName.equals("Sametime MRC Audio Tool") || mediaName.equals("Sametime MRC Video Tool")
						|| mediaName.equals("Sametime MRC Whiteboard Tool")
						|| mediaName.equals("Sametime MRC Screen Share Tool")
						|| mediaName.equals("Sametime MRC AudioBridge Tool")) {
					envitedToMRCMeeting = true;
					break;
				}
			}
		}

		// Unmatched invitations get no user interface and are reported as not claimed.
		if (envitedToMRCMeeting) {

			Display display = Display.getDefault();
			// asyncExec queues the runnable for the UI thread and returns at once, so the value
			// returned below reflects only the tool scan and never what the user chooses.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					// Each flag stays false when its tool is absent or its policy is missing from
					// the cache.
					boolean audioEnabled = false;
					boolean videoEnabled = false;
					boolean telephonyEnabled = false;

					// Check which MRC tools the meeting contains
					Tool[] tools = evt.getMeeting().getTools();
					// The second scan sets the flags. Example: tools for audio and audio bridge,
					// with the audio policy true, give audioEnabled and telephonyEnabled true and
					// videoEnabled false. Whiteboard and screen share tools match the first scan
					// but set no flag.
					for (int i = 0; i < tools.length; i++) {
						Tool tool = tools[i];
						if (tool instanceof CollaborationTool) {
							String mediaName = ((CollaborationTool) tool).getMediaInfo().getMediaName();
							if (mediaName.equals("Sametime MRC Audio Tool")) {
								Policy policy = PolicyCache.getInstance().getPolicy(InstantMeetingsListener.this.communityId, "MeetingAudioEnabled");
								if (policy != null) {
									// The cast unboxes the policy value, so the value must be a
									// Boolean.
									audioEnabled = (Boolean) policy.getAttrValue();
								}
							} else if (mediaName.equals("Sametime MRC Video Tool")) {
								Policy policy = PolicyCache.getInstance().getPolicy(InstantMeetingsListener.this.communityId, "MeetingVideoEnabled");
								if (policy != null) {
									videoEnabled = (Boolean) policy.getAttrValue();
								}
							} else if (mediaName.equals("Sametime MRC AudioBridge Tool")) {
								telephonyEnabled = true;

							}

						}
					}

					Person person = PeopleUtil.initIncomingPerson(evt.getSender(), InstantMeetingsListener.this.getCommunityId());
					String topic = evt.getMeeting().getMeetingName();
					String displayName = person.getDisplayName();
					// In SWT label text a single ampersand marks a mnemonic, so "A & B" becomes "A
					// && B" in order to show a literal ampersand.
					displayName = displayName.replaceAll("&", "&&");

					AlertSettingsData currentSettings = AlertManagerPlugin.getDefault().getAlertSettings("/app/meetings/invite");
					// With all three flags set, the text is the telephony line, then a newline,
					// then the audio-and-video line. Video alone, without audio, adds nothing.
					StringBuffer description = new StringBuffer("");

					if (telephonyEnabled) {
						description.append(Messages.InvitationRecievedDialog_Telephony_Tools_Info);
					}

					if (audioEnabled) {

						if (telephonyEnabled) {
							description.append("\n");
						}
						if (videoEnabled) {
							description.append(Messages.meetingIncludesAudioVideoServices);
						} else {
							description.append(Messages.meetingIncludesAudioServices);
						}
					}

					// A window type of "standard" gives a blocking dialog, and any other type
					// gives an alert through sendAlert.
					if (currentSettings.getAlertWindowType().equals("standard")) {
						// Standard Message Dialog

						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, LogMessages.InstantMeetingInvitationPopupWindow);

						// A null parent shell opens the dialog without an owning window.
						MeetingInviteRecieveDialog meetingInviteDlg = new MeetingInviteRecieveDialog(null, CommunityUtil.getCommunity(getCommunityId()), person);

						DateFormat sdf = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM);
						String userName = displayName;

						// The header combines the sender's escaped name with the current time in
						// the medium time format.
						meetingInviteDlg.setText(Messages.bind(Messages.InvitationRecievedDialog_Window_Header, userName, sdf.format(new Date())));

						// When a description exists, it is appended to the topic after a blank
						// line, and it is also passed to the dialog on its own below.
						StringBuffer meetingTopic = new StringBuffer(topic);

						if (description.length() > 0) {
							meetingTopic.append("\n\n");
							meetingTopic.append(description);
						}

						meetingInviteDlg.setMeetingTopic(meetingTopic.toString());
						meetingInviteDlg.setMeetingDescription(description.toString());
						meetingInviteDlg.setNumParticipants(evt.getNumberOfInvitees());

						// open blocks until the dialog closes. Only CANCEL declines the meeting,
						// and every other return code is treated as accepting it.
						int rc = meetingInviteDlg.open();
						if (rc == MessageDialog.CANCEL) {
							evt.getMeeting().decline();
						} else {
							// accept
							InstantMeetingHandler handler = createHandler(evt.getSender().getKey().getId());

							handler.meetingArrived(evt.getMeeting());
						}
					} else {

						String messageText = Messages.bind(Messages.InvitationRecievedDialog_Window_content, displayName);

						// The alert takes its title from the topic and its subject label from the
						// bound message text.
						sendAlert(topic, messageText, description.toString(), person, displayName, evt, Messages.InvitationRecievedDialog_Header_Single);
					}
				}
			});
		}
		return envitedToMRCMeeting;
	}

	/**
	 * Links closing an alert to declining the invitation, which keeps that decline behavior out of
	 * the enclosing listener.
	 */
	private class UIMAlertController implements AlertController2 {

		private final InvitationEvent evt;

		public UIMAlertController(InvitationEvent evt) {
			super();
			this.evt = evt;
		}

		@Override
		public void alertClosed() {

		}

		@Override
		public void alertClosed(AlertControllerEvent event) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.InstantMeetingInvitationBubbleWindowClose);
			}
			// Only close type 0 declines the meeting. Other close types leave the invitation
			// unanswered, and the join or decline buttons send their own message events.
			if (event.closeType == 0 && evt != null) {
				evt.getMeeting().decline();
			}
		}

		@Override
		public void setAlertListener(AlertListener listener) {
		}

	}

	/** Posts the invitation as an alert with join and decline actions.
	 * @param topic
	 * @param messageText
	 * @param description
	 * @param person
	 * @param displayName
	 * @param event
	 * @param title
	 */
	private void sendAlert(String topic, String messageText, String description, Person person, String displayName, InvitationEvent event, String title) {

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.InstantMeetingInvitationBubbleWindow);

		// The contact id is wrapped for left-to-right display and used only when the person has no
		// display name.
		String contactId = SwtUtils.wrapLeftToRightEmbedding(person.getContactId());
		AlertController2 alertController = new UIMAlertController(event);

		Vector actionButtonsData = new Vector();

		AlertInfo alertInfo = new AlertInfo();

		alertInfo.setTitle(topic);
		alertInfo.setSubjectBarLabel(messageText);

		if (person.getDisplayName() != null)
			alertInfo.setSubjectBarText(displayName);
		else if (contactId != null)
			alertInfo.setSubjectBarText(contactId);

		alertInfo.setSenderId(person.getId());
		alertInfo.setMessage(messageText);
		alertInfo.setExtraMessage(description);

		// Every alert uses the same bundled icon from the meetings plugin.
		Image image = ImageCache.getImage(MeetingsPlugin.getDefault(), "icons/ST_Instant_Meeting.png");
		alertInfo.setIcon(image);

		alertInfo.setAlertController(alertController);

		// Both buttons carry the invitation event and the person under fixed property names, so
		// whatever handles these message events must read those same keys.
		if (person != null) {
			// Create Join Action
			{
				MessageEvent messageEvent = new MessageEvent(MessageEventConstants.ImMrcMeetingJoin);
				messageEvent.setProperty("instantMeetingEvent", event);
				messageEvent.setProperty("Person", person);

				MessageEventMenuMap menuData = new MessageEventMenuMap(Messages.InvitationRecievedDialog_Join, Messages.InvitationRecievedDialog_Join, messageEvent);
				// Either button closes the alert window when chosen.
				menuData.setCloseShellOnAction(true);
				actionButtonsData.add(menuData);
			}
			// Create Decline Action
			{
				MessageEvent messageEvent = new MessageEvent(MessageEventConstants.ImMrcMeetingDecline);
				messageEvent.setProperty("instantMeetingEvent", event);
				messageEvent.setProperty("Person", person);

				MessageEventMenuMap menuData = new MessageEventMenuMap(Messages.InvitationRecievedDialog_Decline, Messages.InvitationRecievedDialog_Decline, messageEvent);
				menuData.setCloseShellOnAction(true);
				actionButtonsData.add(menuData);
			}

			// The sender's photo comes from the "ImagePath" entry in the directory info, if there
			// is one.
			if (person.getDirectoryInfo() != null) {
				String urlStr = (String) person.getDirectoryInfo().get("ImagePath");

				if (urlStr != null) {
					URL aUrlURL = null;
					ImageDescriptor imgDescriptor = null;
					Image img = null;
					try {
						// May be Full URL http://......... or use file:///
						if (urlStr.indexOf("http") == 0)
							aUrlURL = new URL(urlStr);
						else
							aUrlURL = new URL("file:///" + urlStr);

						if (logger.isLoggable(Level.INFO)) {
							logger.log(Level.INFO, "urlURL--11-:" + aUrlURL);
						}
						// If creating the image fails, the error is logged at INFO level and the
						// alert is posted without a photo. A malformed URL is skipped silently.
						try {
							imgDescriptor = ImageDescriptor.createFromURL(aUrlURL);
							img = imgDescriptor.createImage(false);
							alertInfo.setMessageImage(img);
						} catch (RuntimeException e) {
							if (logger.isLoggable(Level.INFO)) {
								logger.log(Level.INFO, e.toString());
							}
						}

					} catch (MalformedURLException e) {
					}

				}
			}
		}

		alertInfo.setPlaySound(true);

		alertInfo.setAlertType(5);
		alertInfo.setActionButtonsData(actionButtonsData);

		// The alert is handed to the shared alert event handler, which displays it.
		AlertEventHandler.getInstance().postAnnouncementEvent(alertInfo, false);

	}

	/**
	 * A linear search that returns the earliest added handler whose sender matches exactly. It
	 * returns null for a null sender, for an empty or uncreated list, or when nothing matches.
	 */
	public InstantMeetingHandler getInstantMeetingsHandler(String sender) {

		if (instantMeetingsHandlers == null || sender == null)
			return null;

		for (int i = 0; i < instantMeetingsHandlers.size(); i++) {
			InstantMeetingHandler handler = (InstantMeetingHandler) instantMeetingsHandlers.get(i);
			if (handler.getSender().compareTo(sender) == 0)
				return handler;
		}

		return null;
	}

	/**
	 * The handler is always appended, and duplicates are not checked for.
	 */
	public InstantMeetingHandler createHandler(String sender) {
		InstantMeetingHandler handler = new InstantMeetingHandler(getCommunityId(), sender);

		if (instantMeetingsHandlers == null)
			instantMeetingsHandlers = new ArrayList();
		instantMeetingsHandlers.add(handler);
		return handler;
	}

}

/*
 * Dialog for composing an announcement and choosing its recipients, built on BasicInviteDialog.
 * The constructor sets labels, the response tool, the starting community and the offline and
 * external checks. On Send, handleOkSelected sorts participants: people who cannot accept chat are
 * warned about and removed, and reachable people are kept only if their community's
 * AllowAnnouncements policy is true. It sends through NotificationMgr only when no warning was
 * shown. addParticipant and getParticipantRejectionReason adjust the base class's decisions to
 * that same policy, and refreshSendButton enables Send only when a topic and at least one
 * participant exist.
 */
package com.ibm.collaboration.realtime.notifications.ui;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.invitations.Response;
import com.ibm.collaboration.realtime.notifications.Activator;
import com.ibm.collaboration.realtime.notifications.NotificationMgr;
import com.ibm.collaboration.realtime.notifications.actions.SendNotificationHelper;
import com.ibm.collaboration.realtime.notifications.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * Send Notification Dialog
 */
public class SendNotificationDialog extends BasicInviteDialog {
	
	public SendNotificationDialog(Shell parentShell, String communityId, int selection) {
		super(parentShell, true, 7, false, "");

		setTopicInitialText("");
		setUpperTxtAreaHeight(40);

		// Strings
		setText(Messages.dialog_send_announcement_title);
		setChooseGroupLabel(Messages.dialog_send_announcement_label7);
		setInstructionText(Messages.dialog_send_announcement_label8);
		setNameColumnHeaderText(Messages.dialog_send_announcement_label2, true);
		setTopicLabelText(Messages.dialog_send_announcement_label1);
		
		// add the tool
		addTools("sendResponse", Messages.dialog_send_announcement_label5, false);
		
		// set Check Multiple Communities Added
		setCheckDifferentCommunitiesAdded(true);

		// set current community
		CommunityInternal community = CommunityUtil
				.getCommunity(communityId);
		// An unknown community id leaves the base dialog's community unchanged.
		if (community != null) {
			setCommunity(community);
		}

		setCheckForOffline(true);
		setAllowExternal(true);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		// Get Icon
		shell.setImages(new Image[] {
				ImageCache.getImage(Activator.getDefault(),
						"images/ST_Announce.png"),
				ImageCache.getImage(Activator.getDefault(),
						"images/Announcement_32x32.png") });
	}

	/**
	 * This method sends the announcement to the participants. It checks what users
	 * the local user doesn't have permission for. This method also addresses
	 * what to do about users in Do Not Disturb and Offline.
	 */
	public boolean handleOkSelected() {
		// participants and tablePersons are read with the same index below, so both arrays must
		// have the same order and length.
		Person[] participants = _participantsTable.getParticipants();
		boolean canReply = getAllowResponse();
		boolean displayDNDUserError = false;
		boolean displayOfflineUserError = false;
		String DNDUsers = "";
		String offlineUsers = "";

		List<Person> updateParticipantsList = new ArrayList<Person>();
		List<TablePerson> DNDTablePersons = new ArrayList<TablePerson>();
		List<TablePerson> offlineTablePersons = new ArrayList<TablePerson>();

		TablePerson[] tablePersons = _participantsTable.getTablePersons();

		for (int i = 0; i < participants.length; i++) {
			Person person = participants[i];
			// Unreachable people are never sent to: status 3 or 8 goes to the DND list, status 0
			// to the offline list, and any other status is dropped with no warning.
			if (!PeopleUtil.canAcceptChat(person)) {
				if (person.getStatus() == 3
						|| person.getStatus() == 8) {

					displayDNDUserError = true;
					DNDUsers += "\n"
							+ participants[i].getDisplayName();
					DNDTablePersons.add(tablePersons[i]);
				} else if (person.getStatus() == 0) {
					offlineTablePersons.add(tablePersons[i]);
					offlineUsers += "\n" + participants[i].getDisplayName();
					displayOfflineUserError = true;
				}
			} else {
				// Reachable people are kept only when their community's policy allows
				// announcements; both branches end up checking the same community policy.
				if ((isSendAnnouncmentAllowed(person) && !person.isExternal())
						|| (isSendAnnouncment2ExUserAllowed(person) && person
								.isExternal())) {
					updateParticipantsList.add(person);
				}
			}
		}
		
		// warn about and remove unavailable users, otherwise send
		if (updateParticipantsList != null) {
			// Each warning lists the names one per line, then removes those rows from the table so
			// the remaining people can be sent to on the next OK.
			if (displayDNDUserError && DNDUsers.length() > 0) {
				MessageDialog.openWarning(getShell(),
						Messages.dialog_send_announcement_confirm_DND_user,
						Messages.dialog_send_announcement_confirm_DND_user_message
								+ "\n" + DNDUsers);
				_participantsTable.removeParticipants(DNDTablePersons, false);
			}
			if (displayOfflineUserError && offlineUsers.length() > 0) {
				MessageDialog.openWarning(getShell(),
						Messages.dialog_send_announcement_confirm_offline_user,
						Messages.dialog_send_announcement_confirm_offline_user_message
								+ "\n" + offlineUsers);
				_participantsTable.removeParticipants(offlineTablePersons, false);
			}
			
			// Example: three participants with one offline produce a warning, that row is removed
			// and false keeps the dialog open; pressing OK again with the two left sends and
			// closes it.
			if (!displayDNDUserError && !displayOfflineUserError) {
				NotificationMgr.getInstance().sendNotification(null,
						getTopic(),
						updateParticipantsList.toArray(new Person[0]), canReply);
				Preferences prefStore = AlertManagerPlugin.getDefault().getPluginPreferences();
				// The preference is written only when the checkbox differs from the stored value.
				if (canReply != prefStore.getBoolean("allow_response")) {
					prefStore.setValue("allow_response", canReply);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks whether the server policy AllowAnnouncements is true for the person's community.
	 */
	public boolean isSendAnnouncmentAllowed(Person person) {		
		return isSendAnnouncmentAllowed(person.getCommunityId());
	}
	
	public boolean isSendAnnouncmentAllowed(String communityId) {
		boolean isAllowed = false;
		Policy policy = PolicyCache.getInstance().getPolicy(communityId,
				"AllowAnnouncements");

		// A missing policy means not allowed; when present, its value must be a Boolean or the
		// cast throws.
		if (policy != null) {
			Boolean b = (Boolean) policy.getAttrValue();
			isAllowed = b.booleanValue();
		}
		return isAllowed;
	}
	
	public boolean isSendAnnouncment2ExUserAllowed(Person person) {
		return isSendAnnouncmentAllowed(person.getCommunityId());
	}
	
	/**
	 * Calls the super implementation and then handles the permissions for network participants
	 */
	public Response addParticipant(Person person) {
		Response response = super.addParticipant(person);

		// The base class accepted this person, but the announcement policy can still reject them;
		// these checks go through SendNotificationHelper, not this class's own methods.
		if (response.state) { // accepted by the super implementation, now apply the policy
			if ((!person.isExternal() && !SendNotificationHelper.getInstance().isSendAnnouncmentAllowed(person))
					|| 
					(person.isExternal() && !SendNotificationHelper.getInstance().isSendAnnouncment2ExUserAllowed(person))
					) { 
				response.state = false;
				return response;
			}
			return response;
		}
		if (!response.state) {
			// The base class rejected this person; the rejection is overturned only for someone in
			// the same community whose policy allows announcements and who can accept chat.
			if (super.checkSameCommunity(person)) {
				if ((!person.isExternal() && SendNotificationHelper.getInstance().isSendAnnouncmentAllowed(person)
						&& PeopleUtil.canAcceptChat(person))
						|| (person.isExternal() && SendNotificationHelper.getInstance().isSendAnnouncment2ExUserAllowed(person) && PeopleUtil
								.canAcceptChat(person))) {
					response.state = true;
				}
			}
		}

		return response;
	}
	
	/**
	 * Calls the super implementation and then handles the permissions for network participants
	 */
	public String getParticipantRejectionReason(Person person) {
		String rejectionReason = super.getParticipantRejectionReason(person);
		if (rejectionReason != null) {
			// For external people the base reason is cleared if they can accept chat, and
			// otherwise replaced with the offline reason.
			if (person.isExternal()) {
				if (PeopleUtil.canAcceptChat(person)) {
					rejectionReason = null;
				} else {
					rejectionReason = super.getRejectionReasonForOffline(person);
				}
			}
		}
		
		
		// A policy rejection applies only to internal people, and only when their community can be
		// found; otherwise the reason stays null and the person is accepted.
		if (rejectionReason == null) {
			// check if announcements are allowed
			if (!person.isExternal()
					&& !SendNotificationHelper.getInstance().isSendAnnouncmentAllowed(
							person)) {

					Community community = CommunityUtil.getCommunity(person.getCommunityId());
					if (community != null) {
						// NLS.bind puts the community host into the message's placeholder.
						rejectionReason = NLS.bind(Messages.sendAnnouncementsNotAllowed, community.getHost());
					}	
				}				
		}

		return rejectionReason;
	}
	
	
	/**
	 * Enables/disables the send button depending on what is in the two fields
	 */
	protected void refreshSendButton() {
		// Send Button
		Button button = getButton(OK);
		if (button == null) {
			return;
		}
		// Both conditions are required, so an empty topic or an empty table keeps Send disabled.
		button.setEnabled(_topic != null && _topic.length() > 0
				&& !_participantsTable.isEmpty());
	}
}

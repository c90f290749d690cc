package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;
import com.ibm.collaboration.realtime.chatwindow.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.invitations.ChatInviteReceivedDialog;
import com.ibm.collaboration.realtime.invitations.InvitationDeclinedDialog;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the conversations of the real-time adapter (079) in chat windows: a one-to-one chat's
 * window opens on its open success (ImTextConnectionOpenSuccess), a group chat's on
 * ManyToManyCreateSuccess, each on the adapter's conversation, and received lines, people
 * entering and leaving and failed sends go to the window of their conversation. A chat opened
 * with a partner who is offline (offlineChat) sends on the adapter's offline channel, whose
 * failures (OfflineImOpenFailed, ImOfflineTextSendFailed) show in its window. A group chat
 * invitation (ManyToManyInvite) is answered in the invitation dialog; one of ours declined
 * (ManyToManyInviteDeclined) shows in the chat's window, or in a notice. A pop-up add-on
 * (ImChatPlugin.PopupAddon) or objects to embed (ImChatPlugin.EmbedObject) posted for a chat go
 * to the window of the conversation, else to the partner's window, opened if need be. A
 * partner's status change (PartnerStatusUpdate) redoes the enablement of the actions of the
 * windows the partner is in.
 */
public class ChatWindowEventHandler extends MessageEventGuiAdapter {

	public void guiHandleMessageEvent(MessageEvent event) {
		if (event.matches(ImChatPlugin.PopupAddon) || event.matches(ImChatPlugin.EmbedObject)) {
			handleWindowEvent(event);
		} else if (event.matches(MessageEventConstants.ManyToManyInvite)) {
			answerInvitation(event);
		} else if (event.matches(MessageEventConstants.ManyToManyInviteDeclined)) {
			Person decliner = getPartner(event);
			ImChatWindowHandler handler = ImChatPlugin.getChatWindow((String) event.getProperty("conversationID")); //$NON-NLS-1$
			if (handler != null && decliner != null) {
				handler.appendSystemMessage(NLS.bind(com.ibm.collaboration.realtime.invitations.strings.Messages.invtitaionDeclinedMessage,
						decliner.getDisplayName()));
			} else if (decliner != null) {
				new InvitationDeclinedDialog(null, CommunityUtil.getCommunity((String) event.getProperty("connectionUID")), //$NON-NLS-1$
						decliner, "").open(); //$NON-NLS-1$
			}
		} else if (event.matches(MessageEventConstants.ImTextConnectionOpenSuccess)
				|| event.matches(MessageEventConstants.ManyToManyCreateSuccess)) {
			ImChatWindowHandler handler = openChat(Display.getCurrent(), event);
			if (handler != null && Boolean.TRUE.equals(event.getProperty("offlineChat"))) { //$NON-NLS-1$
				handler.setOfflineChat(true); // the partner is offline: the lines go to the server's offline store
			}
			if (handler != null) {
				handler.bringToFront();
			}
		} else if (event.matches(MessageEventConstants.ImTextReceived)
				|| event.matches(MessageEventConstants.ManyToManyTextReceived)) {
			Person sender = getPartner(event);
			ImChatWindowHandler handler = openChat(Display.getCurrent(), event);
			if (handler == null) {
				return;
			}
			byte[] command = "command".equals(event.getProperty("msgSubtype")) ? (byte[]) event.getProperty("bytes") : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (command != null && command.length > 0 && (command[0] == (byte) 0x86 || command[0] == (byte) 0x87)) {
				handler.setSaving(command[0] == (byte) 0x87); // "do not save this chat", or save it again
			}
			handler.appendReceived(sender == null ? "" : sender.getDisplayName(), //$NON-NLS-1$
					(String) event.getProperty("text"), Boolean.TRUE.equals(event.getProperty("hasRichText"))); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (event.matches(MessageEventConstants.ManyToManyUserEnterExit)) {
			Person person = getPartner(event);
			ImChatWindowHandler handler = ImChatPlugin.getChatWindow((String) event.getProperty("conversationID")); //$NON-NLS-1$
			if (handler != null && person != null && !person.getContactId().equals(handler.getLocalPartner().getContactId())) {
				ImChatWindowPartner partner = new ImChatWindowPartner(person, handler.getCommunityId());
				if ("enter".equals(event.getProperty("action"))) { //$NON-NLS-1$ //$NON-NLS-2$
					handler.addPartner(partner);
				} else {
					handler.removePartner(partner);
				}
			}
		} else if (event.matches(MessageEventConstants.ImTextSendFailed)) {
			ImChatWindowHandler handler = ImChatPlugin.getChatWindow((String) event.getProperty("conversationID")); //$NON-NLS-1$
			if (handler != null) {
				String message = (String) event.getProperty("message"); //$NON-NLS-1$
				handler.appendSystemMessage(message != null ? message : NLS.bind(Messages.partner_not_available, handler._displayName));
			}
		} else if (event.matches(MessageEventConstants.OfflineImOpenFailed)
				|| event.matches(MessageEventConstants.ImOfflineTextSendFailed)) {
			ImChatWindowHandler handler = ImChatPlugin.getChatWindow((String) event.getProperty("conversationID")); //$NON-NLS-1$
			if (handler != null) {
				handler.appendSystemMessage((String) event.getProperty("errorMsg")); //$NON-NLS-1$
				if (event.matches(MessageEventConstants.ImOfflineTextSendFailed)) {
					handler.setOfflineChat(true); // the offline channel is opened again for the next line
				}
			}
		} else if (event.matches(MessageEventConstants.PartnerStatusUpdate)) {
			for (ImChatWindowHandler handler : ImChatPlugin.getDefault().getImChatController().getChatWindows()) {
				handler.partnerStatusChanged((String) event.getProperty("partnerID")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * True: what a pre-callback takes off the bus (a file transfer's control message in the chat
	 * text, a command buffered until the window opens) does not reach the chat window.
	 */
	public boolean canBeConsumed() {
		return true;
	}

	/** The person the event is from (partnerID in the event's community), or null. */
	private static Person getPartner(MessageEvent event) {
		String partnerId = (String) event.getProperty("partnerID"); //$NON-NLS-1$
		return partnerId == null ? null : PeopleUtil.getPerson(partnerId, (String) event.getProperty("connectionUID")); //$NON-NLS-1$
	}

	/**
	 * The window of the event's conversation, opened if need be: a one-to-one chat with the
	 * event's partner (the partner's open window takes the conversation), or a group chat with the
	 * invitees and the initiator (or the sender). A one-to-one window becomes a group chat when its
	 * conversation does. Null for a group conversation with nobody else in it yet.
	 */
	static ImChatWindowHandler openChat(Display display, MessageEvent event) {
		ImChatController controller = ImChatPlugin.getDefault().getImChatController();
		String conversationId = (String) event.getProperty("conversationID"); //$NON-NLS-1$
		String communityId = (String) event.getProperty("connectionUID"); //$NON-NLS-1$
		boolean group = event.getMessageEventCodeString().startsWith("/transport/M-M/"); //$NON-NLS-1$
		ImChatWindowHandler handler = controller.getChatWindow(conversationId);
		if (handler == null && !group) {
			Person partner = getPartner(event);
			handler = controller.findChatWindow(communityId, partner.getContactId());
			if (handler == null) {
				handler = openChatWindow(display, conversationId, communityId, partner);
			}
			controller.setConversationId(handler, conversationId);
		} else if (handler == null) {
			Person local = PeopleUtil.getLocalPerson(communityId);
			List<ImChatWindowPartner> partners = new ArrayList<ImChatWindowPartner>();
			List<Object> ids = new ArrayList<Object>();
			Collections.addAll(ids, event.getProperty("initiator")); //$NON-NLS-1$
			if (event.getProperty("invitees") instanceof String[]) { //$NON-NLS-1$
				Collections.addAll(ids, (Object[]) event.getProperty("invitees")); //$NON-NLS-1$
			}
			for (Object id : ids) {
				Person p = id == null ? null : PeopleUtil.getPerson((String) id, communityId);
				ImChatWindowPartner partner = p == null ? null : new ImChatWindowPartner(p, communityId);
				if (partner != null && !p.equals(local) && !partners.contains(partner)) {
					partners.add(partner);
				}
			}
			Person sender = getPartner(event);
			if (partners.isEmpty() && sender != null && !sender.equals(local)) {
				partners.add(new ImChatWindowPartner(sender, communityId));
			}
			if (partners.isEmpty()) {
				return null; // nobody else in the conversation yet (a call's own place): no chat window
			}
			handler = controller.openChatWindow(display, conversationId, communityId, new ChatWindowPartner(local),
					partners.toArray(new ImChatWindowPartner[partners.size()]));
		}
		if (group && !handler.isMultiChat()) {
			handler.setMultiChat();
		}
		if (event.getProperty("placeID") != null) { //$NON-NLS-1$
			handler.setPlaceID((String) event.getProperty("placeID")); //$NON-NLS-1$
		}
		return handler;
	}

	private static ImChatWindowHandler openChatWindow(Display display, String conversationId, String communityId,
			Person partner) {
		return ImChatPlugin.getDefault().getImChatController().openChatWindow(display, conversationId, communityId,
				new ChatWindowPartner(PeopleUtil.getLocalPerson(communityId)),
				new ImChatWindowPartner[] { new ImChatWindowPartner(partner, communityId) });
	}

	/** Asks whether to join the group chat the event invites to, and answers the adapter. */
	private static void answerInvitation(MessageEvent event) {
		String communityId = (String) event.getProperty("connectionUID"); //$NON-NLS-1$
		ChatInviteReceivedDialog dialog = new ChatInviteReceivedDialog(null, CommunityUtil.getCommunity(communityId),
				getPartner(event));
		String text = (String) event.getProperty("inviteText"); //$NON-NLS-1$
		if (text != null && text.length() > 0) {
			dialog.setMessage(text);
		}
		MessageEvent answer = new MessageEvent(dialog.open() == Window.OK ? MessageEventConstants.ManyToManyInviteAccept
				: MessageEventConstants.ManyToManyInviteDecline);
		answer.setProperty("conversationID", event.getProperty("conversationID")); //$NON-NLS-1$ //$NON-NLS-2$
		answer.setProperty("connectionUID", communityId); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(answer);
	}

	private static void handleWindowEvent(MessageEvent event) {
		ImChatController controller = ImChatPlugin.getDefault().getImChatController();
		String communityId = (String) event.getProperty("connectionUID"); //$NON-NLS-1$
		String loginId = (String) event.getProperty("partnerLoginID"); //$NON-NLS-1$
		ImChatWindowHandler handler = controller.getChatWindow((String) event.getProperty("conversationID")); //$NON-NLS-1$
		if (handler == null && loginId != null) {
			handler = controller.findChatWindow(communityId, loginId);
		}
		if (handler == null) {
			Object partnerId = event.getProperty("partnerID"); //$NON-NLS-1$
			Person partner = PeopleUtil.getPerson((String) (partnerId != null ? partnerId : event.getProperty("partnerUID")), //$NON-NLS-1$
					communityId);
			if (partner == null) {
				return;
			}
			handler = controller.findChatWindow(communityId, partner.getContactId());
			if (handler == null) {
				// the adapter opens a conversation in the window
				handler = openChatWindow(Display.getCurrent(), "CONV" + MessageProcessor.generateUniqueID(), //$NON-NLS-1$
						communityId, partner);
				MessageEvent open = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
				open.setProperty("connectionUID", communityId); //$NON-NLS-1$
				open.setProperty("partnerID", partner.getContactId()); //$NON-NLS-1$
				open.setProperty("conversationID", handler.getConversationId()); //$NON-NLS-1$
				MessageProcessor.getInstance().postMessageEvent(open);
			}
		}
		Object addOn = event.getProperty("addon"); //$NON-NLS-1$
		if (addOn instanceof PopupAddOn) {
			handler.createPopupMessageArea((PopupAddOn) addOn);
		}
		Object embeddable = event.getProperty("embeddable"); //$NON-NLS-1$
		if (embeddable != null) {
			for (Object o : embeddable instanceof Collection ? (Collection<?>) embeddable : Collections.singleton(embeddable)) {
				handler.embedObject(o);
			}
			if (event.getProperty("sendDirectly") != null) { //$NON-NLS-1$
				handler.sendFromSendArea();
			}
		}
	}
}

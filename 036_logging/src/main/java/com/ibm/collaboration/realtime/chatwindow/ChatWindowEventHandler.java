package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.widgets.Display;

/**
 * Opens the chat window when a chat is asked for (ImTextConnectionOpen): the window with the
 * partner if one is open, else a new window talking through a new conversation. A pop-up add-on
 * (ImChatPlugin.PopupAddon) or objects to embed (ImChatPlugin.EmbedObject) posted for a chat go
 * to the window of the conversation, else to the partner's window, opened if need be.
 */
public class ChatWindowEventHandler extends MessageEventGuiAdapter {

	public void guiHandleMessageEvent(MessageEvent event) {
		if (event.matches(ImChatPlugin.PopupAddon) || event.matches(ImChatPlugin.EmbedObject)) {
			handleWindowEvent(event);
			return;
		}
		if (!event.matches(MessageEventConstants.ImTextConnectionOpen)) {
			return;
		}
		String communityId = (String) event.getProperty("connectionUID"); //$NON-NLS-1$
		String partnerId = (String) event.getProperty("partnerID"); //$NON-NLS-1$
		Person partner = PeopleUtil.getPerson(partnerId, communityId);
		Person local = PeopleUtil.getLocalPerson(communityId);
		openChat(Display.getCurrent(), communityId, local, partner,
				Boolean.TRUE.equals(event.getProperty("offlineChat"))); //$NON-NLS-1$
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
			handler = openChat(Display.getCurrent(), communityId, PeopleUtil.getLocalPerson(communityId), partner, false);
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

	/** The window with the partner, raised, or a new one with a new conversation. */
	static ImChatWindowHandler openChat(Display display, String communityId, Person local, Person partner,
			boolean offline) {
		ImChatController controller = ImChatPlugin.getDefault().getImChatController();
		ImChatWindowHandler handler = controller.findChatWindow(communityId, partner.getContactId());
		if (handler != null) {
			handler.bringToFront();
			return handler;
		}
		handler = controller.openChatWindow(display, MessageProcessor.generateUniqueID(), communityId,
				new ChatWindowPartner(local), new ImChatWindowPartner[] { new ImChatWindowPartner(partner, communityId) });
		handler.setOfflineChat(offline);
		if (!offline) {
			handler.setChatTool(controller.startConversation(CommunityUtil.getMeetingService(communityId), local, partner));
		}
		return handler;
	}
}

package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.swt.widgets.Display;

/**
 * Opens the chat window when a chat is asked for (ImTextConnectionOpen): the window with the
 * partner if one is open, else a new window talking through a new conversation.
 */
public class ChatWindowEventHandler extends MessageEventGuiAdapter {

	public void guiHandleMessageEvent(MessageEvent event) {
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

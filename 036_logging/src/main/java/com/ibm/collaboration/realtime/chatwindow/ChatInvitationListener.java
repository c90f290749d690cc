package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.meeting.MeetingServiceImpl;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

/**
 * Once a community is signed in, takes the chats partners start in it: each conversation with a
 * chat tool opens in a chat window, or goes to the partner's open window.
 */
public class ChatInvitationListener extends CommunityListenerAdapter {

	private final Map<String, InvitationHandler> _handlers = new HashMap<String, InvitationHandler>();

	public synchronized void handleCommunityLoginEvent(CommunityLoginEvent evt) {
		final String communityId = evt.getCommunityId();
		if (evt.getType() != CommunityLoginEvent.TYPE_LOGGED_IN || _handlers.containsKey(communityId)) {
			return;
		}
		MeetingService service = CommunityUtil.getMeetingService(communityId);
		if (service instanceof MeetingServiceImpl) {
			InvitationHandler handler = new InvitationHandler() {
				public boolean invitationReceived(InvitationEvent event) {
					Meeting meeting = event.getMeeting();
					final MeetingParticipant inviter = event.getSender();
					final Tool tool = meeting.getTool(ImChatController.CHAT_MEDIA);
					if (!(tool instanceof ChatTool))
						return false;
					meeting.join();
					Display.getDefault().asyncExec(
							() -> receive(Display.getDefault(), communityId, inviter, (ChatTool) tool));
					return true;
				}
			};
			_handlers.put(communityId, handler);
			((MeetingServiceImpl) service).registerInvitationHandler(handler);
		}
	}

	/** Opens or raises the inviter's chat window and connects it to the tool. */
	static ImChatWindowHandler receive(Display display, String communityId, MeetingParticipant inviter, ChatTool tool) {
		Person partner = PeopleUtil.initIncomingPerson(inviter, communityId);
		ImChatController controller = ImChatPlugin.getDefault().getImChatController();
		ImChatWindowHandler handler = controller.findChatWindow(communityId, partner.getContactId());
		if (handler == null) {
			handler = controller.openChatWindow(display, MessageProcessor.generateUniqueID(), communityId,
					new ChatWindowPartner(PeopleUtil.getLocalPerson(communityId)),
					new ImChatWindowPartner[] { new ImChatWindowPartner(partner, communityId) });
		}
		handler.setChatTool(tool);
		return handler;
	}
}

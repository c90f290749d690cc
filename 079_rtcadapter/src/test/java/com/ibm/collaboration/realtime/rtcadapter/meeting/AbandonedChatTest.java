package com.ibm.collaboration.realtime.rtcadapter.meeting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;

class AbandonedChatTest {

	/**
	 * A partner who declines a chat as soon as it opens (Do Not Disturb) leaves before the job that
	 * follows the join flushes the buffer: the chat stays abandoned, so the next line is buffered and
	 * the partner invited back, and the lines already buffered wait for that join.
	 */
	@Test
	void chatDeclinedRightAfterItOpenedStaysAbandoned() {
		List<Object> sent = new ArrayList<Object>();
		ChatTool chat = (ChatTool) Proxy.newProxyInstance(ChatTool.class.getClassLoader(), new Class<?>[] { ChatTool.class },
				(proxy, method, args) -> method.getName().equals("sendMessage") ? sent.add(args[0]) : null);
		// the chat's meeting after the partner closed it: nobody left in it
		Meeting meeting = (Meeting) Proxy.newProxyInstance(Meeting.class.getClassLoader(), new Class<?>[] { Meeting.class },
				(proxy, method, args) -> method.getName().equals("getParticipants") ? new MeetingParticipant[0]
						: method.getName().equals("getTools") ? new Tool[] { chat } : null);
		CommunityInternal community = (CommunityInternal) Proxy.newProxyInstance(CommunityInternal.class.getClassLoader(),
				new Class<?>[] { CommunityInternal.class }, (proxy, method, args) -> method.getName().equals("getUserId") ? "bob" : null);
		MeetingContext ctx = new MeetingContext(meeting, community, "CONV1");
		ctx.setMeetingType(MeetingContext.TYPE_ONE_TO_ONE);
		ctx.setInitiator("alice");
		ctx.setIsMeetingAbandoned(true);
		ctx.bufferMessage("hello alice");

		MessageEvent sendBuffered = new MessageEvent(new MessageEventCode("/transport/1-1/text/sendbuffered"));
		sendBuffered.setProperty("meetingCtx", ctx);
		MeetingMgr.getInstance().handleImTextSendBuffered(sendBuffered);

		assertTrue(ctx.isMeetingAbandoned());
		assertEquals(1, ctx.getMessageBuffer().size());
		assertEquals(0, sent.size());
	}
}

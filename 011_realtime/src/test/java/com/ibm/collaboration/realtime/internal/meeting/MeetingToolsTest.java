package com.ibm.collaboration.realtime.internal.meeting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.collaboration.realtime.meeting.CollaborationTool;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.Tool;

import org.junit.jupiter.api.Test;

class MeetingToolsTest {

	static Tool tool(String medium) {
		return new CollaborationTool() {
			{
				init(new MediaInfo(medium), null);
			}
		};
	}

	/**
	 * A meeting joined with its chat tool and given the chat tool again on joining keeps one chat
	 * tool (the protocol's meeting invites through IM alone only then: else each invitee got two
	 * invitations).
	 */
	@Test
	void meetingKeepsOneToolAMedium() {
		MeetingImpl meeting = new MeetingImpl("chat", null) {
			public void join() {
			}

			public void leave() {
			}

			public void decline() {
			}

			public void inviteParticipants(MeetingParticipant[] invitees, String message) {
			}

			public String getMeetingId() {
				return "m";
			}

			public void joinMeetingById(String meetingId, Tool[] tools) {
			}

			public void upgradeToNWay() {
			}
		};
		Tool chat = tool("Chat");
		meeting.addTools(new Tool[] { chat });
		meeting.addTools(new Tool[] { tool("Chat"), tool("File Transfer") });
		assertEquals(2, meeting.getTools().length);
		assertSame(chat, meeting.getTool("Chat"));
	}
}

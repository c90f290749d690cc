package com.ibm.rtc.meetings.integration.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import org.junit.jupiter.api.Test;

/** Room invitations through chat: the marked chat text is claimed and its marker stripped; its echo is held back. */
class MagicCarpetListenerTest {

	@Test
	void markedChatTextIsClaimedAndStripped() {
		MagicCarpetListener listener = new MagicCarpetListener();
		MessageEvent marked = new MessageEvent(MessageEventConstants.ImTextSend);
		marked.setProperty("text", "hi inviteaction::join room");
		assertTrue(listener.beforeProcessing(marked));
		assertEquals("join room", marked.getProperty("text"));

		MessageEvent plain = new MessageEvent(MessageEventConstants.ImTextSend);
		plain.setProperty("text", "just chatting");
		assertTrue(listener.beforeProcessing(plain));
		assertEquals("just chatting", plain.getProperty("text"));

		// the invitation text coming back when the chat opens is held back
		MessageEvent echo = new MessageEvent(MessageEventConstants.ImTextConnectionOpenSuccess);
		echo.setProperty("text", "join room");
		assertFalse(listener.beforeProcessing(echo));
	}
}

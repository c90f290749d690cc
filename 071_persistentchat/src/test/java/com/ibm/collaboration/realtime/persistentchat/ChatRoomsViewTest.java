package com.ibm.collaboration.realtime.persistentchat;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/**
 * The chat rooms view takes its logged-out text from the login message up to its colon or first
 * line; a message with neither stops the view from being made.
 */
class ChatRoomsViewTest {

	@Test
	void viewIsMadeFromTheLoginMessage() {
		assertDoesNotThrow(ExtPersistentChatShelf::new);
	}
}

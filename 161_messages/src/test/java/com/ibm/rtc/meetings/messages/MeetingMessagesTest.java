/*
 * Two unit tests without a server: one checks that a tag filter returns only the messages carrying
 * its tag, and one checks how single characters are escaped for chat HTML.
 */
package com.ibm.rtc.meetings.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowUtil;
import com.ibm.rtc.meetings.messages.filters.TagFilter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MeetingMessagesTest {

	/** Job: tag and filter messages - the question filter keeps only tagged questions. */
	@Test
	void tagFilterKeepsTaggedMessages() {
		Message q = new Message("1", "ann", "<b>why?</b>", "why?", 1L, false);
		q.addTag(Message.QUESTIONS_TAG);
		Message c = new Message("2", "bob", "hi", "hi", 2L, false);
		c.addTag(Message.CHAT_TAG);
		Set<Message> all = new LinkedHashSet<Message>(List.of(q, c));
		// The chat message has a different tag, so the filter must return only the question.
		List<Message> shown = new TagFilter("questions", Message.QUESTIONS_TAG).getIncludedMessages(all);
		assertEquals(List.of(q), shown);
	}

	/** Job: room chat - typed text reaches the transcript HTML escaped. */
	@Test
	void typedCharactersAreEscapedForHtml() {
		// Markup characters come back as HTML entities, and a plain letter comes back unchanged.
		assertEquals("&lt;", ImChatWindowUtil.escapeChar('<'));
		assertEquals("&amp;", ImChatWindowUtil.escapeChar('&'));
		assertTrue(ImChatWindowUtil.escapeChar('a').equals("a"));
	}
}

/*
 * Checks how the recent-contacts list picks the contact to evict and how a contact's chat count
 * grows. Contacts are RecentBuddy objects wrapping a Person proxy that answers null to every call,
 * with their times and flags set directly.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;
import com.ibm.collaboration.realtime.people.Person;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class RecentBuddyListTest {

	/**
	 * The returned contact has only the given last-chat time set, with the default host
	 * "localhost".
	 */
	private static RecentBuddy buddy(long lastChat) {
		Person person = (Person) Proxy.newProxyInstance(RecentBuddyListTest.class.getClassLoader(),
				new Class[] { Person.class }, (p, m, a) -> null);
		RecentBuddy b = new RecentBuddy(person, "localhost");
		b.lastChatTime = lastChat;
		return b;
	}

	/** A full list gives up the contact chatted with longest ago, never a primary or excluded one. */
	@Test
	void evictsLeastRecentContact() {
		RecentBuddyList list = new RecentBuddyList();
		RecentBuddy newest = buddy(9), middle = buddy(5), oldest = buddy(2), primary = buddy(1), excluded = buddy(0);
		primary.isPrimary = true;
		excluded.isExcluded = true;
		list.recentBuddies.add(newest);
		list.recentBuddies.add(primary);
		list.recentBuddies.add(oldest);
		list.recentBuddies.add(middle);
		list.recentBuddies.add(excluded);
		// oldest (time 2) wins over middle and newest. primary (time 1) and excluded (time 0) are
		// older but are never picked.
		assertSame(oldest, list.getLRUBuddy());

		list.recentBuddies.clear();
		list.recentBuddies.add(primary);
		// A list that holds only a primary contact has nothing to evict, so null is returned.
		assertNull(list.getLRUBuddy());
	}

	/** Each new conversation with a contact counts once, however many messages it holds. */
	@Test
	void countsConversations() {
		RecentBuddy b = buddy(0);
		// Traced: A counts 1, the second A is the same conversation, B counts 2, and A after B
		// counts 3 because the conversation changed.
		String[] conversations = { "A", "A", "B", "A" };
		int count = 0;
		for (String c : conversations) {
			ImTextReceivedMessage m = new ImTextReceivedMessage();
			m.setConversationId(c);
			count = b.incrementChatCount(m);
		}
		assertEquals(3, count);
	}
}

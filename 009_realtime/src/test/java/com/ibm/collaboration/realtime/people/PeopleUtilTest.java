package com.ibm.collaboration.realtime.people;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The people API as the contact list and chat parts use it: who can be chatted with, the text
 * shown when they can't, and the "last chat" line of a person's hover text.
 */
public class PeopleUtilTest
{
	static Person person(final int status, final long lastChat)
	{
		return (Person) Proxy.newProxyInstance(Person.class.getClassLoader(), new Class[] { Person.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getStatus": return status;
					case "getLastChatTime": return lastChat;
					case "getDisplayName": return "Ann";
					default: return null;
					}
				});
	}

	@Test
	void chatAvailabilityFollowsStatus()
	{
		assertTrue(PeopleUtil.canAcceptChat(person(1, 0)));
		assertFalse(PeopleUtil.canAcceptChat(person(3, 0)));
		assertTrue(PeopleUtil.canAcceptChatAllowDND(person(3, 0)));
		assertFalse(PeopleUtil.canAcceptChat(person(0, 0)));
		assertEquals(3, PeopleUtil.convertFromRtcStatus(PeopleUtil.convertToRtcStatus(3)));
		assertEquals("Ann does not want to be disturbed. Please try Ann again later.",
				PeopleUtil.getCannotAcceptChatMsg(person(3, 0)));
	}

	@Test
	void lastChatTextCountsBack()
	{
		assertNull(PeopleUtil.getLastChatString(person(1, 0)));
		long now = System.currentTimeMillis();
		assertEquals("less than a minute ago", PeopleUtil.getLastChatString(person(1, now - 5000)));
		assertEquals("3 hours ago", PeopleUtil.getLastChatString(person(1, now - 3 * 3600000L - 60000)));
		assertEquals("1 day ago", PeopleUtil.getLastChatString(person(1, now - 25 * 3600000L)));
	}
}

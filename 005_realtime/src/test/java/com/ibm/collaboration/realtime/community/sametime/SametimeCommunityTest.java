/*
 * Two end-to-end checks run against the server and client that the support class starts once. A
 * wrong password must end in a logout event that carries the client's bad-login message, with the
 * community still signed out. A correct sign-in must let a second user, subscribed to the first,
 * see the first user's status change in the person document it holds.
 */
package com.ibm.collaboration.realtime.community.sametime;

import static com.ibm.collaboration.realtime.community.sametime.SametimeTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.internal.sametime.STPresenceService;
import com.ibm.collaboration.realtime.community.sametime.strings.Messages;

/**
 * Signs in to the community server on a free loopback port through the client's community
 * service, with this part's community provider and the session provider of the protocol driver.
 */
public class SametimeCommunityTest
{
	@BeforeAll
	static void setUp() throws Exception
	{
		// start returns at once after its first call, so every test class shares one server and
		// one client setup.
		start();
	}

	@Test
	void wrongPasswordIsRefusedWithTheClientsMessage() throws Exception
	{
		LinkedBlockingQueue<CommunityLoginEvent> events = new LinkedBlockingQueue<>();
		CommunityInternal community = community("carol", "wrong", events);
		CommunityLoginEvent event = awaitEvent(events);
		// Type 2 is the logout event, as awaitEvent documents.
		assertEquals(2, event.getType());
		assertEquals(Messages.CONNECT_BAD_LOGIN, event.getCommunityLoginContext().getLogoutMsg());
		assertFalse(community.isLoggedIn());
	}

	@Test
	void signsInAndAContactSeesMyStatusChange() throws Exception
	{
		LinkedBlockingQueue<CommunityLoginEvent> aliceEvents = new LinkedBlockingQueue<>();
		CommunityInternal alice = community("alice", "alice1", aliceEvents);
		assertEquals(1, awaitEvent(aliceEvents).getType());
		assertTrue(alice.isLoggedIn());
		assertEquals("Alice Archer", alice.getRtcSession().getSelf().getDisplayName());

		LinkedBlockingQueue<CommunityLoginEvent> bobEvents = new LinkedBlockingQueue<>();
		CommunityInternal bob = community("bob", "bob1", bobEvents);
		assertEquals(1, awaitEvent(bobEvents).getType());
		STPresenceService presence = (STPresenceService) bob.getRtcSession().getPresenceService();
		PresentityKey aliceKey = new PresentityKey("alice");
		// The document is fetched before subscribing and polled below, so the test relies on the
		// presence service updating this same object.
		PersonDocument seen = presence.getPersonDocument(aliceKey);
		presence.subscribe(aliceKey);

		alice.getRtcSession().getSelf().changeStatus("away", "out to lunch");
		// Polls every 20 ms for up to 10 seconds, until both bob's view and alice's own status
		// read "away".
		long end = System.currentTimeMillis() + 10000;
		while (!("away".equals(status(seen)) && "away".equals(alice.getRtcSession().getSelf().getStatus())) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals("away", status(seen));
		assertEquals("away", alice.getRtcSession().getSelf().getStatus());

		// Signing out matters because a later call to community() for the same user waits while it
		// is still logged in.
		alice.logout();
		bob.logout();
	}
}

/*
 * Starts an in-process community server with three users, logs alice in through a Sametime
 * session, and then runs a user lookup built by SametimeDirectoryService over that session. Each
 * lookup's answer arrives as one event on a queue. The test checks a resolved name, an unknown
 * name and a capped result. The finally block tears down the session and the server even when an
 * assertion fails.
 */
package com.ibm.collaboration.realtime.contacts.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.SocketConnection;

import communityserver.CommunityServer;

/** A name lookup of the directory resolves a user of the community server's users file. */
class SametimeDirectoryServiceTest {

	@Test
	void lookupResolvesAUserOfTheServer() throws Exception {
		Properties users = new Properties();
		users.setProperty("alice.password", "pw");
		users.setProperty("alice.name", "Alice Example");
		users.setProperty("bob.password", "pw2");
		users.setProperty("bob.name", "Bob Builder");
		users.setProperty("bobby.password", "pw3");
		users.setProperty("bobby.name", "Bob Marley");
		CommunityServer server = new CommunityServer(users, null, "localhost");
		// Port 0 lets the server pick a free port, and the port it returns is the one the client
		// connects to below.
		int port = server.start(0);
		STSession session = new STSession("directory test");
		try {
			// Components are loaded before start(), and getCompApi can only hand out components
			// that were loaded here.
			session.loadComponents(new String[] { "com.lotus.sametime.community.STBase",
					"com.lotus.sametime.awareness.AwarenessComp", "com.lotus.sametime.lookup.LookupComp" });
			session.start();
			CommunityService community = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
			// The listener counts the latch down on login, so the await below blocks until alice
			// is logged in or ten seconds pass.
			CountDownLatch in = new CountDownLatch(1);
			community.addLoginListener(new LoginListener() {
				public void loggedIn(LoginEvent event) {
					in.countDown();
				}

				public void loggedOut(LoginEvent event) {
				}
			});
			community.setConnectivity(new Connection[] { new SocketConnection((short) port, 5000) });
			community.loginByPassword("127.0.0.1", "alice", "pw");
			assertEquals(true, in.await(10, TimeUnit.SECONDS));

			// Each proxy answers one method by name and returns null for all others. The community
			// yields the RtcSession, and the RtcSession yields the logged-in STSession, which is
			// all the directory service is given to reach the server.
			RtcSession rtcSession = (RtcSession) Proxy.newProxyInstance(RtcSession.class.getClassLoader(),
					new Class<?>[] { RtcSession.class }, (p, m, a) -> m.getName().equals("getProtocolSession") ? session : null);
			CommunityInternal comm = (CommunityInternal) Proxy.newProxyInstance(CommunityInternal.class.getClassLoader(),
					new Class<?>[] { CommunityInternal.class }, (p, m, a) -> m.getName().equals("getRtcSession") ? rtcSession : null);
			Lookup lookup = new SametimeDirectoryService(comm).createUserLookup(false, true);
			LinkedBlockingQueue<LookupEvent> events = new LinkedBlockingQueue<LookupEvent>();
			// Every lookup event is appended to the queue, so each poll with a timeout waits for
			// the answer to the lookup just made. A missing answer leaves the poll null.
			lookup.addLookupListener(events::add);

			lookup.lookup("Bob Builder");
			LookupEvent found = events.poll(10, TimeUnit.SECONDS);
			assertNotNull(found);
			assertEquals(1, found.getType());
			assertEquals("bob", found.getContactInfos()[0].getId());
			assertEquals("Bob Builder", found.getContactInfos()[0].getDisplayName());

			lookup.lookup("Nobody Known");
			LookupEvent failed = events.poll(10, TimeUnit.SECONDS);
			// An unknown name comes back as an event of type 2 that lists the name as failed, not
			// as an empty type 1 answer.
			assertEquals(2, failed.getType());
			assertEquals("Nobody Known", failed.getFailedNames()[0]);

			// two users match "Bob": a cap of one hands back one of them
			lookup.setMaxResults(1);
			lookup.lookup("Bob");
			LookupEvent capped = events.poll(10, TimeUnit.SECONDS);
			assertEquals(1, capped.getType());
			assertEquals(1, capped.getContactInfos().length);
		} finally {
			// These run even when an assertion fails, so the server is stopped whatever the
			// outcome.
			session.unloadSession();
			server.stop();
		}
	}
}

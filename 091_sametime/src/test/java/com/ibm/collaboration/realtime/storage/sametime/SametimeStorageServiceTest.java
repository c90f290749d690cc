/*
 * Runs the community storage service against an in-process CommunityServer. The plugin.xml files
 * of the core, internal and storage modules go into a fresh extension registry so ServiceHub can
 * find the session provider and the storage factory. The test signs in, stores an item and reads
 * it back, matching each event to the request id the call returned.
 */
package com.ibm.collaboration.realtime.storage.sametime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider2;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.storage.IStorageService;
import com.ibm.collaboration.realtime.storage.IStorageServiceFactory;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

import communityserver.CommunityServer;

/** The user's items are stored on the community server and read back through the storage service. */
public class SametimeStorageServiceTest
{
	@Test
	void storesAndRetrievesAnItemOnTheServer() throws Exception
	{
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Relative paths require the test to run from this module's directory, next to the sibling
		// modules.
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new FileInputStream("../051_internal/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.internal"), false, "internal", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.storage.sametime"), false, "storage", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		Properties users = new Properties();
		// The server reads passwords from keys of the form name.password.
		users.setProperty("alice.password", "pw");
		CommunityServer server = new CommunityServer(users, null, "localhost");
		// Port 0 lets the server choose a free port, which start returns.
		int port = server.start(0);
		try {
			IRtcSessionProvider2 provider = (IRtcSessionProvider2) ServiceHub.getService(IRtcSessionProvider.SVC_TYPE);
			SigninInfo info = provider.getSigninInfo("community");
			info.setHostName("127.0.0.1");
			info.setSigninName("alice");
			info.setPassword("pw".toCharArray());
			info.setConnectionInfo(new ConnectionInfo((short) port));
			RtcSession session = provider.getRtcSession(info);
			LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
			IStorageServiceFactory factory = (IStorageServiceFactory) ServiceHub.getServiceImpl(SametimeStorageServiceFactory.class.getName());
			IStorageService storage = factory.getStorageService(session);
			// The factory must hand back the same service for the same session.
			assertSame(storage, factory.getStorageService(session));
			// Registered before signIn so the event of type 5 that follows sign-in is not missed.
			storage.addStorageServiceListener(e -> events.add(e));
			session.signIn();
			// The store request is sent only after this event.
			nextStorageEvent(events, 5);

			Integer stored = storage.storeItem(new StorageItem(8001, "hello".getBytes()));
			StorageServiceEvent event = nextStorageEvent(events, 1);
			assertEquals(stored, event.getRequestId());
			Integer queried = storage.retrieveItem(8001);
			event = nextStorageEvent(events, 3);
			assertEquals(queried, event.getRequestId());
			assertEquals("hello", new String(event.getStorageItem().getValue()));
			assertTrue(storage.isAvailable());

			session.signOut();
		} finally {
			// In finally so the server stops even when sign-in or an assertion fails.
			server.stop();
		}
	}

	/**
	 * Each poll waits up to 10 seconds. Events that are not StorageServiceEvents of the wanted
	 * type are skipped, and the test fails once no event arrives within a wait.
	 */
	private static StorageServiceEvent nextStorageEvent(LinkedBlockingQueue<Object> events, int type) throws InterruptedException
	{
		for (Object e; (e = events.poll(10, TimeUnit.SECONDS)) != null;) {
			if (e instanceof StorageServiceEvent && ((StorageServiceEvent) e).getType() == type)
				return (StorageServiceEvent) e;
		}
		fail("no storage event " + type);
		// fail throws, so this return only satisfies the method's return type.
		return null;
	}
}

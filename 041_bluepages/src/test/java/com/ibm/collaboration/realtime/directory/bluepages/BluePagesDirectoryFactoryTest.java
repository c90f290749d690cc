package com.ibm.collaboration.realtime.directory.bluepages;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.collaboration.realtime.RtcSession;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class BluePagesDirectoryFactoryTest {

	/** A session still gets its directory after one was asked for while signed out (no session). */
	@Test
	void servesASessionAfterAServiceWithoutOne() {
		BluePagesDirectoryFactory factory = new BluePagesDirectoryFactory();
		factory.getDirectoryService(null);
		RtcSession session = (RtcSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RtcSession.class },
				(p, m, a) -> m.getName().equals("equals") ? Boolean.valueOf(p == a[0]) : null);
		assertSame(session, ((BluePagesService) factory.getDirectoryService(session)).getRtcSession());
	}
}

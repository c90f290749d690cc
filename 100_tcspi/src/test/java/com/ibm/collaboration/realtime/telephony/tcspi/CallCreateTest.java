/*
 * Checks that a Call joins its conference only once when its place-created handler receives two
 * success messages for the same place. The test installs a private registry as the default and
 * starts a MessageProcessor before building the Call. It then swaps three private fields by
 * reflection: the conference controller becomes a proxy that records joinConference arguments, and
 * the handler and adapter are replaced by a handler bound to this call. Finally it feeds that
 * handler two messages directly.
 */
package com.ibm.collaboration.realtime.telephony.tcspi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateSuccessMessage;

class CallCreateTest {

	/**
	 * The call's place is reported created twice (when its session is created, then when I join
	 * it), the second report already queued when the first deregisters the handler: the call joins
	 * its conference once.
	 */
	@Test
	void placeCreatedTwiceJoinsTheConferenceOnce() throws Exception {
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, new Object(), null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		new MessageProcessor().start();
		Properties properties = new Properties();
		properties.setProperty("placeId", "place1");
		properties.setProperty("moderatorId", "alice");
		Call call = new Call(null, "alice", "c1", new ArrayList<Object>(), properties, new TCSPICallServiceProvider());
		List<String> joined = new ArrayList<String>();
		set(call, "conferenceController", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ConferenceController.class }, (p, m, a) -> {
					if (m.getName().equals("joinConference"))
						joined.add((String) a[0]);
					// Every proxied method returns null, which fits void methods; a proxied method
					// returning a primitive would throw NullPointerException when the null is
					// unboxed.
					return null;
				}));
		// Created with call.new, so the inner handler is bound to this Call instance.
		Call.CreateMessageHandler handler = call.new CreateMessageHandler();
		set(call, "messageHandler", handler);
		set(call, "messageAdapter", new Call.CreateMessageHandlerAdapter(handler));

		for (int i = 0; i < 2; i++) {
			ManyToManyCreateSuccessMessage created = new ManyToManyCreateSuccessMessage();
			created.setPlaceId("place1");
			handler.handleMessage(created);
		}
		// List equality checks both order and count, so a second "place1" entry fails the test.
		assertEquals(List.of("place1"), joined);
	}

	private static void set(Call call, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared in Call itself, not in superclasses;
		// setAccessible is needed because the fields are private.
		Field field = Call.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(call, value);
	}
}

package com.ibm.collaboration.realtime.presence.person;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocumentListener;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * What a person's listeners are told when a contact's capability goes (as when the contact signs
 * out): the client carries the changed capabilities on in its events' property tables.
 */
class PersonEventsTest {

	@Test
	void aRemovedCapabilityCanBeCarriedOnInAnEvent() {
		Person person = new Person(new PresentityKey("bob"), null);
		ContactCapabilityEvent[] removed = new ContactCapabilityEvent[1];
		person.addPersonListener((PersonListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PersonListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("capabilityRemoved"))
						removed[0] = (ContactCapabilityEvent) args[0];
					return null;
				}));
		person.documentChanged(null, PersonDocumentListener.CAPABILITY_REMOVED, null, "audio", null);

		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.putAll(Collections.singletonMap(removed[0].getCapabilityKey(), removed[0].getCapabilityValue()));
		assertEquals("", properties.get("audio"));
	}
}

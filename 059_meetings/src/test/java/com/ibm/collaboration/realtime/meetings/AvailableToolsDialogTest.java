package com.ibm.collaboration.realtime.meetings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.people.Person;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** Quick find in the available tools dialog tells why a person can't be added. */
public class AvailableToolsDialogTest {

	@Test
	public void offlinePersonGetsAReason() {
		Person bob = (Person) Proxy.newProxyInstance(Person.class.getClassLoader(), new Class<?>[] { Person.class },
				(proxy, method, args) -> method.getName().equals("getStatus") ? Integer.valueOf(0) : "Bob");
		assertEquals("Bob is offline and cannot be invited.",
				new AvailableToolsDialog(null).getParticipantRejectionReason(bob));
	}
}

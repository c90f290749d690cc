/*
 * Tests how DirectoryUtil reaches a community's directory service through the factory the
 * community hands out, and how ContactInfoComparator orders contacts. Each collaborator is a
 * dynamic proxy whose handler answers only the methods the test needs and returns null for the
 * rest.
 */
package com.ibm.collaboration.realtime.directory;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A part finds a community's directory service through the factory the community provider
 * registered, and sorts the contacts it returns by name.
 */
class DirectoryUtilTest
{
	/**
	 * Builds an object of the interface whose every call goes to the handler; a handler answering
	 * null for a method with a primitive return type would make that call throw.
	 */
	static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h)
	{
		return type.cast(Proxy.newProxyInstance(DirectoryUtilTest.class.getClassLoader(), new Class[] { type }, h));
	}

	static ContactInfo contact(final String name)
	{
		// Only getName answers, so sorting these contacts depends on the name alone.
		return proxy(ContactInfo.class, (p, m, a) -> m.getName().equals("getName") ? name : null);
	}

	@Test
	void findsTheDirectoryServiceOfACommunity()
	{
		final DirectoryService service = proxy(DirectoryService.class, (p, m, a) -> null);
		final DirectoryServiceFactory factory = session -> service;
		// The factory comes back only for getService with the directory service type as its first
		// argument, so the lookup must ask with exactly that key.
		CommunityInternal community = proxy(CommunityInternal.class,
			(p, m, a) -> m.getName().equals("getService") && DirectoryServiceFactory.SERVICE_TYPE.equals(a[0]) ? factory : null);
		assertSame(service, DirectoryUtil.getDirectoryService(community));

		// A community that answers null to everything: both lookups must then give null rather
		// than throw.
		CommunityInternal without = proxy(CommunityInternal.class, (p, m, a) -> null);
		assertNull(DirectoryUtil.getDirectoryServiceFactory(without));
		assertNull(DirectoryUtil.getDirectoryService(without));
	}

	@Test
	void sortsContactsByName()
	{
		ContactInfo[] contacts = { contact("carol"), contact("alice"), contact("bob") };
		// Sorting carol, alice, bob by name gives alice, bob, carol; the first and last places are
		// checked.
		Arrays.sort(contacts, ContactInfoComparator.getInstance());
		assertEquals("alice", contacts[0].getName());
		assertEquals("carol", contacts[2].getName());
	}
}

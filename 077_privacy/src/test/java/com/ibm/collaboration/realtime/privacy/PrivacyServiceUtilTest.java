/*
 * Checks that PrivacyServiceUtil reaches a community's privacy service through the factory and
 * session the community supplies, and how PrivacyList treats people and groups that share an id.
 * Both tests build their collaborators as dynamic proxies that answer each call by method name
 * alone.
 */
package com.ibm.collaboration.realtime.privacy;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;

/**
 * A community's privacy service is found through the factory the community serves under
 * IPrivacyServiceFactory.SVC_TYPE, for the community's session; the lists key people by id.
 */
public class PrivacyServiceUtilTest
{
	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, java.util.function.Function<String, Object> answers)
	{
		// Calls to equals are answered by identity so the proxies can be compared and stored.
		// Every other call returns whatever the function gives for the method's name, so a method
		// returning a primitive must be given a non-null answer.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals("equals") ? p == a[0] : answers.apply(m.getName()));
	}

	@Test
	void findsTheCommunitysPrivacyServiceForItsSession()
	{
		RtcSession session = proxy(RtcSession.class, n -> null);
		IPrivacyService service = proxy(IPrivacyService.class, n -> null);
		RtcSession[] asked = new RtcSession[1];
		// The factory records the session it is asked about, so the test can check afterwards
		// which session the lookup passed in.
		IPrivacyServiceFactory factory = s -> {
			asked[0] = s;
			return service;
		};
		CommunityInternal community = proxy(CommunityInternal.class,
				n -> n.equals("getService") ? factory : n.equals("getRtcSession") ? session : null);

		assertSame(factory, PrivacyServiceUtil.getPrivacyServiceFactory(community));
		assertSame(service, PrivacyServiceUtil.getPrivacyService(community));
		// The service lookup must have passed the community's own session to the factory, not some
		// other session.
		assertSame(session, asked[0]);

		// A community that answers every call with null offers no factory, and the lookup then
		// yields null.
		CommunityInternal without = proxy(CommunityInternal.class, n -> null);
		assertNull(PrivacyServiceUtil.getPrivacyService(without));
	}

	@Test
	void listsKeyPeopleAndGroupsById()
	{
		Person a = proxy(Person.class, n -> n.equals("getId") ? "a" : null);
		Person a2 = proxy(Person.class, n -> n.equals("getId") ? "a" : null);
		Group g = proxy(Group.class, n -> n.equals("getId") ? "g" : null);
		PrivacyList list = new PrivacyList(true);
		list.addPersons(new Person[] { a });
		// a2 has the same id as a, so the person already stored is returned and the list still
		// holds one person.
		assertSame(a, list.addPerson(a2));
		list.addGroup(g);
		assertEquals(2, list.size());
		assertTrue(list.contains(a2));
		// Replacing both lists drops the stored person and keeps only the group, so the size falls
		// from two to one.
		list.replaceLists(new Person[0], new Group[] { g });
		assertEquals(1, list.size());
		assertEquals(0, list.getPersonsArray().length);
	}
}

/*
 * Each sign-in test calls start() from SametimeTestSupport and signs users in with community(),
 * waiting on one shared queue for an event of type 1 after each sign-in. Imports run through
 * BuddyListImportJob, which is scheduled and then joined with a 20-second limit. Status arrives
 * asynchronously, so awaitStatus and the loop in the second test poll every 20 ms for up to 10
 * seconds. The last test needs no server: a dynamic proxy implements CommunityInternal and records
 * the listeners added and removed.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import static com.ibm.collaboration.realtime.community.sametime.SametimeTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.sametime.SametimeBuddyListProviderFactory;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.imhub.actions.SetStatusAwayAction;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.Person;

/**
 * The contact list window signed in to the community server: a user of the server's file gets the
 * stored contacts (through this part's provider) with their status, a status set from the list
 * shows to a contact, and a list too long for the server's text form leaves the stored one.
 */
public class ContactListSignInTest
{
	@Test
	void storedContactsComeWithTheirStatus() throws Exception
	{
		start();
		LinkedBlockingQueue<CommunityLoginEvent> events = new LinkedBlockingQueue<>();
		// Bob signs in before alice's list is imported, so his status is there to check on the
		// imported contact.
		CommunityInternal bob = community("bob", "bob1", events);
		assertEquals(1, awaitEvent(events).getType());
		CommunityInternal alice = community("alice", "alice1", events);
		assertEquals(1, awaitEvent(events).getType());

		BuddyListImportJob job = new BuddyListImportJob(alice);
		job.schedule();
		job.join(20000, null);
		BuddyList list = job.getBuddyList();
		Group[] groups = list.getRootGroups();
		assertEquals(1, groups.length);
		assertEquals("Team", groups[0].getName());
		Person[] persons = groups[0].getPersons();
		// The contacts are expected in stored order, bob first and then carol.
		assertEquals(Arrays.asList("bob", "carol"), Arrays.asList(persons[0].getContactId(), persons[1].getContactId()));
		assertEquals("Bob Baker", persons[0].getDisplayName());
		awaitStatus(persons[0], 1);
		// Carol never signs in here, so her status must differ from the value bob reached.
		assertFalse(persons[1].getStatus() == 1);
		alice.logout();
		bob.logout();
	}

	@Test
	void myStatusSetFromTheListShowsToAContact() throws Exception
	{
		start();
		LinkedBlockingQueue<CommunityLoginEvent> events = new LinkedBlockingQueue<>();
		CommunityInternal alice = community("alice", "alice1", events);
		assertEquals(1, awaitEvent(events).getType());
		CommunityInternal bob = community("bob", "bob1", events);
		assertEquals(1, awaitEvent(events).getType());
		// Alice is looked up under bob's community id, so this Person carries the status that
		// bob's session sees.
		Person aliceSeenByBob = PeopleUtil.getPerson("alice", bob.getId());
		awaitStatus(aliceSeenByBob, 1);

		// The action is run with a null argument, and the test then expects alice's status as seen
		// by bob to change to 2.
		new SetStatusAwayAction().run(null);
		awaitStatus(aliceSeenByBob, 2);
		// her own session hears the server's answer on its own connection, maybe after bob's
		for (long end = System.currentTimeMillis() + 10000; !"away".equals(alice.getRtcSession().getSelf().getStatus())
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		assertEquals("away", alice.getRtcSession().getSelf().getStatus());
		alice.logout();
		bob.logout();
	}

	@Test
	void aContactListTooLongForTheServersTextFormKeepsTheStoredOne() throws Exception
	{
		start();
		LinkedBlockingQueue<CommunityLoginEvent> events = new LinkedBlockingQueue<>();
		CommunityInternal carol = community("carol", "carol1", events);
		assertEquals(1, awaitEvent(events).getType());
		BuddyListImportJob job = new BuddyListImportJob(carol);
		job.schedule();
		job.join(20000, null);
		BuddyList list = job.getBuddyList();
		PrivateGroup team = (PrivateGroup) list.getRootGroups()[0];
		// Adds 4000 more contacts so the exported list is too long for the server's text form.
		for (int i = 0; i < 4000; i++)
			team.addPerson(PeopleUtil.getPerson("user" + i, carol.getId()));
		new SametimeBuddyListProviderFactory().getBuddyListProvider(carol).exportBuddyList(list);
		// Waits for every job named BuddyListSaver, so the save attempt ends before the list is
		// imported again.
		for (Job saver : Job.getJobManager().find(null))
			if ("BuddyListSaver".equals(saver.getName()))
				saver.join();

		job = new BuddyListImportJob(carol);
		job.schedule();
		job.join(20000, null);
		assertNotNull(job.getBuddyList());
		// Still two contacts and none of the 4000, which shows the stored list was kept.
		assertEquals(2, job.getBuddyList().getRootGroups()[0].getPersons().length);
		carol.logout();
	}

	@Test
	void providerAskedForTwiceWhileSignedOutLeavesOneLoginListener()
	{
		List<Object> listeners = new ArrayList<>();
		CommunityInternal signedOut = (CommunityInternal) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CommunityInternal.class }, (proxy, method, args) -> {
					if (method.getName().equals("addListener"))
						listeners.add(args[0]);
					if (method.getName().equals("removeListener"))
						listeners.remove(args[0]);
					// getId returns a fixed id, boolean methods return false and all other methods
					// return null.
					return method.getName().equals("getId") ? "signedOut" : method.getReturnType() == boolean.class ? false : null;
				});
		SametimeBuddyListProviderFactory factory = new SametimeBuddyListProviderFactory();
		factory.getBuddyListProvider(signedOut);
		factory.getBuddyListProvider(signedOut);
		// Asking for the provider twice must leave exactly one registered listener, not two.
		assertEquals(1, listeners.size());
	}

	/**
	 * Polls every 20 ms for up to 10 seconds, then asserts, so a failure reports the status
	 * actually reached.
	 */
	static void awaitStatus(Person person, int status) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; person.getStatus() != status && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		assertEquals(status, person.getStatus());
	}
}

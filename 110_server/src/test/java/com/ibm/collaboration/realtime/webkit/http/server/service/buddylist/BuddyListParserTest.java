package com.ibm.collaboration.realtime.webkit.http.server.service.buddylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

import com.ibm.collaboration.realtime.webkit.http.session.internal.SametimeSessionImpl;
import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.server.people.BuddyListImpl;

/** The contact list the client stores on the server, read for the web user. */
public class BuddyListParserTest {

	@Test
	void storedListGivesCachedPrivateAndPublicGroups() {
		SametimeSessionImpl session = new SametimeSessionImpl("s1", new Properties());
		BuddyListParser parser = new BuddyListParser(session.getPersonCache(), session.getGroupCache(), "localhost");
		BuddyListImpl list = (BuddyListImpl) parser.parse(new InputSource(new StringReader(
				"<contactList><group name=\"Team\" type=\"private\"><user id=\"bob\" displayName=\"Bob Baker\"/></group>"
						+ "<group name=\"All\" type=\"public\" id=\"g1\"/></contactList>")));
		Group[] groups = list.getGroups();
		assertEquals(2, groups.length);
		assertEquals("private", groups[0].getType());
		assertEquals("external", groups[1].getType()); // a public group known only by its id
		assertSame(groups[0], session.getGroupCache().getGroup(groups[0].getId()));
		assertEquals("Bob Baker", session.getPersonCache().getPerson("st1750482576", "bob").getDisplayName());

		// an unreadable list is an empty one, which the service reports as a failure
		assertTrue(((BuddyListImpl) parser.parse(new InputSource(new StringReader("<contactList><group")))).isEmpty());
	}
}

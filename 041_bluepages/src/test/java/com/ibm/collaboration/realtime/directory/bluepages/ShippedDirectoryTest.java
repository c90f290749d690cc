/*
 * Checks the people search and the user-attribute query against an in-memory LDAP server filled
 * from the directory.ldif resource, using the connection and attribute-mapping settings kept under
 * src/main/resources. startDirectory runs once before any test and builds the static server and
 * connection that every test shares, and stopDirectory shuts the server down after the last one.
 * Each test appends events to a list and asserts on it right after the call, so events must be
 * delivered before the call returns. Entries a test adds stay on the shared server for the rest of
 * the class.
 */
package com.ibm.collaboration.realtime.directory.bluepages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookup;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.UserInfoLookupEvent;
import com.ibm.collaboration.realtime.directory.ldap.ConnectionManager;
import com.ibm.collaboration.realtime.directory.ldap.LdapConnection;
import com.ibm.collaboration.realtime.directory.ldap.LdapDirectoryService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import ldapdirectory.LdapDirectory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The people search and user details with the shipped settings over the directory stand-in's entries. */
class ShippedDirectoryTest {

	/**
	 * Started on port 0 so the system picks a free port, which is read back through getListenPort.
	 */
	static InMemoryDirectoryServer server;
	static LdapConnection connection;

	@BeforeAll
	static void startDirectory() throws Exception {
		server = LdapDirectory.start(0, LdapDirectory.class.getResourceAsStream("directory.ldif"));
		Properties props = new Properties();
		// The settings files are opened by paths relative to the working directory, so the tests
		// must run from the module's own folder.
		props.load(new FileInputStream("src/main/resources/ldap.properties"));
		props.setProperty("java.naming.provider.url",
				props.getProperty("java.naming.provider.url").replace("localhost:10389", "127.0.0.1:" + server.getListenPort()));
		connection = new LdapConnection(props);
		// The attribute mapping is loaded before any lookup runs, so the names the tests read
		// back, such as Title and Telephone, come from the shipped mapping file.
		connection.getMapping().load(new FileInputStream("src/main/resources/ldap_mapping.properties"));
		ConnectionManager.manage(connection);
	}

	@AfterAll
	static void stopDirectory() {
		// Passing true also closes the connections still open to the server.
		server.shutDown(true);
	}

	/** "car" finds carol by her mail address, with her title and phone number. */
	@Test
	void findsCarolFromStartOfName() {
		SametimeBluePagesLookup lookup = new SametimeBluePagesLookup(false, null, connection);
		List<LookupEvent> events = new ArrayList<LookupEvent>();
		lookup.addLookupListener(events::add);
		// The assertions read the list straight after this call, so the lookup must fire its event
		// synchronously.
		lookup.lookup("car");
		// For a LookupEvent, type 1 is what a search with matches gives here; user-info events use
		// 0 for a result instead.
		assertEquals(1, events.get(0).getType());
		ContactInfo carol = events.get(0).getContactInfos()[0];
		assertEquals("carol@localhost", carol.getId());
		assertEquals("Carol Cole", carol.getDisplayName());
		assertEquals("Manager", carol.getDirectoryInfo().get("Title"));
		assertEquals("+1 555 0103", carol.getDirectoryInfo().get("Telephone"));
	}

	/** A user's details come as a result (0) for a known address and as a failure (1) for another. */
	@Test
	void userDetailsByMailAddress() {
		LdapDirectoryService service = service();
		List<UserInfoLookupEvent> events = new ArrayList<UserInfoLookupEvent>();
		service.addUserInfoLookupListener(events::add);
		// Both queries post to the same list in call order, so the first event answers the known
		// address and the second answers the one absent from the LDIF.
		service.queryUserAttributes("bob@localhost", new String[] { "Telephone" });
		service.queryUserAttributes("nobody@localhost", new String[] { "Telephone" });
		assertEquals(0, events.get(0).getType());
		assertEquals("+1 555 0102", events.get(0).getUserInfo().getDirectoryInfo().get("Telephone"));
		assertEquals(1, events.get(1).getType());
	}

	/** An address that two entries carry still gives the details of one of them. */
	@Test
	void userDetailsByMailAddressOfTwoEntries() throws Exception {
		// The two entries share one mail value and one telephone number and are added to the
		// running server, where they remain until it shuts down.
		for (String uid : new String[] { "desk1", "desk2" }) {
			server.add("dn: uid=" + uid + ",ou=bluepages,o=example.com", "objectClass: top", "objectClass: person",
					"objectClass: organizationalPerson", "objectClass: inetOrgPerson", "uid: " + uid, "cn: Help Desk",
					"sn: Desk", "mail: help@localhost", "telephonenumber: +1 555 0190");
		}
		LdapDirectoryService service = service();
		List<UserInfoLookupEvent> events = new ArrayList<UserInfoLookupEvent>();
		service.addUserInfoLookupListener(events::add);
		service.queryUserAttributes("help@localhost", new String[] { "Telephone" });
		// Two matching entries still give a result (0), not a failure; since both carry the same
		// number, the check holds whichever entry is chosen.
		assertEquals(0, events.get(0).getType());
		assertEquals("+1 555 0190", events.get(0).getUserInfo().getDirectoryInfo().get("Telephone"));
	}

	/**
	 * Builds a service on the shared connection. The lookup factories return null because these
	 * tests call only queryUserAttributes and its listener.
	 */
	static LdapDirectoryService service() {
		return new LdapDirectoryService() {
			{
				// The instance initializer runs after the superclass constructor, so the
				// connection is set before the caller can add listeners.
				initConnection(connection);
			}
			public Lookup createUserLookup() { return null; }
			public Lookup createUserLookup(boolean partialMatch, boolean collate) { return null; }
			public Lookup createGroupLookup() { return null; }
			public Lookup createGroupLookup(boolean partialMatch, boolean collate) { return null; }
			public GroupContentLookup createGroupContentLookup() { return null; }
		};
	}
}

/*
 * Starts an in-memory LDAP server on loopback with two people and a work location, points the
 * plug-in's connection settings and attribute mapping at it, and checks name lookups: a found
 * person comes with joined phone numbers and a formatted address, while a strict lookup fails on
 * no match or on several.
 */
package com.ibm.collaboration.realtime.directory.bluepages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.directory.ldap.ConnectionManager;
import com.ibm.collaboration.realtime.directory.ldap.LdapConnection;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BluePagesLookupTest {

	static InMemoryDirectoryServer server;
	static LdapConnection connection;

	@BeforeAll
	static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=example.com");
		// No schema, so the ibmPerson and ibmWorkLocation entries are accepted without schema
		// definitions.
		config.setSchema(null);
		// Port 0 lets the system pick a free port, read back later with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(config);
		server.startListening();
		server.add("dn: o=example.com", "objectClass: organization", "o: example.com");
		server.add("dn: ou=bluepages,o=example.com", "objectClass: organizationalUnit", "ou: bluepages");
		// Both people have the surname Sample, so searching "Sample" matches two; only Jane has a
		// tieline and a work location.
		server.add("dn: uid=1,ou=bluepages,o=example.com", "objectClass: ibmPerson", "uid: 1", "callupname: Sample, Jane (JANE)",
				"givenname: Jane", "sn: Sample", "mail: jane@example.com", "tieline: 123-4567", "telephonenumber: +1 555 0100",
				"worklocation: SPR");
		server.add("dn: uid=2,ou=bluepages,o=example.com", "objectClass: ibmPerson", "uid: 2", "callupname: Sample, John",
				"givenname: John", "sn: Sample", "mail: john@example.com");
		// Jane's worklocation SPR names this entry, which supplies her address.
		server.add("dn: workloc=SPR,ou=bluepages,o=example.com", "objectClass: ibmWorkLocation", "workloc: SPR",
				"address1: 1 MAIN ST", "l: SPRINGFIELD", "st: IL", "postalcode: 62701");
		Properties props = new Properties();
		props.load(new FileInputStream("src/main/resources/ldap.properties"));
		// Connections are managed under this URL, and its path is the search base.
		props.setProperty("java.naming.provider.url", "ldap://127.0.0.1:" + server.getListenPort() + "/ou=bluepages,o=example.com");
		connection = new LdapConnection(props);
		connection.getMapping().load(new FileInputStream("src/main/resources/ldap_mapping.properties"));
		// Must run before any lookup: for an unmanaged server no context opens and every search
		// fails.
		ConnectionManager.manage(connection);
	}

	@AfterAll
	static void stopDirectory() {
		server.shutDown(true);
	}

	/** Searching a person by name: the directory's "Last, First" becomes "First Last", with phone and address. */
	@Test
	void findsPersonByName() {
		// Strict matching, no chat session.
		BluePagesLookup lookup = new BluePagesLookup(false, true, null, connection);
		List<LookupEvent> events = new ArrayList<LookupEvent>();
		lookup.addLookupListener(events::add);
		lookup.lookup("Jane Sample");
		assertEquals(1, events.get(0).getType());
		ContactInfo jane = events.get(0).getContactInfos()[0];
		assertEquals("jane@example.com", jane.getId());
		// The callupname "Sample, Jane (JANE)" gives "JANE Sample": the name in parentheses comes
		// first.
		assertEquals("JANE Sample", jane.getDisplayName());
		// Tieline and telephone number are joined by " / ".
		assertEquals("123-4567 / +1 555 0100", jane.getDirectoryInfo().get("telephonenumber"));
		// The work location's address is recased and laid out as street, then city, state and
		// postal code.
		assertEquals("1 Main St\nSpringfield, IL 62701", jane.getDirectoryInfo().get("Address"));
	}

	/** A strict search that matches two people fails; a name nobody has fails too. */
	@Test
	void strictSearchFailsOnSeveralMatches() {
		BluePagesLookup lookup = new BluePagesLookup(false, true, null, connection);
		List<LookupEvent> events = new ArrayList<LookupEvent>();
		lookup.addLookupListener(events::add);
		// "Sample" matches Jane and John, so the strict lookup fails just as "Nobody" does.
		lookup.lookup("Sample");
		lookup.lookup("Nobody");
		assertEquals(2, events.get(0).getType());
		assertEquals(2, events.get(1).getType());
		assertEquals(-2147287040, lookup.getError());
		// Loose matching accepts both people.
		BluePagesLookup loose = new BluePagesLookup(false, false, null, connection);
		loose.addLookupListener(events::add);
		loose.lookup("Sample");
		// The third event is the loose lookup's, carrying both people.
		assertEquals(2, events.get(2).getContactInfos().length);
	}
}

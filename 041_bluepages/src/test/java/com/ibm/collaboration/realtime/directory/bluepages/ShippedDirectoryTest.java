package com.ibm.collaboration.realtime.directory.bluepages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.directory.ldap.ConnectionManager;
import com.ibm.collaboration.realtime.directory.ldap.LdapConnection;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import ldapdirectory.LdapDirectory;

import org.junit.jupiter.api.Test;

/** The people search with the shipped settings over the directory stand-in's entries. */
class ShippedDirectoryTest {

	/** "car" finds carol by her mail address, with her title and phone number. */
	@Test
	void findsCarolFromStartOfName() throws Exception {
		InMemoryDirectoryServer server = LdapDirectory.start(0, LdapDirectory.class.getResourceAsStream("directory.ldif"));
		try {
			Properties props = new Properties();
			props.load(new FileInputStream("src/main/resources/ldap.properties"));
			props.setProperty("java.naming.provider.url",
					props.getProperty("java.naming.provider.url").replace("localhost:10389", "127.0.0.1:" + server.getListenPort()));
			LdapConnection connection = new LdapConnection(props);
			connection.getMapping().load(new FileInputStream("src/main/resources/ldap_mapping.properties"));
			ConnectionManager.manage(connection);

			SametimeBluePagesLookup lookup = new SametimeBluePagesLookup(false, null, connection);
			List<LookupEvent> events = new ArrayList<LookupEvent>();
			lookup.addLookupListener(events::add);
			lookup.lookup("car");
			assertEquals(1, events.get(0).getType());
			ContactInfo carol = events.get(0).getContactInfos()[0];
			assertEquals("carol@localhost", carol.getId());
			assertEquals("Carol Cole", carol.getDisplayName());
			assertEquals("Manager", carol.getDirectoryInfo().get("Title"));
			assertEquals("+1 555 0103", carol.getDirectoryInfo().get("Telephone"));
		} finally {
			server.shutDown(true);
		}
	}
}

package com.ibm.collaboration.realtime.orgtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import ldapdirectory.LdapDirectory;

/** The org tree with the shipped settings over the directory stand-in's entries. */
class OrgTreeSettingsTest {

	/** Alice's manager chain: carol above her. */
	@Test
	void pathToContactFollowsManagers() throws Exception {
		InMemoryDirectoryServer server = LdapDirectory.start(0, LdapDirectory.class.getResourceAsStream("directory.ldif"));
		try {
			Properties props = new Properties();
			props.load(new FileInputStream("src/main/resources/preferences.ini"));
			props.setProperty("host", "127.0.0.1:" + server.getListenPort());
			OrgTreeProps.setOrgTreePropertyProvider(props::getProperty);

			OrgNode path = OrgTreeProviderFactory.createOrgTreeProvider().getPathToContact("alice", "alice");
			assertEquals("carol", path.getContactId());
			assertEquals("Carol Cole/Alice Archer", path.getChildren()[0].getPath());
			assertEquals("alice", path.getChildren()[0].getContactId());
		} finally {
			server.shutDown(true);
		}
	}
}

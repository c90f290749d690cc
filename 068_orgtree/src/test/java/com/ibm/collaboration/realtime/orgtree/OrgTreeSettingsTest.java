/*
 * Tests the shipped preferences.ini against an in-memory LDAP server loaded from directory.ldif,
 * changing only the host. It also tests that a settings file named by an absolute path in a system
 * property is found at that path.
 */
package com.ibm.collaboration.realtime.orgtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import ldapdirectory.LdapDirectory;

/** The org tree with the shipped settings over the directory stand-in's entries. */
class OrgTreeSettingsTest {

	/** Alice's manager chain: carol above her. */
	@Test
	void pathToContactFollowsManagers() throws Exception {
		// Port 0 lets the server pick a free port, which getListenPort later reads back.
		InMemoryDirectoryServer server = LdapDirectory.start(0, LdapDirectory.class.getResourceAsStream("directory.ldif"));
		try {
			Properties props = new Properties();
			props.load(new FileInputStream("src/main/resources/preferences.ini"));
			props.setProperty("host", "127.0.0.1:" + server.getListenPort());
			// From here on, the settings are read through this Properties object, with host
			// pointing at the in-memory server.
			OrgTreeProps.setOrgTreePropertyProvider(props::getProperty);

			// The result starts at the top manager, carol, whose first child is alice; getPath
			// joins the shown names with "/".
			OrgNode path = OrgTreeProviderFactory.createOrgTreeProvider().getPathToContact("alice", "alice");
			assertEquals("carol", path.getContactId());
			assertEquals("Carol Cole/Alice Archer", path.getChildren()[0].getPath());
			assertEquals("alice", path.getChildren()[0].getContactId());
		} finally {
			server.shutDown(true);
		}
	}

	/** The settings file named by an absolute path is read from that path. */
	@Test
	void absoluteSettingsPathIsUsedAsGiven(@TempDir Path dir) throws Exception {
		File props = Files.createFile(dir.resolve("orgtree.properties")).toFile();
		System.setProperty("st.orgtree.props", props.getAbsolutePath());
		try {
			assertEquals(props, StandaloneOrgTreePropertyProvider.getOrgTreePropertiesFile());
		} finally {
			// The system property is cleared in finally, so later tests do not see this temporary
			// file.
			System.clearProperty("st.orgtree.props");
		}
	}
}

/*
 * Runs the attribute-based org tree provider and the validator tool against an in-memory LDAP
 * server on loopback. The server holds five people: Boss at the top, Ann, Bob and Xena reporting
 * to Boss, and Carl reporting to Ann. Settings come from a map installed once for the class, which
 * names manager as the parent attribute and excludes Xena. The tests check the root, the sorted
 * reports, the path to Carl and the error for an excluded name. They also check the XML and report
 * files the validator writes.
 */
package com.ibm.collaboration.realtime.orgtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** The org tree built from a directory held in memory on loopback. */
class OrgTreeTest {

	static final String BASE = "dc=example,dc=com";
	static final String BOSS = "uid=boss," + BASE, ANN = "uid=ann," + BASE, CARL = "uid=carl," + BASE;

	static InMemoryDirectoryServer server;

	@BeforeAll
	static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// The server listens on the loopback address at port 0, so it is reachable only locally on
		// a free port.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(config);
		// The base entry is added first so the person entries below it have a parent.
		server.add("dn: " + BASE, "objectClass: domain", "dc: example");
		person(BOSS, "Boss", null);
		person(ANN, "Ann", BOSS);
		person("uid=bob," + BASE, "Bob", BOSS);
		person(CARL, "Carl", ANN);
		person("uid=xena," + BASE, "Xena", BOSS);
		// Listening starts only after all entries are added, so the port used in the settings is
		// known.
		server.startListening();

		final Map<String, String> props = new HashMap<String, String>();
		props.put("host", "127.0.0.1:" + server.getListenPort());
		// rootDn makes Boss the configured root, and getRootNode returns a container holding him.
		props.put("rootDn", BOSS);
		props.put("ldapSearchBase", BASE);
		props.put("personDisplayNameAttrib", "cn");
		props.put("personObjectClasses", "person");
		props.put("groupObjectClasses", "groupOfNames");
		props.put("orgTreeProvider", AttributeBasedOrgTreeProvider.class.getName());
		props.put("parentDnAttrib", "manager");
		props.put("isParentAttrib", "employeeType");
		// Xena's DN is matched, ignoring case, against this list, which leaves her out of the
		// reports and makes a request for her children fail.
		props.put("excludedDns", "uid=xena," + BASE);
		// The provider is installed statically, so every test in the class reads this same map.
		OrgTreeProps.setOrgTreePropertyProvider(props::get);
	}

	static void person(String dn, String cn, String manager) throws Exception {
		// Boss gets no manager attribute, which marks him as a top node.
		if (manager == null)
			server.add("dn: " + dn, "objectClass: inetOrgPerson", "cn: " + cn, "sn: " + cn);
		else
			server.add("dn: " + dn, "objectClass: inetOrgPerson", "cn: " + cn, "sn: " + cn, "manager: " + manager);
	}

	@AfterAll
	static void stopDirectory() {
		server.shutDown(true);
	}

	/** Root, reports and the path to a contact come from the manager attribute. */
	@Test
	void buildsTreeFromManagerAttribute() throws Exception {
		OrgTreeProvider otp = OrgTreeProviderFactory.createOrgTreeProvider();
		// An empty list means that every required setting checked by the provider is present.
		assertTrue(((Validatable) otp).validate().isEmpty());

		OrgNode root = otp.getRootNode("me");
		assertEquals(1, root.getChildren().length);
		assertEquals("Boss", root.getChildren()[0].getName());

		List<OrgNode> reports = otp.getChildren("me", BOSS);
		// Ann, Bob and Xena report to Boss; with Xena removed, Ann sorts before Bob by name.
		assertEquals(2, reports.size()); // Xena is excluded
		assertEquals("Ann", reports.get(0).getName());
		assertEquals("Bob", reports.get(1).getName());

		OrgNode path = otp.getPathToContact("me", CARL);
		// The path starts at Boss's DN, then Ann, then Carl, whose getPath joins the three names.
		assertEquals(BOSS, path.getId());
		assertEquals("Boss/Ann/Carl", path.getChildren()[0].getChildren()[0].getPath());

		assertThrows(OrgTreeException.class, () -> otp.getChildren("me", "uid=xena," + BASE));
	}

	/** The validator tool walks the whole tree and writes it as XML. */
	@Test
	void validatorWritesTreeXml(@TempDir Path dir) throws Exception {
		new OrgTreeValidator(dir.toFile(), BOSS).writeOrgTreeXml();
		// Exactly one .xml file must appear in the temporary folder.
		File[] xml = dir.toFile().listFiles((d, n) -> n.endsWith(".xml"));
		assertEquals(1, xml.length);
		String text = new String(Files.readAllBytes(xml[0].toPath()), "UTF-8");
		// Index order in the text shows that each manager is written before the reports it holds.
		assertTrue(text.indexOf("name=\"Boss\"") < text.indexOf("name=\"Ann\""));
		assertTrue(text.indexOf("name=\"Ann\"") < text.indexOf("name=\"Carl\""));
		assertTrue(!text.contains("Xena"));
	}

	/** The validator tool's check of the tree writes its report, which names the root. */
	@Test
	void validatorWritesReport(@TempDir Path dir) throws Exception {
		new OrgTreeValidator(dir.toFile(), BOSS).validateOrgTree();
		// The report is the single file whose name contains "_report_", and it must name Boss's DN
		// as its root.
		File[] report = dir.toFile().listFiles((d, n) -> n.contains("_report_"));
		assertEquals(1, report.length);
		assertTrue(new String(Files.readAllBytes(report[0].toPath()), "UTF-8").contains("RootNode ID: " + BOSS));
	}
}

package com.ibm.esupport.inventory.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esupport.inventory.model.InventoryInstance;
import com.ibm.esupport.inventory.model.Node;
import com.ibm.esupport.resourcemanager.registration.RmConfig;
import com.ibm.esupport.sec.Credentials;
import com.ibm.esupport.sec.accounts.AccountsProxy;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollectInventoryTest {

	/** Job: build the inventory model from a collected inventory file. */
	@Test
	void buildsModelFromInventoryFile() throws Exception {
		String xml = new String(getClass().getResourceAsStream("/inventory.xml").readAllBytes(), StandardCharsets.UTF_8);
		InventoryInstance ii = new InventoryInstance();
		ii.parse(xml);

		assertEquals("db1", ii.getSystemDescription().getValue());
		Node[] children = ii.getChildren();
		assertEquals(2, children.length);
		assertEquals(ii.getSystemDescription(), children[0]);
		// version and build date, the date cut at its time part
		assertTrue(children[1].getValue().startsWith("App 2.0 (2008-05-01)"), children[1].getValue());
		assertEquals(3, ii.getSystemDescription().getChildren().length);
	}

	/** Job: each package shows its installations and their locations. */
	@Test
	void packagesShowTheirInstallations() throws Exception {
		InventoryInstance ii = new InventoryInstance();
		ii.parse("<ResourceCollection><ResourceList type=\"SoftwareElement\">"
				+ "<Resource type=\"SoftwareElement\" id=\"a\" name=\"A\"/><Resource type=\"SoftwareElement\" id=\"b\" name=\"B\"/>"
				+ "</ResourceList><ResourceList type=\"SoftwareInstallation\">"
				+ "<Resource type=\"SoftwareInstallation\" id=\"a\"><Property name=\"InstallLocation\">/</Property></Resource>"
				+ "<Resource type=\"SoftwareInstallation\" id=\"b\"><Property name=\"InstallLocation\">/</Property></Resource>"
				+ "<Resource type=\"SoftwareInstallation\" id=\"b\"><Property name=\"InstallLocation\">/opt</Property></Resource>"
				+ "</ResourceList></ResourceCollection>");

		Node[] children = ii.getChildren();
		assertEquals("A @ /", children[1].getValue());
		assertEquals("B (2 Installations)", children[2].getValue());
		Node[] locations = children[2].getChildren();
		assertEquals("/opt", locations[locations.length - 1].getValue());
	}

	/** A package with an update version but no version still shows, with its update version. */
	@Test
	void packageWithOnlyAnUpdateVersion() throws Exception {
		InventoryInstance ii = new InventoryInstance();
		ii.parse("<ResourceCollection><ResourceList type=\"SoftwareElement\">"
				+ "<Resource type=\"SoftwareElement\" id=\"a\" name=\"A\"><Property name=\"UpdateVersion\">1.0.2</Property></Resource>"
				+ "</ResourceList></ResourceCollection>");
		assertEquals("A 1.0.2", ii.getChildren()[1].getValue());
	}

	/** Inventory text that cannot be read is reported to the caller, not shown as an empty tree. */
	@Test
	void unreadableInventoryIsReported() {
		assertThrows(ResourceCollectionException.class, () -> new InventoryInstance().parse("<ResourceCollection>"));
	}

	/** Job: collect from a remote agent; the service's "collection active" answer is mapped. */
	@Test
	void collectionActiveOnAgent(@TempDir Path dir) throws Exception {
		Path ep = dir.resolve("endpoint.properties");
		Files.write(ep, new byte[0]);
		System.setProperty(RmConfig.EP_PROPERTIES, ep.toString());
		AccountsProxy.setCredentials(new Credentials("Operating System", "127.0.0.1", null, null, "u", "p".toCharArray(), false));
		try (ServerSocket agent = new ServerSocket(0)) {
			Thread t = answerCollectionActive(agent);
			assertEquals(CollectInventory.COLLECTION_ACTIVE, CollectInventory.inventoryCollection("127.0.0.1", agent.getLocalPort()));
			t.join();
		}
	}

	/** Job: collect this machine's inventory; its node's agent has port 0, the common agent registered for it answers. */
	@Test
	void collectionOnThisMachinesAgent(@TempDir Path dir) throws Exception {
		AccountsProxy.setCredentials(new Credentials("Operating System", "127.0.0.1", null, null, "u", "p".toCharArray(), false));
		try (ServerSocket agent = new ServerSocket(0)) {
			Path ep = Files.write(dir.resolve("endpoint.properties"), ("agent.0=g,vm,127.0.0.1," + agent.getLocalPort() + ",CAS\n").getBytes());
			System.setProperty(RmConfig.EP_PROPERTIES, ep.toString());
			Thread t = answerCollectionActive(agent);
			assertEquals(CollectInventory.COLLECTION_ACTIVE, CollectInventory.inventoryCollection("127.0.0.1", 0));
			t.join();
		}
	}

	/** An agent that answers one service call: a collection is already active. */
	static Thread answerCollectionActive(ServerSocket agent) {
		Thread t = new Thread(() -> {
			try (Socket s = agent.accept()) {
				ObjectInputStream in = new ObjectInputStream(s.getInputStream());
				in.readObject();
				String method = (String) in.readObject();
				in.readObject();
				in.readObject();
				ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
				out.writeObject("collectInventory".equals(method) ? Integer.valueOf(3) : null);
				out.flush();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}
}

/*
 * Runs the location web application in an embedded Jetty server on loopback and drives it through
 * the SOAP stub. Two data sources are bound under java:comp/env names and backed by files in a
 * temporary directory. The server starts once for the class, so all tests share one database, and
 * each test uses its own user IDs.
 */
package com.ibm.collaboration.realtime.locationawareness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.location.nls.NLSSoapBindingStub;
import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.PlacesIveBeenRequest;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationResponse;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.pvc.webcontainer.internal.DB2DataSource;
import com.ibm.pvc.webcontainer.internal.Naming;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The location service (056's web application over a DB2-dialect database, as the web container
 * deploys it) keeps and shares locations, and the client's location awareness reaches it.
 */
public class LocationServiceTest {

	private static final NetLocation DESK = new NetLocation("192.0.2.17", "192.0.2.0", "255.255.255.0", "00:1a:2b:3c:4d:5e");

	private static Server server;
	private static int port;

	@BeforeAll
	static void startService() throws Exception {
		// A fresh temporary directory, so database files from an earlier run are not reused.
		File databases = Files.createTempDirectory("nls").toFile();
		Naming.install();
		// Bound before server.start, which deploys the web application.
		Naming.bind("java:comp/env/jdbc/nlsdatasource5", DB2DataSource.create(new File(databases, "nlsdatasource5")));
		Naming.bind("java:comp/env/jdbc/wmmcfg", DB2DataSource.create(new File(databases, "wmmcfg")));
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// The application is served straight from target/classes under /NLS5, the path that the
		// stub URL uses.
		WebAppContext app = new WebAppContext(new File("target/classes").getAbsolutePath(), "/NLS5");
		// Only WEB-INF and web.xml processing are configured, and parent-first class loading makes
		// the application use the test's own classpath.
		app.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration() });
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		port = connector.getLocalPort();
	}

	@AfterAll
	static void stopService() throws Exception {
		server.stop();
	}

	private static NLSSoapBindingStub nls() throws Exception {
		return new NLSSoapBindingStub(new URL("http://127.0.0.1:" + port + "/NLS5/services/NLS5"), null);
	}

	private static GetLocationResponse locate(String user) throws Exception {
		GetLocationRequest request = new GetLocationRequest();
		request.setUserID(user);
		request.setNetLocation(DESK);
		return nls().getLocation(request);
	}

	@Test
	void alicesLocationIsKeptSharedWithBobAndEdited() throws Exception {
		UpdateLocationRequest update = new UpdateLocationRequest();
		update.setUserID("alice");
		update.setNetLocation(DESK);
		update.setPersonalLocation("Desk 4");
		update.setPostalCode("10117");
		update.setCountryCode("DE");
		UpdateLocationResponse updated = nls().updateLocation(update);
		// A successful update is expected to carry no error info at all, while the edit below
		// reports OK.
		assertNull(updated.getErrorInfo());

		GetLocationResponse alice = locate("alice");
		assertEquals("Desk 4", alice.getPersonalLocation());
		// the postal location shipped with the service
		assertEquals("Berlin, Germany", alice.getSharedPostalLocation());

		GetLocationResponse bob = locate("bob");
		// Bob sent no personal location, so none comes back, yet he still sees alice's shared
		// postal location for the same network.
		assertNull(bob.getPersonalLocation());
		assertEquals("Berlin, Germany", bob.getSharedPostalLocation());

		EditPostalLocationRequest edit = new EditPostalLocationRequest();
		edit.setUserID("bob");
		// The edit names the shared location by the row ID that the update returned, together with
		// the postal code it replaces.
		edit.setDatabaseRowID(updated.getSharedLocationID().intValue());
		edit.setExistingPostalCode("10117");
		edit.setRevisedPostalCode("10115");
		edit.setCountryCode("DE");
		edit.setLocation("Berlin Mitte");
		EditPostalLocationResponse edited = nls().editPostalLocation(edit);
		assertEquals("OK", edited.getErrorInfo());

		bob = locate("bob");
		// The edit from 10117 to 10115 with location Berlin Mitte is expected to read Berlin
		// Mitte, Germany, with the country name added after the location.
		assertEquals("Berlin Mitte, Germany", bob.getSharedPostalLocation());
		assertEquals("10115", bob.getSharedPostalCode());
	}

	/** A personal location alone (as the personal import sends it) is kept, and the earlier vote stays. */
	@Test
	void aPersonalLocationAloneKeepsTheEarlierVote() throws Exception {
		// A second network, from another documentation range, kept apart from DESK.
		NetLocation lab = new NetLocation("198.51.100.9", "198.51.100.0", "255.255.255.0", "00:1a:2b:3c:4d:5f");
		UpdateLocationRequest update = new UpdateLocationRequest();
		update.setUserID("dave");
		update.setNetLocation(lab);
		update.setPersonalLocation("Room 1");
		update.setPostalCode("10001");
		update.setCountryCode("US");
		assertNull(nls().updateLocation(update).getErrorInfo());

		update = new UpdateLocationRequest();
		update.setUserID("dave");
		update.setNetLocation(lab);
		update.setPersonalLocation("Room 2");
		assertNull(nls().updateLocation(update).getErrorInfo());

		GetLocationRequest request = new GetLocationRequest();
		request.setUserID("dave");
		request.setNetLocation(lab);
		assertEquals("Room 2", nls().getLocation(request).getPersonalLocation());
		PlacesIveBeenRequest places = new PlacesIveBeenRequest();
		places.setUserID("dave");
		// The first place dave has been is still postal code 10001 from the first update.
		assertEquals("10001", nls().placesIveBeen(places).getLocations()[0].getPostalCode());
	}

	@Test
	void anEmptyUserIsRefused() throws Exception {
		// A single space counts as empty: the reply carries error info that starts with the
		// operation and exception name, and the full text is shown if the check fails.
		GetLocationResponse refused = locate(" ");
		assertTrue(refused.getErrorInfo().startsWith("getLocation NLSInvalidArgumentException"), refused.getErrorInfo());
	}

	/** Where a granted advanced licence leads: the location server is valid and resolved. */
	@Test
	void locationAwarenessShowsTheLocationTheServiceReturns() throws Exception {
		UpdateLocationRequest update = new UpdateLocationRequest();
		update.setUserID("carol");
		update.setNetLocation(DESK);
		update.setPersonalLocation("Lab 2");
		update.setPostalCode("75001");
		update.setCountryCode("FR");
		assertNull(nls().updateLocation(update).getErrorInfo());

		LocationPlugin plugin = new LocationPlugin();
		// The plug-in is made with new rather than started by the framework, so the private config
		// field in RtcUIPlugin is filled by reflection with an empty Properties.
		Field config = RtcUIPlugin.class.getDeclaredField("config");
		config.setAccessible(true);
		config.set(plugin, new Properties());
		plugin.laServerValid = true;
		plugin.locationServerAddrCache = new InetAddressCache("localhost");
		plugin.currentNetLoc = DESK;

		// TestableNetLocation is an inner class, so it is created through the plugin instance; it
		// carries DESK's network data, the user carol, and the server's host and port as a string.
		LocationPlugin.TestableNetLocation here = plugin.new TestableNetLocation(DESK.getIpAddress(),
				DESK.getSubnetID(), DESK.getNetmask(), DESK.getMacAddr(), "carol", "127.0.0.1", String.valueOf(port));
		assertTrue(here.queryLocation());
		assertEquals("Lab 2", here.getLocation());
		// The answer is also expected to be saved as the plug-in property
		// lastKnownPersonalLocation.
		assertEquals("Lab 2", plugin.getProperty("lastKnownPersonalLocation"));
	}
}

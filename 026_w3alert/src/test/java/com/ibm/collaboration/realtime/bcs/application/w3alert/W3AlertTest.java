/*
 * Tests for the w3alert broadcast page, first alone and then end to end. The first test builds the
 * broadcast wizard on a shell and types into the page's editable text field. It checks that the
 * page can finish only once there is text, and that its result names the application, the
 * community and the text. The second test loads five plug-in descriptors into a private extension
 * registry and starts the event broker, the message bus and the broadcast suite without an OSGi
 * framework. It then runs a local micro broker and a meeting server that knows three users and one
 * group, subscribes both group members, and publishes an alert from the third user. It passes once
 * two alerts and two recent-broadcast entries have arrived. Both tests wait through await, which
 * keeps the SWT event loop turning between checks of its condition.
 */
package com.ibm.collaboration.realtime.bcs.application.w3alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.storage.CommunityManagementStorageService;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizard;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpetService;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.pubsub.eventbroker.EventBrokerHandler;
import com.ibm.collaboration.realtime.pubsub.eventbroker.EventBrokerPlugin;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.impl.MicroBrokerFactory;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import meetingserver.MeetingServer;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class W3AlertTest {

	/**
	 * Searches depth first, in getChildren order, and returns the first Text that lacks the
	 * READ_ONLY style bit, so read-only text such as a heading is skipped. It returns null when
	 * the tree holds no editable Text. Callers call setText on the result directly, so the wizard
	 * page must contain one.
	 */
	static Text topicField(Control c) {
		if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0) {
			return (Text) c;
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				Text t = topicField(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** An alert broadcast carries its text, sent once the text is typed. */
	@Test
	public void alertBroadcastCarriesItsText() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Application app = new Application("w3alert", "Alerts", "", null, new w3alertBroadcastWizardPage(), true, false);
			BroadcastWizard wizard = new BroadcastWizard(shell, app, new BCSCommunity("Sales", BCSCommunity.TYPE_OPEN, "", "boss", null));
			wizard.create();
			// No text has been entered yet, so the page must refuse to finish.
			assertFalse(wizard.getPage().canFinish());
			topicField(wizard.getShell()).setText("server down at noon");
			assertTrue(wizard.getPage().canFinish());

			// The page result holds the application id as its application queue and the community
			// name as its community queue.
			BCSBroadcast jam = (BCSBroadcast) wizard.getPage().getPageResults();
			assertEquals("w3alert", jam.getApplicationQueue());
			assertEquals("Sales", jam.getCommunityQueue());
			assertEquals("server down at noon", jam.getBlast());
		} finally {
			// Disposing in finally keeps a failed assertion from leaving the shell open for later
			// tests.
			shell.dispose();
		}
	}

	/**
	 * From behind the advanced licence check, where the broadcast suite goes on once a licence is
	 * granted (its login job): with the advanced server's stand-in, the message bus, the event
	 * broker as the client joins it and a micro broker as broadcast server, the group service
	 * lists the support group for bob and for carol, the suite subscribes each to its
	 * applications' broadcasts there, and an alert alice sends the group reaches both: an alert
	 * to the user and an entry in the recent broadcasts.
	 */
	@Test
	public void alertToGroupReachesItsMembers() throws Exception {
		Object token = new Object();
		// The same token object must be passed to addContribution below, and the registry accepts
		// contributions only with it.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Each pair names a class loaded from a plug-in and the contributor id under which that
		// plug-in's plugin.xml is added.
		Object[][] parts = { { ServiceHub.class, "com.ibm.collaboration.realtime.core" },
				{ MessageProcessor.class, "com.ibm.collaboration.realtime.magiccarpet" },
				{ EventBrokerHandler.class, "com.ibm.collaboration.realtime.pubsub.eventbroker" },
				{ BroadcastSuitePlugIn.class, "com.ibm.collaboration.realtime.bcs" },
				{ w3alertApplication.class, "com.ibm.collaboration.realtime.bcs.application.w3alert" } };
		for (Object[] part : parts) {
			URL location = ((Class<?>) part[0]).getProtectionDomain().getCodeSource().getLocation();
			// A jar location needs the jar: form to reach the plugin.xml inside the archive. A
			// class directory ends in a slash, so plugin.xml resolves against it as a sibling
			// file.
			URL xml = location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml") : new URL(location, "plugin.xml");
			String id = (String) part[1];
			registry.addContribution(xml.openStream(), ContributorFactorySimple.createContributor(id), false, id, null, token);
		}
		// Code that asks RegistryFactory.getRegistry for the default registry now receives this
		// one, so it must be set before any plug-in starts.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Every property lookup answers null, so initialize runs without any configured value.
		new EventBrokerPlugin() {
			public String getProperty(String name) {
				return null;
			}
		}.initialize();
		new MagicCarpetService().handleServiceHubEvent(new ServiceHubEvent(1));
		// The listeners may run on other threads while await polls from the test thread, hence the
		// synchronized set and the copy-on-write list. Entries read "<user> <topic>", for example
		// "<member> shotgun/w3alert/support".
		final Set<String> subscribed = Collections.synchronizedSet(new HashSet<String>());
		final List<AlertInfo> alerts = new CopyOnWriteArrayList<AlertInfo>();
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PubSubSubscribeSuccess, new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent e) {
				// A single subscribe confirmation can carry several topics, so each one is
				// recorded.
				for (String topic : (String[]) e.getProperty("topic"))
					subscribed.add(e.getProperty("user") + " " + topic);
				return true;
			}
		});
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.AlertUser, new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent e) {
				alerts.add((AlertInfo) e.getProperty("alert_info_key"));
				return true;
			}
		});
		// the plug-ins outside the framework: no bundle, so no images; default preferences
		new w3alertPlugin() {
			public Image getImageIcon() {
				return null;
			}

			public Image getImageIcon48() {
				return null;
			}

			public Image getImageIcon32() {
				return null;
			}

			public Image getImageIcon16() {
				return null;
			}

			public Image getImageIconDisabled() {
				return null;
			}
		};
		final IPreferenceStore preferences = new PreferenceStore();
		// put discards every image, so the suite can register icons, all null here, without
		// storing them.
		final ImageRegistry images = new ImageRegistry() {
			public void put(String key, Image image) {
			}
		};
		BroadcastSuitePlugIn suite = new BroadcastSuitePlugIn() {
			public IPreferenceStore getPreferenceStore() {
				return preferences;
			}

			public ImageRegistry getImageRegistry() {
				return images;
			}
		};
		// Both proxies answer only the one method that start uses, getSymbolicName or getBundle.
		// Every other method returns null.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? "com.ibm.collaboration.realtime.bcs" : null);
		suite.start((BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> m.getName().equals("getBundle") ? bundle : null));

		MicroBrokerFactory factory = new MicroBrokerFactory();
		BrokerDefinition def = factory.createBrokerDefinition("broadcast");
		int port;
		// Binding port 0 obtains a free port from the system. The socket is closed at once so the
		// broker can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		def.setPort(port);
		LocalBroker broker = factory.create(def);
		broker.start();
		Properties users = new Properties();
		// Each user has a password entry, and the group "support" has a display name and a
		// comma-separated member list.
		users.load(new StringReader("alice.password=a\nbob.password=b\ncarol.password=c\nsupport.name=Support Team\nsupport.members=bob,carol\n"));
		MeetingServer advanced = new MeetingServer(users, new Properties(), new Properties());
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(HTTPConnectivityConstants.SERVER_NAME, "127.0.0.1");
		// start(0) returns the port the server actually bound, and the client connects to that
		// port.
		props.put(HTTPConnectivityConstants.SERVER_PORT, String.valueOf(advanced.start(0)));
		props.put(HTTPConnectivityConstants.SAMETIME_TOKEN, "token");
		// getAdvancedServerBaseUrl on the RPC line builds its URL from these properties, so they
		// must be set first.
		HTTPUtils.setConnectionProperties(props);
		// what the suite's login job sets from its preferences (preferences.ini)
		BCSConstants.PUBSUB_SERVER_IP = "disthub://127.0.0.1";
		BCSConstants.PUBSUB_SERVER_PORT = String.valueOf(port);
		BCSConstants.PUBSUB_TOKEN = "token";
		BCSConstants.RPC_SERVER_URI = HTTPUtils.getAdvancedServerBaseUrl() + "bcsa/servlet/rpcrouter";
		BCSConstants.RPC_GROUP_URN = "http://services.sametime.ibm.com/GroupManagement/";
		// Whatever an await or assertion does, the finally block clears the connection properties
		// and stops both servers.
		try {
			// the login job's community loading, for each member: the server's communities, the
			// new one taken into the subscriptions, then every subscription made
			for (String member : new String[] { "bob", "carol" }) {
				// PUBSUB_USERID is static and shared, so the remote community load and the
				// subscriptions that follow run as whichever member is set here.
				BCSConstants.PUBSUB_USERID = member;
				BCSCommunity support = null;
				// If several listed communities have the queue "support", the last one wins. If
				// none does, null is added to the subscriptions.
				for (Object c : CommunityManagementStorageService.loadCommunityListRemote(true))
					if ("support".equals(((BCSCommunity) c).getIctQueue()))
						support = (BCSCommunity) c;
				// Clearing the list stops the previous member's community from being subscribed
				// again under this user.
				suite.getSubscribedCommunitiesList().clear();
				suite.getSubscribedCommunitiesList().addItem(support);
				PubSubUtil.resubscribeToAll();
				// Waits for the broker to confirm this member's subscription to the group's
				// w3alert topic before moving to the next member.
				await(member + " subscribed", () -> subscribed.contains(member + " shotgun/w3alert/support"));
			}

			BCSBroadcast alert;
			Shell shell = new Shell(Display.getDefault());
			try {
				// The sender must be set before the wizard builds its result.
				BCSConstants.PUBSUB_USERID = "alice";
				Application app = new Application("w3alert", "Alerts", "", null, new w3alertBroadcastWizardPage(), true, false);
				BroadcastWizard wizard = new BroadcastWizard(shell, app, new BCSCommunity("support", BCSCommunity.TYPE_OPEN, "", "alice", null));
				wizard.create();
				topicField(wizard.getShell()).setText("server down at noon");
				alert = (BCSBroadcast) wizard.getPage().getPageResults();
			} finally {
				shell.dispose();
			}
			// Send (before its confirmation dialog)
			PubSubUtil.publish(alert);

			// Each of the two members produces one alert and one recent-broadcast entry, so two of
			// each means both received the alert.
			await("the alert reaches bob and carol", () -> alerts.size() == 2 && suite.getRecentBroadcasts().size() == 2);
			for (AlertInfo info : alerts)
				assertEquals("alice: server down at noon", info.getMessage());
		} finally {
			// An empty map resets the shared connection settings for tests that run later.
			HTTPUtils.setConnectionProperties(new HashMap<String, Object>());
			advanced.stop();
			broker.stop(true);
		}
	}

	/**
	 * Checks done for up to 20000 ms. Each pass dispatches one pending SWT event, and sleeps 20 ms
	 * only when none was waiting. The final assertion evaluates done once more, so a condition
	 * that turns true right at the deadline still passes, and a timeout fails with the message
	 * what. readAndDispatch must be called on the thread that owns the default display.
	 */
	static void await(String what, BooleanSupplier done) throws InterruptedException {
		Display display = Display.getDefault();
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean(), what);
	}
}

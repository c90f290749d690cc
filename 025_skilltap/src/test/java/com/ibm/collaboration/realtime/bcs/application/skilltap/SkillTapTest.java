/*
 * Tests SkillTap's access to the advanced server and a question's full round trip. The first test
 * serves a fixed version reply from a JDK HTTP server on loopback, records the Cookie header it
 * receives, and checks the version read with and without a handler. The second brings up the
 * registry, bus, event broker, plug-ins, a micro broker and a MeetingServer that knows the users,
 * the support group and the broker's address. It then follows alice's question through the alerts
 * bob and carol receive, carol's watch and bob's answer with a FAQ entry, and checks what reaches
 * carol and what the server keeps. subscribed and alerts are filled by bus listeners; the global
 * PUBSUB_USERID is switched to each actor before it acts.
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizard;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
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
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.impl.MicroBrokerFactory;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class SkillTapTest {

	/** The proxy asks the advanced server (here on loopback) for its release, with the login token. */
	@Test
	public void serverVersionIsReadFromTheAdvancedServer() throws Exception {
		// A one-element array lets the handler lambda store the header, since captured locals must
		// be effectively final.
		final String[] cookie = new String[1];
		// Port 0 picks a free loopback port, and a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			cookie[0] = exchange.getRequestHeaders().getFirst("Cookie");
			// A request whose query is exactly "action=version" gets a release of 8.5; any other
			// query gets "{}".
			byte[] body = (exchange.getRequestURI().getQuery().equals("action=version")
					? "{\"content\":[{\"release\":8.5}]}" : "{}").getBytes("UTF-8");
			// The declared length is the body's byte count, so the response is sent with a fixed
			// length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Map<String, Object> props = new HashMap<String, Object>();
			// Points the client's connection properties at this server's host and bound port,
			// together with the token.
			props.put(HTTPConnectivityConstants.SERVER_NAME, server.getAddress().getHostString());
			props.put(HTTPConnectivityConstants.SERVER_PORT, String.valueOf(server.getAddress().getPort()));
			props.put(HTTPConnectivityConstants.SAMETIME_TOKEN, "tok");
			HTTPUtils.setConnectionProperties(props);
			assertEquals(8.5, SkillTapAccessProxy.getServerVersion().doubleValue());
			// The token is sent as the cookie "LtpaToken=tok".
			assertEquals("LtpaToken=tok", cookie[0]);

			// With no context left, no handler serves the request, and the version reads as 0.0.
			server.removeContext("/");
			assertEquals(0.0, SkillTapAccessProxy.getServerVersion().doubleValue());
		} finally {
			// stop(0) shuts the server down without waiting for exchanges to finish.
			server.stop(0);
		}
	}

	/**
	 * "user topic" pairs from the subscribe-success listener.
	 */
	private static final Set<String> subscribed = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Every AlertUser event, in arrival order; alerts(kind) filters it.
	 */
	private static final List<MessageEvent> alerts = new CopyOnWriteArrayList<MessageEvent>();

	/**
	 * Waits up to 20 s for done, dispatching SWT events or sleeping 20 ms per pass, then asserts
	 * with what as the message.
	 */
	static void await(String what, BooleanSupplier done) throws InterruptedException {
		Display display = Display.getDefault();
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean(), what);
	}

	/** A user's client: the application as the suite joins it, the user's subscriptions made. */
	static SkillTapApplication client(String user, String... topics) throws InterruptedException {
		BCSConstants.PUBSUB_USERID = user;
		SkillTapApplication app = new SkillTapApplication();
		app.setApplicationObject(new Application("skilltap", "SkillTap", "", null, null, true, false));
		app.initialize();
		for (String topic : topics) {
			PubSubUtil.subscribeTopic(topic);
			await(user + " subscribed to " + topic, () -> subscribed.contains(user + " " + topic));
		}
		return app;
	}

	/** The alerts of a kind (their settings key) */
	static List<AlertInfo> alerts(String kind) {
		List<AlertInfo> found = new CopyOnWriteArrayList<AlertInfo>();
		for (MessageEvent e : alerts)
			if (kind.equals(e.getProperty("alert_settings_key")))
				found.add((AlertInfo) e.getProperty("alert_info_key"));
		return found;
	}

	/**
	 * Returns the first editable Text in depth-first child order, or null; a non-Composite has no
	 * children to search.
	 */
	static Text messageField(Control c) {
		if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0)
			return (Text) c;
		for (Control child : c instanceof Composite ? ((Composite) c).getChildren() : new Control[0]) {
			Text t = messageField(child);
			if (t != null)
				return t;
		}
		return null;
	}

	/**
	 * From behind the advanced licence check (the settings a granted licence leads to), with the
	 * advanced server's stand-in, the message bus, the event broker as the client joins it and a
	 * micro broker as broadcast server: alice's question to the support group reaches its members
	 * bob and carol; bob's answer is kept by the server, where alice finds it, and its FAQ entry
	 * reaches carol, who watches the question.
	 */
	@Test
	public void questionReachesTheGroupAndAnAnswerComesBack() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Three plug-ins are registered here, each by a class whose code location holds its
		// plugin.xml.
		Object[][] parts = { { ServiceHub.class, "com.ibm.collaboration.realtime.core" },
				{ MessageProcessor.class, "com.ibm.collaboration.realtime.magiccarpet" },
				{ EventBrokerHandler.class, "com.ibm.collaboration.realtime.pubsub.eventbroker" } };
		for (Object[] part : parts) {
			URL location = ((Class<?>) part[0]).getProtectionDomain().getCodeSource().getLocation();
			URL xml = location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml") : new URL(location, "plugin.xml");
			String id = (String) part[1];
			registry.addContribution(xml.openStream(), ContributorFactorySimple.createContributor(id), false, id, null, token);
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		new EventBrokerPlugin() {
			public String getProperty(String name) {
				return null;
			}
		}.initialize();
		new MagicCarpetService().handleServiceHubEvent(new ServiceHubEvent(1));
		// The service hub is initialized after the bus service has had its hub event.
		ServiceHub.init();
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PubSubSubscribeSuccess, new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent e) {
				for (String topic : (String[]) e.getProperty("topic"))
					subscribed.add(e.getProperty("user") + " " + topic);
				return true;
			}
		});
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.AlertUser, new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent e) {
				alerts.add(e);
				return true;
			}
		});
		// the plug-ins outside the framework: no bundle (no icon, no saved configuration), the
		// broadcast suite's preferences as shipped (login tokens)
		new SkillTapActivator() {
			public Image getImageIcon() {
				return null;
			}

			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}

			public String getProperty(String name) {
				return null;
			}

			public void setProperty(String name, String value) {
			}

			public void saveConfig() {
			}
		};
		// A Preferences object with useTokens set to true is put into the private preferences
		// field of Plugin by reflection.
		BroadcastSuitePlugIn suite = new BroadcastSuitePlugIn();
		Preferences suitePreferences = new Preferences();
		suitePreferences.setValue("useTokens", true);
		Field preferences = Plugin.class.getDeclaredField("preferences");
		preferences.setAccessible(true);
		preferences.set(suite, suitePreferences);

		MicroBrokerFactory factory = new MicroBrokerFactory();
		BrokerDefinition def = factory.createBrokerDefinition("broadcast");
		int port;
		// Port 0 picks a free port, which is released for the broker when the socket closes.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		def.setPort(port);
		LocalBroker broker = factory.create(def);
		broker.start();
		Properties users = new Properties();
		// Defines three users with passwords and a support group named "Support Team" whose
		// members are bob and carol.
		users.load(new StringReader("alice.password=a\nbob.password=b\ncarol.password=c\nsupport.name=Support Team\nsupport.members=bob,carol\n"));
		Properties settings = new Properties();
		settings.setProperty("broadcast.server", "127.0.0.1:" + port);
		MeetingServer advanced = new MeetingServer(users, settings, new Properties());
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(HTTPConnectivityConstants.SERVER_NAME, "127.0.0.1");
		// start(0) returns the port the advanced server bound, which becomes the client's server
		// port.
		props.put(HTTPConnectivityConstants.SERVER_PORT, String.valueOf(advanced.start(0)));
		props.put(HTTPConnectivityConstants.SAMETIME_TOKEN, "token");
		HTTPUtils.setConnectionProperties(props);
		BCSConstants.PUBSUB_SERVER_IP = "disthub://127.0.0.1";
		BCSConstants.PUBSUB_SERVER_PORT = String.valueOf(port);
		BCSConstants.PUBSUB_TOKEN = "token";
		// The SkillTap endpoint is the advanced server's base URL followed by
		// "bcsa/servlet/rpcrouter".
		BCSConstants.SKILLTAP_SERVER_URI = HTTPUtils.getAdvancedServerBaseUrl() + "bcsa/servlet/rpcrouter";
		try {
			SkillTapApplication bob = client("bob", PubSubUtil.getTopic("skilltap", "support"));
			SkillTapApplication carol = client("carol", PubSubUtil.getTopic("skilltap", "support"));
			SkillTapApplication alice = client("alice");
			// Posts a connected event for the "community" connection, then waits until alice's
			// client reports itself connected.
			MessageEvent signedIn = new MessageEvent(MessageEventConstants.ImConnected);
			signedIn.setProperty("connectionUID", "community");
			MessageProcessor.getInstance().postMessageEvent(signedIn);
			await("alice signed in", alice::isSametimeConnected);

			BCSBroadcast question;
			Shell shell = new Shell(Display.getDefault());
			try {
				SkillTapBroadcastWizardPage page = new SkillTapBroadcastWizardPage(alice);
				BroadcastWizard wizard = new BroadcastWizard(shell, new Application("skilltap", "SkillTap", "", null, page, true, false),
						new BCSCommunity("support", BCSCommunity.TYPE_OPEN, "", "alice", null));
				wizard.create();
				// The first editable Text in the wizard takes the question.
				messageField(wizard.getShell()).setText("How do I restart the broker?");
				question = (BCSBroadcast) page.getPageResults();
			} finally {
				shell.dispose();
			}
			// Send (before its confirmation dialog): the question goes to the advanced server
			alice.publishBroadcast(question);

			// At least two alerts of the support group's kind are expected, one each for bob and
			// carol.
			await("the question reaches bob and carol", () -> alerts("com.ibm.bcs/skilltap/support").size() >= 2);
			// The request comes from the first alert's first action button: its menu map's default
			// option event carries it under "request".
			SkillTapRequest asked = (SkillTapRequest) ((MessageEventMenuMap) alerts("com.ibm.bcs/skilltap/support").get(0).getActionButtonsData().get(0))
					.getDefaultOptionMessageEvent().getProperty("request");
			assertEquals("alice", asked.requester);
			assertEquals("support", asked.channel);
			assertEquals("How do I restart the broker?", asked.request);

			// carol watches the question for its answer; bob answers it (after the chat the
			// request leads to) and leaves a FAQ entry
			BCSConstants.PUBSUB_USERID = "carol";
			// Carol watches as the global user; her watch shows up as a subscription to the FAQ
			// backchannel topic ending in the request id.
			carol.watchForResponse(asked);
			await("carol watches", () -> subscribed.contains("carol shotgun/skilltap/backchannel/faq/" + asked.req_id));
			BCSConstants.PUBSUB_USERID = "bob";
			// bob's name and the FAQ question and answer are set on the same request object before
			// it is sent back.
			asked.responder = "bob";
			asked.faq_req = asked.request;
			asked.faq_resp = "Stop the client and start it again.";
			bob.sendResponseToSkillTap(asked, true);

			// Carol's watch should bring a FAQ alert that quotes the question.
			await("the answer's FAQ entry reaches carol", () -> !alerts("/app/com.ibm.bcs/skilltap/alerts/faq").isEmpty());
			assertTrue(alerts("/app/com.ibm.bcs/skilltap/alerts/faq").get(0).getMessage().contains("How do I restart the broker?"));
			// The answer is read back through alice's proxy by request id.
			assertTrue(alice.getProxy().queryFAQs(asked.req_id).contains("Stop the client and start it again."));
			// The server's response count for the request is expected to be 1, read from the count
			// attribute of the returned XML.
			assertEquals("1", BCSActionUtil.getXMLDataFromServerAsDocument("/bcsa/service/secure/skilltap/response-count/all/" + asked.req_id)
					.getDocumentElement().getAttribute("count"));
		} finally {
			// Resets the connection properties to an empty map, then stops the advanced server and
			// the broker, whether or not the test passed.
			HTTPUtils.setConnectionProperties(new HashMap<String, Object>());
			advanced.stop();
			broker.stop(true);
		}
	}
}

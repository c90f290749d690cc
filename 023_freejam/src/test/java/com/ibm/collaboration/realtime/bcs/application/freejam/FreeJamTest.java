/*
 * Integration test of the FreeJam broadcast, run against a real event broker, message bus, micro
 * broker and community server. start() loads the plugin.xml of four plug-ins into a fresh
 * extension registry and brings up the bus. It registers listeners that record subscription
 * successes in subscribed and alert and chat-create events in posted, answers for a signed-in
 * community through dynamic proxies, then starts the micro broker and community server on free
 * ports. Tests build a jam through the broadcast wizard, drive the clients, and poll with await
 * until the recorded events show the outcome. BCSConstants.PUBSUB_USERID is one global, so it is
 * set to the acting user before each client call.
 */
package com.ibm.collaboration.realtime.bcs.application.freejam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizard;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.internal.sametime.STMeetingService;
import com.ibm.collaboration.realtime.internal.sametime.STRtcSession;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpetService;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.pubsub.eventbroker.EventBrokerHandler;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider2;
import com.ibm.collaboration.realtime.pubsub.eventbroker.EventBrokerPlugin;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.impl.MicroBrokerFactory;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;

import communityserver.CommunityServer;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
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
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * From behind the advanced licence check (the settings a granted licence leads to), with the
 * message bus, the event broker as the client joins it and a micro broker as broadcast server.
 */
public class FreeJamTest {

	/**
	 * Micro broker the broadcast clients publish through; started in start() and stopped in
	 * stop().
	 */
	private static LocalBroker broker;
	/**
	 * Community server that hosts the jam's chat place; session() signs users in to it.
	 */
	private static CommunityServer server;
	/**
	 * Port of the community server, not of the micro broker; session() connects with it.
	 */
	private static int port;
	/**
	 * Holds "user topic" pairs from the subscribe-success listener, for example "bob" and topic t
	 * give "bob t"; client() waits for its pair to appear here.
	 */
	private static final Set<String> subscribed = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Every AlertUser and ManyToManyCreate event in arrival order; the copy-on-write list lets
	 * alerts() and chats() iterate while the listener appends.
	 */
	private static final List<MessageEvent> posted = new CopyOnWriteArrayList<MessageEvent>();

	@BeforeAll
	static void start() throws Exception {
		// The same object is the registry's master token and the key for every addContribution;
		// with no user token, a contribution is accepted only with this key.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Each row pairs a class from a plug-in, used only to find that plug-in's code location,
		// with the contributor id its plugin.xml is registered under.
		Object[][] parts = { { ServiceHub.class, "com.ibm.collaboration.realtime.core" },
				{ MessageProcessor.class, "com.ibm.collaboration.realtime.magiccarpet" },
				{ EventBrokerHandler.class, "com.ibm.collaboration.realtime.pubsub.eventbroker" },
				{ STRtcSession.class, "com.ibm.collaboration.realtime.internal" } };
		for (Object[] part : parts) {
			URL location = ((Class<?>) part[0]).getProtectionDomain().getCodeSource().getLocation();
			// A jar location is read through a jar: URL, e.g. file:/x/core.jar becomes
			// jar:file:/x/core.jar!/plugin.xml; a class directory resolves plugin.xml relative to
			// itself.
			URL xml = location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml") : new URL(location, "plugin.xml");
			String id = (String) part[1];
			// Contributions are not persisted, and the id serves as both contributor and
			// namespace.
			registry.addContribution(xml.openStream(), ContributorFactorySimple.createContributor(id), false, id, null, token);
		}
		// Code outside a running framework that asks RegistryFactory for the registry now gets
		// this one with the loaded contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Every property the event broker plug-in looks up comes back unset, and initialize() is
		// called directly rather than by a framework.
		new EventBrokerPlugin() {
			public String getProperty(String name) {
				return null;
			}
		}.initialize();
		new MagicCarpetService().handleServiceHubEvent(new ServiceHubEvent(1));
		// Adds one "user topic" entry for each topic in the event's topic array, so a subscription
		// to several topics is recorded once per topic.
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PubSubSubscribeSuccess, new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent e) {
				for (String topic : (String[]) e.getProperty("topic"))
					subscribed.add(e.getProperty("user") + " " + topic);
				return true;
			}
		});
		// One recorder serves both event types; alerts() and chats() later tell them apart by
		// type.
		MessageEventAdapter recorder = new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent e) {
				posted.add(e);
				return true;
			}
		};
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.AlertUser, recorder);
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ManyToManyCreate, recorder);
		// the plug-ins outside the framework (no bundle: no icon, default preferences) and the
		// user's community, signed in
		new FreeJamPlugIn() {
			public Image getImageIcon() {
				return null;
			}
		};
		new BroadcastSuitePlugIn() {
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}
		};
		// getId answers "community", which matches the id session() asks sign-in info for; every
		// boolean-returning method answers true and every other method returns null.
		CommunityInternal community = (CommunityInternal) Proxy.newProxyInstance(CommunityInternal.class.getClassLoader(),
				new Class<?>[] { CommunityInternal.class },
				(p, m, a) -> m.getName().equals("getId") ? "community" : m.getReturnType() == boolean.class ? Boolean.TRUE : null);
		// Only getDefaultCommunityInternal answers, returning the proxy above; every other method
		// of the service returns null.
		ServiceHub.registerService(CommunityServiceInternal.SERVICE_TYPE, Proxy.newProxyInstance(CommunityServiceInternal.class.getClassLoader(),
				new Class<?>[] { CommunityServiceInternal.class },
				(p, m, a) -> m.getName().equals("getDefaultCommunityInternal") ? community : null));

		MicroBrokerFactory factory = new MicroBrokerFactory();
		BrokerDefinition def = factory.createBrokerDefinition("broadcast");
		// This local port shadows the field and holds the micro broker's port; the field is
		// assigned the community server's port at the end of start().
		int port;
		// Binding port 0 lets the system pick a free port, and closing the socket at once releases
		// it for the broker to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		def.setPort(port);
		broker = factory.create(def);
		broker.start();
		HTTPUtils.setConnectionProperties(Collections.singletonMap(HTTPConnectivityConstants.SAMETIME_TOKEN, "token"));
		// The clients reach the micro broker at this address and port, e.g. a chosen port of 40123
		// becomes "40123".
		BCSConstants.PUBSUB_SERVER_IP = "disthub://127.0.0.1";
		BCSConstants.PUBSUB_SERVER_PORT = String.valueOf(port);
		// the community server the jam's chat place is on
		Properties users = new Properties();
		// The user list is read from users.properties next to the CommunityServer class.
		users.load(CommunityServer.class.getResourceAsStream("users.properties"));
		server = new CommunityServer(users, null, "localhost");
		// start(0) returns the port it bound, which session() later connects to.
		FreeJamTest.port = server.start(0);
	}

	@AfterAll
	static void stop() throws Exception {
		broker.stop(true);
		server.stop();
	}

	/**
	 * Polls done for up to 20000 ms; each pass dispatches one pending SWT event, or sleeps 20 ms
	 * when none is queued, so UI work keeps running while the test waits. done is checked once
	 * more for the assertion, and on timeout the test fails with the message what.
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
	static FreeJamApplication client(String user, String... topics) throws InterruptedException {
		BCSConstants.PUBSUB_USERID = user;
		FreeJamApplication app = new FreeJamApplication();
		app.setApplicationObject(new Application("freejam", "FreeJam", "", null, null, true, false));
		for (String topic : topics) {
			PubSubUtil.subscribeTopic(topic);
			await(user + " subscribed to " + topic, () -> subscribed.contains(user + " " + topic));
		}
		return app;
	}

	/**
	 * Depth-first search in child order that returns the first Text without the READ_ONLY style
	 * bit, or null if there is none; the tests take it to be the wizard's topic field.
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

	/** A jam broadcast carries its topic and a new jam id, sent once the topic is typed. */
	@Test
	public void jamBroadcastCarriesTopicAndNewJamId() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			// The page is not bound to any client, since this test only builds the broadcast.
			Application app = new Application("freejam", "FreeJam", "", null, new FreeJamBroadcastWizardPage(null), true, false);
			BroadcastWizard wizard = new BroadcastWizard(shell, app, new BCSCommunity("Sales", BCSCommunity.TYPE_OPEN, "", "boss", null));
			wizard.create();
			// Before a topic is typed, the page cannot finish.
			assertFalse(wizard.getPage().canFinish());
			topicField(wizard.getShell()).setText("release party ideas");
			assertTrue(wizard.getPage().canFinish());

			// getPageResults is called twice so the two payloads can be compared; each call makes
			// a new jam id, so the payloads differ while both start with "FJP".
			BCSBroadcast jam = (BCSBroadcast) wizard.getPage().getPageResults();
			BCSBroadcast other = (BCSBroadcast) wizard.getPage().getPageResults();
			assertEquals("freejam", jam.getApplicationQueue());
			assertEquals("Sales", jam.getCommunityQueue());
			assertEquals("release party ideas", jam.getBlast());
			assertTrue(jam.getPayload().startsWith("FJP"));
			assertFalse(jam.getPayload().equals(other.getPayload()));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * A jam alice starts in the support group reaches bob and carol, and joining it puts each of
	 * them in the jam's one group chat, where the initiator already is and gets the ideas they give.
	 */
	@Test
	public void jamGathersTheUsersWhoJoinInItsChat() throws Exception {
		// bob and carol subscribe to the support group's FreeJam topic; alice subscribes to
		// nothing, since she only sends.
		FreeJamApplication bob = client("bob", PubSubUtil.getTopic("freejam", "support"));
		FreeJamApplication carol = client("carol", PubSubUtil.getTopic("freejam", "support"));
		FreeJamApplication alice = client("alice");
		BCSBroadcast jam;
		Shell shell = new Shell(Display.getDefault());
		try {
			// This time the page is tied to alice's client, the one that sends the jam.
			FreeJamBroadcastWizardPage page = new FreeJamBroadcastWizardPage(alice);
			BroadcastWizard wizard = new BroadcastWizard(shell, new Application("freejam", "FreeJam", "", null, page, true, false),
					new BCSCommunity("support", BCSCommunity.TYPE_OPEN, "", "alice", null));
			wizard.create();
			topicField(wizard.getShell()).setText("release party ideas");
			jam = (BCSBroadcast) page.getPageResults();
		} finally {
			shell.dispose();
		}
		// Send
		alice.handleBroadcastRequest(jam);

		// bob and carol are alerted, with the jam's join as the alert's action; each joins
		await("the jam reaches bob and carol", () -> alerts(jam).size() >= 2);
		// The first alert's first action button holds a menu map whose default option event
		// carries the jam under "broadcast"; both alerts offer the same jam, so this one broadcast
		// serves both joins.
		BCSBroadcast offered = (BCSBroadcast) ((MessageEventMenuMap) alerts(jam).get(0).getActionButtonsData().get(0))
				.getDefaultOptionMessageEvent().getProperty("broadcast");
		// The global user is switched before each join, because the join handler acts as the
		// current PUBSUB_USERID.
		BCSConstants.PUBSUB_USERID = "bob";
		bob.handleBroadcastHandle(offered);
		BCSConstants.PUBSUB_USERID = "carol";
		carol.handleBroadcastHandle(offered);

		// Exactly three chat-create events are expected: the initiator's and one for each joiner.
		await("three in the jam's chat", () -> chats().size() == 3);
		for (MessageEvent chat : chats()) {
			// Every chat names the jam's payload as its place and "FJP$" plus the payload as its
			// conversation; payload P gives "FJP$P".
			assertEquals(jam.getPayload(), chat.getProperty("placeID"));
			assertEquals("FJP$" + jam.getPayload(), chat.getProperty("conversationID"));
			Map<?, ?> about = (Map<?, ?>) chat.getProperty("chatmetadata");
			assertEquals("release party ideas", about.get("BChatTopic"));
			assertEquals("support", about.get("BChatCommunity"));
			assertEquals("alice", about.get("BChatInitiator"));
		}

		// each enters the jam's chat place as the chat adapter joins it; bob and carol each give
		// an idea, and alice, who started the jam, sees both
		String[] users = { "alice", "bob", "carol" };
		// Kept in the same order as users, so inJam[0] is alice's chat.
		ChatTool[] inJam = new ChatTool[users.length];
		for (int i = 0; i < users.length; i++) {
			// All chats share one place id, as checked above, so pairing the events with users by
			// index puts each user in that same place.
			MessageEvent chat = chats().get(i);
			// Signs the user in to the community server and opens a meeting named after the chat's
			// display name.
			Meeting meeting = ((STMeetingService) session(users[i]).getMeetingService()).createMeeting((String) chat.getProperty("displayName"));
			// Joins the jam's place by id with just a chat tool.
			meeting.joinMeetingById((String) chat.getProperty("placeID"),
					new Tool[] { ToolFactory.createTool(new MediaInfo("Chat"), meeting, "Sametime") });
			await(users[i] + " in the jam", meeting::isJoined);
			inJam[i] = (ChatTool) meeting.getTool("Chat");
		}
		// The chat listener appends while await reads the size, hence a copy-on-write list.
		List<String> ideas = new CopyOnWriteArrayList<String>();
		// Records each message as "sender id: text", e.g. "bob: a karaoke corner".
		inJam[0].addChatMessageListener(e -> ideas.add(e.getSender().getKey().getId() + ": " + e.getText()));
		inJam[1].sendMessage("a karaoke corner");
		inJam[2].sendMessage("cake shaped like the logo");
		await("alice sees both ideas", () -> ideas.size() == 2);
		// containsAll is used because the two ideas may arrive in either order; the list is
		// printed on failure.
		assertTrue(ideas.containsAll(List.of("bob: a karaoke corner", "carol: cake shaped like the logo")), ideas.toString());
	}

	/** The user signed in to the community server through the session provider. */
	private static RtcSession session(String user) throws Exception {
		// The registered provider is cast to the second interface to reach getSigninInfo.
		IRtcSessionProvider2 provider = (IRtcSessionProvider2) ServiceHub.getService(IRtcSessionProvider.SVC_TYPE);
		SigninInfo info = provider.getSigninInfo("community");
		info.setHostName("127.0.0.1");
		info.setSigninName(user);
		// The password is the user name followed by "1", e.g. "bob1".
		info.setPassword((user + "1").toCharArray());
		// The static port is the community server's, not the micro broker's.
		info.setConnectionInfo(new ConnectionInfo((short) port));
		RtcSession session = provider.getRtcSession(info);
		session.signIn();
		// Returns only once the session reports itself signed in, failing the test after the 20 s
		// timeout.
		await(user + " signed in", session::isSignedIn);
		return session;
	}

	/**
	 * Builds a new list on each call from the AlertUser events whose alert message ends with the
	 * jam's topic text, so every await check sees the latest events.
	 */
	private static List<AlertInfo> alerts(BCSBroadcast jam) {
		List<AlertInfo> alerts = new CopyOnWriteArrayList<AlertInfo>();
		for (MessageEvent e : posted)
			if (e.matches(MessageEventConstants.AlertUser) && ((AlertInfo) e.getProperty("alert_info_key")).getMessage().endsWith(jam.getBlast()))
				alerts.add((AlertInfo) e.getProperty("alert_info_key"));
		return alerts;
	}

	/**
	 * Returns a new snapshot of the ManyToManyCreate events in the order they were posted.
	 */
	private static List<MessageEvent> chats() {
		List<MessageEvent> chats = new CopyOnWriteArrayList<MessageEvent>();
		for (MessageEvent e : posted)
			if (e.matches(MessageEventConstants.ManyToManyCreate))
				chats.add(e);
		return chats;
	}
}

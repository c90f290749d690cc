/*
 * Integration test of the Instant Poll broadcast against the event broker, the message bus and a
 * micro broker. start() loads two plug-ins' plugin.xml into a fresh registry and brings up the
 * bus. It gives the poll plug-in blank 16 by 16 images, records subscription successes in
 * subscribed, and starts the micro broker on a free port that the clients reach through
 * BCSConstants. The first test builds a two-choice poll in the wizard and sends it from alice; bob
 * and carol answer it over the response backchannel, and the tallies are polled on every side. The
 * second test builds a two-question quiz directly and checks what a respondent's window shows
 * after answering.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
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
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.impl.MicroBrokerFactory;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * From behind the advanced licence check (the settings a granted licence leads to), with the
 * message bus, the event broker as the client joins it and a micro broker as broadcast server.
 */
public class InstantPollTest {

	/**
	 * Micro broker the clients publish through; started in start() and stopped in stop().
	 */
	private static LocalBroker broker;
	/**
	 * "user topic" pairs from the subscribe-success listener; client() waits on them.
	 */
	private static final Set<String> subscribed = Collections.synchronizedSet(new HashSet<String>());

	@BeforeAll
	static void start() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Only the bus and event broker plug-ins are registered; the contributor id is chosen by
		// which of the two classes is in hand.
		for (Class<?> part : new Class<?>[] { MessageProcessor.class, EventBrokerHandler.class }) {
			URL location = part.getProtectionDomain().getCodeSource().getLocation();
			// For a jar, plugin.xml is read inside it through a jar: URL; for a class directory,
			// it is resolved next to the classes.
			URL xml = location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml") : new URL(location, "plugin.xml");
			String id = part == MessageProcessor.class ? "com.ibm.collaboration.realtime.magiccarpet" : "com.ibm.collaboration.realtime.pubsub.eventbroker";
			registry.addContribution(xml.openStream(), ContributorFactorySimple.createContributor(id), false, id, null, token);
		}
		// Makes this registry the default that plug-in code asks RegistryFactory for.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Every property of the event broker plug-in reads as unset.
		new EventBrokerPlugin() {
			public String getProperty(String name) {
				return null;
			}
		}.initialize();
		new MagicCarpetService().handleServiceHubEvent(new ServiceHubEvent(1));
		// the tool's plug-in outside the framework: no bundle, so no icon
		new InstantPollPlugIn() {
			public Image getImageIcon() {
				return null;
			}

			// Each call makes a new blank 16 by 16 image on the default display; the 32 and 48
			// sizes return one of these too.
			public Image getImageIcon16() {
				return new Image(Display.getDefault(), 16, 16);
			}

			public Image getImageIcon32() {
				return getImageIcon16();
			}

			public Image getImageIcon48() {
				return getImageIcon16();
			}

			public String getProperty(String name) {
				return null;
			}
		};
		// One "user topic" entry per topic in the event.
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PubSubSubscribeSuccess, new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent e) {
				for (String topic : (String[]) e.getProperty("topic"))
					subscribed.add(e.getProperty("user") + " " + topic);
				return true;
			}
		});

		MicroBrokerFactory factory = new MicroBrokerFactory();
		BrokerDefinition def = factory.createBrokerDefinition("broadcast");
		int port;
		// Port 0 lets the system choose a free port, which is released for the broker when the
		// socket closes.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		def.setPort(port);
		broker = factory.create(def);
		broker.start();
		HTTPUtils.setConnectionProperties(Collections.singletonMap(HTTPConnectivityConstants.SAMETIME_TOKEN, "token"));
		// Clients connect to the micro broker at this host and the port chosen above.
		BCSConstants.PUBSUB_SERVER_IP = "disthub://127.0.0.1";
		BCSConstants.PUBSUB_SERVER_PORT = String.valueOf(port);
	}

	@AfterAll
	static void stop() throws Exception {
		broker.stop(true);
	}

	/**
	 * Waits up to 20 s for done, dispatching one SWT event per pass or sleeping 20 ms when idle;
	 * it then asserts done with the message what.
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
	static InstantPollApplication client(String user, String... topics) throws InterruptedException {
		BCSConstants.PUBSUB_USERID = user;
		InstantPollApplication app = new InstantPollApplication();
		app.setApplicationObject(new Application("pollcast", "Instant Poll", "", null, null, true, false));
		app.initialize();
		for (String topic : topics) {
			PubSubUtil.subscribeTopic(topic);
			await(user + " subscribed to " + topic, () -> subscribed.contains(user + " " + topic));
		}
		return app;
	}

	/**
	 * Linear search of the poll's entries for the one whose response text equals response; returns
	 * null when no entry matches.
	 */
	static InstantPollDataEntry entry(InstantPollSessionData poll, String response) {
		for (Iterator<?> it = poll.getEntries().iterator(); it.hasNext();) {
			InstantPollDataEntry e = (InstantPollDataEntry) it.next();
			if (e.getReponse().equals(response))
				return e;
		}
		return null;
	}

	/**
	 * A poll asked in the support group is answered by bob and carol, the pollster tallies the
	 * answers and both see the results.
	 */
	@Test
	public void pollIsAnsweredByTwoUsersAndTheResultsAddUp() throws Exception {
		// bob and carol receive the poll on the support topic and the results on this backchannel
		// topic, while alice receives their answers on the response backchannel.
		String results = PubSubUtil.getBackchannelTopic("pollcast", "data/results");
		InstantPollApplication bob = client("bob", PubSubUtil.getTopic("pollcast", "support"), results);
		InstantPollApplication carol = client("carol", PubSubUtil.getTopic("pollcast", "support"), results);
		InstantPollApplication alice = client("alice", PubSubUtil.getBackchannelTopic("pollcast", "data/response"));

		Shell shell = new Shell(Display.getDefault());
		BCSBroadcast poll;
		try {
			InstantPollBroadcastWizardPage page = new InstantPollBroadcastWizardPage();
			Application app = new Application("pollcast", "Instant Poll", "", null, page, true, false);
			BroadcastWizard wizard = new BroadcastWizard(shell, app, new BCSCommunity("support", BCSCommunity.TYPE_OPEN, "", "alice", null));
			wizard.create();
			// The question and choice fields are filled in directly rather than found in the
			// widget tree.
			page.questionText.setText("Lunch?");
			// Each choice is typed, then an Enter KeyDown is sent to the choice field's listeners;
			// after the loop, the poll has two choices.
			for (String choice : new String[] { "pizza", "salad" }) {
				page.choiceText.setText(choice);
				Event enter = new Event();
				enter.character = SWT.CR;
				page.choiceText.notifyListeners(SWT.KeyDown, enter);
			}
			assertTrue(page.canFinish());
			poll = (BCSBroadcast) page.getPageResults();
		} finally {
			shell.dispose();
		}
		// Send: the poll goes out and the pollster's session starts; its window needs the running
		// workbench's images and fails here, so alice listens for the answers as it would (above)
		alice.handleBroadcastRequest(poll);
		// A throwaway session data built from the poll's payload yields the session id, and
		// alice's own session is looked up under it.
		InstantPollSessionData asked = (InstantPollSessionData) alice.getSession(new InstantPollSessionData(poll.getPayload(), false).getSessionID());

		String id = asked.getSessionID();
		// The poll has arrived once both responders hold a session under the same id.
		await("the poll reaches bob and carol", () -> bob.getSession(id) != null && carol.getSession(id) != null);
		// each answers in the poll's response form: a copy of the poll with the choice marked
		for (Object[] answer : new Object[][] { { bob, "bob", "pizza" }, { carol, "carol", "salad" } }) {
			// Each row holds the client, the user it acts as and the choice that user picks.
			InstantPollApplication app = (InstantPollApplication) answer[0];
			// The global user is switched first, because broadcastResponse sends as PUBSUB_USERID.
			BCSConstants.PUBSUB_USERID = (String) answer[1];
			// The form is parsed anew from the received payload XML, so marking it does not touch
			// the session the client keeps.
			InstantPollSessionData form = new InstantPollSessionData(((InstantPollSessionData) app.getSession(id)).getPayloadXML(), false);
			// Marks the chosen entry with a value of 1.
			entry(form, (String) answer[2]).setValue(1);
			app.broadcastResponse(form);
		}

		// Two responders give two responses: pizza from bob and salad from carol, one vote each.
		await("alice's tally", () -> asked.getResponders() == 2);
		assertEquals(2, asked.getResponses());
		assertEquals(1, entry(asked, "pizza").getValue());
		assertEquals(1, entry(asked, "salad").getValue());
		for (InstantPollApplication app : new InstantPollApplication[] { bob, carol }) {
			// Each responder's stored session is expected to take on the tally from the results
			// topic.
			InstantPollSessionData seen = (InstantPollSessionData) app.getSession(id);
			await("the results reach the responders", () -> seen.getResponders() == 2);
			assertEquals(1, entry(seen, "pizza").getValue());
			assertEquals(1, entry(seen, "salad").getValue());
		}
	}

	/** A respondent answers the first question of a quiz and is shown the second one alone. */
	@Test
	public void nextQuestionOfAQuizReplacesTheFirst() throws Exception {
		InstantPollSessionData quiz = new InstantPollSessionData("quiz1", "First?", InstantPollSessionData.TYPE_MULTI_QUESTION, 0, true);
		// The multi-question flag is set directly on the field.
		quiz.isMultiQuestion = true;
		// Entries a and b are committed as the first question's by addEntriesToList before
		// setQuestion starts the second; c and d are then committed as the second question's.
		quiz.addEntry("a", 0);
		quiz.addEntry("b", 0);
		quiz.addEntriesToList();
		quiz.setQuestion("Second?");
		quiz.addEntry("c", 0);
		quiz.addEntry("d", 0);
		quiz.addEntriesToList();
		// The window shows a copy parsed from the quiz's payload XML, for a client "dave" with no
		// subscriptions.
		InstantPollSessionWindow window = new InstantPollSessionWindow(client("dave"), new InstantPollSessionData(quiz.getPayloadXML(), false), false);
		try {
			// Fires a Selection on the respond button, as a click would.
			window.responseComp.respondButton.notifyListeners(SWT.Selection, new Event());
			Set<String> shown = new HashSet<String>();
			// Only the direct Text children of the response area are collected, and the set
			// absorbs duplicates, so exactly "Second?" must be shown.
			for (Object child : window.responseComp.getChildren())
				if (child instanceof Text)
					shown.add(((Text) child).getText());
			assertEquals(Set.of("Second?"), shown);
		} finally {
			// Disposing the window's shell frees its widgets even when an assertion fails.
			window.getShell().dispose();
		}
	}
}

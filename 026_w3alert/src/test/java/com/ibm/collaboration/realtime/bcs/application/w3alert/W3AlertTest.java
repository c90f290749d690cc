package com.ibm.collaboration.realtime.bcs.application.w3alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.bcs.groupservice.client.GroupServiceClient;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.storage.RemoteCommunityXMLParser;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.pubsub.eventbroker.EventBrokerConnectionInstance;
import com.ibm.collaboration.realtime.pubsub.eventbroker.EventBrokerHandler;
import com.ibm.collaboration.realtime.pubsub.eventbroker.EventBrokerPlugin;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.impl.MicroBrokerFactory;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import meetingserver.MeetingServer;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizard;
import com.ibm.collaboration.realtime.bcs.util.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class W3AlertTest {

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
			assertFalse(wizard.getPage().canFinish());
			topicField(wizard.getShell()).setText("server down at noon");
			assertTrue(wizard.getPage().canFinish());

			BCSBroadcast jam = (BCSBroadcast) wizard.getPage().getPageResults();
			assertEquals("w3alert", jam.getApplicationQueue());
			assertEquals("Sales", jam.getCommunityQueue());
			assertEquals("server down at noon", jam.getBlast());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * From behind the advanced licence check: the group service names bob's groups, an alert
	 * composed in the tool goes to one of them on the broadcast server, and reaches each member
	 * subscribed there.
	 */
	@Test
	public void alertToGroupReachesItsMembers() throws Exception {
		Properties users = new Properties();
		users.load(new StringReader("alice.password=a\nalice.mail=alice@localhost\nbob.password=b\nbob.mail=bob@localhost\n"
				+ "carol.password=c\ncarol.mail=carol@localhost\nsupport.name=Support Team\nsupport.members=bob,carol\n"));
		MeetingServer advanced = new MeetingServer(users, new Properties(), new Properties());
		int httpPort = advanced.start(0);
		BCSListModel groups = new BCSListModel();
		try {
			GroupServiceClient client = new GroupServiceClient("http://127.0.0.1:" + httpPort + "/bcsa/servlet/rpcrouter", "bob@localhost", "b", null);
			new RemoteCommunityXMLParser(groups, BCSCommunity.TYPE_OPEN).parse(client.getPrivateCommunities("bob@localhost"));
			assertEquals(2, client.getSubscriberCount("support"));
		} finally {
			advanced.stop();
		}
		assertEquals(1, groups.size());
		BCSCommunity support = (BCSCommunity) groups.iterator().next();
		assertEquals("support", support.getIctQueue());

		BCSBroadcast alert;
		Shell shell = new Shell(Display.getDefault());
		try {
			Application app = new Application("w3alert", "Alerts", "", null, new w3alertBroadcastWizardPage(), true, false);
			BroadcastWizard wizard = new BroadcastWizard(shell, app, support);
			wizard.create();
			topicField(wizard.getShell()).setText("server down at noon");
			alert = (BCSBroadcast) wizard.getPage().getPageResults();
		} finally {
			shell.dispose();
		}

		final List<MessageEvent> posted = new CopyOnWriteArrayList<MessageEvent>();
		new EventBrokerHandler() {
			public void postMessageEvent(MessageEvent event) {
				posted.add(event);
			}
		};
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		MicroBrokerFactory factory = new MicroBrokerFactory();
		BrokerDefinition def = factory.createBrokerDefinition("broadcast");
		def.setPort(port);
		LocalBroker broker = factory.create(def);
		broker.start();
		Map props = new HashMap();
		props.put(HTTPConnectivityConstants.SAMETIME_TOKEN, "token");
		HTTPUtils.setConnectionProperties(props);
		try {
			EventBrokerPlugin plugin = new EventBrokerPlugin();
			String topic = PubSubUtil.getTopic(alert.getApplicationQueue(), alert.getCommunityQueue());
			// one member after the other: a connection's client id is the clock's millisecond
			for (String member : new String[] {"bob", "carol"}) {
				Map subscription = new HashMap();
				subscription.put(topic, null);
				new EventBrokerConnectionInstance(plugin, "disthub://127.0.0.1:" + port, member, null, null, subscription);
				for (int i = 0; i < 100 && subscription.get(topic) == null; i++)
					Thread.sleep(100);
			}
			Hashtable pending = new Hashtable();
			pending.put(topic, alert.toXML());
			new EventBrokerConnectionInstance(plugin, "disthub://127.0.0.1:" + port, "alice", null, null, pending);

			String received = PubSubUtil.getReceivedCode(topic).getCode();
			List<String> blasts = new CopyOnWriteArrayList<String>();
			for (int i = 0; i < 100 && blasts.size() < 2; i++) {
				Thread.sleep(100);
				blasts.clear();
				for (MessageEvent e : posted)
					if (received.equals(e.getMessageEventCodeString()))
						blasts.add(BCSBroadcast.fromXML((String) e.getProperty("message")).getBlast());
			}
			assertEquals(2, blasts.size(), "one alert for each member");
			assertEquals("server down at noon", blasts.get(0));
			assertEquals("server down at noon", blasts.get(1));
		} finally {
			HTTPUtils.setConnectionProperties(new HashMap());
			broker.stop(true);
		}
	}
}

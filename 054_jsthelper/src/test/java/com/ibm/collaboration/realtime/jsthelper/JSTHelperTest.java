/*
 * Checks that XML messages from the bridge on "STOIC/FROM-ST" reach a JSTHelper's callbacks, and
 * that its requests go out on "STOIC/TO-ST". The first two tests feed messages straight into the
 * helper's BrokerClient, read through reflection, with no broker running. The third starts a local
 * micro broker on a free port, acts as the bridge with its own MQTT client, and checks a full
 * round trip. A recorder callback turns each event into a queue entry, so each assertion can wait
 * up to a timeout for delivery.
 */
package com.ibm.collaboration.realtime.jsthelper;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.jsthelper.utils.AbstractBrokerClient;
import com.ibm.collaboration.realtime.jsthelper.utils.XMLHelper;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.impl.MicroBrokerFactory;
import com.ibm.mqttclient.utils.MqttPayload;

/** Requests go to the bridge as XML messages; the bridge's replies reach the registered callbacks. */
public class JSTHelperTest
{
	@Test
	void repliesFromTheBridgeReachTheCallbacks() throws Exception
	{
		JSTHelper helper = new JSTHelper("test");
		LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
		helper.addSametimeCallback(recorder(got));
		// The field named client is read by reflection so the test can hand it messages as if the
		// broker had delivered them.
		Field f = JSTHelper.class.getDeclaredField("client");
		f.setAccessible(true);
		BrokerClient client = (BrokerClient) f.get(helper);

		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("groupType", "private");
		reply.put("groups", new String[] { "Work", "Friends" });
		// The recorder formats onGetGroups as id, colon, then comma-joined groups, so groupType
		// "private" with Work and Friends must arrive as "private:Work,Friends".
		client.publishArrived("STOIC/FROM-ST", new MqttPayload(new XMLHelper("getGroupsResponse", reply).toBytes(), 0), (byte) 0, false, 1);
		assertEquals("private:Work,Friends", got.poll(5, TimeUnit.SECONDS));
		client.publishArrived("STOIC/FROM-ST", new MqttPayload(new XMLHelper("EvictWatchEvent", "partnerID", "bob").toBytes(), 0), (byte) 0, false, 2);
		assertEquals("evict bob", got.poll(5, TimeUnit.SECONDS));
		// A message type with no callback of its own is expected through onMessage, whose event
		// type the recorder stores unchanged.
		client.publishArrived("STOIC/FROM-ST", new MqttPayload(new XMLHelper("statusChanged", new HashMap()).toBytes(), 0), (byte) 0, false, 3);
		assertEquals("statusChanged", got.poll(5, TimeUnit.SECONDS));
		// Messages were only injected and connect was never called, so the helper must still
		// report itself as not connected.
		assertFalse(helper.isConnected());
	}

	/** A script that registers no callback still gets its local user details once the bridge answers. */
	@Test
	void theConnectionUserIsKeptWithoutCallbacks() throws Exception
	{
		JSTHelper helper = new JSTHelper("nocallback");
		Field f = JSTHelper.class.getDeclaredField("client");
		f.setAccessible(true);
		BrokerClient client = (BrokerClient) f.get(helper);
		client.publishArrived("STOIC/FROM-ST", new MqttPayload(new XMLHelper("connectionUserUpdate", "id", "alice").toBytes(), 0), (byte) 0, false, 1);
		assertEquals("alice", helper.getLocalUserDetails().get("id"));
	}

	@Test
	void aScriptConnectsWithoutPropertiesAndItsCallReturnsData() throws Exception
	{
		int port;
		// Port 0 makes the system pick a free port, and the socket is closed at once so the broker
		// can bind to that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		MicroBrokerFactory factory = new MicroBrokerFactory();
		BrokerDefinition definition = factory.createBrokerDefinition("test");
		definition.setPort(port);
		LocalBroker broker = factory.create(definition);
		broker.start();
		// the client's bridge: takes the requests, answers them below
		LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		MqttClient bridge = new MqttClient("tcp://127.0.0.1:" + port, "bridge", new MemoryPersistence());
		bridge.connect();
		// Only the message type of each request is queued, which is all the assertions below
		// compare.
		bridge.subscribe("STOIC/TO-ST", (topic, message) -> requests.add(new XMLHelper(message.getPayload(), null).getMessageType()));

		JSTHelper helper = new JSTHelper("script");
		LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
		helper.addSametimeCallback(recorder(got));
		Field f = JSTHelper.class.getDeclaredField("client");
		f.setAccessible(true);
		Field address = AbstractBrokerClient.class.getDeclaredField("address");
		address.setAccessible(true);
		// The helper's client address is replaced with the test broker's before connect, and this
		// is what makes the helper reach this broker.
		address.set(f.get(helper), "tcp://127.0.0.1:" + port);
		try {
			helper.connect();
			// The recorder stores onSametimeAvailable as "available", the first event expected
			// after connecting.
			assertEquals("available", got.poll(10, TimeUnit.SECONDS));
			// The first request the bridge must see is getConnectionUser, which the bridge answers
			// next with an id of alice.
			assertEquals("getConnectionUser", requests.poll(10, TimeUnit.SECONDS));
			bridge.publish("STOIC/FROM-ST", new XMLHelper("connectionUserUpdate", "id", "alice").toBytes(), 0, false);
			helper.getGroups("all");
			String request;
			// Requests other than getGroups are skipped. If none arrives within 10 seconds, poll
			// returns null and the assertion below fails on that null.
			while ((request = requests.poll(10, TimeUnit.SECONDS)) != null && !request.equals("getGroups"))
				;
			assertEquals("getGroups", request);
			Map<String, Object> reply = new HashMap<String, Object>();
			reply.put("groupType", "all");
			reply.put("groups", new String[] { "Team" });
			bridge.publish("STOIC/FROM-ST", new XMLHelper("getGroupsResponse", reply).toBytes(), 0, false);
			assertEquals("all:Team", got.poll(10, TimeUnit.SECONDS));
			assertEquals("alice", helper.getLocalUserDetails().get("id"));
		} finally {
			// Teardown goes helper, then bridge, then broker, so both clients leave before the
			// broker stops.
			helper.disconnect();
			bridge.disconnect();
			broker.stop(true);
		}
	}

	/**
	 * Only the callbacks a test checks add to the queue and the others do nothing, so a test
	 * waiting on one of them would get null after the timeout.
	 */
	private static JSTCallback recorder(LinkedBlockingQueue<Object> got)
	{
		return new JSTCallback() {
			public void onEvictWatch(String partnerId) { got.add("evict " + partnerId); }
			public void onPersonUpdate(Map contact) { got.add(contact); }
			public void onLiveNameResolve(String partnerId, Map map) { }
			public void onDirectoryResolve(String searchText, Map[] results) { }
			public void onGetGroups(String id, String[] groups) { got.add(id + ":" + String.join(",", groups)); }
			public void onGetContacts(String id, String[] groups) { }
			public void onLogout() { got.add("logout"); }
			public void onSametimeUnavailable(int code) { }
			public void onSametimeAvailable(int code) { got.add("available"); }
			public void onMessage(String eventType, String messageId, Map properties) { got.add(eventType); }
		};
	}
}

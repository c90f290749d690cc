package com.ibm.collaboration.realtime.jsthelper;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.jsthelper.utils.XMLHelper;
import com.ibm.mqttclient.utils.MqttPayload;

/** Requests go to the bridge as XML messages; the bridge's replies reach the registered callbacks. */
public class JSTHelperTest
{
	@Test
	void repliesFromTheBridgeReachTheCallbacks() throws Exception
	{
		JSTHelper helper = new JSTHelper("test");
		LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
		helper.addSametimeCallback(new JSTCallback() {
			public void onEvictWatch(String partnerId) { got.add("evict " + partnerId); }
			public void onPersonUpdate(Map contact) { got.add(contact); }
			public void onLiveNameResolve(String partnerId, Map map) { }
			public void onDirectoryResolve(String searchText, Map[] results) { }
			public void onGetGroups(String id, String[] groups) { got.add(id + ":" + String.join(",", groups)); }
			public void onGetContacts(String id, String[] groups) { }
			public void onLogout() { got.add("logout"); }
			public void onSametimeUnavailable(int code) { }
			public void onSametimeAvailable(int code) { }
			public void onMessage(String eventType, String messageId, Map properties) { got.add(eventType); }
		});
		Field f = JSTHelper.class.getDeclaredField("client");
		f.setAccessible(true);
		BrokerClient client = (BrokerClient) f.get(helper);

		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("groupType", "private");
		reply.put("groups", new String[] { "Work", "Friends" });
		client.publishArrived("STOIC/FROM-ST", new MqttPayload(new XMLHelper("getGroupsResponse", reply).toBytes(), 0), (byte) 0, false, 1);
		assertEquals("private:Work,Friends", got.poll(5, TimeUnit.SECONDS));
		client.publishArrived("STOIC/FROM-ST", new MqttPayload(new XMLHelper("EvictWatchEvent", "partnerID", "bob").toBytes(), 0), (byte) 0, false, 2);
		assertEquals("evict bob", got.poll(5, TimeUnit.SECONDS));
		client.publishArrived("STOIC/FROM-ST", new MqttPayload(new XMLHelper("statusChanged", new HashMap()).toBytes(), 0), (byte) 0, false, 3);
		assertEquals("statusChanged", got.poll(5, TimeUnit.SECONDS));
		assertFalse(helper.isConnected());
	}
}

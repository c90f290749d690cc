/*
 * Runs BridgeBrokerClient against a real MQTT micro broker on a free local port. It builds a
 * minimal extension registry when none exists and registers proxy live-name and community services
 * in ServiceHub, so the bridge can tell who is connected. An outside Paho client then publishes
 * five getConnectionUser requests in UTF-16LE and waits up to ten seconds for each reply naming
 * alice. The finally block stops the clients and the broker, unregisters the services and releases
 * any registry the test made.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.impl.MicroBrokerFactory;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;

/** An outside application's requests on the bridge's topic are each answered, one after the other (each reply is published from the broker client's callback). */
class BridgeBrokerClientTest {

	@Test
	void fiveRequestsInARowAreEachAnswered() throws Exception {
		int port;
		// Port 0 asks the system for a free port; the socket is closed so the broker can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		MicroBrokerFactory factory = new MicroBrokerFactory();
		BrokerDefinition definition = factory.createBrokerDefinition("test");
		definition.setPort(port);
		LocalBroker broker = factory.create(definition);
		broker.start();
		// A registry is built only when the run has none, so one set up elsewhere is left in
		// place.
		boolean ownRegistry = RegistryFactory.getRegistry() == null;
		if (ownRegistry) {
			Object token = new Object();
			IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
			// Contributes only the services and serviceListeners extension points, as from the
			// core plug-in, with no extensions on them.
			String points = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>"
					+ "<extension-point id=\"services\" name=\"s\"/><extension-point id=\"serviceListeners\" name=\"l\"/></plugin>";
			registry.addContribution(new ByteArrayInputStream(points.getBytes(StandardCharsets.UTF_8)),
					ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
		// The resolver answers null to every call.
		LiveNameResolver resolver = (LiveNameResolver) Proxy.newProxyInstance(LiveNameResolver.class.getClassLoader(),
				new Class<?>[] { LiveNameResolver.class }, (p, m, a) -> null);
		ServiceHub.registerService(LiveNameService.SERVICE_TYPE, Proxy.newProxyInstance(LiveNameService.class.getClassLoader(),
				new Class<?>[] { LiveNameService.class }, (p, m, a) -> m.getName().equals("getLiveNameResolver") ? resolver : null));
		// The default community reports user id alice and a logged-in state; any other call
		// returns null.
		CommunityInternal alice = (CommunityInternal) Proxy.newProxyInstance(CommunityInternal.class.getClassLoader(),
				new Class<?>[] { CommunityInternal.class }, (p, m, a) -> m.getName().equals("getUserId") ? "alice"
						: m.getName().equals("isLoggedIn") ? Boolean.TRUE : null);
		ServiceHub.registerService(CommunityServiceInternal.SERVICE_TYPE, Proxy.newProxyInstance(CommunityServiceInternal.class.getClassLoader(),
				new Class<?>[] { CommunityServiceInternal.class }, (p, m, a) -> m.getName().equals("getDefaultCommunity") ? alice : null));
		// as the bridge's activator joins it
		BridgeBrokerClient bridge = new BridgeBrokerClient("tcp://127.0.0.1:" + port);
		bridge.subscribe(BridgeConstants.MAIN_REQ_TOPIC, 0);

		LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
		MqttClient outside = new MqttClient("tcp://127.0.0.1:" + port, "outside", new MemoryPersistence());
		outside.connect();
		// Replies are decoded as UTF-16LE, the encoding the requests use, and queued because the
		// callback runs on the client's own thread.
		outside.subscribe(BridgeConstants.MAIN_REPLY_TOPIC, (topic, message) -> replies.add(new String(message.getPayload(), StandardCharsets.UTF_16LE)));
		try {
			for (int i = 0; i < 5; i++) {
				String request = "<messageSet><getConnectionUser typeVersion=\"1.0\"/></messageSet>";
				outside.publish(BridgeConstants.MAIN_REQ_TOPIC, request.getBytes(StandardCharsets.UTF_16LE), 0, false);
				// poll waits at most ten seconds; null means this request got no answer.
				String reply = replies.poll(10, TimeUnit.SECONDS);
				assertNotNull(reply, "no answer to request " + (i + 1));
				assertTrue(reply.contains("connectionUserUpdate") && reply.contains("<id>alice</id>"), reply);
			}
		} finally {
			outside.disconnect();
			bridge.disconnect();
			broker.stop(true);
			ServiceHub.unregisterService(LiveNameService.SERVICE_TYPE, "");
			ServiceHub.unregisterService(CommunityServiceInternal.SERVICE_TYPE, "");
			// the service hub has read the registry; the other tests of this run set their own
			if (ownRegistry)
				RegistryProviderFactory.releaseDefault();
		}
	}
}

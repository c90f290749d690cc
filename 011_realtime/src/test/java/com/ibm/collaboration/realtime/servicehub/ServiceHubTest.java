/*
 * Builds a private extension registry from the core plugin.xml plus a small test contribution,
 * makes it the default and initializes ServiceHub once for the whole class. The tests then check
 * lookup by type and protocol, instance reuse, init of Initializable services, listener notice of
 * a load, refusal of unknown types, and capability registration per community. The hub, the
 * registry and the loaded list are static, so every test sees what earlier ones caused.
 */
package com.ibm.collaboration.realtime.servicehub;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.capability.CapabilityEvent;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.capability.ICapabilityListener;

/**
 * The service hub as the program runs it: services and listeners contributed to the core plug-in's
 * extension points, found by type, subtype and protocol.
 */
public class ServiceHubTest
{
	/**
	 * Static because the hub creates the Listener from its class name; entries read
	 * "serviceType:eventType".
	 */
	static final List<Object> loaded = new ArrayList<Object>();

	/**
	 * The tcp default implementation; implementing Initializable lets the test see that the hub
	 * called init.
	 */
	public static class Echo implements Initializable
	{
		boolean initialized;

		public void init()
		{
			initialized = true;
		}
	}

	/**
	 * The udp implementation, with no hub interface, so init is not expected of it.
	 */
	public static class OtherEcho
	{
	}

	public static class Listener implements ServiceListener
	{
		public void handleServiceEvent(ServiceEvent event)
		{
			loaded.add(event.getServiceType() + ":" + event.getType());
		}
	}

	@BeforeAll
	static void registry() throws Exception
	{
		// The same token object is given to createRegistry and to both addContribution calls on
		// this registry.
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		String services = "<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"com.ibm.collaboration.realtime.core.services\">"
				+ "<service type=\"test.Echo\" impl=\"" + Echo.class.getName() + "\" protocol=\"tcp\" default=\"true\"/>"
				+ "<service type=\"test.Echo\" impl=\"" + OtherEcho.class.getName() + "\" protocol=\"udp\"/>"
				+ "</extension>"
				+ "<extension point=\"com.ibm.collaboration.realtime.core.serviceListeners\">"
				+ "<serviceListener class=\"" + Listener.class.getName() + "\"><service type=\"test.Echo\"/></serviceListener>"
				+ "</extension></plugin>";
		// The core plugin.xml is contributed under the core plug-in's id, so the extension points
		// it declares carry the com.ibm.collaboration.realtime.core prefix that the test
		// contribution names.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new ByteArrayInputStream(services.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// Set before ServiceHub.init so that the hub sees this registry; @BeforeAll runs this once
		// for the class.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		ServiceHub.init();
	}

	@Test
	void findsServicesByTypeAndProtocol() throws Exception
	{
		Object tcp = ServiceHub.getService("test.Echo", "tcp");
		assertTrue(tcp instanceof Echo);
		assertTrue(((Echo) tcp).initialized);
		// A second lookup returns the same instance, so the hub keeps one object per type and
		// protocol.
		assertSame(tcp, ServiceHub.getService("test.Echo", "tcp"));
		assertTrue(ServiceHub.getService("test.Echo", "udp") instanceof OtherEcho);
		// Both contributions count, although only tcp is marked default.
		assertEquals(2, ServiceHub.getServicesByType("test.Echo").length);
		assertFalse(ServiceHub.isServiceRegistered("test.Echo"));
		// Type 1 is the loaded event, so loading the tcp service told the listener registered for
		// test.Echo.
		assertTrue(loaded.contains("test.Echo:1"));
	}

	@Test
	void unknownServiceIsRefused()
	{
		assertThrows(ServiceException.class, () -> ServiceHub.getService("test.Missing", "tcp"));
		// An unknown type throws from getService but gives an empty array from getServicesByType.
		assertEquals(0, ServiceHub.getServicesByType("test.Missing").length);
	}

	@Test
	void capabilitiesAreRegisteredPerCommunity()
	{
		final List<CapabilityEvent> events = new ArrayList<CapabilityEvent>();
		ICapabilityListener listener = events::add;
		CapabilityUtil.addCapabilityListener(listener);
		// Trace: this first registration gives event 0, re-registering "false" for c1 gives event
		// 1 (TYPE_CHANGED), and the unregister gives event 2 (TYPE_UNREGISTER), three in all.
		CapabilityUtil.registerCapability("test.cap", "true", "test", "c1");
		CapabilityUtil.registerCapability("test.cap", "false", "test", "c1");
		assertFalse(CapabilityUtil.getCapabilityService().isCapabilitySupported("test.cap", "c1"));
		// With no community given, the capability is still not reported as supported.
		assertFalse(CapabilityUtil.getCapabilityService().isCapabilitySupported("test.cap", null));
		CapabilityUtil.unregisterCapability("test.cap", "c1");
		CapabilityUtil.removeCapabilityListener(listener);
		assertEquals(3, events.size());
		assertEquals(CapabilityEvent.TYPE_CHANGED, events.get(1).getType());
		assertEquals(CapabilityEvent.TYPE_UNREGISTER, events.get(2).getType());
	}
}

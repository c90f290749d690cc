/*
 * Builds a private extension registry that contributes a test policy service to the service hub.
 * It then reaches that service through PolicyUtil and reads back through the cache what the
 * service stored.
 */
package com.ibm.rtc.meetings.policy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rtccore.connection.HttpClientManager;

/**
 * Callers reach the policy service registered with the service hub through PolicyUtil, and read
 * what it cached through PolicyCache.
 */
public class PolicyUtilTest {

	/**
	 * A policy service whose lookup ignores the client and both flags, and stores one boolean
	 * policy, ms.21 = true, for the given user under the loopback server key.
	 */
	public static class CachingService implements IPolicyService {
		public void getUserPolicy(HttpClientManager client, boolean required, String userId, boolean notify) {
			PolicyCache.getPolicyCache().addPolicyToCache("http://127.0.0.1", userId, new Policy("ms.21", "boolean", "true", null));
		}
		public void addPolicyListener(String serverId, String id, IPolicyListener listener) {
		}
		public void removePolicyListener(String serverId, String id, IPolicyListener listener) {
		}
		public void refreshListeners(String serverId, String authUserId) {
		}
	}

	@Test
	void servicesFromTheHubFillTheCache() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The extension points are declared with short ids; contributed under the core plug-in's
		// namespace, they become the full id that the extension element names.
		String xml = "<?xml version=\"1.0\"?><plugin><extension-point id=\"services\" name=\"s\"/><extension-point id=\"serviceListeners\" name=\"l\"/>"
				+ "<extension point=\"com.ibm.collaboration.realtime.core.services\">"
				+ "<service type=\"PolicyService\" impl=\"" + CachingService.class.getName() + "\" singleton=\"true\"/>"
				+ "</extension></plugin>";
		// The token given to createRegistry is passed back here as the key the registry checks.
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		ServiceHub.init();

		PolicyUtil.getPolicyService().getUserPolicy(null, true, "alice", false);

		PolicyCache cache = PolicyUtil.getPolicyCache();
		assertEquals("true", cache.getPolicyById("http://127.0.0.1", "alice", "ms.21").getValue());
		// Bob was never fetched, so the cache has no policies for him.
		assertNull(cache.getPolicies("http://127.0.0.1", "bob"));
		// A removed policy leaves the user known to the cache.
		cache.removePolicyFromCache("http://127.0.0.1", "alice", "ms.21");
		assertTrue(cache.isPolicyAvailable("http://127.0.0.1", "alice"));
	}
}

/*
 * Builds the environment once for all tests: an extension registry holding the core plug-in's
 * plugin.xml, made the default, and a community service in ServiceHub whose default community is
 * main. Tests then drive PolicyEventHandler and CommunityAdapter and read back through the
 * PolicyCache singleton, so values stored by one test stay visible to later ones.
 */
package com.ibm.collaboration.realtime.policy;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.policy.internal.PolicyEventHandler;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.net.URL;
import java.util.Collections;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Policies pushed on the bus land in the per-community cache, and a logout of that community
 * clears them again.
 */
class PolicyCacheTest
{
	static CommunityInternal community(final String id)
	{
		// Every method but getId returns null, so only the community's id can be relied on.
		return (CommunityInternal) Proxy.newProxyInstance(PolicyCacheTest.class.getClassLoader(),
			new Class[] { CommunityInternal.class }, (p, m, a) -> m.getName().equals("getId") ? id : null);
	}

	@BeforeAll
	static void communities() throws Exception
	{
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		URL core = null;
		// Takes the plugin.xml on the class path whose URL contains 011_realtime, the last one if
		// there are several; with none, core stays null and openStream below fails.
		for (URL u : Collections.list(PolicyCacheTest.class.getClassLoader().getResources("plugin.xml")))
			if (u.toString().contains("011_realtime"))
				core = u;
		// The token from createRegistry is passed again, as the registry requires for a
		// contribution.
		registry.addContribution(core.openStream(), ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		final CommunityInternal main = community("main"), other = community("other");
		// getCommunityInternal maps the id other to the second community and any other id to main.
		ServiceHub.registerService(CommunityServiceInternal.SERVICE_TYPE,
			Proxy.newProxyInstance(PolicyCacheTest.class.getClassLoader(), new Class[] { CommunityServiceInternal.class },
				(p, m, a) -> {
					if (m.getName().equals("getDefaultCommunityInternal"))
						return main;
					if (m.getName().equals("getCommunityInternal"))
						return "other".equals(a[0]) ? other : main;
					return null;
				}));
	}

	static MessageEvent policyChanged(String community, String key, Object value, byte type)
	{
		// Builds a PolicyChanged event carrying the community id, key, value and a boxed Byte type
		// under the property names the handler looks up.
		MessageEvent e = new MessageEvent(MessageEventConstants.PolicyChanged);
		e.setProperty("connectionUID", community);
		e.setProperty("policyKey", key);
		e.setProperty("policyValue", value);
		e.setProperty("policyType", Byte.valueOf(type));
		return e;
	}

	@Test
	void policyChangeIsCachedPerCommunityAndClearedOnLogout()
	{
		PolicyEventHandler handler = new PolicyEventHandler();
		// handleMessageEvent reports true for an event it accepts.
		assertTrue(handler.handleMessageEvent(policyChanged("other", "AllowSaveChat", Boolean.FALSE, Policy.ATTR_TYPE_BOOLEAN)));
		assertEquals(Boolean.FALSE, PolicyCache.getInstance().getPolicyValue("other", "AllowSaveChat"));
		// main holds nothing for the key, so the value was stored only under other.
		assertNull(PolicyCache.getInstance().getPolicy("main", "AllowSaveChat"));

		// an event that lacks a property is dropped
		MessageEvent partial = policyChanged("other", "BuddyListLimit", Integer.valueOf(5), Policy.ATTR_TYPE_INT);
		// Clearing policyType leaves the event incomplete, and nothing must be stored for it.
		partial.setProperty("policyType", null);
		handler.handleMessageEvent(partial);
		assertNull(PolicyCache.getInstance().getPolicy("other", "BuddyListLimit"));

		// A logged-out event for other makes the cache drop that community's whole map, so
		// getPolicies gives null.
		new CommunityAdapter().handleCommunityLoginEvent(new CommunityLoginEvent(this, CommunityLoginEvent.TYPE_LOGGED_OUT, "other"));
		assertNull(PolicyCache.getInstance().getPolicies("other"));
	}
}

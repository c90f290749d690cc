/*
 * Builds, once for all tests, an extension registry from the core and community plugin.xml files
 * plus an inline contribution of one auth type. It makes that registry the default, initialises
 * the service hub, and registers proxy services for the community manager and the credential
 * store. Communities a and b are proxies with fixed answers for id, host, session and login state.
 * The tests then call the static helpers and configuration classes as other plug-ins would, and
 * check what those classes find through the registered services.
 */
package com.ibm.collaboration.realtime.im.community;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.community.internal.config.AuthTypeExtMgr;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * The community API as other parts use it: the community manager and credential store found on
 * the service hub, authentication types contributed to this plug-in's extension point, and the
 * configuration model checking itself.
 */
public class CommunityApiTest
{
	/** An authentication type contributed through the extension point. */
	public static class TestAuthType implements AuthTypeProvider
	{
		/**
		 * Accepts only hosts ending in ".test". Its single message is the one
		 * configurationChecksItselfAndItsAuthType expects validate to return for a host that
		 * fails.
		 */
		public String[] validate(CommunityConfig config)
		{
			return config.getHost().endsWith(".test") ? new String[0] : new String[] { "not a test host" };
		}

		public String getTokenUsername(CommunityConfig config)
		{
			return null;
		}

		public boolean isVisible()
		{
			return true;
		}
	}

	/**
	 * Two distinct session proxies let a lookup by RtcSession tell the communities apart. Their
	 * identity-based equals keeps one session from matching the other.
	 */
	static RtcSession sessionA = proxy(RtcSession.class, Map.of());
	static RtcSession sessionB = proxy(RtcSession.class, Map.of());
	/**
	 * commA reports logged in and commB does not, which is why areAllCommunitiesLoggedIn is
	 * expected to be false.
	 */
	static CommunityInternal commA = proxy(CommunityInternal.class,
			Map.of("getId", "a", "getHost", "a.test", "getRtcSession", sessionA, "isLoggedIn", true));
	static CommunityInternal commB = proxy(CommunityInternal.class,
			Map.of("getId", "b", "getHost", "b.test", "getRtcSession", sessionB, "isLoggedIn", false));

	/**
	 * Answers each call from the map by method name alone, so overloads share one answer and an
	 * unmapped method returns null. equals and hashCode are answered by identity so the proxies
	 * can be compared and used as keys.
	 */
	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, Map<String, Object> answers)
	{
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if (m.getName().equals("equals"))
				return p == args[0];
			if (m.getName().equals("hashCode"))
				return System.identityHashCode(p);
			return answers.get(m.getName());
		});
	}

	@BeforeAll
	static void registry() throws Exception
	{
		Object token = new Object();
		// The object passed to createRegistry as its master token is passed again as the key of
		// each addContribution call below.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// These paths are relative to the working directory, so the test must run from this
		// project's directory with 011_realtime beside it.
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(CommunityApiPlugin.PLUGIN_ID), false, "community", null, token);
		// Declares the auth type testToken, named TestToken and described as "Test token", with
		// the nested class as its provider, so the registry can create TestAuthType from its class
		// name.
		String authTypes = "<?xml version=\"1.0\"?><plugin><extension point=\"com.ibm.collaboration.realtime.community.authTypes\">"
				+ "<authType id=\"testToken\" name=\"TestToken\" description=\"Test token\" provider=\""
				+ TestAuthType.class.getName() + "\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(authTypes.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// Set before ServiceHub.init and the plug-in are created, so anything that reads the
		// default registry from then on sees these three contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		ServiceHub.init();
		// Outside the framework the plug-in has no preference store: no auth type is filtered out.
		new CommunityApiPlugin()
		{
			public String getPref(String name)
			{
				return "";
			}
		};

		// The provider and the manager both answer with the same two proxies, while only commA is
		// listed as logged in.
		List<CommunityInternal> all = Arrays.asList(commA, commB);
		ICommunityProvider provider = proxy(ICommunityProvider.class, Map.of("getCommunities", all));
		ServiceHub.registerService(CommunityServiceInternal.SERVICE_TYPE, proxy(CommunityServiceInternal.class,
				Map.of("getAllCommunities", all, "getLoggedInCommunities", List.of(commA),
						"getCommunityProvider", provider)));
		// The credential store manager answers true to isCredentialStoreAvailable and null to
		// every other call.
		ServiceHub.registerService(ICredentialStoreMgr.SVC_TYPE,
				proxy(ICredentialStoreMgr.class, Map.of("isCredentialStoreAvailable", true)));
	}

	@Test
	void findsCommunitiesThroughTheManager()
	{
		assertSame(commB, CommunityUtil.getCommunityByRtcSession(sessionB));
		assertNull(CommunityUtil.getCommunityByRtcSession(null));
		assertSame(commB, CommunityUtil.getCommunity("provider", "b.test"));
		assertNull(CommunityUtil.getCommunity("provider", "c.test"));
		assertFalse(CommunityUtil.areAllCommunitiesLoggedIn());
		// An upper-case filter host matching commA's "a.test" shows that the host filter ignores
		// case.
		assertTrue(new CommunityHostFilter("A.TEST").accept(commA));
	}

	@Test
	void authTypesComeFromTheExtensionPoint()
	{
		// The description is looked up by the auth type's name (TestToken), not its id. An unknown
		// name gives an empty string rather than null.
		assertEquals("Test token", AuthTypeExtMgr.getInstance().getAuthTypeDesc("TestToken"));
		assertEquals("", AuthTypeExtMgr.getInstance().getAuthTypeDesc("unknown"));
		assertTrue(AuthTypeExtMgr.getInstance().getAuthTypeExtById("testToken").getAuthTypeProvider() instanceof TestAuthType);
	}

	@Test
	void configurationChecksItselfAndItsAuthType()
	{
		// With a user name and a port but no host, the missing host is the only message.
		CommunityConfig config = new CommunityConfig();
		config.setUsername("jdoe");
		config.setPort(1533);
		assertEquals(Arrays.asList(ErrorMessages.missingServerHost), Arrays.asList(config.validate()));

		config.setHost("host.example");
		// Token login with testToken makes validate also consult TestAuthType. Since the host is
		// now set, that provider's rejection of host.example is the only message.
		config.setLoginByToken(true);
		config.setAuthType("testToken");
		assertEquals(Arrays.asList("not a test host"), Arrays.asList(config.validate()));

		config.setHost("host.test");
		// On host.test the auth type passes. An HTTP proxy connection with neither proxy host nor
		// proxy port set then yields exactly those two messages, in that order.
		config.getConnectionContext().setConnectionType(ConnectionContext.CONN_TYPE_PROXY_HTTP);
		assertEquals(Arrays.asList(ErrorMessages.missingProxyHost, ErrorMessages.missingProxyPort),
				Arrays.asList(config.validate()));
	}

	@Test
	void credentialStoreIsFoundOnTheServiceHub()
	{
		assertTrue(CredentialStoreUtil.isCredentialStoreUnlocked());
	}
}

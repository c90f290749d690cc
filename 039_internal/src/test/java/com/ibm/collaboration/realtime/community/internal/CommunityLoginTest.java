/*
 * Drives the community service end to end outside an OSGi framework. A one-time setup builds a
 * private extension registry from three plugin.xml files plus an inline contribution that adds the
 * test provider and its session provider. It also stubs preferences, plug-in preferences and the
 * credential store, and starts the service hub. Each test then creates a community through the
 * service, listens for login events and waits for them with awaitEvent. The tests share the static
 * config file and TestSessionProvider.lastInfo, and all of them depend on registry() having run
 * first.
 */
package com.ibm.collaboration.realtime.community.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.BeforeAll;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.community.internal.config.CommunityConfigMgr;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.ICommunityIcon;
import com.ibm.collaboration.realtime.im.community.ICommunityProviderInfo;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider2;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * Signing in and out through the community service, with a community provider contributed on
 * the extension point and a fake session that accepts the password "secret" only.
 */
public class CommunityLoginTest
{
	/**
	 * Path of the provider's config file. It is deleted at setup so it starts absent, and the
	 * saved-settings test reads the saved configs back from it.
	 */
	static File configFile;

	/** The community provider contributed in this test. */
	public static class TestProviderInfo implements ICommunityProviderInfo
	{
		public String getId() { return "test"; }
		public String getName() { return "Test"; }
		public Image getIcon() { return null; }
		public ICommunityIcon[] getCommunityIcons() { return new ICommunityIcon[0]; }
		public ICommunityIcon getCommunityIcon(String iconId) { return null; }
		public ICommunityIcon addCommunityIcon(String iconPath, boolean cleanupSourceIcon) { return null; }
		public void removeCommunityIcon(ICommunityIcon icon) { }
		public CommunityConfig getNewCommunityConfig() { return new CommunityConfig(); }
		/**
		 * Every community config this provider saves goes to the shared temp file.
		 */
		public File getCommunityConfigFile() { return configFile; }
		public CommunityInternal getNewCommunity(CommunityConfig config) { return null; }
		public InputStream getSoundPath(String path) { return null; }
	}

	/** Makes fake sessions that sign in when the password is "secret". */
	public static class TestSessionProvider implements IRtcSessionProvider2
	{
		/** The sign-in info of the last session made. */
		static volatile SigninInfo lastInfo;

		public SigninInfo getSigninInfo(String providerId) { return new SigninInfo(); }

		/**
		 * Each call builds a new proxy session with its own listener list and signed-in flag, and
		 * records the sign-in info for the proxy-password test.
		 */
		public RtcSession getRtcSession(SigninInfo info)
		{
			lastInfo = info;
			// A copy-on-write list lets a listener remove itself while signIn or signOut is still
			// iterating, without a ConcurrentModificationException.
			List<SigninListener> listeners = new CopyOnWriteArrayList<>();
			// A one-element array, because the handler lambda cannot assign a captured local
			// variable.
			boolean[] signedIn = { false };
			// The user's own entry answers getDisplayName with the sign-in name and defaults for
			// every other method.
			Self self = (Self) Proxy.newProxyInstance(Self.class.getClassLoader(), new Class<?>[] { Self.class },
					(p, m, a) -> m.getName().equals("getDisplayName") ? info.getSigninName() : defaultValue(m.getReturnType()));
			return (RtcSession) Proxy.newProxyInstance(RtcSession.class.getClassLoader(), new Class<?>[] { RtcSession.class }, (p, m, a) -> {
				switch (m.getName()) {
				case "addSigninListener": listeners.add((SigninListener) a[0]); return null;
				case "removeSigninListener": listeners.remove(a[0]); return null;
				case "getSigninInfo": return info;
				case "getSelf": return self;
				case "isSignedIn": return signedIn[0];
				case "signIn":
					// Sign-in succeeds only when the password in the sign-in info equals "secret".
					// Listeners get signedIn with reason 0, or otherwise signedOut with the fixed
					// code below.
					signedIn[0] = "secret".equals(info.getPassword());
					for (SigninListener l : listeners) {
						if (signedIn[0]) l.signedIn(new SigninEvent((RtcSession) p, 0));
						else l.signedOut(new SigninEvent((RtcSession) p, 0x80000211));
					}
					return null;
				case "signOut":
					signedIn[0] = false;
					for (SigninListener l : listeners) l.signedOut(new SigninEvent((RtcSession) p, 0));
					return null;
				// Identity equals and hashCode let the community match and store the session as
				// one object.
				case "equals": return p == a[0];
				case "hashCode": return System.identityHashCode(p);
				case "toString": return "TestSession";
				// Any other method answers with the default for its return type.
				default: return defaultValue(m.getReturnType());
				}
			});
		}
	}

	/**
	 * A proxy handler that returns null for a primitive return type makes the proxy throw
	 * NullPointerException. So boolean, int and long get false or zero, and every other type gets
	 * null.
	 */
	static Object defaultValue(Class<?> type)
	{
		if (type == boolean.class)
			return Boolean.FALSE;
		if (type == int.class)
			return Integer.valueOf(0);
		return type == long.class ? (Object) Long.valueOf(0) : null;
	}

	@BeforeAll
	static void registry() throws Exception
	{
		// createTempFile reserves a unique name. Deleting the file at once leaves the path free,
		// and deleteOnExit removes whatever the tests write there.
		configFile = File.createTempFile("community-config", ".xml");
		configFile.delete();
		configFile.deleteOnExit();
		// The same master token must be passed to every addContribution call on this registry.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// These relative paths resolve against the working directory, so the tests must run from
		// this module's folder.
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new FileInputStream("../013_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(CommunityApiPlugin.PLUGIN_ID), false, "community", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.community.impl"), false, "impl", null, token);
		// Contributes the test community provider with its session provider, and registers
		// TestSessionProvider as the IRtcSessionProvider service.
		String test = "<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"com.ibm.collaboration.realtime.community.communityProviders\">"
				+ "<communityProvider id=\"test\" providerType=\"test\" name=\"Test\" class=\"" + TestProviderInfo.class.getName() + "\">"
				+ "<rtcSessionProvider class=\"" + TestSessionProvider.class.getName() + "\"/></communityProvider></extension>"
				+ "<extension point=\"com.ibm.collaboration.realtime.core.services\"><service type=\"com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider\" impl=\""
				+ TestSessionProvider.class.getName() + "\" name=\"Test sessions\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(test.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// Makes this registry the one that RegistryFactory.getRegistry returns to the code under
		// test.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Outside the framework there are no preference services: every preference reads its default.
		IPreferencesService defaults = (IPreferencesService) Proxy.newProxyInstance(IPreferencesService.class.getClassLoader(),
				new Class<?>[] { IPreferencesService.class }, (p, m, a) -> m.getName().startsWith("get") && a != null && a.length == 4 ? a[2] : null);
		set(InternalPlatform.getDefault(), InternalPlatform.class, "preferencesTracker",
				new ServiceTracker<Object, Object>((BundleContext) proxy(BundleContext.class), FrameworkUtil.createFilter("(objectClass=*)"), null)
				{
					// Hands out the stub without opening the tracker. The stub's four-argument get
					// methods return their third argument, which is the default value in
					// IPreferencesService's get signatures.
					public Object getService()
					{
						return defaults;
					}
				});
		// Written into the Plugin class's private preferences field, so the plug-in reads the
		// timeout default below from this object.
		Preferences communityPrefs = new Preferences();
		// a session kept after a refused sign-in is dropped after this wait (0 would wait for ever)
		communityPrefs.setDefault(CommunityApiPlugin.PREF_RELEASE_RTC_SESSION_TIMEOUT, 500);
		set(new CommunityApiPlugin(), Plugin.class, "preferences", communityPrefs);
		// The hub must be initialized before any service is registered or looked up.
		ServiceHub.init();
		// no password is stored: the password comes with the config
		ServiceHub.registerService(ICredentialStoreMgr.SVC_TYPE, Proxy.newProxyInstance(ICredentialStoreMgr.class.getClassLoader(),
				new Class<?>[] { ICredentialStoreMgr.class }, (p, m, a) -> m.getName().equals("isCredentialStoreAvailable") ? Boolean.TRUE : defaultValue(m.getReturnType())));
	}

	/**
	 * Proxy whose every method returns its type's default, enough to construct a ServiceTracker.
	 */
	static Object proxy(Class<?> type)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> defaultValue(m.getReturnType()));
	}

	/**
	 * getDeclaredField does not search superclasses, so owner must be the class that declares the
	 * field, as with Plugin.class for "preferences".
	 */
	static void set(Object target, Class<?> owner, String name, Object value) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@Test
	void signsInAndOutThroughTheCommunityService() throws Exception
	{
		CommunityServiceInternal mgr = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
		// Confirms the service registered through the module's plugin.xml is this module's
		// CommunityMgr.
		assertTrue(mgr instanceof CommunityMgr);
		CommunityConfig config = mgr.getCommunityProvider("test").getNewCommunityConfig();
		config.setProviderId("test");
		// outside the framework there is no global connection setting (it lives in the plug-in's state folder)
		config.setConnectionContext(new ConnectionContext());
		config.setHost("localhost");
		config.setUsername("alice");
		config.setPassword("wrong");
		CommunityInternal community = mgr.createCommunity(config);

		LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();
		community.addListener(new CommunityListenerAdapter()
		{
			public void handleCommunityLoginEvent(CommunityLoginEvent event)
			{
				events.add(event.getType());
			}
		});

		// a refused password is reported as a logout
		community.login();
		// awaitEvent returns whichever of types 1 and 2 comes first. Here the fake session refused
		// "wrong", so the first must be 2, which the test treats as logout.
		assertEquals(2, awaitEvent(events, 1, 2));
		assertFalse(community.isLoggedIn());

		// The new key is what reaches the session's sign-in info as the password, so the next
		// login is accepted and reports type 1.
		community.setKey("secret".toCharArray());
		community.login();
		assertEquals(1, awaitEvent(events, 1, 2));
		assertTrue(community.isLoggedIn());

		community.logout();
		// Waiting for type 2 only skips any other event types still queued.
		assertEquals(2, awaitEvent(events, 2));
		assertFalse(community.isLoggedIn());
	}

	/**
	 * A cancel with no session yet must not stop the next login.
	 */
	@Test
	void signsInAfterALoginCancelledBeforeAnySession() throws Exception
	{
		LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();
		CommunityInternal community = community(new ConnectionContext(), "127.0.0.1", "bob", events);

		// the user cancels the sign-in before a session was made, then signs in
		community.cancelLogin();
		community.login();
		assertEquals(1, awaitEvent(events, 1, 2));
		assertTrue(community.isLoggedIn());
		community.logout();
		assertEquals(2, awaitEvent(events, 2));
	}

	@Test
	void givesTheCommunityPasswordToTheProxyWhenSetSo() throws Exception
	{
		ConnectionContext context = new ConnectionContext();
		context.setProxyPassIsCommunityPassword(true);
		LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();
		CommunityInternal community = community(context, "proxied.example", "carol", events);

		community.login();
		assertEquals(1, awaitEvent(events, 1, 2));
		// lastInfo holds the sign-in info of the session made by this login. With the flag set,
		// the proxy password is the community password "secret".
		assertEquals("secret", TestSessionProvider.lastInfo.getConnectionInfo().getProxyPassword());
		community.logout();
		assertEquals(2, awaitEvent(events, 2));
	}

	@Test
	void savesSettingsEditedOnACopyOfTheConfig() throws Exception
	{
		CommunityServiceInternal mgr = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
		CommunityInternal community = community(new ConnectionContext(), "edited.example", "dave", new LinkedBlockingQueue<>());
		// The edit is made on a clone, so only updateCommunity can carry the new user name into
		// the saved file.
		CommunityConfig edited = (CommunityConfig) community.getConfig().clone();
		edited.setUsername("erin");
		mgr.updateCommunity(edited);

		// the user name read back from the saved file
		String username = null;
		// A fresh CommunityConfigMgr reads the file back for provider "test". All tests in this
		// class share the file, so the entry is matched by id. If no entry matches, username stays
		// null and the assertion fails.
		for (CommunityConfig saved : new CommunityConfigMgr(configFile, "test").getCommunityConfigs()) {
			if (saved.getId().equals(edited.getId()))
				username = saved.getUsername();
		}
		assertEquals("erin", username);
	}

	/** A community of the test provider with the password "secret", whose login event types go to events. */
	static CommunityInternal community(ConnectionContext context, String host, String user, LinkedBlockingQueue<Integer> events) throws Exception
	{
		CommunityServiceInternal mgr = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
		CommunityConfig config = mgr.getCommunityProvider("test").getNewCommunityConfig();
		config.setProviderId("test");
		config.setConnectionContext(context);
		config.setHost(host);
		config.setUsername(user);
		CommunityInternal community = mgr.createCommunity(config);
		// The key is set before login so the fake session sees the password "secret".
		community.setKey("secret".toCharArray());
		// Registered after creation; the queue receives only login event types.
		community.addListener(new CommunityListenerAdapter()
		{
			public void handleCommunityLoginEvent(CommunityLoginEvent event)
			{
				events.add(event.getType());
			}
		});
		return community;
	}

	/** The first of the wanted event types that arrives. */
	static int awaitEvent(LinkedBlockingQueue<Integer> events, Integer... wanted) throws InterruptedException
	{
		// List.of rejects null elements, so every wanted type must be non-null.
		List<Integer> types = List.of(wanted);
		// Waits up to ten seconds for each event and drops types that are not wanted. A wait that
		// times out returns null and ends the loop.
		for (Integer type; (type = events.poll(10, TimeUnit.SECONDS)) != null;) {
			if (types.contains(type))
				return type;
		}
		// fail always throws. Its generic return type lets it stand as the return value here.
		return fail("no login event");
	}
}

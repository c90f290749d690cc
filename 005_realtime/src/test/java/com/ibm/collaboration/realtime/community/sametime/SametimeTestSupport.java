/*
 * Fakes just enough Eclipse platform and OSGi state, through reflection and dynamic proxies, for
 * the client's plug-ins to run without a framework, then starts the community server. start fills
 * the registry, the platform fields, the service hub and the port, and it must run before
 * community(), which reads the hub and the port. The static map keeps one community per user
 * across all tests, and each call gives that community a new password and a new listener.
 * awaitEvent and status are how tests read results.
 */
package com.ibm.collaboration.realtime.community.sametime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.internal.runtime.DataArea;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.internal.runtime.MetaDataKeeper;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.util.tracker.ServiceTracker;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

import com.ibm.collaboration.realtime.community.internal.CommunityPlugin;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import communityserver.CommunityServer;

/**
 * Starts, once for all test classes, the community server on a free loopback port with its users file
 * and a copy of its stored items, and the client's community service outside the framework: its
 * extension registry from the parts' plug-in files, with this part's community provider, the
 * session provider of the protocol driver and the community server's storage service.
 */
public class SametimeTestSupport
{
	/**
	 * Non-null once start has finished; start checks it so that setup happens only once.
	 */
	static CommunityServer server;
	/**
	 * The port the server actually bound, returned by start(0); community configs connect to it.
	 */
	static int port;
	/**
	 * Keyed by user name; a user's community is created on first use and then reused.
	 */
	static java.util.Map<String, CommunityInternal> communities = new java.util.HashMap<>();

	public static synchronized void start() throws Exception
	{
		if (server != null)
			return;
		Object token = new Object();
		// The same token is passed to every addContribution below, which lets the registry accept
		// the contributions.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Each pair is a sibling part folder and the contributor id its plugin.xml is registered
		// under; the paths resolve against the working directory of this part.
		String[][] parts = { { "011_realtime", "com.ibm.collaboration.realtime.core" },
				{ "013_realtime", CommunityApiPlugin.PLUGIN_ID }, { "039_internal", "com.ibm.collaboration.realtime.community.impl" },
				{ "051_internal", "com.ibm.collaboration.realtime.internal" },
				{ "009_realtime", "com.ibm.collaboration.realtime.people" }, { "070_internal", "com.ibm.collaboration.realtime.people.impl" }, { "005_realtime", SametimePlugin.PLUGIN_ID },
				{ "091_sametime", "com.ibm.collaboration.realtime.storage.sametime" } };
		for (String[] part : parts)
			registry.addContribution(new FileInputStream("../" + part[0] + "/src/main/resources/plugin.xml"),
					ContributorFactorySimple.createContributor(part[1]), false, part[0], null, token);
		// Makes this registry the one that registry lookups return from now on.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Outside the framework every preference reads its default: this part's from its preferences.ini.
		Properties defaults = new Properties();
		defaults.load(new FileInputStream("src/main/resources/preferences.ini"));
		// Only getter calls get an answer; the key and default are read from the argument
		// positions. For example, a four-argument getString("q", "k", "d", null) returns the
		// file's value for "k", or "d" if the file has none. A three-argument call uses a[0] as
		// the key and a[1] as the default, and any other call returns null.
		IPreferencesService preferences = (IPreferencesService) Proxy.newProxyInstance(IPreferencesService.class.getClassLoader(),
				new Class<?>[] { IPreferencesService.class },
				(p, m, a) -> !m.getName().startsWith("get") || a == null ? null
						: a.length == 4 ? defaults.getOrDefault(a[1], a[2]) : a.length == 3 ? defaults.getOrDefault(a[0], a[1]) : null);
		set(InternalPlatform.getDefault(), InternalPlatform.class, "preferencesTracker", tracker(preferences));
		// no instance location (preferences are not saved) and no installed bundles to look up
		set(InternalPlatform.getDefault(), InternalPlatform.class, "instanceLocation", tracker(null));
		// the installed bundles are the parts whose plug-ins are in the registry
		List<String> installed = new java.util.ArrayList<>();
		for (String[] part : parts)
			installed.add(part[1]);
		set(InternalPlatform.getDefault(), InternalPlatform.class, "fwkWiring", Proxy.newProxyInstance(FrameworkWiring.class.getClassLoader(),
				new Class<?>[] { FrameworkWiring.class }, (p, m, a) -> {
					if (!m.getName().equals("findProviders"))
						return null;
					String filter = ((org.osgi.resource.Requirement) a[0]).getDirectives().get("filter");
					// Pulls the bundle id out of the requirement's filter, for example
					// "(osgi.identity=com.ibm.collaboration.realtime.core)" gives
					// "com.ibm.collaboration.realtime.core". That id is in installed, so the call
					// gets a one-capability list; an unknown id gets an empty list.
					String id = filter.replaceAll(".*osgi.identity=([^)]+).*", "$1");
					return installed.contains(id) ? List.of(capability(id)) : List.of();
				}));
		Preferences communityPrefs = new Preferences();
		communityPrefs.setDefault(CommunityApiPlugin.PREF_RELEASE_RTC_SESSION_TIMEOUT, 500);
		set(new CommunityApiPlugin(), Plugin.class, "preferences", communityPrefs);
		// the plug-ins' state folders (where the communities and connection settings are kept) are in a temporary folder
		bundle(new SametimePlugin(), SametimePlugin.PLUGIN_ID);
		bundle(new CommunityPlugin(), "com.ibm.collaboration.realtime.community.impl");
		set(InternalPlatform.getDefault(), InternalPlatform.class, "initialized", true);
		// This temporary folder becomes the metadata area's location below, so each run starts
		// with fresh plug-in state.
		java.nio.file.Path state = Files.createTempDirectory("state");
		set(MetaDataKeeper.getMetaArea(), DataArea.class, "location", new Path(state.toString()));
		// no communities yet
		java.nio.file.Path communities = state.resolve(".metadata/.plugins/" + SametimePlugin.PLUGIN_ID + "/community-config.xml");
		// The config file has to exist at the plug-in's state path under the temporary folder, so
		// its parent folders are created first.
		Files.createDirectories(communities.getParent());
		Files.createFile(communities);
		set(MetaDataKeeper.getMetaArea(), DataArea.class, "initialized", true);
		// the contact list window's and the people API's plug-ins, their preferences at their defaults in memory
		PreferenceStore uiPrefs = new PreferenceStore();
		// Both parts' shipped defaults go into one in-memory store, and 009 is loaded second, so
		// its value wins for any key the two files share.
		for (String part : new String[] { "008_realtime", "009_realtime" }) {
			Properties shipped = new Properties();
			shipped.load(new FileInputStream("../" + part + "/src/main/resources/preferences.ini"));
			shipped.forEach((k, v) -> uiPrefs.setDefault((String) k, (String) v));
		}
		// The hub plug-in hands back the shared store, and every key counts as editable.
		bundle(new ImHub()
		{
			public IPreferenceStore getPreferenceStore()
			{
				return uiPrefs;
			}

			public boolean isEditable(String key)
			{
				return true;
			}
		}, "com.ibm.collaboration.realtime.imhub");
		// The people API plug-in reads the same shared store as the hub.
		bundle(new PeopleApiPlugin()
		{
			public IPreferenceStore getPreferenceStore()
			{
				return uiPrefs;
			}
		}, "com.ibm.collaboration.realtime.people");
		bundle(new PeoplePlugin(), PeoplePlugin.PLUGIN_ID);
		// The hub is initialised before any service is registered on it.
		ServiceHub.init();
		// The credential store reports itself available; each other method returns defaultValue of
		// its return type.
		ServiceHub.registerService(ICredentialStoreMgr.SVC_TYPE, Proxy.newProxyInstance(ICredentialStoreMgr.class.getClassLoader(),
				new Class<?>[] { ICredentialStoreMgr.class }, (p, m, a) -> m.getName().equals("isCredentialStoreAvailable") ? Boolean.TRUE : defaultValue(m.getReturnType())));

		Properties users = new Properties();
		users.load(CommunityServer.class.getResourceAsStream("users.properties"));
		java.nio.file.Path storage = state.resolve("storage.properties");
		// The server works on a copy in the temporary folder, so the stored items on the classpath
		// stay as shipped.
		Files.copy(CommunityServer.class.getResourceAsStream("storage.properties"), storage);
		server = new CommunityServer(users, storage.toFile(), "localhost");
		// Port 0 lets the server choose a free port; the port it bound is kept for community
		// configs.
		port = server.start(0);
	}

	/**
	 * A proxy handler must not return null for a primitive return type, so this covers boolean,
	 * int and long with zero values. Every other type, object or primitive, gets null.
	 */
	static Object defaultValue(Class<?> type)
	{
		if (type == boolean.class)
			return Boolean.FALSE;
		if (type == int.class)
			return Integer.valueOf(0);
		return type == long.class ? (Object) Long.valueOf(0) : null;
	}

	/**
	 * A proxy of the given interface whose every method answers defaultValue of its return type.
	 */
	static Object proxy(Class<?> type)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> defaultValue(m.getReturnType()));
	}

	/**
	 * A tracker whose getService always returns the given object, null included. Its bundle
	 * context is a do-nothing proxy, and its filter matches every object class.
	 */
	static ServiceTracker<Object, Object> tracker(Object service) throws Exception
	{
		return new ServiceTracker<Object, Object>((BundleContext) proxy(BundleContext.class), FrameworkUtil.createFilter("(objectClass=*)"), null)
		{
			public Object getService()
			{
				return service;
			}
		};
	}

	/** An installed, active bundle of version 1.0.0. */
	static Object capability(String id)
	{
		// Headers the bundle proxy below returns from getHeaders.
		java.util.Hashtable<String, String> headers = new java.util.Hashtable<>();
		headers.put("Bundle-Version", "1.0.0");
		// Answers the four bundle queries the platform makes here; every other method gets
		// defaultValue.
		Object bundle = Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class }, (p, m, a) ->
				m.getName().equals("getSymbolicName") ? id : m.getName().equals("getState") ? Bundle.ACTIVE
						: m.getName().equals("getVersion") ? new org.osgi.framework.Version(1, 0, 0)
						: m.getName().equals("getHeaders") ? headers : defaultValue(m.getReturnType()));
		// The chain runs from capability to revision to bundle, which is how a findProviders
		// result reaches the bundle above.
		Object revision = Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { org.osgi.framework.wiring.BundleRevision.class },
				(p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		return Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { org.osgi.framework.wiring.BundleCapability.class },
				(p, m, a) -> m.getName().equals("getRevision") ? revision : null);
	}

	/**
	 * Writes the plug-in's private bundle field, so the plug-in's bundle reports the given
	 * symbolic name and defaults for everything else.
	 */
	static void bundle(Plugin plugin, String id) throws Exception
	{
		set(plugin, Plugin.class, "bundle", Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? id : defaultValue(m.getReturnType())));
	}

	static void set(Object target, Class<?> owner, String name, Object value) throws Exception
	{
		// getDeclaredField searches only owner itself, so owner must be the class that declares
		// the field, not a subclass.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** The user's community of the provider this part registers (made on first use), signing in with the password. */
	public static CommunityInternal community(String user, String password, LinkedBlockingQueue<CommunityLoginEvent> events) throws Exception
	{
		// If the user already has a community, its config keeps the host and port from the first
		// call.
		CommunityInternal community = communities.get(user);
		if (community == null) {
			CommunityServiceInternal mgr = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
			// The provider must already be in the registry under the id "Sametime"; start
			// guarantees this.
			CommunityConfig config = mgr.getCommunityProvider("Sametime").getNewCommunityConfig();
			config.setProviderId("Sametime");
			config.setConnectionContext(new ConnectionContext());
			config.setHost("127.0.0.1");
			// Requires start to have run first; before that, port is still 0.
			config.setPort(port);
			config.setUsername(user);
			config.setPassword(password);
			community = mgr.createCommunity(config);
			communities.put(user, community);
		}
		// signed out by an earlier test (which forgets the password)
		for (long end = System.currentTimeMillis() + 10000; community.isLoggedIn() && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// The password is set again on every call, even when the community is reused.
		community.getConfig().setPassword(password);
		assertTrue(community instanceof SametimeCommunityImpl);
		// Each call adds one more listener, and earlier listeners stay attached, so an earlier
		// test's queue also keeps receiving this community's events.
		community.addListener(new CommunityListenerAdapter()
		{
			public void handleCommunityLoginEvent(CommunityLoginEvent event)
			{
				events.add(event);
			}
		});
		// The result of the sign-in is not returned here; callers read it from the queue with
		// awaitEvent.
		community.login();
		return community;
	}

	/** The first login (1) or logout (2) event that arrives. */
	public static CommunityLoginEvent awaitEvent(LinkedBlockingQueue<CommunityLoginEvent> events) throws InterruptedException
	{
		// Each poll waits up to 10 seconds, and events of other types are skipped, with the wait
		// starting over after each one.
		for (CommunityLoginEvent event; (event = events.poll(10, TimeUnit.SECONDS)) != null;) {
			if (List.of(1, 2).contains(event.getType()))
				return event;
		}
		// fail always throws; its generic return type is what lets it stand as the return value.
		return fail("no login event");
	}

	static String status(PersonDocument document)
	{
		// Returns the status of the document's first contact, or null while it has no contacts.
		return document.getContacts().length == 0 ? null : document.getContacts()[0].getStatus();
	}

}

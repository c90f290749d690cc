/*
 * Builds enough of the Eclipse runtime outside OSGi to run a real login. It sets up an extension
 * registry filled from several modules' plugin.xml files plus a test contribution, a preferences
 * service that answers defaults, preference stores, and a ServiceHub with a credential store stub.
 * It then logs in twice with one LoginContext, first with a wrong key and then with the right one,
 * and reads each outcome from queued LoginEvents.
 */
package com.ibm.collaboration.realtime.login;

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

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.ICommunityIcon;
import com.ibm.collaboration.realtime.im.community.ICommunityProviderInfo;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider2;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * The login flow: LoginMgr logs in through the login service of this part, which logs in the
 * default community of the community service; a fake session accepts the password "secret" only.
 */
public class LoginFlowTest {

	/**
	 * Static because TestProviderInfo is named by class in the contributed XML and so cannot be
	 * handed the file; it reads the path from here instead.
	 */
	static File configFile;

	/**
	 * A provider with no icons or sounds; it hands out a fresh CommunityConfig on each call and
	 * returns the temporary config file.
	 */
	public static class TestProviderInfo implements ICommunityProviderInfo {
		public String getId() { return "test"; }
		public String getName() { return "Test"; }
		public Image getIcon() { return null; }
		public ICommunityIcon[] getCommunityIcons() { return new ICommunityIcon[0]; }
		public ICommunityIcon getCommunityIcon(String iconId) { return null; }
		public ICommunityIcon addCommunityIcon(String iconPath, boolean cleanup) { return null; }
		public void removeCommunityIcon(ICommunityIcon icon) { }
		public CommunityConfig getNewCommunityConfig() { return new CommunityConfig(); }
		public File getCommunityConfigFile() { return configFile; }
		public CommunityInternal getNewCommunity(CommunityConfig config) { return null; }
		public InputStream getSoundPath(String path) { return null; }
	}

	public static class TestSessionProvider implements IRtcSessionProvider2 {
		public SigninInfo getSigninInfo(String providerId) { return new SigninInfo(); }

		/**
		 * Each call makes a new session with its own listener list and signed-in flag, so no two
		 * sessions share state.
		 */
		public RtcSession getRtcSession(SigninInfo info) {
			// Copy-on-write, so a listener that adds or removes listeners while being notified in
			// signIn does not disturb the loop.
			List<SigninListener> listeners = new CopyOnWriteArrayList<>();
			boolean[] signedIn = { false };
			Self self = (Self) Proxy.newProxyInstance(Self.class.getClassLoader(), new Class<?>[] { Self.class },
					(p, m, a) -> defaultValue(m.getReturnType()));
			return (RtcSession) Proxy.newProxyInstance(RtcSession.class.getClassLoader(), new Class<?>[] { RtcSession.class }, (p, m, a) -> {
				switch (m.getName()) {
				case "addSigninListener": listeners.add((SigninListener) a[0]); return null;
				case "removeSigninListener": listeners.remove(a[0]); return null;
				case "getSigninInfo": return info;
				case "getSelf": return self;
				case "isSignedIn": return signedIn[0];
				case "signIn":
					// The flag comes from the password, and equals on the literal returns false
					// for a null password, so only secret signs in.
					signedIn[0] = "secret".equals(info.getPassword());
					for (SigninListener l : listeners) {
						// Listeners are told on the calling thread before signIn returns: signedIn
						// with code 0 on success, and signedOut with another code otherwise.
						if (signedIn[0]) l.signedIn(new SigninEvent((RtcSession) p, 0));
						else l.signedOut(new SigninEvent((RtcSession) p, 0x80000211));
					}
					return null;
				case "equals": return p == a[0];
				case "hashCode": return System.identityHashCode(p);
				default: return defaultValue(m.getReturnType());
				}
			});
		}
	}

	/**
	 * Gives a proxy handler a value it may return. A method returning boolean, int or long must
	 * not get null, which the proxy could not unbox, so those get false or 0. Every other type
	 * gets null.
	 */
	static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return Boolean.FALSE;
		if (type == int.class) return Integer.valueOf(0);
		return type == long.class ? (Object) Long.valueOf(0) : null;
	}

	/**
	 * The token must be the one the registry was created with; the contributor id also serves as
	 * the contribution name, and false keeps the contribution out of any persisted cache.
	 */
	static void contribute(IExtensionRegistry registry, Object token, String id, InputStream xml) {
		registry.addContribution(xml, ContributorFactorySimple.createContributor(id), false, id, null, token);
	}

	/**
	 * Writes a private field declared on owner, which can be a superclass of the target's class,
	 * as with Plugin's preferences field.
	 */
	static void set(Object target, Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@Test
	void logsInThroughTheCommunityServiceOnlyWithTheRightPassword() throws Exception {
		configFile = File.createTempFile("community-config", ".xml");
		configFile.delete();
		configFile.deleteOnExit();
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// These plugin.xml paths are relative, so the test must run from the 057_login directory.
		contribute(registry, token, "com.ibm.collaboration.realtime.core", new FileInputStream("../011_realtime/src/main/resources/plugin.xml"));
		contribute(registry, token, CommunityApiPlugin.PLUGIN_ID, new FileInputStream("../013_realtime/src/main/resources/plugin.xml"));
		contribute(registry, token, "com.ibm.collaboration.realtime.community.impl", new FileInputStream("../039_internal/src/main/resources/plugin.xml"));
		contribute(registry, token, LoginActivator.BUNDLE_ID, new FileInputStream("src/main/resources/plugin.xml"));
		// Registers provider test with TestSessionProvider as its session provider, and the same
		// class as a service of type IRtcSessionProvider.
		String test = "<?xml version=\"1.0\"?><plugin><extension point=\"com.ibm.collaboration.realtime.community.communityProviders\">"
				+ "<communityProvider id=\"test\" providerType=\"test\" name=\"Test\" class=\"" + TestProviderInfo.class.getName() + "\">"
				+ "<rtcSessionProvider class=\"" + TestSessionProvider.class.getName() + "\"/></communityProvider></extension>"
				+ "<extension point=\"com.ibm.collaboration.realtime.core.services\"><service type=\"com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider\" impl=\""
				+ TestSessionProvider.class.getName() + "\" name=\"Test sessions\"/></extension></plugin>";
		contribute(registry, token, "test", new ByteArrayInputStream(test.getBytes(StandardCharsets.UTF_8)));
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Outside the framework every preference reads its default.
		IPreferencesService defaults = (IPreferencesService) Proxy.newProxyInstance(IPreferencesService.class.getClassLoader(),
				new Class<?>[] { IPreferencesService.class }, (p, m, a) -> m.getName().startsWith("get") && a != null && a.length == 4 ? a[2] : null);
		// A BundleContext that answers every call with a default value, which is enough to
		// construct the ServiceTracker that replaces the platform's preferences tracker.
		BundleContext noContext = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> defaultValue(m.getReturnType()));
		set(InternalPlatform.getDefault(), InternalPlatform.class, "preferencesTracker",
				new ServiceTracker<Object, Object>(noContext, FrameworkUtil.createFilter("(objectClass=*)"), null) {
					// Hands out the defaults proxy, whose four-argument get methods take
					// qualifier, key, default and contexts, so they return a[2], the default
					// value.
					public Object getService() { return defaults; }
				});
		Preferences communityPrefs = new Preferences();
		// Sets a default of 500 for the session release timeout of the community plug-in, whose
		// preferences field is replaced with this object.
		communityPrefs.setDefault(CommunityApiPlugin.PREF_RELEASE_RTC_SESSION_TIMEOUT, 500);
		set(new CommunityApiPlugin(), Plugin.class, "preferences", communityPrefs);
		PreferenceStore loginPrefs = new PreferenceStore();
		// An anonymous LoginActivator whose preference store is loginPrefs, the store checked for
		// the last host at the end; the instance itself is not kept here.
		new LoginActivator() {
			public IPreferenceStore getPreferenceStore() { return loginPrefs; }
		};
		ServiceHub.init();
		ServiceHub.registerService(ICredentialStoreMgr.SVC_TYPE, Proxy.newProxyInstance(ICredentialStoreMgr.class.getClassLoader(),
				new Class<?>[] { ICredentialStoreMgr.class }, (p, m, a) -> m.getName().equals("isCredentialStoreAvailable") ? Boolean.TRUE : defaultValue(m.getReturnType())));

		// The community service comes from ServiceHub, and a community is made from the test
		// provider's fresh config with a blank ConnectionContext.
		CommunityServiceInternal mgr = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
		CommunityConfig config = mgr.getCommunityProvider("test").getNewCommunityConfig();
		config.setProviderId("test");
		config.setConnectionContext(new ConnectionContext());
		CommunityInternal community = mgr.createCommunity(config);

		LinkedBlockingQueue<LoginEvent> events = new LinkedBlockingQueue<>();
		// Each LoginEvent is queued; poll waits up to 10 seconds and returns null on timeout,
		// which would make the getType call after it throw.
		LoginMgr.getInstance().addLoginListener(events::add);
		LoginContext ctx = new LoginContext();
		ctx.setHost("localhost");
		ctx.setUsername("alice");
		ctx.setKey("wrong".toCharArray());
		ctx.setIsHeadless(true);
		// With the key wrong the fake session refuses, so a failure event and a logged-out
		// community are expected.
		LoginMgr.getInstance().login(ctx);
		LoginEvent event = events.poll(10, TimeUnit.SECONDS);
		assertEquals(LoginEvent.TYPE_FAILURE, event.getType());
		assertFalse(community.isLoggedIn());
		// a user tries again once the failed attempt is over: its login holds the community until
		// its sign-out has dropped the password, which would else drop the next attempt's too
		synchronized (community) {
		}

		ctx.setKey("secret".toCharArray());
		LoginMgr.getInstance().login(ctx);
		event = events.poll(10, TimeUnit.SECONDS);
		assertEquals(LoginEvent.TYPE_SUCCESS, event.getType());
		assertTrue(community.isLoggedIn());
		assertEquals("alice", community.getConfig().getUsername());
		// the last login is kept for the next start
		assertEquals("localhost", loginPrefs.getString(LoginMgr.LAST_HOST));
	}
}

/*
 * Drives a MeetingsCommunityAdapter through community login and logout events and records the
 * logout notifications it posts to its session's notification center. The test first makes sure
 * the default extension registry holds both this plug-in's and the service hub's contributions. It
 * then registers service hub services and a meeting server config for the session's host, whose
 * community is "main". Dynamic proxies implement the services, the config and the session, each
 * answering a few methods with fixed values.
 */
package com.ibm.rtc.meetings.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.netstatus.INetStatusMgr;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

/**
 * A room hears of its meeting server's community logging in and out; with a community named for
 * the server, only that community's logout counts.
 */
class MeetingsCommunityAdapterTest {

	/**
	 * Builds a proxy of the given interface that returns value for the method named method, false
	 * for any other boolean method and null for everything else, so a method returning another
	 * primitive type would throw on that null. An empty name matches no method, so such a proxy
	 * answers only false or null.
	 */
	static Object proxy(Class<?> type, String method, Object value) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals(method) ? value : m.getReturnType() == boolean.class ? false : null);
	}

	@Test
	void configuredCommunityLogoutIsReportedAfterAnotherCommunityLogsOut() throws Exception {
		// the room tests of this part share one registry: this part's plug-in,
		if (RegistryFactory.getRegistry() == null) {
			Object token = new Object();
			final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
			registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
					ContributorFactorySimple.createContributor("com.ibm.rtc.meetings.ui"), false, "ui", null, token);
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
		// and the service hub's
		RegistryFactory.getRegistry().addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, null);
		ServiceHub.init();
		// The community service answers false or null to every call, and the network status
		// manager reports a connection as available.
		ServiceHub.registerService(CommunityServiceInternal.SERVICE_TYPE, proxy(CommunityServiceInternal.class, "", null));
		ServiceHub.registerService(INetStatusMgr.SVC_TYPE, proxy(INetStatusMgr.class, "isNetworkConnectionAvailable", true));
		// the meeting server at meetings.example logs in with the account of community "main"
		MeetingServerConfig config = (MeetingServerConfig) Proxy.newProxyInstance(MeetingServerConfig.class.getClassLoader(),
				new Class<?>[] { MeetingServerConfig.class }, (p, m, a) -> m.getName().equals("getHostName") ? "meetings.example"
						: m.getName().equals("getCommunityServerId") ? "main" : m.getName().equals("useCommunityCredentials"));
		// The config proxy returns the host name and the community id "main", true from
		// useCommunityCredentials and Boolean false from every other method. It is registered
		// under the same host name that the session proxy reports.
		PreferencesUtil.addMeetingServerConfig("meetings.example", config);
		final NotificationCenter center = NotificationCenter.getNotificationCenter("community-adapter");
		final List<Object> loggedOut = new ArrayList<Object>();
		// Each notification's data is collected, so the list shows both how many logouts were
		// reported and for which community.
		center.addNotificationListener("CommunityForMeetingLoggedOut", new NotificationAdapter() {
			public void notification(Notification n) {
				loggedOut.add(n.getData());
			}
		});
		Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
				(p, m, a) -> m.getName().equals("getHostName") ? "meetings.example"
						: m.getName().equals("getNotificationCenter") ? center : null);

		MeetingsCommunityAdapter adapter = new MeetingsCommunityAdapter(session);
		// Three events give one entry: the logout of "other" posts nothing, and the logout of
		// "main" posts once with the community id as its data.
		adapter.handleCommunityLoginEvent(new CommunityLoginEvent(this, CommunityLoginEvent.TYPE_LOGGED_IN, "main"));
		adapter.handleCommunityLoginEvent(new CommunityLoginEvent(this, CommunityLoginEvent.TYPE_LOGGED_OUT, "other"));
		adapter.handleCommunityLoginEvent(new CommunityLoginEvent(this, CommunityLoginEvent.TYPE_LOGGED_OUT, "main"));
		assertEquals(List.of("main"), loggedOut);
	}
}

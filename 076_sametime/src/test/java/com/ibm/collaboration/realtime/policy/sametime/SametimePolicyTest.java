/*
 * Runs a real sign-in against a CommunityServer started in the test on a port it picks, then
 * queries the user's policies through the toolkit's policy component and feeds them to
 * SametimePolicyCache. The BeforeAll step registers two plug-in descriptors and starts a
 * MessageProcessor; signIn, queryPolicies and community are helpers each server test combines, and
 * each of those tests stops its server in finally. The last two tests need no server and only
 * parse managed-settings XML.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.sametime.managedsettings.SettingsFileParser;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider2;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.managedsettings.provider.SettingGroup;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.policy.PolicyEvent;
import com.lotus.sametime.policy.PolicyListener;
import com.lotus.sametime.policy.PolicyService;
import com.lotus.sametime.policy.PolicyValue;

import communityserver.CommunityServer;

/**
 * The signed-in user's policies come from the community server through the toolkit's policy
 * component into the policy cache, and so do the server's attributes; the administrator's
 * managed-settings file gives the groups to apply.
 */
public class SametimePolicyTest
{
	@BeforeAll
	static void registry() throws Exception
	{
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The descriptors are read by paths relative to the working directory, so the tests expect
		// to run from this module's directory, beside 011_realtime and 051_internal.
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new FileInputStream("../051_internal/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.internal"), false, "internal", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Started once for every test in the class.
		new MessageProcessor().start();
	}

	static RtcSession signIn(int port, String user, String password) throws Exception
	{
		// The service is cast to IRtcSessionProvider2 because getSigninInfo is called on it.
		IRtcSessionProvider2 provider = (IRtcSessionProvider2) ServiceHub.getService(IRtcSessionProvider.SVC_TYPE);
		SigninInfo info = provider.getSigninInfo("community");
		info.setHostName("127.0.0.1");
		info.setSigninName(user);
		info.setPassword(password.toCharArray());
		info.setConnectionInfo(new ConnectionInfo((short) port));
		RtcSession session = provider.getRtcSession(info);
		LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		// The listener is added before signIn so the signed-in event cannot be missed; poll then
		// waits ten seconds, and a timeout gives null, failing the assert.
		session.addSigninListener(new SigninListener() {
			public void signedIn(SigninEvent event) { events.add("in"); }
			public void signedOut(SigninEvent event) { events.add("out"); }
		});
		session.signIn();
		assertEquals("in", events.poll(10, TimeUnit.SECONDS));
		return session;
	}

	static PolicyValue[] queryPolicies(RtcSession session) throws Exception
	{
		STSession st = (STSession) session.getProtocolSession();
		// Loads the policy component by class name into the toolkit session so its API can be
		// fetched.
		st.loadComponents(new String[] { "com.lotus.sametime.policy.PolicyComp" });
		PolicyService policies = (PolicyService) st.getCompApi("com.lotus.sametime.policy.PolicyComp");
		LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		// A success queues the result array and a failure queues the event itself, so the cast
		// below throws ClassCastException on a failed query and returns null on a timeout.
		policies.addPolicyListener(new PolicyListener() {
			public void policyQueried(PolicyEvent event) { events.add(event.getQueryResult()); }
			public void policyQueryFailed(PolicyEvent event) { events.add(event); }
			public void serviceAvailable(PolicyEvent event) { }
			public void serviceUnavailable(PolicyEvent event) { }
		});
		policies.queryAll();
		return (PolicyValue[]) events.poll(10, TimeUnit.SECONDS);
	}

	static Community community(RtcSession session, String id)
	{
		// Answers only getRtcSession and getId; the id names the cache's community.
		return (Community) Proxy.newProxyInstance(Community.class.getClassLoader(), new Class<?>[] { Community.class },
				(p, m, a) -> m.getName().equals("getRtcSession") ? session : m.getName().equals("getId") ? id : null);
	}

	@Test
	void fetchesTheUsersPoliciesFromTheServerIntoTheCache() throws Exception
	{
		Properties users = new Properties();
		users.setProperty("alice.password", "pw");
		// Two entries for everyone and one for the signed-in user that shares a key with one of
		// them.
		users.setProperty("policy.2026", "3,1");
		users.setProperty("policy.2023", "2,0");
		users.setProperty("alice.policy.2023", "2,1");
		CommunityServer server = new CommunityServer(users, null, "localhost");
		int port = server.start(0);
		try {
			RtcSession session = signIn(port, "alice", "pw");
			PolicyValue[] values = queryPolicies(session);
			// Two values come back, so the user's own entry replaced the shared one rather than
			// adding a third.
			assertEquals(2, values.length);

			// Built directly, not through SametimePolicyCacheMgr as the later tests do.
			SametimePolicyCache cache = new SametimePolicyCache(community(session, "c1"));
			cache.handleUserPolicyAttributes(values, false);
			Policy telephony = cache.getPolicyMap().get("AllowTelephony");
			assertEquals(Integer.valueOf(1), telephony.getAttrValue());
			// the user's own value wins over everyone's
			assertEquals(Boolean.TRUE, cache.getPolicyMap().get("AllowPreferredDeviceChanges").getAttrValue());
			session.signOut();
		} finally {
			server.stop();
		}
	}

	@Test
	void theServersAttributesAndItsUsersPoliciesAllowItsServices() throws Exception
	{
		Properties users = new Properties();
		// Loads the default user list shipped with CommunityServer, which holds the user signed in
		// below.
		users.load(CommunityServer.class.getResourceAsStream("users.properties"));
		CommunityServer server = new CommunityServer(users, null, "localhost");
		int port = server.start(0);
		try {
			RtcSession session = signIn(port, "bob", "bob1");
			// the cache watches the server it is signed in to
			SametimePolicyCache cache = SametimePolicyCacheMgr.getInstance().getPolicyCache(community(session, "c2"));
			for (long end = System.currentTimeMillis() + 10000; cache.getPolicyMap().get("AllowAnnouncements") == null
					&& System.currentTimeMillis() < end;)
				Thread.sleep(20);
			cache.handleUserPolicyAttributes(queryPolicies(session), true);
			// With the server's attributes and the user's policies applied, each of these must
			// read Boolean.TRUE; the key is the assert message, naming the one that failed.
			for (String allowed : new String[] { "AllowFileTransfer", "AllowAnnouncements", "AllowBrowseDirectory", "AllowInstantMeetings",
					"AllowMeetingAppshare", "AllowExternalCommunities", "AllowAlerts", "AllowPrivacyLists" })
				assertEquals(Boolean.TRUE, cache.getPolicyMap().get(allowed).getAttrValue(), allowed);
			session.signOut();
		} finally {
			server.stop();
		}
	}

	@Test
	void withoutTheUsersSizeAndMeetingPoliciesTheServersLimitAndNoMeetingsHold() throws Exception
	{
		Properties users = new Properties();
		users.setProperty("alice.password", "pw");
		// The user list holds a single shared policy entry and none for size or meetings.
		users.setProperty("policy.1", "2,1");
		CommunityServer server = new CommunityServer(users, null, "localhost");
		int port = server.start(0);
		try {
			RtcSession session = signIn(port, "alice", "pw");
			SametimePolicyCache cache = SametimePolicyCacheMgr.getInstance().getPolicyCache(community(session, "c3"));
			for (long end = System.currentTimeMillis() + 10000; cache.getPolicyMap().get("AllowAnnouncements") == null
					&& System.currentTimeMillis() < end;)
				Thread.sleep(20);
			cache.handleUserPolicyAttributes(queryPolicies(session), true);
			// The file size limit is a Float taken from the server, and instant meetings stay off.
			assertEquals(Float.valueOf(20), cache.getPolicyMap().get("MaxFileTransferSize").getAttrValue());
			assertEquals(Boolean.FALSE, cache.getPolicyMap().get("AllowInstantMeetings").getAttrValue());
			session.signOut();
		} finally {
			server.stop();
		}
	}

	@Test
	void readsTheManagedSettingsGroupsToApply() throws Exception
	{
		// Two groups: the first has one setting without isLocked and one with isLocked false; the
		// second holds one setting.
		String xml = "<ManagedSettings>"
				+ "<settingGroup name=\"com.ibm.collaboration.realtime.community\" lastModDate=\"20240102\">"
				+ "<setting name=\"logoutWhenIdle\" value=\"true\"/>"
				+ "<setting name=\"server\" value=\"localhost\" isLocked=\"false\"/></settingGroup>"
				+ "<settingGroup name=\"other\"><setting name=\"a\" value=\"b\"/></settingGroup></ManagedSettings>";
		SettingsFileParser parser = new SettingsFileParser();
		parser.setUrl("file:managed-settings.xml");
		// getSettingGroups returns every group in the file.
		assertEquals(2, parser.getSettingGroups(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).size());
		// The map names the groups to check, each with the date it was last applied; null means
		// never applied, so the community group counts as an update, while the other group, absent
		// from the map, is not returned.
		List<SettingGroup> updates = parser.getUpdates(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				Collections.singletonMap("com.ibm.collaboration.realtime.community", null));
		assertEquals(1, updates.size());
		List<SettingGroup.Setting> settings = updates.get(0).getSettings();
		assertEquals(2, settings.size());
		// A setting without isLocked is read as locked; only an explicit false unlocks it.
		assertTrue(settings.get(0).locked);
		assertFalse(settings.get(1).locked);
	}

	@Test
	void aLastModDateWithItsZoneIsComparedWithTheAppliedOne() throws Exception
	{
		// The lastModDate carries a time and a zone offset, which parsing must keep.
		String xml = "<ManagedSettings><settingGroup name=\"g\" lastModDate=\"20240102T101010+0100\">"
				+ "<setting name=\"a\" value=\"b\"/></settingGroup></ManagedSettings>";
		SettingsFileParser parser = new SettingsFileParser();
		parser.setUrl("file:managed-settings.xml");
		// The applied date is now, later than the file's, so no group is returned.
		assertEquals(0, parser.getUpdates(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				Collections.singletonMap("g", new java.util.Date())).size());
	}
}

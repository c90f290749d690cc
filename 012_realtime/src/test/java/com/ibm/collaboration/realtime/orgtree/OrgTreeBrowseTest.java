/*
 * Runs the org tree client twice against one cache file. The first run uses a live community
 * server, and RemoteOrgTreeService stores its answers through XmlOrgTreeCacheProvider. The second
 * run uses a community whose session is null, so the same queries can only be answered from that
 * file. Before either run, the Eclipse preferences service is swapped for a proxy that returns
 * each getter's default argument, which lets OrgTreeProps be read outside the framework. The
 * browse helper makes root, children and path queries and checks each answer taken from its event
 * queue.
 */
package com.ibm.collaboration.realtime.orgtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.SocketConnection;

import communityserver.CommunityServer;

/**
 * The org tree is browsed from the community server's org tree service (its shipped org file),
 * then, with the server gone, from the cache file those answers were kept in.
 */
class OrgTreeBrowseTest {

	@TempDir
	Path dir;

	@Test
	void browsesFromTheServerThenFromTheCacheFile() throws Exception {
		// Outside the framework every preference reads its default.
		IPreferencesService defaults = (IPreferencesService) Proxy.newProxyInstance(IPreferencesService.class.getClassLoader(),
				new Class<?>[] { IPreferencesService.class }, (p, m, a) -> m.getName().startsWith("get") && a != null && a.length == 4 ? a[2] : null);
		// The tracker put into InternalPlatform's private preferencesTracker field overrides
		// getService to return the proxy. The filter and the BundleContext proxy, which returns
		// null to every call, are there only so the tracker can be built.
		Field tracker = InternalPlatform.class.getDeclaredField("preferencesTracker");
		tracker.setAccessible(true);
		tracker.set(InternalPlatform.getDefault(), new ServiceTracker<Object, Object>((BundleContext) Proxy.newProxyInstance(
				BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null),
				FrameworkUtil.createFilter("(objectClass=*)"), null) {
			public Object getService() {
				return defaults;
			}
		});
		// as the service factory does: the org tree settings are read from the preferences
		OrgTreeProps.setOrgTreePropertyProvider(new EclipseOrgTreePropertyProvider(community(null)));
		Properties users = new Properties();
		users.setProperty("alice.password", "pw");
		CommunityServer server = new CommunityServer(users, null, "localhost");
		// Port 0 lets the server choose a free port, and the returned port is the one the client
		// connects to.
		int port = server.start(0);
		STSession session = new STSession("orgtree test");
		// The cache file sits in the JUnit temporary directory. The second run therefore reads
		// exactly what the first run wrote, and the file does not exist yet when the first
		// provider is built, so that provider starts empty.
		File cache = dir.resolve("orgtree-cache.xml").toFile();
		try {
			session.loadComponents(new String[] { "com.lotus.sametime.community.STBase" });
			session.start();
			CommunityService community = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
			CountDownLatch in = new CountDownLatch(1);
			community.addLoginListener(new LoginListener() {
				public void loggedIn(LoginEvent event) {
					in.countDown();
				}

				public void loggedOut(LoginEvent event) {
				}
			});
			community.setConnectivity(new Connection[] { new SocketConnection((short) port, 5000) });
			community.loginByPassword("127.0.0.1", "alice", "pw");
			assertTrue(in.await(10, TimeUnit.SECONDS));

			LinkedBlockingQueue<OrgTreeServiceEvent> events = new LinkedBlockingQueue<OrgTreeServiceEvent>();
			// The provider reads the cache file only in its constructor, so this instance starts
			// with nothing cached. Answers from the server are kept in it as they come.
			RemoteOrgTreeService remote = new RemoteOrgTreeService(community(session), new XmlOrgTreeCacheProvider(cache));
			remote.addOrgTreeServiceListener(events::add);
			browse(remote, events);

			// A node id missing from the server's org data must produce a failure event of type 4
			// whose reason names that id.
			remote.queryChildren("nobody", true);
			OrgTreeServiceEvent failed = events.poll(10, TimeUnit.SECONDS);
			assertEquals(4, failed.getType());
			assertEquals("no org node nobody", failed.getReason());
		} finally {
			// Stopping the server here is what leaves the second run nothing but the cache file.
			session.unloadSession();
			server.stop();
		}

		// the server is gone: the same browsing is answered from the file
		LinkedBlockingQueue<OrgTreeServiceEvent> events = new LinkedBlockingQueue<OrgTreeServiceEvent>();
		// A fresh provider re-reads the file written during the first run. With getProtocolSession
		// returning null, passing browse again shows that the answers came from the file.
		RemoteOrgTreeService fromFile = new RemoteOrgTreeService(community(null), new XmlOrgTreeCacheProvider(cache));
		fromFile.addOrgTreeServiceListener(events::add);
		browse(fromFile, events);
	}

	/** The root holds the manager, the manager her two reports, and the path to Bob goes through her. */
	private static void browse(RemoteOrgTreeService svc, LinkedBlockingQueue<OrgTreeServiceEvent> events) throws Exception {
		// Each query is followed by exactly one poll, so each answer is checked against the query
		// just made. If an answer is missing, the poll returns null and the next line fails.
		svc.queryRoot(false);
		OrgTreeServiceEvent root = events.poll(10, TimeUnit.SECONDS);
		assertEquals(1, root.getType());
		assertEquals("Carol Cole", root.getRootNode().getChildren()[0].getName());

		svc.queryChildren("carol", false);
		OrgTreeServiceEvent children = events.poll(10, TimeUnit.SECONDS);
		assertEquals(3, children.getType());
		assertEquals("alice", children.getOrgNodes()[0].getContactId());
		assertEquals("Bob Baker", children.getOrgNodes()[1].getName());

		svc.queryPathByContactId("bob", false);
		OrgTreeServiceEvent path = events.poll(10, TimeUnit.SECONDS);
		assertEquals(5, path.getType());
		// The path event's node is Bob's, reached through Carol, so its path lists her name and
		// then his.
		assertEquals("/Carol Cole/Bob Baker", path.getOrgNodeWithPath().getPath());
	}

	/**
	 * Builds a community whose RtcSession hands out the given STSession, or null when no server
	 * should be reached, and whose user id is alice. Every other method on either proxy returns
	 * null.
	 */
	private static CommunityInternal community(STSession session) {
		RtcSession rtcSession = (RtcSession) Proxy.newProxyInstance(RtcSession.class.getClassLoader(),
				new Class<?>[] { RtcSession.class }, (p, m, a) -> m.getName().equals("getProtocolSession") ? session : null);
		return (CommunityInternal) Proxy.newProxyInstance(CommunityInternal.class.getClassLoader(), new Class<?>[] { CommunityInternal.class },
				(p, m, a) -> m.getName().equals("getRtcSession") ? rtcSession : m.getName().equals("getUserId") ? "alice" : null);
	}
}

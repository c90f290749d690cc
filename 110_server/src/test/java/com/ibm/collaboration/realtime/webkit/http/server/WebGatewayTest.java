/*
 * Runs the web chat gateway's dispatch servlet against a community server started on loopback,
 * feeding it dynamic-proxy requests, responses and an HTTP session in place of a container. The
 * fake session keeps its attributes in one map for the whole test. The gateway session that the
 * servlet stores there on the first request can then be read back and given a toolkit session
 * before login. Each request's direct answer comes back from get. Messages flushed later to a held
 * poll land in a shared byte buffer, which tests check up to 100 times at 50 ms intervals, about 5
 * seconds.
 */
package com.ibm.collaboration.realtime.webkit.http.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.webkit.http.servlets.DispatchServlet;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.SocketConnection;

import communityserver.CommunityServer;

/**
 * The web chat gateway as a web client drives it through the dispatch servlet: start listening
 * for the connection, log in to the community server on loopback, and read the connect message
 * with a poll.
 */
public class WebGatewayTest {

	/**
	 * Backs the fake session's attributes; the servlet puts the gateway session here under
	 * "stSession", which the tests read back after the first request.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Only getId, getAttribute and setAttribute do anything; getId always answers "web1", and
	 * every other call answers null.
	 */
	private final HttpSession httpSession = proxy(HttpSession.class, (p, m, a) -> {
		switch (m.getName()) {
		case "getId": return "web1";
		case "getAttribute": return attributes.get(a[0]);
		case "setAttribute": attributes.put((String) a[0], a[1]); return null;
		default: return null;
		}
	});

	/** What the queue service flushes to held poll responses. */
	private final java.io.ByteArrayOutputStream flushed = new java.io.ByteArrayOutputStream();
	/**
	 * Every response's output stream is this one object, so flushed messages pile up in flushed
	 * until a test resets it; writes lock flushed because the gateway can flush from another
	 * thread while a test reads it.
	 */
	private final javax.servlet.ServletOutputStream out = new javax.servlet.ServletOutputStream() {
		public void write(int b) {
			synchronized (flushed) {
				flushed.write(b);
			}
		}

		// Always ready, so a writer never waits for a write listener.
		public boolean isReady() {
			return true;
		}

		public void setWriteListener(javax.servlet.WriteListener listener) {
		}
	};

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
		// The unchecked cast holds because the proxy implements exactly the one interface asked
		// for; the handler also sees Object calls such as toString.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
	}

	/**
	 * Sends one GET for path and returns only what the servlet wrote through getWriter; anything
	 * written through getOutputStream goes to the shared out instead, so answers to held polls
	 * never appear in the returned text.
	 */
	private String get(DispatchServlet servlet, String path, Map<String, String> params) throws Exception {
		StringWriter body = new StringWriter();
		PrintWriter writer = new PrintWriter(body);
		HttpServletRequest request = proxy(HttpServletRequest.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getMethod": return "GET";
			case "getPathInfo": return path;
			case "getParameter": return params.get(a[0]);
			// Splits a comma list into values: "bob,carol" gives two, and a missing parameter
			// gives null.
			case "getParameterValues": return params.containsKey(a[0]) ? params.get(a[0]).split(",") : null;
			case "getSession": return httpSession;
			default: return null;
			}
		});
		// Methods returning boolean answer false, since a proxy can't return null where a
		// primitive is expected; any other call answers null.
		HttpServletResponse response = proxy(HttpServletResponse.class,
				(p, m, a) -> "getWriter".equals(m.getName()) ? writer : "getOutputStream".equals(m.getName()) ? out
						: m.getReturnType() == boolean.class ? false : null);
		servlet.service(request, response);
		// Pushes anything held in the print writer into body before it is read.
		writer.flush();
		return body.toString();
	}

	@Test
	void webUserLogsInAndPollsTheConnectMessage() throws Exception {
		Properties users = new Properties();
		// Users and passwords come from the community server's bundled properties.
		users.load(CommunityServer.class.getResourceAsStream("users.properties"));
		// The bundled storage is copied to a temporary file, so the server can write to it without
		// touching the resource; the file is deleted in finally.
		File storage = File.createTempFile("storage", ".properties");
		Files.copy(CommunityServer.class.getResourceAsStream("storage.properties"), storage.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		CommunityServer server = new CommunityServer(users, storage, "localhost");
		// Returns the port the server listens on, which every toolkit session below connects to.
		int port = server.start(0);
		try {
			DispatchServlet servlet = new DispatchServlet();
			// Every config call answers null, so the servlet starts with no init parameters.
			servlet.init(proxy(ServletConfig.class, (p, m, a) -> null));
			Map<String, String> params = new HashMap<String, String>();
			// nothing queued yet: the poll is answered empty and held for the next message
			JSONObject firstPoll = JSONObject.parse(get(servlet, "/poll", params));
			assertEquals(200, ((Number) firstPoll.get("status")).intValue());
			assertTrue(((List<?>) firstPoll.get("result")).isEmpty());

			// the Sametime session of the web user, pointed at the test server's port
			STSession stSession = new STSession("web1-st");
			// Loads the community base plus the storage and buddy list components; the buddy list
			// one serves the later /buddyList request.
			stSession.loadComponents(new String[] { "com.lotus.sametime.community.STBase",
					"com.lotus.sametime.storage.StorageComp", "com.lotus.sametime.buddylist.BLComp" });
			stSession.start();
			((CommunityService) stSession.getCompApi("com.lotus.sametime.community.STBase"))
					.setConnectivity(new Connection[] { new SocketConnection((short) port, 5000) });
			// The gateway session exists only after a request has gone through the servlet, so the
			// first poll must come before this; the login then uses this toolkit session, pointed
			// at the test port.
			SametimeSession session = (SametimeSession) attributes.get("stSession");
			session.setAttribute("stServerAppSession", stSession);

			// Registering for connect before login makes the gateway queue the connect message to
			// the held poll.
			params.put("listeners", "[{\"name\":\"connect\"}]");
			get(servlet, "/addListener", params);
			// Cleared so the listener list isn't sent along with the login.
			params.clear();
			params.put("userid", "alice");
			params.put("password", "alice1");
			params.put("host", "localhost");
			// The login's direct answer only reports status 200; the connect message arrives later
			// through the shared output stream.
			assertTrue(get(servlet, "/login", params).contains("\"status\":200"));

			String json = "";
			// Waits until anything is flushed, at most 100 times 50 ms; if nothing comes, the
			// parse below fails.
			for (int i = 0; i < 100 && json.isEmpty(); i++) {
				Thread.sleep(50);
				synchronized (flushed) {
					json = flushed.toString("UTF-8");
				}
			}
			// The connect message is the first element of the flushed answer's result array.
			JSONObject connect = (JSONObject) ((JSONArray) JSONObject.parse(json).get("result")).get(0);
			assertEquals("connect", connect.get("type"));
			Map<?, ?> localPerson = (Map<?, ?>) ((Map<?, ?>) connect.get("message")).get("localPerson");
			assertEquals("Alice Archer", localPerson.get("displayName"));
			// The id sent to the client is the local person's id in the gateway session.
			assertEquals(session.getLocalPerson().getId(), localPerson.get("id"));
			// A path the dispatcher doesn't know is answered directly with an "Unknown command"
			// text.
			assertTrue(get(servlet, "/nothing", params).contains("Unknown command"));

			// her contact list: nothing stored under the gateway's key, so the buddy list service's
			synchronized (flushed) {
				// Emptied so the wait below reads only what answers the buddy list request.
				flushed.reset();
			}
			get(servlet, "/poll", params);
			get(servlet, "/buddyList", params);
			// Loops until the flushed text contains the expected contact's name, at most about 5
			// seconds.
			for (int i = 0; i < 100 && !json.contains("Bob"); i++) {
				Thread.sleep(50);
				synchronized (flushed) {
					json = flushed.toString("UTF-8");
				}
			}
			// Passing json as the message shows the flushed text when the check fails.
			assertTrue(json.contains("\"buddyList\"") && json.contains("Bob"), json);
		} finally {
			// Stopping the server and deleting the temporary file run even when an assertion
			// fails.
			server.stop();
			storage.delete();
		}
	}

	/** Signs the users others in to the server at port, then alice through the servlet with listeners. */
	private void signIn(DispatchServlet servlet, int port, String listeners, String... others) throws Exception {
		// One map is reused, so the listeners parameter set for the web user is still present
		// during that user's login.
		Map<String, String> params = new HashMap<String, String>();
		get(servlet, "/poll", params);
		// The web user is appended last, so every other user is already signed in when the gateway
		// logs in.
		List<String> names = new java.util.ArrayList<String>(java.util.Arrays.asList(others));
		names.add("alice");
		for (String user : names) {
			// Including user and port keeps each session name distinct within a run and across
			// test servers.
			STSession stSession = new STSession("web-" + user + port);
			stSession.loadComponents(new String[] { "com.lotus.sametime.community.STBase",
					"com.lotus.sametime.im.ImComp", "com.lotus.sametime.lookup.LookupComp" });
			stSession.start();
			CommunityService community = (CommunityService) stSession.getCompApi("com.lotus.sametime.community.STBase");
			community.setConnectivity(new Connection[] { new SocketConnection((short) port, 5000) });
			// The web user goes through the gateway: the session made by the first poll gets this
			// toolkit session, listeners are registered and the login request is sent; the others
			// log in directly with their id plus "1" as password.
			if (user.equals("alice")) {
				((SametimeSession) attributes.get("stSession")).setAttribute("stServerAppSession", stSession);
				params.put("listeners", listeners);
				get(servlet, "/addListener", params);
				params.put("userid", "alice");
				params.put("password", "alice1");
				params.put("host", "localhost");
				get(servlet, "/login", params);
			} else {
				community.loginByPassword("localhost", user, user + "1");
			}
			// Waits at most about 5 seconds for each login; the loop ends quietly if the login
			// never completes.
			for (int i = 0; i < 100 && !community.isLoggedIn(); i++)
				Thread.sleep(50);
		}
	}

	@Test
	void searchForAtMostOneMatchAnswersWithOne() throws Exception {
		Properties users = new Properties();
		users.load(CommunityServer.class.getResourceAsStream("users.properties"));
		// Adds a second user whose id also begins with the search text.
		users.setProperty("alan.password", "alan1");
		users.setProperty("alan.name", "Alan Abel");
		// Left empty here, unlike the copy made in the first test.
		File storage = File.createTempFile("storage", ".properties");
		CommunityServer server = new CommunityServer(users, storage, "localhost");
		int port = server.start(0);
		try {
			DispatchServlet servlet = new DispatchServlet();
			servlet.init(proxy(ServletConfig.class, (p, m, a) -> null));
			// An empty listener list is registered; the poll held by signIn receives the search
			// answer.
			signIn(servlet, port, "[]");
			// "al" names both alice and alan
			Map<String, String> params = new HashMap<String, String>();
			// With unique-only off and a cap of one, the two matching users must be trimmed to a
			// single match.
			params.put("uniqueOnly", "false");
			params.put("maxResults", "1");
			get(servlet, "/search/al", params);
			String json = "";
			// Waits until the dirSearch message is flushed, at most about 5 seconds.
			for (int i = 0; i < 100 && !json.contains("dirSearch"); i++) {
				Thread.sleep(50);
				synchronized (flushed) {
					json = flushed.toString("UTF-8");
				}
			}
			JSONObject search = (JSONObject) ((JSONArray) JSONObject.parse(json).get("result")).get(0);
			assertEquals(1, ((List<?>) ((Map<?, ?>) search.get("message")).get("matches")).size(), json);
		} finally {
			server.stop();
			storage.delete();
		}
	}

	@Test
	void chatWithTwoPartnersIsReportedAsNotStarted() throws Exception {
		DispatchServlet servlet = new DispatchServlet();
		servlet.init(proxy(ServletConfig.class, (p, m, a) -> null));
		Map<String, String> params = new HashMap<String, String>();
		get(servlet, "/poll", params);
		((SametimeSession) attributes.get("stSession")).setAttribute("stServerAppSession", new STSession("web3-st"));
		params.put("conversationId", "c1");
		// Two invitees in one comma list, which getParameterValues splits.
		params.put("inviteList", "bob,carol");
		get(servlet, "/chat/start", params);
		String json;
		// No community server is started, and flushed is read right after the request without
		// waiting, so the error must be flushed while /chat/start runs.
		synchronized (flushed) {
			json = flushed.toString("UTF-8");
		}
		// The error names the conversation it refers to.
		assertTrue(json.contains("\"type\":\"error\"") && json.contains("\"conversationId\":\"c1\""), json);
	}

	@Test
	void webUserWithTwoOpenChatsStopsListeningForChats() throws Exception {
		Properties users = new Properties();
		users.load(CommunityServer.class.getResourceAsStream("users.properties"));
		File storage = File.createTempFile("storage", ".properties");
		CommunityServer server = new CommunityServer(users, storage, "localhost");
		int port = server.start(0);
		try {
			DispatchServlet servlet = new DispatchServlet();
			servlet.init(proxy(ServletConfig.class, (p, m, a) -> null));
			// The web user listens for connect and chatreceive; the other two users sign in first.
			signIn(servlet, port, "[{\"name\":\"connect\"},{\"name\":\"chatreceive\",\"config\":{}}]", "bob", "carol");
			Map<String, String> params = new HashMap<String, String>();
			String json = "";
			// Starts one chat per partner, using the partner's id as the conversation id.
			for (String partner : new String[] { "bob", "carol" }) {
				params.put("conversationId", partner);
				params.put("inviteList", partner);
				get(servlet, "/chat/start", params);
			}
			// Here messages arrive in each poll's direct answer, which is appended; split gives
			// one more piece than there are matches, so 3 pieces means both chats were reported
			// opened.
			for (int i = 0; i < 100 && json.split("textConnectionOpened").length < 3; i++) {
				Thread.sleep(50);
				json += get(servlet, "/poll", params);
			}
			// closing the two chats leaves none open and tells the web user of each
			params.put("listeners", "[{\"name\":\"chatreceive\"}]");
			get(servlet, "/removeListener", params);
			json = get(servlet, "/poll", params);
			// 3 pieces means exactly two close events, one per chat.
			assertEquals(3, json.split("textConnectionClosed").length, json);
		} finally {
			server.stop();
			storage.delete();
		}
	}

	@Test
	void richTextKeepsItsFormattingWithoutActiveMarkup() {
		// Trace: the bold tags and image stay, the image's onload= has its equals sign escaped to
		// &#61;, both iframe tags get their opening bracket escaped, and the link's javascript:
		// scheme becomes #.
		String text = com.ibm.collaboration.realtime.webkit.http.server.session.HTMLUtil.filterActiveContent(
				"<b>hi</b> <img src=\"smile.png\" onload=\"count()\"><iframe src=\"page.html\"></iframe>"
						+ "<a href=\"javascript:next()\">next</a>");
		assertEquals("<b>hi</b> <img src=\"smile.png\" onload&#61;\"count()\">&lt;iframe src=\"page.html\">&lt;/iframe>"
				+ "<a href=\"#next()\">next</a>", text);
	}

	@Test
	void authTakesNoPasswordInTheAddress() throws Exception {
		// One-slot array so the response lambda can record the error code.
		int[] status = new int[1];
		HttpServletRequest request = proxy(HttpServletRequest.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getMethod": return "GET";
			case "getProtocol": return "HTTP/1.1";
			// Every parameter answers the user id except password, so the request carries the
			// password in its query.
			case "getParameter": return "password".equals(a[0]) ? "alice1" : "alice";
			default: return null;
			}
		});
		HttpServletResponse response = proxy(HttpServletResponse.class, (p, m, a) -> {
			if (m.getName().equals("sendError"))
				status[0] = (Integer) a[0];
			return m.getReturnType() == boolean.class ? false : null;
		});
		new com.ibm.collaboration.realtime.webkit.http.server.servlets.AuthServlet().service(request, response);
		// A GET carrying a password is refused with 405 Method Not Allowed.
		assertEquals(HttpServletResponse.SC_METHOD_NOT_ALLOWED, status[0]);
	}
}

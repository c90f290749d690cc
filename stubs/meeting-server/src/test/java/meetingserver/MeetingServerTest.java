package meetingserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import communityserver.CommunityServer;

/**
 * The room protocol as the client speaks it: the room password at join, every change reaching
 * every participant in order, leaving; the rooms API's owner rule; the community's login tokens;
 * the licence always refused.
 */
class MeetingServerTest {

	private MeetingServer server;
	private String base;

	@BeforeEach
	void start() throws Exception {
		Properties users = MeetingServer.load(getClass().getResourceAsStream("/communityserver/users.properties"));
		Properties rooms = MeetingServer.load(MeetingServer.class.getResourceAsStream("rooms.properties"));
		Properties settings = MeetingServer.load(MeetingServer.class.getResourceAsStream("server.properties"));
		server = new MeetingServer(users, settings, rooms);
		base = "http://127.0.0.1:" + server.start(0);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/** One user's session, logged in with the login form. */
	private class Session {
		final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		Session(String user, String password) throws Exception {
			assertEquals(200, call("POST", "/rtcauth/j_security_check", "j_username=" + user + "&j_password=" + password).statusCode());
		}

		HttpResponse<String> call(String method, String path, String body) throws Exception {
			HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
			if (body != null && body.startsWith("{")) {
				b.header("Content-Type", "application/json; charset=UTF-8");
			} else if (body != null) {
				b.header("Content-Type", "application/x-www-form-urlencoded");
			}
			b.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
			return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
		}

		String ok(String method, String path, String body) throws Exception {
			HttpResponse<String> r = call(method, path, body);
			assertEquals(200, r.statusCode(), r.body());
			return r.body();
		}

		JSONObject json(String method, String path, String body) throws Exception {
			return JSONObject.parse(ok(method, path, body));
		}
	}

	private static String describe(JSONArray ops) {
		StringBuilder sb = new StringBuilder();
		for (Object o : ops) {
			JSONObject op = (JSONObject) o;
			sb.append(op.get("t")).append(' ').append(op.get("c")).append(' ').append(op.get("k")).append('=').append(op.get("v")).append(';');
		}
		return sb.toString();
	}

	@Test
	void participantsOfARoomSeeEachOthersChangesInOrder() throws Exception {
		Session alice = new Session("alice", "alice1");
		Session bob = new Session("bob@localhost", "bob1");
		assertEquals(401, new Session("carol", "carol1").call("POST", "/rtc/join?space=planning", "{\"password\":\"wrong\",\"user\":{}}").statusCode());

		JSONObject joined = alice.json("POST", "/rtc/join?space=planning", "{\"password\":\"plan1\",\"user\":{\"clientType\":\"rich\"}}");
		assertEquals("alice@localhost", joined.get("loginId"));
		assertEquals("planning", joined.get("roomName"));
		JSONObject state = alice.json("GET", "/rtc/updates?space=planning&seq=0", null);
		long seq = (Long) state.get("seq");

		bob.json("POST", "/rtc/join?space=planning", "{\"password\":\"plan1\",\"user\":{}}");
		bob.ok("POST", "/rtc/op?space=planning", "{\"c\":\"Polls\",\"t\":\"change\",\"k\":\"q1\",\"v\":\"yes\"}");
		bob.ok("POST", "/rtc/op?space=planning", "{\"c\":\"ChatChannel\",\"t\":\"message\",\"v\":\"hello\"}");
		JSONObject updates = alice.json("GET", "/rtc/updates?space=planning&seq=" + seq, null);
		String seen = describe((JSONArray) updates.get("ops"));
		assertTrue(seen.startsWith("change UserMap bob@localhost=bob@localhost;change UserMap bob@localhost.userInfo={"), seen);
		assertTrue(seen.endsWith("change Polls q1=yes;message ChatChannel null=hello;"), seen);

		bob.ok("POST", "/rtc/leave?space=planning", "{}");
		updates = alice.json("GET", "/rtc/updates?space=planning&seq=" + updates.get("seq"), null);
		seen = describe((JSONArray) updates.get("ops"));
		assertTrue(seen.endsWith("remove UserMap bob@localhost=bob@localhost;"), seen);
		assertEquals(403, bob.call("GET", "/rtc/updates?space=planning&seq=1", null).statusCode());
		assertEquals(403, bob.call("POST", "/rtc/op?space=planning", "{\"c\":\"Polls\",\"t\":\"change\",\"k\":\"q1\",\"v\":\"no\"}").statusCode());
	}

	@Test
	void onlyTheOwnerChangesARoomAndATemporaryRoomEndsWithItsLastParticipant() throws Exception {
		Session alice = new Session("alice", "alice1");
		Session bob = new Session("bob", "bob1");
		JSONObject room = alice.json("POST", "/stmeetings/restapi", "name=Instant&permaName=p1&isUnlisted=true&isDisposable=true");
		String id = (String) room.get("id");
		assertEquals(403, bob.call("POST", "/stmeetings/restapi/" + id, "newPassword=mine").statusCode());
		JSONArray found = (JSONArray) bob.json("GET", "/stmeetings/restapi?permaName=p1&owner=alice%40localhost", null).get("results");
		assertEquals(id, ((JSONObject) found.get(0)).get("id"));
		JSONArray mine = (JSONArray) alice.json("GET", "/stmeetings/restapi?myRooms=true", null).get("results");
		assertEquals(1, mine.size(), "temporary rooms are not among one's rooms");

		bob.json("POST", "/rtc/join?space=" + id, "{\"user\":{}}");
		bob.ok("POST", "/rtc/leave?space=" + id, "{}");
		assertEquals(404, alice.call("GET", "/stmeetings/restapi/" + id, null).statusCode());
		assertEquals(410, bob.call("GET", "/rtc/updates?space=" + id + "&seq=1", null).statusCode());
	}

	@Test
	void aLoginTokenOfTheCommunityOpensASessionAndAnUnknownOneDoesNot() throws Exception {
		CommunityServer community = new CommunityServer(MeetingServer.load(getClass().getResourceAsStream("/communityserver/users.properties")), null, "localhost");
		Properties settings = MeetingServer.load(MeetingServer.class.getResourceAsStream("server.properties"));
		settings.setProperty("community.server", "localhost:" + community.start(0));
		MeetingServer sso = new MeetingServer(MeetingServer.load(getClass().getResourceAsStream("/communityserver/users.properties")), settings, new Properties());
		String ssoBase = "http://127.0.0.1:" + sso.start(0);
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(settings.getProperty("community.server").split(":")[1]))) {
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			out.write("LOGIN\tcarol\tcarol1\t0\t32\t0\t\nTOKEN\t1\n");
			out.flush();
			String line;
			while (!(line = in.readLine()).startsWith("TOKEN_OK")) {
			}
			HttpClient http = HttpClient.newHttpClient();
			HttpResponse<String> verified = http.send(HttpRequest.newBuilder(URI.create(ssoBase + "/verify.jsp?format=json"))
					.header("Cookie", "LtpaToken=" + line.split("\t")[3]).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, verified.statusCode());
			assertEquals("carol@localhost", verified.headers().firstValue("X-User-Email").orElse(null));
			assertEquals(401, http.send(HttpRequest.newBuilder(URI.create(ssoBase + "/verify.jsp?format=json"))
					.header("Cookie", "LtpaToken=madeUp").build(), HttpResponse.BodyHandlers.ofString()).statusCode());
		} finally {
			sso.stop();
			community.stop();
		}
	}

	@Test
	void theLicenceIsNeverGranted() throws Exception {
		HttpResponse<String> r = new Session("alice", "alice1").call("GET", "/bcsa/service/secure/license", null);
		assertFalse((Boolean) JSONObject.parse(r.body()).get("licensed"));
	}
}

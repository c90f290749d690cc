package meetingserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The team-session server's login, as the team sessions' list is fetched with it. */
class TeamSessionServerTest {

	@Test
	void aWrongPasswordGetsNoSessionsAndTheRightOneTheUsersSessions() throws Exception {
		MeetingServer server = new MeetingServer(MeetingServer.load(getClass().getResourceAsStream("/communityserver/users.properties")),
				MeetingServer.load(MeetingServer.class.getResourceAsStream("server.properties")),
				MeetingServer.load(MeetingServer.class.getResourceAsStream("rooms.properties")));
		String base = "http://127.0.0.1:" + server.start(0);
		try {
			assertEquals(401, fetch(base, "alice", "wrong").statusCode());
			HttpResponse<String> list = fetch(base, "alice", "alice1");
			assertEquals(200, list.statusCode());
			assertTrue(list.body().contains("<text>weekly</text></entrydata><entrydata><text>Weekly team session</text>"), list.body());
			assertFalse(list.body().contains("managers"), "a session of other members is not listed");
		} finally {
			server.stop();
		}
	}

	private static HttpResponse<String> fetch(String base, String user, String password) throws Exception {
		HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		http.send(HttpRequest.newBuilder(URI.create(base + "/names.nsf?Login")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("username=" + user + "&password=" + password + "&redirectto= ")).build(),
				HttpResponse.BodyHandlers.ofString());
		return http.send(HttpRequest.newBuilder(URI.create(base + "/teamsessions")).build(), HttpResponse.BodyHandlers.ofString());
	}
}

// Stand-in for the team-session server, which can't be had; served from the meeting server
// stand-in, written from the client's callers (048's ITCSettings.fetchServerPlaces and
// readServerPlaces, ITDlgPlacePassword). The sessions themselves run as places on the community
// server.
package meetingserver;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

import meetingserver.MeetingServer.Call;
import meetingserver.MeetingServer.User;

/**
 * <ul>
 * <li>POST /names.nsf?Login (username, password): signs in against the users file and sets the
 * session cookie; a wrong password gets 401 and no cookie.</li>
 * <li>GET /teamsessions (the team settings' server URL): the sessions the signed-in user may open,
 * as view entries whose columns are 0 the id (the place's name on the community server), 1 the
 * name, 2 the description, 3 the members, 4 the moderator, 5 the password encoded as the client
 * reads it (empty: none).</li>
 * </ul>
 * The sessions are the team.{id}.* entries of the rooms file: name, moderator (a user id),
 * password, description, members (user ids; empty: everyone).
 */
class TeamSessionServer {

	private final MeetingServer server;
	private final Properties roomsFile;

	TeamSessionServer(MeetingServer server, Properties roomsFile) {
		this.server = server;
		this.roomsFile = roomsFile;
	}

	void register() {
		server.route("/names.nsf", this::login);
		server.route("/teamsessions", this::sessions);
	}

	private void login(Call c) throws IOException {
		User u = server.checkPassword(String.valueOf(c.param("username")), String.valueOf(c.param("password")));
		if (u == null) {
			c.text(401, "wrong user name or password");
			return;
		}
		c.header("Set-Cookie", MeetingServer.SESSION_COOKIE + "=" + server.newSession(u) + "; Path=/");
		c.text(200, "logged in as " + u.name);
	}

	private void sessions(Call c) throws Exception {
		User u = c.user();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><viewentries>");
		for (String key : new TreeSet<String>(roomsFile.stringPropertyNames())) {
			String[] k = key.split("\\.", 3);
			if (k.length < 3 || !k[0].equals("team") || !k[2].equals("name")) {
				continue;
			}
			String prefix = "team." + k[1] + ".";
			String members = roomsFile.getProperty(prefix + "members", "").trim();
			User moderator = server.findUser(roomsFile.getProperty(prefix + "moderator"));
			if (members.length() > 0 && !Arrays.asList(members.split("\\s*,\\s*")).contains(u.id)
					&& (moderator == null || !moderator.id.equals(u.id))) {
				continue;
			}
			xml.append("<viewentry>");
			for (String column : new String[] { k[1], roomsFile.getProperty(key), roomsFile.getProperty(prefix + "description", ""),
					members, moderator == null ? "" : moderator.name, encode(roomsFile.getProperty(prefix + "password", "")) }) {
				xml.append("<entrydata><text>").append(column.replace("&", "&amp;").replace("<", "&lt;")).append("</text></entrydata>");
			}
			xml.append("</viewentry>");
		}
		c.reply(200, "text/xml", xml.append("</viewentries>").toString());
	}

	/**
	 * The password as the client decodes it: each character as two digits of its code less 23;
	 * characters outside '!'..'z' and '%' first as %XX.
	 */
	static String encode(String password) {
		StringBuilder escaped = new StringBuilder();
		for (char ch : password.toCharArray()) {
			escaped.append(ch >= '!' && ch <= 'z' && ch != '%' ? String.valueOf(ch) : String.format("%%%02X", (int) ch));
		}
		StringBuilder sb = new StringBuilder();
		for (char ch : escaped.toString().toCharArray()) {
			sb.append(String.format("%02d", ch - 23));
		}
		return sb.toString();
	}
}

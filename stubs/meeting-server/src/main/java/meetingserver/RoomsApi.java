// Stand-in for the meeting server, which can't be had: the rooms API of the meetings shelf
// (/stmeetings/restapi), written from its callers in the meeting parts.
package meetingserver;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.Locale;

import meetingserver.MeetingServer.Call;
import meetingserver.MeetingServer.User;

/**
 * <ul>
 * <li>GET /stmeetings/restapi?query: {"results": [rooms]}. Queries: myRooms=true (the rooms the
 * caller owns or manages, temporary ones left out), byOwner=user, search=text (listed rooms whose
 * name, description or owner holds it; with searchType=unListed the unlisted rooms of exactly that
 * name), and for one room id=, permaName= with owner=, joinPath= (room/owner/permaName) or
 * originType= with originId=, answered 404 when there is none. No query lists the listed rooms.</li>
 * <li>GET /stmeetings/restapi/{id}: {"results": [the room]}.</li>
 * <li>POST /stmeetings/restapi: a new room of the caller (name, password, description,
 * isUnlisted, permaName, isDisposable, allowsVideo), or with id= a change to that room.
 * 409 with the room when the caller already has a room of that permaName.</li>
 * <li>POST /stmeetings/restapi/{id}: a change: name, description, password or newPassword
 * (empty: none), isUnlisted, allowsVideo, conferencingInfo and callData (the room's conference
 * call), addManager, removeManager. Only the owner and the managers may change or delete a room.</li>
 * <li>DELETE /stmeetings/restapi/{id}.</li>
 * </ul>
 */
class RoomsApi {

	private static final String PATH = "/stmeetings/restapi/";

	private final MeetingServer server;

	RoomsApi(MeetingServer server) {
		this.server = server;
	}

	void serve(Call c) throws Exception {
		User u = c.user();
		String id = c.path.startsWith(PATH) && c.path.length() > PATH.length() ? c.path.substring(PATH.length()) : null;
		Room r = server.room(id != null ? id : c.param("id"));
		if (r != null && r.chat) {
			r = null;
		}
		if ("GET".equals(c.method) && id == null) {
			list(c, u);
		} else if (r == null && (id != null || c.param("id") != null)) {
			c.text(404, "no such room");
		} else if ("GET".equals(c.method)) {
			c.json(200, results(r));
		} else if ("POST".equals(c.method) && r == null) {
			create(c, u);
		} else if (!r.isManagedBy(u.login())) {
			c.text(403, "only the room's owner and managers may change it");
		} else if ("POST".equals(c.method)) {
			change(c, r);
			c.json(200, r.toJson());
		} else if ("DELETE".equals(c.method)) {
			server.removeRoom(r);
			c.text(200, "");
		} else {
			c.text(405, "not allowed: " + c.method);
		}
	}

	private static JSONObject results(Room... rooms) {
		JSONArray list = new JSONArray();
		for (Room r : rooms) {
			list.add(r.toJson());
		}
		JSONObject answer = new JSONObject();
		answer.put("results", list);
		return answer;
	}

	private void list(Call c, User u) throws Exception {
		String search = c.param("search");
		User byOwner = c.param("byOwner") == null ? null : server.findUser(c.param("byOwner"));
		User owner = c.param("owner") == null ? null : server.findUser(c.param("owner"));
		boolean one = c.param("id") != null || c.param("permaName") != null || c.param("joinPath") != null || c.param("originType") != null;
		JSONArray found = new JSONArray();
		for (Room r : server.rooms()) {
			boolean take;
			if (r.chat) {
				take = false;
			} else if ("true".equals(c.param("myRooms"))) {
				take = !r.disposable && r.isManagedBy(u.login());
			} else if (c.param("byOwner") != null) {
				take = byOwner != null && byOwner.login().equals(r.owner) && (!r.unlisted || r.isManagedBy(u.login()));
			} else if (search != null && "unListed".equals(c.param("searchType"))) {
				take = r.unlisted && r.name.equalsIgnoreCase(search.trim());
			} else if (search != null) {
				take = !r.unlisted && (r.name + " " + r.description + " " + r.ownerName).toLowerCase(Locale.ROOT)
						.contains(search.trim().toLowerCase(Locale.ROOT));
			} else if (c.param("id") != null) {
				take = r.id.equals(c.param("id"));
			} else if (c.param("permaName") != null) {
				take = owner != null && owner.login().equals(r.owner) && c.param("permaName").equals(r.permaName);
			} else if (c.param("joinPath") != null) {
				take = c.param("joinPath").equals("room/" + r.owner + "/" + r.permaName);
			} else if (one) {
				take = false;
			} else {
				take = !r.unlisted;
			}
			if (take) {
				found.add(r.toJson());
			}
		}
		if (one && found.isEmpty()) {
			c.text(404, "no such room");
			return;
		}
		JSONObject answer = new JSONObject();
		answer.put("results", found);
		c.json(200, answer);
	}

	private void create(Call c, User u) throws Exception {
		String name = c.param("name");
		if (name == null || name.trim().length() == 0) {
			c.text(400, "a room needs a name");
			return;
		}
		String permaName = c.param("permaName");
		for (Room other : server.rooms()) {
			if (permaName != null && permaName.equals(other.permaName) && u.login().equals(other.owner)) {
				c.json(409, other.toJson());
				return;
			}
		}
		Room r = new Room(server.newRoomId(), false);
		r.owner = u.login();
		r.ownerName = u.name;
		r.permaName = permaName != null ? permaName : r.id;
		r.disposable = Boolean.parseBoolean(c.param("isDisposable"));
		change(c, r);
		server.addRoom(r);
		c.json(200, r.toJson());
	}

	private void change(Call c, Room r) {
		if (c.param("name") != null && c.param("name").trim().length() > 0) {
			r.name = c.param("name").trim();
		}
		if (c.param("description") != null) {
			r.description = c.param("description");
		}
		if (c.param("newPassword") != null) {
			r.password = c.param("newPassword");
		} else if (c.param("password") != null) {
			r.password = c.param("password");
		}
		if (c.param("isUnlisted") != null) {
			r.unlisted = Boolean.parseBoolean(c.param("isUnlisted"));
		}
		if (c.param("allowsVideo") != null) {
			r.allowsVideo = Boolean.parseBoolean(c.param("allowsVideo"));
		}
		if (c.param("conferencingInfo") != null) {
			r.conferencingInfo = c.param("conferencingInfo");
		}
		if (c.param("callData") != null) {
			r.callData = c.param("callData");
		}
		for (String m : c.params("addManager")) {
			if (!r.managers.contains(login(m))) {
				r.managers.add(login(m));
			}
		}
		for (String m : c.params("removeManager")) {
			r.managers.remove(login(m));
		}
	}

	private String login(String name) {
		User u = server.findUser(name);
		return u == null ? name : u.login();
	}
}

// Stand-in for the advanced server (persistent chat rooms, the broadcast tools' server), which
// can't be had; served from the meeting server stand-in, written from the client's callers (022's
// AdvancedLicense and HTTPUtils, 071's persistent chat).
package meetingserver;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meetingserver.MeetingServer.Call;
import meetingserver.MeetingServer.Route;
import meetingserver.MeetingServer.User;

/**
 * <ul>
 * <li>/bcsa/service/secure/license: the licence check. This stand-in has no licences to give, so it
 * always answers not licensed.</li>
 * <li>/stadvanced/search?mode=userPrincipal: the caller's principal name (the user's login).</li>
 * <li>/bcsa/servlet/rpcrouter: the SOAP router; it serves the group service, see {@link GroupService},
 * and the skill tap service, see {@link SkillTapService}, whose response counts are at
 * /bcsa/service/secure/skilltap/response-count/all/.</li>
 * <li>/stadvanced/persistentChat?action=...: persistent chat, one entry of {@link #actions} per
 * action: version (to anyone), getUserPersistentChatTree (XML), getChatDetails (meetingId), getChatText
 * (meetingId or chatId).</li>
 * </ul>
 * The chat rooms are the chat.* rooms of the rooms file; people join and talk in them with the room
 * protocol. A line sent on a chat room's CHAT container is stamped with its sender and time and is
 * part of the room's transcript. Further calls of the advanced server are added with
 * {@link MeetingServer#route} and further actions in {@link #actions}.
 */
class AdvancedServer {

	static final String CHAT = "CHAT";
	static final String ROOT_FOLDER = "userRootFolderId";

	private final MeetingServer server;
	final Map<String, Route> actions = new HashMap<String, Route>();

	AdvancedServer(MeetingServer server) {
		this.server = server;
	}

	void register() {
		server.route("/bcsa/service/secure/license", c -> {
			JSONObject answer = new JSONObject();
			answer.put("licensed", Boolean.FALSE);
			c.json(200, answer);
		});
		server.route("/stadvanced/search", this::search);
		server.route("/stadvanced/persistentChat", this::persistentChat);
		SkillTapService skillTap = new SkillTapService(server);
		server.route("/bcsa/servlet/rpcrouter", new GroupService(server, skillTap)::serve);
		server.route("/bcsa/service/secure/skilltap/response-count/all/", skillTap::responseCount);
		actions.put("version", this::version);
		actions.put("getUserPersistentChatTree", this::tree);
		actions.put("getChatDetails", this::details);
		actions.put("getChatText", this::text);
	}

	private void search(Call c) throws Exception {
		User u = c.user();
		JSONObject answer = new JSONObject();
		answer.put("principalName", u.login());
		c.json(200, answer);
	}

	private void persistentChat(Call c) throws Exception {
		// the release is no user's data: asked for with the login token (skill tap), which this
		// stand-in can't check, it is answered to anyone
		if (!"version".equals(c.param("action"))) {
			c.user();
		}
		Route action = actions.get(c.param("action"));
		if (action == null) {
			c.text(400, "unknown action " + c.param("action"));
		} else {
			action.serve(c);
		}
	}

	private void version(Call c) throws IOException {
		JSONObject v = new JSONObject();
		v.put("major-version", Long.valueOf(9));
		v.put("minor-version", Long.valueOf(0));
		v.put("release", Double.valueOf(9.0));
		v.put("fix-level", Long.valueOf(0));
		JSONArray content = new JSONArray();
		content.add(v);
		JSONObject answer = new JSONObject();
		answer.put("content", content);
		c.json(200, answer);
	}

	private void tree(Call c) throws Exception {
		User u = c.user();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tree>");
		xml.append("<folder id=\"").append(ROOT_FOLDER).append("\" displayName=\"Chat rooms\" description=\"\"/>");
		for (Room r : server.rooms()) {
			if (r.chat) {
				xml.append("<chat id=\"").append(attr(r.id)).append("\" displayName=\"").append(attr(r.name))
						.append("\" parentFolderId=\"").append(ROOT_FOLDER).append("\" description=\"").append(attr(r.description))
						.append("\" owner=\"").append(attr(r.owner)).append("\" unreadLines=\"0\" active_count=\"")
						.append(r.space.memberCount()).append("\" hasWriteAccess=\"").append(r.isManagedBy(u.login()))
						.append("\" archived=\"0\" enabled=\"1\"/>");
			}
		}
		c.reply(200, "text/xml", xml.append("</tree>").toString());
	}

	private Room chatRoom(Call c) throws IOException {
		Room r = server.room(c.param("meetingId") != null ? c.param("meetingId") : c.param("chatId"));
		if (r == null || !r.chat) {
			c.text(404, "no such chat room");
			return null;
		}
		return r;
	}

	private void details(Call c) throws Exception {
		User u = c.user();
		Room r = chatRoom(c);
		if (r == null) {
			return;
		}
		JSONObject owner = new JSONObject();
		owner.put("loginId", r.owner);
		owner.put("email", r.owner);
		owner.put("displayName", r.ownerName);
		JSONArray owners = new JSONArray();
		owners.add(owner);
		JSONObject answer = new JSONObject();
		answer.put("id", r.id);
		answer.put("displayName", r.name);
		answer.put("description", r.description);
		answer.put("owner", owners);
		answer.put("hasManageAccess", Boolean.valueOf(r.isManagedBy(u.login())));
		answer.put("startDate", Long.valueOf(r.created));
		answer.put("materialSize", Long.valueOf(0));
		answer.put("unreadLines", Long.valueOf(0));
		answer.put("active", Long.valueOf(r.space.memberCount()));
		c.json(200, answer);
	}

	/** The transcript: every line sent in the room, oldest first. */
	private void text(Call c) throws Exception {
		Room r = chatRoom(c);
		if (r == null) {
			return;
		}
		JSONArray content = new JSONArray();
		List<JSONObject> lines = r.space.operationsOf(CHAT);
		for (JSONObject op : lines) {
			content.add(JSONObject.parse((String) op.get("v")));
		}
		JSONObject answer = new JSONObject();
		answer.put("content", content);
		answer.put("maxValues", Long.valueOf(lines.size()));
		c.json(200, answer);
	}

	/** A chat line as the room keeps it: the text sent, with who sent it and when. */
	static String stampLine(String line, User u) throws IOException {
		JSONObject o = JSONObject.parse(line);
		o.put("memberLoginId", u.login());
		o.put("memberDisplayName", u.login());
		o.put("textEnteredTime", Long.valueOf(System.currentTimeMillis()));
		return o.serialize();
	}

	private static String attr(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}

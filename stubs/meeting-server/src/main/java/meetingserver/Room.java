// Stand-in for the meeting server, which can't be had: a meeting room or a persistent chat room,
// its details and its shared space.
package meetingserver;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Room {

	final String id;
	final boolean chat;
	final Space space = new Space();
	final long created = System.currentTimeMillis();
	String name;
	String description = "";
	String owner;
	String ownerName;
	String permaName;
	String password = "";
	boolean unlisted;
	boolean disposable;
	boolean allowsVideo = true;
	/** The room's conference call: its provider (JSON) and the call-in text it shows. */
	String conferencingInfo = "";
	String callData = "";
	final List<String> managers = new ArrayList<String>();
	long lastAccessed = created;

	Room(String id, boolean chat) {
		this.id = id;
		this.chat = chat;
	}

	boolean hasPassword() {
		return password != null && password.length() > 0;
	}

	/** The owner and the managers may change the room and send its participants away. */
	boolean isManagedBy(String login) {
		return login.equals(owner) || managers.contains(login);
	}

	/** The room as the rooms API answers it; its password is never part of it. */
	JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("name", name);
		o.put("description", description);
		o.put("owner", owner);
		o.put("ownerName", ownerName);
		o.put("creator", owner);
		o.put("permaName", permaName);
		o.put("hasPassword", Boolean.valueOf(hasPassword()));
		o.put("isUnlisted", Boolean.valueOf(unlisted));
		o.put("isDisposable", Boolean.valueOf(disposable));
		o.put("isRestricted", Boolean.FALSE);
		o.put("allowsVideo", Boolean.valueOf(allowsVideo));
		if (conferencingInfo.length() > 0) {
			o.put("conferencingInfo", conferencingInfo);
		}
		o.put("callData", callData);
		o.put("librarySize", Long.valueOf(0));
		o.put("activeUserCount", Long.valueOf(space.memberCount()));
		o.put("lastAccessed", Long.valueOf(lastAccessed));
		o.put("createdDate", Long.valueOf(created));
		JSONArray m = new JSONArray();
		if (owner != null && !managers.contains(owner)) {
			m.add(owner); // the owner manages the room
		}
		m.addAll(managers);
		o.put("managersList", m);
		return o;
	}
}

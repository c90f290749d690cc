// Stand-in for the meeting server, which can't be had: one shared space (a meeting room or a chat
// room) as the room protocol of stubs/rtccore's HttpRtcController sees it.
package meetingserver;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared maps and lists of a space and the numbered operations that changed them. Every
 * participant receives every operation, in the order the space applied them: operation n has
 * sequence number n. A removal carries the value it removed, so that a client can tell a
 * participant entry (whose value is its key) from an attribute.
 */
class Space {

	/** The map the participants are kept in: login to login, and login.userInfo to the user's details. */
	static final String USER_MAP = "UserMap";

	private final Map<String, Map<String, String>> maps = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, List<String>> lists = new LinkedHashMap<String, List<String>>();
	private final List<JSONObject> log = new ArrayList<JSONObject>();
	/** Each participant and when it last asked for updates (Long.MAX_VALUE while it waits for some). */
	private final Map<String, Long> members = new LinkedHashMap<String, Long>();
	private boolean closed = false;

	synchronized boolean isMember(String login) {
		return members.containsKey(login);
	}

	synchronized int memberCount() {
		return members.size();
	}

	synchronized boolean isClosed() {
		return closed;
	}

	/** Enters the user: a participant entry and the user's details. */
	synchronized void enter(String login, String userInfo) {
		members.put(login, Long.valueOf(System.currentTimeMillis()));
		apply(USER_MAP, "change", login, login, null);
		apply(USER_MAP, "change", login + ".userInfo", userInfo, null);
	}

	/** Takes the user out: first the attributes, then the participant entry. */
	synchronized void leave(String login) {
		if (members.remove(login) != null) {
			apply(USER_MAP, "removePrefix", null, null, login);
			apply(USER_MAP, "remove", login, null, null);
		}
		notifyAll();
	}

	synchronized List<String> members() {
		return new ArrayList<String>(members.keySet());
	}

	/** The participants that have not asked for updates for the given time: their clients are gone. */
	synchronized List<String> idle(long millis) {
		List<String> idle = new ArrayList<String>();
		for (Map.Entry<String, Long> m : members.entrySet()) {
			if (m.getValue().longValue() < System.currentTimeMillis() - millis) {
				idle.add(m.getKey());
			}
		}
		return idle;
	}

	/** Ends the space: the pending update requests end, and later ones are answered as gone. */
	synchronized void close() {
		closed = true;
		notifyAll();
	}

	/**
	 * Applies one operation as the client's RtcController names it: change, add, remove (a map
	 * entry, or a list entry when no key is given), removeContainer (a whole map), removePrefix
	 * (the entries prefix.*), or message (passed on, kept in no container).
	 */
	synchronized void apply(String c, String t, String k, String v, String prefix) {
		if ("change".equals(t)) {
			map(c).put(k, v);
			append(c, t, k, v);
		} else if ("add".equals(t)) {
			list(c).add(v);
			append(c, t, null, v);
		} else if ("remove".equals(t) && k == null) {
			if (list(c).remove(v)) {
				append(c, t, null, v);
			}
		} else if ("remove".equals(t)) {
			String old = map(c).remove(k);
			if (old != null) {
				append(c, t, k, old);
			}
		} else if ("removeContainer".equals(t)) {
			map(c).clear();
			append(c, t, c, null); // keyed by the map's name: the clients read every operation's key
		} else if ("removePrefix".equals(t)) {
			for (Iterator<Map.Entry<String, String>> it = map(c).entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> e = it.next();
				if (e.getKey().startsWith(prefix + ".")) {
					it.remove();
					append(c, "remove", e.getKey(), e.getValue());
				}
			}
		} else if ("message".equals(t)) {
			append(c, t, k, v);
		} else {
			throw new IllegalArgumentException("unknown operation " + t);
		}
	}

	private void append(String c, String t, String k, String v) {
		log.add(op(c, t, k, v, System.currentTimeMillis()));
		notifyAll();
	}

	private static JSONObject op(String c, String t, String k, String v, long ts) {
		JSONObject op = new JSONObject();
		op.put("c", c);
		op.put("t", t);
		op.put("k", k);
		op.put("v", v);
		op.put("ts", Long.valueOf(ts));
		return op;
	}

	private Map<String, String> map(String c) {
		Map<String, String> m = maps.get(c);
		if (m == null) {
			m = new LinkedHashMap<String, String>();
			maps.put(c, m);
		}
		return m;
	}

	private List<String> list(String c) {
		List<String> l = lists.get(c);
		if (l == null) {
			l = new ArrayList<String>();
			lists.put(c, l);
		}
		return l;
	}

	/** The whole current state, as the operations that make it, and the sequence number it is at. */
	synchronized JSONObject state() {
		JSONArray ops = new JSONArray();
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Map<String, String>> m : maps.entrySet()) {
			for (Map.Entry<String, String> e : m.getValue().entrySet()) {
				ops.add(op(m.getKey(), "change", e.getKey(), e.getValue(), now));
			}
		}
		for (Map.Entry<String, List<String>> l : lists.entrySet()) {
			for (String v : l.getValue()) {
				ops.add(op(l.getKey(), "add", null, v, now));
			}
		}
		return answer(log.size(), ops);
	}

	/**
	 * The operations after seq, waiting up to wait milliseconds for one; seq 0 asks for the whole
	 * state. Null when the user is no longer in the space.
	 */
	synchronized JSONObject updates(long seq, String login, long wait) throws InterruptedException {
		if (!members.containsKey(login)) {
			return null;
		} else if (seq <= 0) {
			members.put(login, Long.valueOf(System.currentTimeMillis()));
			return state();
		}
		members.put(login, Long.valueOf(Long.MAX_VALUE));
		long end = System.currentTimeMillis() + wait;
		while (log.size() <= seq && members.containsKey(login) && !closed) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			wait(left);
		}
		if (!members.containsKey(login)) {
			return null;
		}
		members.put(login, Long.valueOf(System.currentTimeMillis()));
		JSONArray ops = new JSONArray();
		for (int i = (int) Math.min(seq, log.size()); i < log.size(); i++) {
			ops.add(log.get(i));
		}
		return answer(Math.max(seq, log.size()), ops);
	}

	/** The operations sent on one container, oldest first. */
	synchronized List<JSONObject> operationsOf(String c) {
		List<JSONObject> ops = new ArrayList<JSONObject>();
		for (JSONObject op : log) {
			if (c.equals(op.get("c"))) {
				ops.add(op);
			}
		}
		return ops;
	}

	private static JSONObject answer(long seq, JSONArray ops) {
		JSONObject answer = new JSONObject();
		answer.put("seq", Long.valueOf(seq));
		answer.put("ops", ops);
		return answer;
	}
}

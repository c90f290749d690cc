// Stand-in for the chat community server the client signs in to; the real one can't be had. Serves the toolkit stand-in in stubs/sametime-toolkit.
package communityserver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A small community server, taking connections on every address of its machine. Users and
 * passwords come from a properties file; it signs
 * users in and out, keeps each signed-in user's status and attributes and sends them to those who
 * watch that user unless the user's privacy list hides the user from them, stores each user's items
 * (the contact list and privacy list among them) in a file, resolves
 * names, lists its users as one directory, passes instant messages between signed-in users, and answers the org tree over a channel
 * from an org file (orgtree.xml shipped beside the server unless another is set). Public groups and
 * their members come from the users file too; the server's own attributes (the services it offers)
 * and its media relays come from its settings file (server.properties shipped beside the server
 * unless another is set).
 *
 * One line is one message: fields split by tabs, a backslash escaping tab, newline and itself.
 */
public class CommunityServer {

	private static final Logger logger = Logger.getLogger(CommunityServer.class.getName());

	static final int BAD_LOGIN = 0x80000211;
	static final int USER_NOT_ONLINE = 0x80000303;
	static final int NOT_FOUND = 0x80000305;
	static final int NOT_SUPPORTED = 0x80000306;
	/** Major 30 in the high half, the build in the low half as the client reads it: 8520, a server of 7.5 or later (user policies) with group sizes. */
	static final int VERSION = 0x001E2148;
	static final String COMMUNITY = "";
	/** The fields of a user's details under the names the directory answers them with, by their keys in the users file. */
	static final Map<String, String> DETAIL_FIELDS = Map.of("name", "Name", "mail", "MailAddress", "title", "Title", "phone", "Telephone");

	private final Properties users;
	private final Properties settings = new Properties();
	private final File storageFile;
	private final Properties storage = new Properties();
	private final String serverName;
	private final List<Client> clients = new ArrayList<Client>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Client[]> ims = new HashMap<String, Client[]>();
	/**
	 * Offline conversations: im id to the recipient; per user the texts kept for them (7 fields each),
	 * and how many of those the user has been handed.
	 */
	private final Map<String, String> offlineIms = new HashMap<String, String>();
	private final Map<String, List<String[]>> offlineMessages = new HashMap<String, List<String[]>>();
	private final Map<String, Integer> offlineHandedOut = new HashMap<String, Integer>();
	private int offlineCounter;
	private final Map<String, Client[]> transfers = new HashMap<String, Client[]>();
	private final Map<String, Client> posts = new HashMap<String, Client>();
	private final Map<String, List<Client>> places = new HashMap<String, List<Client>>();
	private final Map<String, Map<String, String>> placeAttrs = new HashMap<String, Map<String, String>>();
	private final SecureRandom random = new SecureRandom();
	private ServerSocket serverSocket;
	private File orgTreeFile;
	private OrgTree orgTree;
	private final Telephony telephony = new Telephony(this);

	public CommunityServer(Properties users, File storageFile, String serverName) throws IOException {
		this.users = users;
		this.storageFile = storageFile;
		this.serverName = serverName;
		if (storageFile != null && storageFile.exists()) {
			try (InputStream in = new FileInputStream(storageFile)) {
				storage.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = CommunityServer.class.getResourceAsStream("server.properties")) {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/** The settings file the server's attributes and media relays are answered from, instead of the shipped one. */
	public synchronized void setSettingsFile(File file) throws IOException {
		settings.clear();
		try (InputStream in = new FileInputStream(file)) {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/** Listens on every address of the machine at the port (0: any free port) and serves until stopped. */
	public int start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50);
		Thread t = new Thread("community server") {
			public void run() {
				accept();
			}
		};
		t.setDaemon(true);
		t.start();
		logger.info("community server listening on " + serverSocket.getLocalSocketAddress());
		return serverSocket.getLocalPort();
	}

	/** The org file the org tree is answered from; when it does not exist the server has no org tree. */
	public synchronized void setOrgTreeFile(File file) {
		orgTreeFile = file;
		orgTree = null;
	}

	private synchronized OrgTree orgTree() throws IOException {
		if (orgTree == null)
			orgTree = new OrgTree(orgTreeFile == null ? CommunityServer.class.getResourceAsStream("orgtree.xml")
					: orgTreeFile.exists() ? new FileInputStream(orgTreeFile) : null);
		return orgTree;
	}

	public void stop() throws IOException {
		serverSocket.close();
		for (Client c : clients())
			c.close();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket s = serverSocket.accept();
				Client c = new Client(s);
				Thread t = new Thread(c, "client " + s.getRemoteSocketAddress());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					logger.log(Level.WARNING, "accept failed", e);
			}
		}
	}

	private synchronized List<Client> clients() {
		return new ArrayList<Client>(clients);
	}

	/** A setting of the settings file, or the default. */
	synchronized String setting(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue);
	}

	// ---- users

	/**
	 * The user id of a login name, id, display name or mail address (the id the company directory
	 * knows the user by); null when none matches.
	 */
	String findUser(String name) {
		if (name == null)
			return null;
		for (String key : users.stringPropertyNames()) {
			if (!key.endsWith(".password"))
				continue;
			String id = key.substring(0, key.length() - ".password".length());
			if (id.equalsIgnoreCase(name.trim()) || displayName(id).equalsIgnoreCase(name.trim())
					|| users.getProperty(id + ".mail", "").equalsIgnoreCase(name.trim()))
				return id;
		}
		return null;
	}

	/** The user id a name stands for: the name itself when it is an id, else the user it finds. */
	String userOf(String name) {
		String id = users.getProperty(name + ".password") != null ? name : findUser(name);
		return id == null ? name : id;
	}

	/** The names (user id or mail) the watcher watches the user by. */
	private synchronized List<String> watchedNames(Client watcher, String user) {
		List<String> names = new ArrayList<String>();
		for (String name : watcher.watched)
			if (userOf(name).equals(user))
				names.add(name);
		return names;
	}

	String displayName(String id) {
		return users.getProperty(id + ".name", id);
	}

	/** The ids of the users (suffix ".password") or of the public groups (suffix ".members"). */
	List<String> ids(String suffix) {
		List<String> ids = new ArrayList<String>();
		for (String key : users.stringPropertyNames())
			if (key.endsWith(suffix))
				ids.add(key.substring(0, key.length() - suffix.length()));
		ids.sort((x, y) -> displayName(x).compareToIgnoreCase(displayName(y)));
		return ids;
	}

	/** The members of a public group, or null when there is no such group. */
	List<String> members(String group) {
		String m = users.getProperty(group + ".members");
		return m == null ? null : java.util.Arrays.asList(m.trim().split("\\s*,\\s*"));
	}

	/**
	 * Users (kind U) and public groups (kind G) a name resolves to, each as kind, id and name: those
	 * whose id, name or mail address is the name, and those whose id, name or a word of the name starts with it;
	 * a lookup that is not exhaustive stops at the first of the two that finds any.
	 */
	List<String> resolve(String name, boolean resolveUsers, boolean resolveGroups, boolean exhaustive) {
		String n = name.trim().toLowerCase();
		List<String> exact = new ArrayList<String>();
		List<String> partial = new ArrayList<String>();
		for (String kind : new String[] { "U", "G" }) {
			if (!("U".equals(kind) ? resolveUsers : resolveGroups))
				continue;
			for (String id : ids("U".equals(kind) ? ".password" : ".members")) {
				String dn = displayName(id).toLowerCase();
				List<String> to = id.toLowerCase().equals(n) || dn.equals(n) || users.getProperty(id + ".mail", "").equalsIgnoreCase(n) ? exact
						: n.length() > 0 && (id.toLowerCase().startsWith(n) || (" " + dn).contains(" " + n)) ? partial : null;
				if (to != null)
					to.addAll(java.util.Arrays.asList(kind, id, displayName(id)));
			}
		}
		if (exhaustive || exact.isEmpty())
			exact.addAll(partial);
		return exact;
	}

	/** A setting's value as bytes: "type,value", type 2 yes/no (one byte), 3 a number (four bytes), else text (as written, spaces kept). */
	static byte[] attributeValue(String setting) {
		String[] v = setting.split(",", 2);
		String value = v.length > 1 ? v[1] : "";
		switch (v[0].trim()) {
		case "2":
			return new byte[] { (byte) ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()) ? 1 : 0) };
		case "3":
			return java.nio.ByteBuffer.allocate(4).putInt(Integer.parseInt(value.trim())).array();
		default:
			return value.getBytes(StandardCharsets.UTF_8);
		}
	}

	// ---- the connection of one client

	class Client implements Runnable {
		private final Socket socket;
		private Writer out;
		String user;
		String loginId;
		String[] status = { "0", "0", "" };
		String[] location;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final Map<String, String> caps = new LinkedHashMap<String, String>();
		final Map<String, Map<String, String>> placeMemberAttrs = new HashMap<String, Map<String, String>>();
		final Set<String> watched = new HashSet<String>();
		final Set<String> watchedGroups = new HashSet<String>();
		final Set<String> locWatched = new HashSet<String>();
		final Set<String> capWatched = new HashSet<String>();
		/** Open channels: id to service type. */
		final Map<String, Integer> channels = new HashMap<String, Integer>();

		synchronized boolean locWatches(String other) {
			return locWatched.contains(other);
		}

		Client(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					String[] f = decode(line);
					try {
						handle(this, f);
					} catch (RuntimeException e) {
						logger.log(Level.WARNING, "bad message " + f[0], e);
					}
				}
			} catch (IOException e) {
				logger.log(Level.FINE, "client gone", e);
			}
			signOut(this);
			close();
		}

		synchronized void send(String... fields) {
			if (out == null)
				return;
			try {
				out.write(encode(fields));
				out.write('\n');
				out.flush();
			} catch (IOException e) {
				logger.log(Level.FINE, "send failed", e);
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	// ---- messages

	void handle(Client c, String[] f) throws IOException {
		String cmd = f[0];
		if ("LOGIN".equals(cmd) || "LOGIN_TOKEN".equals(cmd)) {
			login(c, f, "LOGIN_TOKEN".equals(cmd));
			return;
		}
		if ("TOKEN_USER".equals(cmd)) {
			// whose login token this is, for the servers that trust this community's tokens
			String user;
			synchronized (this) {
				user = tokens.get(f[1]);
			}
			c.send("TOKEN_USER", f[1], user == null ? "" : user);
			return;
		}
		if (c.user == null)
			return;
		switch (cmd) {
		case "LOGOUT":
			signOut(c);
			c.close();
			break;
		case "STATUS":
			c.status = new String[] { f[1], f[2], f[3] };
			c.send("MY_STATUS", f[1], f[2], f[3]);
			statusChanged(c.user);
			break;
		case "WATCH":
			for (int i = 1; i < f.length; i++) {
				synchronized (this) {
					c.watched.add(f[i]);
				}
				c.send(statusOf(f[i], c.user));
				sendAttributes(c, f[i], true);
			}
			break;
		case "UNWATCH":
			synchronized (this) {
				for (int i = 1; i < f.length; i++)
					c.watched.remove(f[i]);
			}
			break;
		case "WATCH_GROUP":
			// the status of each member now, then of the member whose status changes
			for (int i = 1; i < f.length; i++) {
				synchronized (this) {
					c.watchedGroups.add(f[i]);
				}
				List<String> m = members(f[i]);
				c.send(groupStatus(f[i], m == null ? new ArrayList<String>() : m, c.user));
			}
			break;
		case "UNWATCH_GROUP":
			synchronized (this) {
				for (int i = 1; i < f.length; i++)
					c.watchedGroups.remove(f[i]);
			}
			break;
		case "WATCH_SERVER": {
			// the server's attributes: key and value (base64) each
			List<String> reply = new ArrayList<String>();
			reply.add("SERVER_ATTRS");
			reply.add(serverName);
			synchronized (this) {
				for (String key : new java.util.TreeSet<String>(settings.stringPropertyNames()))
					if (key.startsWith("attr.")) {
						reply.add(key.substring("attr.".length()));
						reply.add(Base64.getEncoder().encodeToString(attributeValue(settings.getProperty(key))));
					}
			}
			c.send(reply.toArray(new String[reply.size()]));
			break;
		}
		case "REFLECTORS": {
			// the STUN server, then host and port of each media relay; empty where none runs
			List<String> reply = new ArrayList<String>();
			reply.add("REFLECTORS_OK");
			synchronized (this) {
				reply.add(settings.getProperty("media.stun", "").trim());
				for (String r : settings.getProperty("media.reflectors", "").trim().split("\\s+"))
					if (r.lastIndexOf(':') > 0) {
						reply.add(r.substring(0, r.lastIndexOf(':')));
						reply.add(r.substring(r.lastIndexOf(':') + 1));
					}
			}
			c.send(reply.toArray(new String[reply.size()]));
			break;
		}
		case "ATTR":
			c.attrs.put(f[1], f[2]);
			sendToWatchers(c.user, "ATTR_OF", c.user, f[1], f[2]);
			break;
		case "ATTR_DEL":
			c.attrs.remove(f[1]);
			sendToWatchers(c.user, "ATTR_REMOVED", c.user, f[1]);
			break;
		case "PRIVACY": {
			// excluding (1) or including (0), then kind (U user, G public group), id and name of each listed
			Map<Client, Boolean> saw = new HashMap<Client, Boolean>();
			for (Client o : clients())
				saw.put(o, visible(c.user, o.user));
			String[] list = java.util.Arrays.copyOfRange(f, 1, f.length);
			synchronized (this) {
				storage.setProperty(c.user + ".privacy", encode(list));
				saveStorage();
			}
			sendPrivacy(c.user);
			// those who may now see the user, or no longer, hear the status and attributes as they now may
			statusChanged(c.user);
			for (Client o : clients()) {
				if (saw.get(o) != null && saw.get(o) != visible(c.user, o.user))
					for (String name : watchedNames(o, c.user))
						sendAttributes(o, name, !saw.get(o));
			}
			break;
		}
		case "STORE":
			store(c.user, f[1], f[2]);
			c.send("STORED", f[1]);
			for (Client o : clients())
				if (o != c && c.user.equals(o.user))
					o.send("STORE_UPDATED", f[1]);
			break;
		case "QUERY": {
			List<String> reply = new ArrayList<String>();
			reply.add("QUERIED");
			reply.add(f[1]);
			for (int i = 2; i < f.length; i++) {
				String v = stored(c.user, f[i]);
				if (v != null) {
					reply.add(f[i]);
					reply.add(v);
				}
			}
			c.send(reply.toArray(new String[reply.size()]));
			break;
		}
		case "POLICY": {
			// policy.<attribute id>=<type>,<value> for everyone; <user>.policy.<attribute id> for one user
			Map<String, String> policies = new LinkedHashMap<String, String>();
			for (String prefix : new String[] { "policy.", c.user + ".policy." })
				for (String key : users.stringPropertyNames())
					if (key.startsWith(prefix))
						policies.put(key.substring(prefix.length()), users.getProperty(key));
			List<String> reply = new ArrayList<String>();
			reply.add("POLICIES");
			for (Map.Entry<String, String> p : policies.entrySet()) {
				String[] v = p.getValue().split(",", 2);
				reply.add(p.getKey());
				reply.add(v[0].trim());
				reply.add(v.length > 1 ? v[1].trim() : "");
			}
			c.send(reply.toArray(new String[reply.size()]));
			break;
		}
		case "RESOLVE": {
			// request id, name, then whether users, groups are resolved and whether exhaustively
			List<String> found = resolve(f[2], "1".equals(f[3]), "1".equals(f[4]), "1".equals(f[5]));
			if (found.isEmpty()) {
				c.send("RESOLVE_FAIL", f[1], f[2], Integer.toString(NOT_FOUND));
			} else {
				found.addAll(0, java.util.Arrays.asList("RESOLVED", f[1], f[2]));
				c.send(found.toArray(new String[found.size()]));
			}
			break;
		}
		case "GROUP_CONTENT":
		case "GROUP_SIZE": {
			// request id, group id: its name and members (id, name each), or its size and how many are online
			List<String> m = members(f[2]);
			if (m == null) {
				c.send(cmd + "_FAIL", f[1], f[2], Integer.toString(NOT_FOUND));
			} else if ("GROUP_SIZE".equals(cmd)) {
				int online = 0;
				for (String id : m)
					if (current(id) != null)
						online++;
				c.send("GROUP_SIZE_OK", f[1], f[2], Integer.toString(m.size()), Integer.toString(online));
			} else {
				List<String> reply = new ArrayList<String>(java.util.Arrays.asList("GROUP_CONTENT_OK", f[1], f[2], displayName(f[2])));
				for (String id : m) {
					reply.add(id);
					reply.add(displayName(id));
				}
				c.send(reply.toArray(new String[reply.size()]));
			}
			break;
		}
		case "DIR_ENTRIES": {
			// the one directory: every user, in the order of their display names
			List<String> ids = ids(".password");
			List<String> reply = new ArrayList<String>();
			reply.add("DIR_ENTRIES_OK");
			reply.add(f[1]);
			for (String id : ids) {
				reply.add(id);
				reply.add(displayName(id));
			}
			c.send(reply.toArray(new String[reply.size()]));
			break;
		}
		case "USERINFO": {
			String id = findUser(f[2]);
			if (id == null) {
				c.send("USERINFO_FAIL", f[1], f[2], Integer.toString(NOT_FOUND));
			} else {
				List<String> reply = new ArrayList<String>();
				reply.add("USERINFO_OK");
				reply.add(f[1]);
				reply.add(id);
				for (String key : users.stringPropertyNames()) {
					if (key.startsWith(id + ".") && !key.endsWith(".password") && !key.startsWith(id + ".policy.")) {
						String field = key.substring(id.length() + 1);
						reply.add(DETAIL_FIELDS.getOrDefault(field, field));
						reply.add(users.getProperty(key));
					}
				}
				c.send(reply.toArray(new String[reply.size()]));
			}
			break;
		}
		case "TOKEN": {
			byte[] b = new byte[24];
			random.nextBytes(b);
			String token = Base64.getEncoder().encodeToString(b);
			synchronized (this) {
				tokens.put(token, c.user);
			}
			c.send("TOKEN_OK", f[1], c.user, token);
			break;
		}
		case "IM_OPEN": {
			Client to = current(f[2]);
			if (to == null) {
				c.send("IM_OPEN_FAIL", f[1], f[2], Integer.toString(USER_NOT_ONLINE));
			} else {
				synchronized (this) {
					ims.put(f[1], new Client[] { c, to });
				}
				to.send("IM_OPENED", f[1], c.user, displayName(c.user), f[3]);
				c.send("IM_OPEN_OK", f[1], f[2], displayName(f[2]));
			}
			break;
		}
		case "OFFLINE_OPEN": {
			String to = findUser(f[2]);
			if (to == null) {
				c.send("IM_OPEN_FAIL", f[1], f[2], Integer.toString(USER_NOT_ONLINE));
			} else {
				synchronized (this) {
					offlineIms.put(f[1], to);
				}
				c.send("IM_OPEN_OK", f[1], to, displayName(to));
			}
			break;
		}
		case "OFFLINE_QUERY":
			sendOfflineMessages(c, false);
			break;
		case "IM_TEXT":
		case "IM_DATA":
		case "IM_CLOSE": {
			synchronized (this) {
				String to = "IM_CLOSE".equals(cmd) ? offlineIms.remove(f[1]) : offlineIms.get(f[1]);
				if (to != null) {
					if ("IM_TEXT".equals(cmd)) {
						List<String[]> kept = offlineMessages.get(to);
						if (kept == null)
							offlineMessages.put(to, kept = new ArrayList<String[]>());
						kept.add(new String[] { Integer.toString(++offlineCounter), c.user, displayName(c.user), to,
								displayName(to), Long.toString(System.currentTimeMillis()), f[2] });
					}
					break;
				}
			}
			Client other = otherEnd(f[1], c, "IM_CLOSE".equals(cmd));
			if (other != null) {
				String[] fwd = f.clone();
				fwd[0] = "IM_CLOSE".equals(cmd) ? "IM_CLOSED" : cmd;
				other.send(fwd);
			}
			break;
		}
		case "ANNOUNCE":
			for (int i = 3; i < f.length; i++) {
				Client to = current(f[i]);
				if (to != null)
					to.send("ANNOUNCEMENT", c.user, displayName(c.user), f[1], f[2]);
			}
			break;
		case "LOC_SET":
		case "LOC_DEL": {
			c.location = "LOC_SET".equals(cmd) ? java.util.Arrays.copyOfRange(f, 1, 10) : null;
			for (Client o : clients())
				if (o.locWatches(c.user))
					o.send(locationOf(c.user));
			break;
		}
		case "LOC_WATCH":
		case "LOC_UNWATCH":
			for (int i = 1; i < f.length; i++) {
				synchronized (c) {
					if ("LOC_WATCH".equals(cmd))
						c.locWatched.add(f[i]);
					else
						c.locWatched.remove(f[i]);
				}
				if ("LOC_WATCH".equals(cmd) && current(f[i]) != null && current(f[i]).location != null)
					c.send(locationOf(f[i]));
			}
			break;
		case "CAP_SET":
		case "CAP_DEL":
			synchronized (this) {
				if ("CAP_SET".equals(cmd))
					c.caps.put(f[1], f[2]);
				else
					c.caps.remove(f[1]);
			}
			sendCapability(c.user, f[1]);
			break;
		case "CAP_WATCH":
		case "CAP_UNWATCH":
			for (int i = 1; i < f.length; i++) {
				Set<String> capIds = new HashSet<String>();
				synchronized (this) {
					if ("CAP_UNWATCH".equals(cmd)) {
						c.capWatched.remove(f[i]);
						continue;
					}
					c.capWatched.add(f[i]);
					for (Client o : clients)
						if (o.user.equals(f[i]))
							capIds.addAll(o.caps.keySet());
				}
				for (String capId : capIds)
					c.send(capabilityOf(f[i], capId));
			}
			break;
		case "POST": {
			synchronized (this) {
				posts.put(f[1], c);
			}
			for (int i = 7; i < f.length; i++) {
				Client to = current(f[i]);
				if (to == null)
					c.send("POST_FAIL", f[1], f[i], displayName(f[i]), Integer.toString(USER_NOT_ONLINE));
				else
					to.send("POSTED", f[1], c.user, displayName(c.user), f[2], f[3], f[4], f[5], f[6]);
			}
			break;
		}
		case "POST_RESPOND": {
			Client sender;
			synchronized (this) {
				sender = posts.get(f[1]);
			}
			if (sender != null)
				sender.send("POST_RESPONDED", f[1], c.user, displayName(c.user), f[3], f[4]);
			break;
		}
		case "PLACE_ENTER":
			enterPlace(c, f[1]);
			telephony.entered(c, f[1]);
			break;
		case "PLACE_ACT_ADD":
			// an activity of the place: its server joins the place
			telephony.activityAdded(f[1], Integer.parseInt(f[2]));
			break;
		case "PLACE_ACT_DATA":
			// place, activity type, data type and data for the activity's server
			if (placeMembers(f[1]).contains(c) && Integer.parseInt(f[2]) == Telephony.ACTIVITY)
				telephony.data(c, f[1], Integer.parseInt(f[3]), Base64.getDecoder().decode(f[4]));
			break;
		case "PLACE_LEAVE":
			leavePlace(c, f[1]);
			break;
		case "PLACE_TEXT":
		case "PLACE_DATA": {
			String[] fwd = new String[f.length + 1];
			fwd[0] = cmd;
			fwd[1] = f[1];
			fwd[2] = c.loginId;
			System.arraycopy(f, 2, fwd, 3, f.length - 2);
			for (Client o : placeMembers(f[1]))
				if (o != c)
					o.send(fwd);
			break;
		}
		case "PLACE_DATA_TO": {
			if (!placeMembers(f[1]).contains(c))
				break;
			for (Client o : placeMembers(f[1]))
				if (o != c && o.loginId.equals(f[2]))
					o.send("PLACE_DATA", f[1], c.loginId, f[3], f[4]);
			break;
		}
		case "PLACE_MATTR":
		case "PLACE_MATTR_DEL": {
			synchronized (this) {
				Map<String, String> mine = c.placeMemberAttrs.get(f[1]);
				if (mine == null || !placeMembers(f[1]).contains(c))
					break;
				if ("PLACE_MATTR".equals(cmd))
					mine.put(f[2], f[3]);
				else
					mine.remove(f[2]);
			}
			for (Client o : placeMembers(f[1]))
				if (o != c)
					o.send("PLACE_MATTR".equals(cmd) ? new String[] { cmd, f[1], c.loginId, f[2], f[3] }
							: new String[] { cmd, f[1], c.loginId, f[2] });
			break;
		}
		case "PLACE_ATTR":
		case "PLACE_ATTR_DEL": {
			synchronized (this) {
				if (!placeMembers(f[1]).contains(c))
					break;
				if ("PLACE_ATTR".equals(cmd))
					placeAttrs.get(f[1]).put(f[2], f[3]);
				else
					placeAttrs.get(f[1]).remove(f[2]);
			}
			for (Client o : placeMembers(f[1]))
				o.send("PLACE_ATTR".equals(cmd) ? new String[] { cmd, f[1], f[2], f[3] } : new String[] { cmd, f[1], f[2] });
			if ("PLACE_ATTR".equals(cmd))
				telephony.placeAttributeChanged(f[1], Integer.parseInt(f[2]), Base64.getDecoder().decode(f[3]));
			break;
		}
		case "FT_OFFER": {
			Client to = current(f[2]);
			if (to == null) {
				c.send("FT_FAIL", f[1], Integer.toString(USER_NOT_ONLINE));
			} else {
				synchronized (this) {
					transfers.put(f[1], new Client[] { c, to });
				}
				to.send("FT_OFFERED", f[1], c.user, displayName(c.user), f[3], f[4], f[5]);
			}
			break;
		}
		case "FT_ACCEPT":
		case "FT_DATA":
		case "FT_END":
		case "FT_DECLINE":
		case "FT_STOP": {
			boolean last = "FT_END".equals(cmd) || "FT_DECLINE".equals(cmd) || "FT_STOP".equals(cmd);
			Client other;
			synchronized (this) {
				Client[] ends = last ? transfers.remove(f[1]) : transfers.get(f[1]);
				other = ends == null ? null : ends[0] == c ? ends[1] : ends[0];
			}
			if (other != null)
				other.send(f);
			break;
		}
		case "CHANNEL_OPEN":
			// channel id, service type, protocol type and version, encryption, data
			if (Integer.parseInt(f[2]) == OrgTree.SERVICE_TYPE || Integer.parseInt(f[2]) == Telephony.SERVICE_TYPE) {
				synchronized (this) {
					c.channels.put(f[1], Integer.parseInt(f[2]));
				}
				c.send("CHANNEL_OPENED", f[1]);
			} else {
				c.send("CHANNEL_OPEN_FAIL", f[1], Integer.toString(NOT_SUPPORTED));
			}
			break;
		case "CHANNEL_MSG": {
			Integer service;
			synchronized (this) {
				service = c.channels.get(f[1]);
			}
			if (service == null)
				break;
			if (service == Telephony.SERVICE_TYPE) {
				// the telephony server answers each request on its channel; the client closes it
				byte[] answer;
				synchronized (this) {
					answer = Telephony.answer(Base64.getDecoder().decode(f[3]), settings);
				}
				c.send("CHANNEL_MSG", f[1], f[2], Base64.getEncoder().encodeToString(answer));
				break;
			}
			// the org tree answers one request a channel, then closes it
			synchronized (this) {
				c.channels.remove(f[1]);
			}
			Object[] answer = orgTree().answer(Short.parseShort(f[2]), Base64.getDecoder().decode(f[3]));
			c.send("CHANNEL_MSG", f[1], answer[0].toString(), Base64.getEncoder().encodeToString((byte[]) answer[1]));
			c.send("CHANNEL_CLOSED", f[1], "0");
			break;
		}
		case "CHANNEL_CLOSE":
			synchronized (this) {
				c.channels.remove(f[1]);
			}
			break;
		default:
			logger.fine("unknown message " + cmd);
		}
	}

	private void login(Client c, String[] f, boolean byToken) {
		String id = findUser(f[1]);
		boolean ok;
		synchronized (this) {
			ok = id != null && (byToken ? id.equals(tokens.get(f[2])) : f[2].equals(users.getProperty(id + ".password")));
		}
		if (!ok) {
			c.send("LOGIN_FAIL", Integer.toString(BAD_LOGIN));
			return;
		}
		c.user = id;
		c.loginId = id + "@" + Integer.toHexString(System.identityHashCode(c));
		c.status = new String[] { f[4], f[5], f[6] };
		synchronized (this) {
			clients.add(c);
		}
		c.send("LOGIN_OK", id, displayName(id), c.loginId, COMMUNITY,
				serverName, Integer.toString(VERSION), f[4], f[5], f[6], c.socket.getInetAddress().getHostAddress());
		statusChanged(id);
		sendPrivacy(id);
		sendOfflineMessages(c, true);
	}

	/** Hands the user the texts kept for them: pushed at login those not handed out yet, all when asked for. */
	private void sendOfflineMessages(Client c, boolean pushed) {
		List<String[]> kept;
		synchronized (this) {
			List<String[]> all = offlineMessages.getOrDefault(c.user, new ArrayList<String[]>());
			Integer handedOut = offlineHandedOut.put(c.user, all.size());
			kept = new ArrayList<String[]>(pushed && handedOut != null ? all.subList(handedOut, all.size()) : all);
		}
		if (pushed && kept.isEmpty())
			return;
		List<String> out = new ArrayList<String>();
		out.add("OFFLINE_MSGS");
		out.add(pushed ? "1" : "0");
		for (String[] m : kept)
			out.addAll(java.util.Arrays.asList(m));
		c.send(out.toArray(new String[0]));
	}

	private void signOut(Client c) {
		String user = c.user;
		if (user == null)
			return;
		Map<String, Client> closed = new HashMap<String, Client>();
		synchronized (this) {
			if (!clients.remove(c))
				return;
			for (Map.Entry<String, Client[]> e : new ArrayList<Map.Entry<String, Client[]>>(ims.entrySet())) {
				Client[] ends = e.getValue();
				if (ends[0] == c || ends[1] == c) {
					ims.remove(e.getKey());
					closed.put(e.getKey(), ends[0] == c ? ends[1] : ends[0]);
				}
			}
		}
		for (Map.Entry<String, Client> e : closed.entrySet())
			e.getValue().send("IM_CLOSED", e.getKey(), "0");
		statusChanged(user);
		for (String key : new ArrayList<String>(c.attrs.keySet()))
			sendToWatchers(user, "ATTR_REMOVED", user, key);
		for (String place : new ArrayList<String>(c.placeMemberAttrs.keySet()))
			leavePlace(c, place);
		for (String capId : new ArrayList<String>(c.caps.keySet()))
			sendCapability(user, capId);
		if (c.location != null)
			for (Client o : clients())
				if (o.locWatches(user))
					o.send(locationOf(user));
	}

	synchronized List<Client> placeMembers(String place) {
		List<Client> members = places.get(place);
		return members == null ? new ArrayList<Client>() : new ArrayList<Client>(members);
	}

	private String[] member(Client m) {
		return new String[] { m.loginId, m.user, displayName(m.user) };
	}

	/** Enters a place (made on first entry): the one entering hears all members, the others hear of it. */
	private void enterPlace(Client c, String place) {
		List<Client> others;
		Map<String, String> attrs;
		synchronized (this) {
			List<Client> members = places.get(place);
			if (members == null) {
				places.put(place, members = new ArrayList<Client>());
				placeAttrs.put(place, new LinkedHashMap<String, String>());
			}
			if (members.contains(c))
				return;
			others = new ArrayList<Client>(members);
			members.add(c);
			c.placeMemberAttrs.put(place, new LinkedHashMap<String, String>());
			attrs = new LinkedHashMap<String, String>(placeAttrs.get(place));
		}
		c.send("PLACE_ENTERED", place, c.loginId, c.user, displayName(c.user));
		List<String> all = new ArrayList<String>();
		all.add("PLACE_USERS");
		all.add(place);
		for (Client m : others)
			all.addAll(java.util.Arrays.asList(member(m)));
		all.addAll(java.util.Arrays.asList(member(c)));
		c.send(all.toArray(new String[all.size()]));
		for (Map.Entry<String, String> a : attrs.entrySet())
			c.send("PLACE_ATTR", place, a.getKey(), a.getValue());
		for (Client m : others) {
			Map<String, String> ma;
			synchronized (this) {
				ma = new LinkedHashMap<String, String>(m.placeMemberAttrs.get(place));
			}
			for (Map.Entry<String, String> a : ma.entrySet())
				c.send("PLACE_MATTR", place, m.loginId, a.getKey(), a.getValue());
			String[] mine = member(c);
			m.send("PLACE_USERS", place, mine[0], mine[1], mine[2]);
		}
	}

	/** Leaves a place; a place without members is gone. */
	private void leavePlace(Client c, String place) {
		synchronized (this) {
			List<Client> members = places.get(place);
			if (members == null || !members.remove(c))
				return;
			c.placeMemberAttrs.remove(place);
			if (members.isEmpty()) {
				places.remove(place);
				placeAttrs.remove(place);
			}
		}
		for (Client m : placeMembers(place))
			m.send("PLACE_USER_LEFT", place, c.loginId);
		telephony.left(c, place);
	}

	String[] locationOf(String user) {
		Client c = current(user);
		String[] loc = c == null ? null : c.location;
		if (loc == null)
			return new String[] { "LOC_REMOVED", user };
		String[] m = new String[11];
		m[0] = "LOC_OF";
		m[1] = user;
		System.arraycopy(loc, 0, m, 2, 9);
		return m;
	}

	/** The capability's value from each login of the user that has it. */
	synchronized String[] capabilityOf(String user, String capId) {
		List<String> m = new ArrayList<String>();
		m.add("CAP_OF");
		m.add(user);
		m.add(displayName(user));
		m.add(capId);
		for (Client o : clients)
			if (o.user.equals(user) && o.caps.containsKey(capId)) {
				m.add(o.loginId);
				m.add(o.caps.get(capId));
			}
		return m.toArray(new String[m.size()]);
	}

	private void sendCapability(String user, String capId) {
		String[] m = capabilityOf(user, capId);
		for (Client o : clients()) {
			boolean watches;
			synchronized (this) {
				watches = o.capWatched.contains(user);
			}
			if (watches)
				o.send(m);
		}
	}

	/** The user's newest login, or null when the user is not signed in. */
	private synchronized Client current(String user) {
		user = userOf(user);
		for (int i = clients.size() - 1; i >= 0; i--)
			if (clients.get(i).user.equals(user))
				return clients.get(i);
		return null;
	}

	private synchronized Client otherEnd(String imId, Client c, boolean remove) {
		Client[] ends = remove ? ims.remove(imId) : ims.get(imId);
		if (ends == null)
			return null;
		return ends[0] == c ? ends[1] : ends[0];
	}

	/** The user's status as the watcher may see it: signed out when the user's privacy list hides the user from the watcher. */
	String[] statusOf(String user, String watcher) {
		Client c = current(user);
		String[] s = c == null || !visible(userOf(user), watcher) ? new String[] { "0", "0", "" } : c.status;
		return new String[] { "STATUS_OF", user, displayName(userOf(user)), s[0], s[1], s[2] };
	}

	/** The group and each member's id, name and status (type, time, text). */
	String[] groupStatus(String group, List<String> members, String watcher) {
		List<String> m = new ArrayList<String>();
		m.add("GROUP_STATUS");
		m.add(group);
		for (String user : members)
			m.addAll(java.util.Arrays.asList(statusOf(user, watcher)).subList(1, 6));
		return m.toArray(new String[m.size()]);
	}

	/** Tells the user's status to those who watch the user and to those who watch a group the user is in. */
	private void statusChanged(String user) {
		for (Client o : clients()) {
			List<String> groups;
			synchronized (this) {
				groups = new ArrayList<String>(o.watchedGroups);
			}
			for (String name : watchedNames(o, user))
				o.send(statusOf(name, o.user));
			for (String g : groups) {
				List<String> m = members(g);
				if (m != null && m.contains(user))
					o.send(groupStatus(g, java.util.Collections.singletonList(user), o.user));
			}
		}
	}

	/**
	 * Sends the user's message (the user in its second field) to those who watch the user and whom
	 * the user's privacy list lets see the user, under the name each watches the user by.
	 */
	private void sendToWatchers(String user, String... message) {
		for (Client o : clients()) {
			if (!visible(user, o.user))
				continue;
			for (String name : watchedNames(o, user)) {
				String[] m = message.clone();
				m[1] = name;
				o.send(m);
			}
		}
	}

	/** Gives the watcher the user's attributes (or takes them back) when the user's privacy list lets the watcher see the user. */
	private void sendAttributes(Client watcher, String user, boolean given) {
		Client w = current(user);
		if (w != null && visible(userOf(user), watcher.user))
			for (Map.Entry<String, String> a : w.attrs.entrySet())
				watcher.send(given ? new String[] { "ATTR_OF", user, a.getKey(), a.getValue() } : new String[] { "ATTR_REMOVED", user, a.getKey() });
	}

	// ---- privacy lists: each user's, kept in the storage file

	/** The user's privacy list: excluding ("1") or not, then kind, id and name of each listed; null when the user has none. */
	synchronized String[] privacy(String user) {
		String p = storage.getProperty(user + ".privacy");
		return p == null ? null : decode(p);
	}

	/** Whether the user's privacy list lets the watcher see the user: an excluding list hides those listed, an including list all others. */
	boolean visible(String user, String watcher) {
		String[] p = privacy(user);
		if (p == null || user.equals(watcher))
			return true;
		boolean listed = false;
		for (int i = 1; i + 1 < p.length; i += 3) {
			List<String> m = "G".equals(p[i]) ? members(p[i + 1]) : null;
			listed |= "G".equals(p[i]) ? m != null && m.contains(watcher) : p[i + 1].equals(watcher);
		}
		return listed != "1".equals(p[0]);
	}

	/** Tells each login of the user the user's privacy list. */
	private void sendPrivacy(String user) {
		String[] p = privacy(user);
		if (p == null)
			return;
		String[] m = new String[p.length + 1];
		m[0] = "MY_PRIVACY";
		System.arraycopy(p, 0, m, 1, p.length);
		for (Client o : clients())
			if (user.equals(o.user))
				o.send(m);
	}

	// ---- storage: one file, values base64, or "utf:" and the text when the item is one UTF string

	private synchronized void store(String user, String key, String base64) throws IOException {
		byte[] bytes = Base64.getDecoder().decode(base64);
		String text = utfText(bytes);
		storage.setProperty(user + "." + key, text != null ? "utf:" + text : base64);
		saveStorage();
	}

	private synchronized void saveStorage() throws IOException {
		if (storageFile != null) {
			try (OutputStream out = new FileOutputStream(storageFile)) {
				storage.store(new OutputStreamWriter(out, StandardCharsets.UTF_8), "community server storage");
			}
		}
	}

	private synchronized String stored(String user, String key) {
		String v = storage.getProperty(user + "." + key);
		if (v == null || !v.startsWith("utf:"))
			return v;
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		try {
			new java.io.DataOutputStream(b).writeUTF(v.substring(4));
		} catch (IOException e) {
			return null;
		}
		return Base64.getEncoder().encodeToString(b.toByteArray());
	}

	private static String utfText(byte[] bytes) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			String s = in.readUTF();
			return in.available() == 0 ? s : null;
		} catch (IOException e) {
			return null;
		}
	}

	// ---- lines

	static String encode(String... fields) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				b.append('\t');
			String v = fields[i] == null ? "" : fields[i];
			for (int j = 0; j < v.length(); j++) {
				char c = v.charAt(j);
				if (c == '\\')
					b.append("\\\\");
				else if (c == '\t')
					b.append("\\t");
				else if (c == '\n')
					b.append("\\n");
				else if (c == '\r')
					b.append("\\r");
				else
					b.append(c);
			}
		}
		return b.toString();
	}

	static String[] decode(String line) {
		List<String> fields = new ArrayList<String>();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t') {
				fields.add(b.toString());
				b.setLength(0);
			} else if (c == '\\' && i + 1 < line.length()) {
				char n = line.charAt(++i);
				b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				b.append(c);
			}
		}
		fields.add(b.toString());
		return fields.toArray(new String[fields.size()]);
	}

	/**
	 * Arguments: [port] [users file] [storage file] [org file] [settings file]; by default port 1533
	 * and the users, storage, org and settings files shipped beside the server (storage copied to the
	 * working folder's storage file on first use).
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1533;
		Properties users = new Properties();
		if (args.length > 1) {
			try (InputStream in = new FileInputStream(args[1])) {
				users.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} else {
			try (InputStream in = CommunityServer.class.getResourceAsStream("users.properties")) {
				users.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		File storageFile = new File(args.length > 2 ? args[2] : "community-storage.properties");
		if (!storageFile.exists() && args.length <= 2) {
			try (InputStream in = CommunityServer.class.getResourceAsStream("storage.properties");
					OutputStream out = new FileOutputStream(storageFile)) {
				in.transferTo(out);
			}
		}
		CommunityServer server = new CommunityServer(users, storageFile, "localhost");
		if (args.length > 3)
			server.setOrgTreeFile(new File(args[3]));
		if (args.length > 4)
			server.setSettingsFile(new File(args[4]));
		server.start(port);
		Thread.currentThread().join();
	}
}

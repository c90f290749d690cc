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
import java.net.InetAddress;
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
 * A small community server on loopback. Users and passwords come from a properties file; it signs
 * users in and out, keeps each signed-in user's status and attributes and sends them to those who
 * watch that user, stores each user's items (the contact list among them) in a file, resolves
 * names, and passes instant messages between signed-in users.
 *
 * One line is one message: fields split by tabs, a backslash escaping tab, newline and itself.
 */
public class CommunityServer {

	private static final Logger logger = Logger.getLogger(CommunityServer.class.getName());

	static final int BAD_LOGIN = 0x80000211;
	static final int USER_NOT_ONLINE = 0x80000303;
	static final int NOT_FOUND = 0x80000305;
	/** 30.5, major in the high half. */
	static final int VERSION = 0x001E0005;
	static final String COMMUNITY = "";

	private final Properties users;
	private final File storageFile;
	private final Properties storage = new Properties();
	private final String serverName;
	private final List<Client> clients = new ArrayList<Client>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Client[]> ims = new HashMap<String, Client[]>();
	private final SecureRandom random = new SecureRandom();
	private ServerSocket serverSocket;

	public CommunityServer(Properties users, File storageFile, String serverName) throws IOException {
		this.users = users;
		this.storageFile = storageFile;
		this.serverName = serverName;
		if (storageFile != null && storageFile.exists()) {
			try (InputStream in = new FileInputStream(storageFile)) {
				storage.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
	}

	/** Listens on the loopback address at the port (0: any free port) and serves until stopped. */
	public int start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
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

	// ---- users

	/** The user id of a login name, id or display name; null when none matches. */
	String findUser(String name) {
		if (name == null)
			return null;
		for (String key : users.stringPropertyNames()) {
			if (!key.endsWith(".password"))
				continue;
			String id = key.substring(0, key.length() - ".password".length());
			if (id.equalsIgnoreCase(name.trim()) || displayName(id).equalsIgnoreCase(name.trim()))
				return id;
		}
		return null;
	}

	String displayName(String id) {
		return users.getProperty(id + ".name", id);
	}

	// ---- the connection of one client

	class Client implements Runnable {
		private final Socket socket;
		private Writer out;
		String user;
		String[] status = { "0", "0", "" };
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final Set<String> watched = new HashSet<String>();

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
			sendToWatchers(c.user, statusOf(c.user));
			break;
		case "WATCH":
			for (int i = 1; i < f.length; i++) {
				synchronized (this) {
					c.watched.add(f[i]);
				}
				c.send(statusOf(f[i]));
				Client w = current(f[i]);
				if (w != null)
					for (Map.Entry<String, String> a : w.attrs.entrySet())
						c.send("ATTR_OF", f[i], a.getKey(), a.getValue());
			}
			break;
		case "UNWATCH":
			synchronized (this) {
				for (int i = 1; i < f.length; i++)
					c.watched.remove(f[i]);
			}
			break;
		case "ATTR":
			c.attrs.put(f[1], f[2]);
			sendToWatchers(c.user, "ATTR_OF", c.user, f[1], f[2]);
			break;
		case "ATTR_DEL":
			c.attrs.remove(f[1]);
			sendToWatchers(c.user, "ATTR_REMOVED", c.user, f[1]);
			break;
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
		case "RESOLVE": {
			String id = findUser(f[2]);
			if (id == null)
				c.send("RESOLVE_FAIL", f[1], f[2], Integer.toString(NOT_FOUND));
			else
				c.send("RESOLVED", f[1], f[2], id, displayName(id));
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
					if (key.startsWith(id + ".") && !key.endsWith(".password")) {
						reply.add(key.substring(id.length() + 1));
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
		case "IM_TEXT":
		case "IM_DATA":
		case "IM_CLOSE": {
			Client other = otherEnd(f[1], c, "IM_CLOSE".equals(cmd));
			if (other != null) {
				String[] fwd = f.clone();
				fwd[0] = "IM_CLOSE".equals(cmd) ? "IM_CLOSED" : cmd;
				other.send(fwd);
			}
			break;
		}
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
		c.status = new String[] { f[4], f[5], f[6] };
		synchronized (this) {
			clients.add(c);
		}
		c.send("LOGIN_OK", id, displayName(id), id + "@" + Integer.toHexString(System.identityHashCode(c)), COMMUNITY,
				serverName, Integer.toString(VERSION), f[4], f[5], f[6], c.socket.getInetAddress().getHostAddress());
		sendToWatchers(id, statusOf(id));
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
		sendToWatchers(user, statusOf(user));
		for (String key : new ArrayList<String>(c.attrs.keySet()))
			sendToWatchers(user, "ATTR_REMOVED", user, key);
	}

	/** The user's newest login, or null when the user is not signed in. */
	private synchronized Client current(String user) {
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

	String[] statusOf(String user) {
		Client c = current(user);
		String[] s = c == null ? new String[] { "0", "0", "" } : c.status;
		return new String[] { "STATUS_OF", user, displayName(user), s[0], s[1], s[2] };
	}

	private void sendToWatchers(String user, String... message) {
		for (Client o : clients()) {
			boolean watches;
			synchronized (this) {
				watches = o.watched.contains(user);
			}
			if (watches)
				o.send(message);
		}
	}

	// ---- storage: one file, values base64, or "utf:" and the text when the item is one UTF string

	private synchronized void store(String user, String key, String base64) throws IOException {
		byte[] bytes = Base64.getDecoder().decode(base64);
		String text = utfText(bytes);
		storage.setProperty(user + "." + key, text != null ? "utf:" + text : base64);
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
	 * Arguments: [port] [users file] [storage file]; by default port 1533 and the users and storage
	 * files shipped beside the server (copied to the working folder's storage file on first use).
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
		new CommunityServer(users, storageFile, "localhost").start(port);
		Thread.currentThread().join();
	}
}

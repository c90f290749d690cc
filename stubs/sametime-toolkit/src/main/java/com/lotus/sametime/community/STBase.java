// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import com.lotus.sametime.community.kernel.connhandler.ConnectionHandler;
import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.ConnectionInfo;
import com.lotus.sametime.core.util.connection.SocketConnection;

/**
 * The community component: connects to the server through the first of the connections set, signs
 * in with a password or a token, and signs out. With automatic reconnect on, a lost connection is
 * retried the given number of times. It also opens channels to the server's services.
 */
public class STBase extends STComp implements CommunityService, ChannelService {

	private static final Logger logger = Logger.getLogger(STBase.class.getName());
	/** The server's port when no connectivity is set. */
	public static final short DEFAULT_PORT = 1533;

	private final List<LoginListener> loginListeners = new CopyOnWriteArrayList<LoginListener>();
	private final List<AdminMsgListener> adminListeners = new CopyOnWriteArrayList<AdminMsgListener>();
	private final ConnectionHandler connectionHandler = new ConnectionHandler();
	private Connection[] connections = { new SocketConnection(DEFAULT_PORT, 15000) };
	private STUserStatus loginStatus = new STUserStatus((short) 0x20, 0, "");
	private short loginType;
	private long keepAliveRate;
	private int reconnectAttempts;
	private long reconnectTimeout;
	private volatile Login login;
	/** The last login, still answered by getLogin() after sign-out. */
	private volatile Login lastLogin;
	private volatile boolean loggingIn;
	private String host;
	private String userName;
	private String secret;
	private boolean byToken;
	private InetAddress serverPovIp;
	private final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
	private final AtomicInteger channelCounter = new AtomicInteger();

	public STBase(STSession session) {
		super(session);
	}

	public void addLoginListener(LoginListener listener) {
		loginListeners.add(listener);
	}

	public void removeLoginListener(LoginListener listener) {
		loginListeners.remove(listener);
	}

	public void addAdminMsgListener(AdminMsgListener listener) {
		adminListeners.add(listener);
	}

	public void removeAdminMsgListener(AdminMsgListener listener) {
		adminListeners.remove(listener);
	}

	public Login getLogin() {
		Login current = login;
		return current != null ? current : lastLogin;
	}

	public boolean isLoggedIn() {
		return login != null;
	}

	public void setLoginStatus(boolean use, STUserStatus status) {
		if (use)
			loginStatus = status;
	}

	public void setLoginType(short loginType) {
		this.loginType = loginType;
	}

	public void setConnectivity(Connection[] connections) {
		if (connections != null && connections.length > 0)
			this.connections = connections;
	}

	public void setKeepAliveRate(long rate) {
		keepAliveRate = rate;
	}

	public void enableAutomaticReconnect(int attempts, long timeout) {
		reconnectAttempts = attempts;
		reconnectTimeout = timeout;
	}

	public void disableAutomaticReconnect() {
		reconnectAttempts = 0;
	}

	public ConnectionHandler getConnectionHandler() {
		return connectionHandler;
	}

	public ConnectionInfo getConnectionInfo() {
		ConnectionHandler handler = connectionHandler;
		Connection c = handler == null ? null : handler.getConnection();
		return c == null ? null : c.getConnectionInfo();
	}

	/** My address as the server sees it. */
	public InetAddress getServerPovIp() {
		return serverPovIp;
	}

	public void loginByPassword(String host, String userName, String password) {
		startLogin(host, userName, password, false);
	}

	public void loginByToken(String host, String userName, String token) {
		startLogin(host, userName, token, true);
	}

	private synchronized void startLogin(String host, String userName, String secret, boolean byToken) {
		if (login != null || loggingIn)
			return;
		this.host = host;
		this.userName = userName;
		this.secret = secret;
		this.byToken = byToken;
		loggingIn = true;
		Thread t = new Thread("login " + session.getName()) {
			public void run() {
				if (!connectAndLogin())
					link().post(new Runnable() {
						public void run() {
							loggingIn = false;
							fireLoggedOut(STError.ST_CONNECT_HOST_UNREACHABLE, false);
						}
					});
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Opens the connection and sends the sign-in; the server's answer comes as an event. */
	private boolean connectAndLogin() {
		for (Connection c : connections) {
			if (link().connect(host, c.getPort(), c.getTimeout())) {
				connectionHandler.setConnection(c);
				c.setLocalAddress(link().getLocalAddress());
				return link().send(byToken ? "LOGIN_TOKEN" : "LOGIN", userName, secret, Short.toString(loginType),
						Integer.toString(loginStatus.getStatusType()), Integer.toString(loginStatus.getTime()),
						loginStatus.getStatusDescription());
			}
		}
		return false;
	}

	public void logout() {
		if (login == null && !loggingIn)
			return;
		link().send("LOGOUT");
		link().close();
		link().post(new Runnable() {
			public void run() {
				if (login != null || loggingIn) {
					login = null;
					loggingIn = false;
					fireLoggedOut(STError.ST_OK, false);
				}
			}
		});
	}

	protected void received(String command, String[] a) {
		if ("LOGIN_OK".equals(command)) {
			// userId, name, loginId, community, server name, server version, status type, time, text, my address
			STServer server = new STServer(new STId(a[4], a[3]), a[4], "");
			try {
				serverPovIp = InetAddress.getByName(a[9]);
			} catch (java.io.IOException e) {
				serverPovIp = null;
			}
			STUserInstance me = new STUserInstance(new STLoginId(a[2], a[3]), (short) 4099, new STId(a[0], a[3]), a[1],
					"", serverPovIp, server);
			STUserStatus status = new STUserStatus(Short.parseShort(a[6]), Integer.parseInt(a[7]), a[8]);
			loginStatus = status;
			login = new Login(this, me, server, a[3], Integer.parseInt(a[5]), status);
			lastLogin = login;
			loggingIn = false;
			LoginEvent event = new LoginEvent(this, LoginEvent.LOGGED_IN, login, host, 0, false);
			for (LoginListener l : loginListeners)
				l.loggedIn(event);
			// those who listen to my status since signing in hear the status the server took
			login.statusChanged(status);
			session.fireLoggedIn();
		} else if ("LOGIN_FAIL".equals(command)) {
			loggingIn = false;
			link().close();
			fireLoggedOut(Integer.parseInt(a[0]), false);
		} else if ("MY_STATUS".equals(command) && login != null) {
			loginStatus = new STUserStatus(Short.parseShort(a[0]), Integer.parseInt(a[1]), a[2]);
			login.statusChanged(loginStatus);
		} else if ("MY_PRIVACY".equals(command) && login != null) {
			login.privacyChanged(a);
		} else if ("ADMIN_MSG".equals(command)) {
			AdminMsgEvent event = new AdminMsgEvent(this, a[0]);
			for (AdminMsgListener l : adminListeners)
				l.adminMsgReceived(event);
		} else if ("LOGGED_OUT".equals(command)) {
			// the server ended this login, e.g. signed in elsewhere
			Login old = login;
			login = null;
			link().close();
			if (old != null)
				fireLoggedOut(Integer.parseInt(a[0]), false);
		} else if (command.startsWith("CHANNEL_")) {
			// channel id, then: reason (open failed, closed) or message type and data
			Channel channel = "CHANNEL_MSG".equals(command) || "CHANNEL_OPENED".equals(command) ? channels.get(a[0])
					: channels.remove(a[0]);
			if (channel == null)
				return;
			if ("CHANNEL_OPENED".equals(command))
				channel.fire(ChannelEvent.CHANNEL_OPENED, STError.ST_OK, (short) 0, null);
			else if ("CHANNEL_MSG".equals(command))
				channel.fire(ChannelEvent.CHANNEL_MSG_RECEIVED, STError.ST_OK, Short.parseShort(a[1]), Channel.decode(a[2]));
			else
				channel.fire("CHANNEL_CLOSED".equals(command) ? ChannelEvent.CHANNEL_CLOSED : ChannelEvent.CHANNEL_OPEN_FAILED,
						Integer.parseInt(a[1]), (short) 0, null);
		} else if ("DISCONNECTED".equals(command)) {
			lost();
		}
	}

	private void lost() {
		boolean wasIn = login != null;
		login = null;
		if (!wasIn) {
			if (loggingIn) {
				loggingIn = false;
				fireLoggedOut(STError.ST_CONNECT_RESET, false);
			} else {
				fireLoggedOut(STError.ST_OK, false);
			}
			return;
		}
		if (reconnectAttempts <= 0) {
			fireLoggedOut(STError.ST_CONNECT_RESET, false);
			return;
		}
		fireLoggedOut(STError.ST_CONNECT_RESET, true);
		final int attempts = reconnectAttempts;
		final long wait = Math.max(1000, reconnectTimeout / Math.max(1, attempts));
		loggingIn = true;
		Thread t = new Thread("reconnect " + session.getName()) {
			public void run() {
				for (int i = 0; i < attempts; i++) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						break;
					}
					if (connectAndLogin())
						return;
				}
				link().post(new Runnable() {
					public void run() {
						loggingIn = false;
						fireLoggedOut(STError.ST_CONNECT_HOST_UNREACHABLE, false);
					}
				});
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The receiver argument is ignored in this stub: every channel goes to the server's own
	 * service of that type. The toolkit instead opens the channel to the named user when a
	 * receiver is given, and to the service only when it is null.
	 */
	public Channel createChannel(int serviceType, int protocolType, int protocolVersion, EncLevel encLevel, byte[] data,
			STId receiver) {
		return new Channel(this, Integer.toString(channelCounter.incrementAndGet()), serviceType, protocolType,
				protocolVersion, encLevel, data);
	}

	void channelOpening(Channel channel) {
		channels.put(channel.getId(), channel);
	}

	/** Forgets the channel; false when it was no longer open. */
	boolean channelEnded(String id) {
		return channels.remove(id) != null;
	}

	private void fireLoggedOut(int reason, boolean reconnecting) {
		logger.fine("logged out, reason " + Integer.toHexString(reason));
		// the channels end with the connection
		for (String id : channels.keySet()) {
			Channel channel = channels.remove(id);
			if (channel != null)
				channel.fire(ChannelEvent.CHANNEL_CLOSED, reason, (short) 0, null);
		}
		session.fireLoggedOut(reason);
		LoginEvent event = new LoginEvent(this, LoginEvent.LOGGED_OUT, null, host, reason, reconnecting);
		for (LoginListener l : loginListeners)
			l.loggedOut(event);
	}

	protected com.lotus.sametime.core.comparch.ServerLink link() {
		return super.link();
	}

	long getKeepAliveRate() {
		return keepAliveRate;
	}
}

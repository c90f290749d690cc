package com.ibm.collaboration.realtime.multimedia.ice.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;

/**
 * An ICE media session with host candidates: createSession gathers one UDP socket per component
 * (RTP, RTCP) and describes them in an SDP; startSession reads the peer's SDP and connects each
 * socket to the peer's candidate of the same component. Subclasses hear sessionCreated,
 * sessionReady and sessionFailed, each on the session's own thread.
 */
public class MediaSessionAdapter {

	private static final Logger logger = Logger.getLogger(MediaSessionAdapter.class.getPackage().getName());

	private static final int COMPONENTS = 2;

	private final InetSocketAddress stunServer;

	private final Properties properties = new Properties();

	private DatagramSocket[] sockets = null;

	private String localSdp = null;

	private String remoteSdp = null;

	private MediaSession session = null;

	public MediaSessionAdapter(InetSocketAddress stunServer) {
		this.stunServer = stunServer;
	}

	public Properties getProperties() {
		return properties;
	}

	public InetSocketAddress getStunServer() {
		return stunServer;
	}

	/**
	 * Gathers the local candidates. A null SDP makes this side the offerer; otherwise the SDP is
	 * the peer's offer, kept for startSession().
	 */
	public void createSession(final String sdp) {
		remoteSdp = sdp;
		runAsync("create", new Runnable() {
			public void run() {
				DatagramSocket[] s = new DatagramSocket[COMPONENTS];
				try {
					// the host candidate: this machine's first network address, as peers on other
					// machines reach it (the host name may stand for loopback)
					Vector ips = Tools.getIpAddresses(Tools.TYPE_IPv4);
					InetAddress local = ips.isEmpty() ? InetAddress.getLocalHost() : InetAddress.getByName((String) ips.get(0));
					StringBuilder b = new StringBuilder();
					b.append("v=0\r\n"); //$NON-NLS-1$
					b.append("c=IN IP4 ").append(local.getHostAddress()).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
					for (int i = 0; i < COMPONENTS; i++) {
						s[i] = new ComponentSocket();
						b.append("a=candidate:").append(i + 1).append(' ').append(i + 1) //$NON-NLS-1$
								.append(" UDP 1 ").append(local.getHostAddress()).append(' ') //$NON-NLS-1$
								.append(s[i].getLocalPort()).append(" typ host\r\n"); //$NON-NLS-1$
					}
					synchronized (MediaSessionAdapter.this) {
						sockets = s;
						localSdp = b.toString();
					}
				} catch (IOException e) {
					for (int i = 0; i < COMPONENTS; i++) {
						if (s[i] != null)
							s[i].close();
					}
					logger.log(Level.WARNING, e.getMessage(), e);
					sessionFailed();
					return;
				}
				sessionCreated();
			}
		});
	}

	/**
	 * The local SDP, once the session is created.
	 */
	public synchronized String getSDP() {
		return localSdp;
	}

	/**
	 * Negotiates with the peer's offer given to createSession.
	 */
	public void startSession() {
		startSession(remoteSdp);
	}

	/**
	 * Negotiates with the peer's SDP: each component's socket is connected to the peer's
	 * candidate of the same component. Fails when a component has no candidate.
	 */
	public void startSession(final String sdp) {
		runAsync("start", new Runnable() {
			public void run() {
				DatagramSocket[] s;
				synchronized (MediaSessionAdapter.this) {
					s = sockets;
				}
				if (s == null || sdp == null) {
					sessionFailed();
					return;
				}
				try {
					for (int i = 0; i < COMPONENTS; i++) {
						InetSocketAddress peer = findCandidate(sdp, i + 1);
						if (peer == null) {
							sessionFailed();
							return;
						}
						s[i].connect(peer);
					}
				} catch (SocketException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
					sessionFailed();
					return;
				}
				synchronized (MediaSessionAdapter.this) {
					session = new MediaSession(s);
				}
				sessionReady();
			}
		});
	}

	/**
	 * The negotiated session, or null before sessionReady.
	 */
	public synchronized MediaSession getSession() {
		return session;
	}

	public synchronized void closeSession() {
		if (session != null) {
			session.close();
		} else if (sockets != null) {
			new MediaSession(sockets).close();
		}
		session = null;
		sockets = null;
	}

	public void sessionCreated() {
	}

	public void sessionReady() {
	}

	public void sessionFailed() {
	}

	/**
	 * Reads "a=candidate:foundation component transport priority address port typ ..." lines.
	 */
	static InetSocketAddress findCandidate(String sdp, int component) {
		String[] lines = sdp.split("\r?\n"); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (!line.startsWith("a=candidate:")) //$NON-NLS-1$
				continue;
			String[] f = line.substring(12).split(" "); //$NON-NLS-1$
			if (f.length >= 6 && f[1].equals(String.valueOf(component))) {
				try {
					return new InetSocketAddress(f[4], Integer.parseInt(f[5]));
				} catch (NumberFormatException e) {
					logger.warning("bad candidate: " + line); //$NON-NLS-1$
				}
			}
		}
		return null;
	}

	/**
	 * A component's socket: once connected to the peer's candidate, every packet sent on it goes
	 * to that candidate, whatever address the packet names (the channel's own send address).
	 */
	private static class ComponentSocket extends DatagramSocket {
		ComponentSocket() throws SocketException {
			super(new InetSocketAddress(0));
		}

		public void send(DatagramPacket p) throws IOException {
			if (isConnected())
				p.setSocketAddress(getRemoteSocketAddress());
			super.send(p);
		}
	}

	private void runAsync(String what, Runnable r) {
		Thread t = new Thread(r, "ICE " + what); //$NON-NLS-1$
		t.setDaemon(true);
		t.start();
	}
}

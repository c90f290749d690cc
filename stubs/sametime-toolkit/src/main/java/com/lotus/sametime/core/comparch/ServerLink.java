// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.comparch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The session's line connection to the community server. One line is one message: fields split by
 * tabs, a backslash escaping tab, newline and itself. Lines read from the server are handed to the
 * session's components on the session's event thread, in the order they came.
 */
public class ServerLink {

	private static final Logger logger = Logger.getLogger(ServerLink.class.getName());

	private final STSession session;
	private Socket socket;
	private Writer out;
	private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<Runnable>();
	private Thread eventThread;

	ServerLink(STSession session) {
		this.session = session;
	}

	/** Connects to the server; false when it can't be reached within the timeout. */
	public synchronized boolean connect(String host, int port, int timeout) {
		close();
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), timeout > 0 ? timeout : 15000);
			socket = s;
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Thread reader = new Thread("STSession reader " + session.getName()) {
				public void run() {
					read(s, in);
				}
			};
			reader.setDaemon(true);
			reader.start();
			return true;
		} catch (IOException e) {
			logger.log(Level.FINE, "cannot connect to " + host + ":" + port, e);
			return false;
		}
	}

	public synchronized java.net.InetAddress getLocalAddress() {
		return socket == null ? null : socket.getLocalAddress();
	}

	public synchronized boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	/** Sends one message; false when not connected or the write failed. */
	public synchronized boolean send(String... fields) {
		if (out == null)
			return false;
		try {
			out.write(encode(fields));
			out.write('\n');
			out.flush();
			return true;
		} catch (IOException e) {
			logger.log(Level.FINE, "send failed", e);
			return false;
		}
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		socket = null;
		out = null;
	}

	/** Runs a task on the session's event thread, after the events before it. */
	public void post(Runnable task) {
		synchronized (events) {
			if (eventThread == null) {
				eventThread = new Thread("STSession events " + session.getName()) {
					public void run() {
						while (true) {
							try {
								events.take().run();
							} catch (InterruptedException e) {
								return;
							} catch (RuntimeException e) {
								logger.log(Level.WARNING, "listener failed", e);
							}
						}
					}
				};
				eventThread.setDaemon(true);
				eventThread.start();
			}
		}
		events.add(task);
	}

	void stopEvents() {
		synchronized (events) {
			if (eventThread != null)
				eventThread.interrupt();
			eventThread = null;
		}
	}

	private void read(Socket s, BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				final String[] f = decode(line);
				post(new Runnable() {
					public void run() {
						session.dispatch(f[0], tail(f));
					}
				});
			}
		} catch (IOException e) {
			logger.log(Level.FINE, "connection closed", e);
		}
		boolean current;
		synchronized (this) {
			current = s == socket;
			if (current)
				close();
		}
		if (current) {
			post(new Runnable() {
				public void run() {
					session.dispatch("DISCONNECTED", new String[0]);
				}
			});
		}
	}

	private static String[] tail(String[] f) {
		String[] args = new String[f.length - 1];
		System.arraycopy(f, 1, args, 0, args.length);
		return args;
	}

	public static String encode(String... fields) {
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

	public static String[] decode(String line) {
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
}

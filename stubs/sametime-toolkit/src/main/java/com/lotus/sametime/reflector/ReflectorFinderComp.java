// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.reflector;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;

/**
 * The reflector finder: asks the server for its media relays and STUN server at sign-in (or when
 * loaded while signed in) and tells the listeners, a listener added later hearing the last answer.
 * Where none runs, the relay list is empty and the STUN server null.
 */
public class ReflectorFinderComp extends STComp implements ReflectorFinderService {

	private final List<ReflectorListener> finderListeners = new CopyOnWriteArrayList<ReflectorListener>();
	private final List<ReflectorListener> idListeners = new CopyOnWriteArrayList<ReflectorListener>();
	private final List<ReflectorListener> stunListeners = new CopyOnWriteArrayList<ReflectorListener>();
	private final List<ReflectorListener> pathIdListeners = new CopyOnWriteArrayList<ReflectorListener>();
	private volatile ReflectorEvent reflectors;
	private volatile ReflectorEvent stun;

	public ReflectorFinderComp(STSession session) {
		super(session);
		if (link().isConnected())
			link().send("REFLECTORS");
	}

	public void addReflectorFinderListener(ReflectorListener listener) {
		add(finderListeners, listener);
	}

	public void addReflectorIdListener(ReflectorListener listener) {
		add(idListeners, listener);
	}

	public void addStunServerListener(ReflectorListener listener) {
		add(stunListeners, listener);
	}

	public void addReflectorPathIdListener(ReflectorListener listener) {
		if (!pathIdListeners.contains(listener))
			pathIdListeners.add(listener);
	}

	/** A path id is handed out by a relay itself; the server has none to give, so no answer comes. */
	public void requestReflectorPathId(String ipAddress, int port) {
	}

	private void add(final List<ReflectorListener> listeners, final ReflectorListener listener) {
		if (listeners.contains(listener))
			return;
		listeners.add(listener);
		if (reflectors != null)
			link().post(new Runnable() {
				public void run() {
					tell(listeners, listener);
				}
			});
	}

	private void tell(List<ReflectorListener> listeners, ReflectorListener l) {
		if (listeners == finderListeners)
			l.ReflectorListChanged(reflectors);
		else if (listeners == idListeners)
			l.ReflectorListWithIdsAvailable(reflectors);
		else
			l.ReflectorStunServerAvailable(stun);
	}

	protected void loggedIn() {
		link().send("REFLECTORS");
	}

	protected void received(String command, String[] a) {
		if (!"REFLECTORS_OK".equals(command))
			return;
		// the STUN server (host:port, or empty), then host and port of each relay
		ReflectorInfo[] list = new ReflectorInfo[(a.length - 1) / 2];
		for (int i = 0; i < list.length; i++)
			list[i] = new ReflectorInfo(a[1 + 2 * i], Integer.parseInt(a[2 + 2 * i]));
		int colon = a[0].lastIndexOf(':');
		stun = new ReflectorEvent(colon > 0 ? InetSocketAddress.createUnresolved(a[0].substring(0, colon),
				Integer.parseInt(a[0].substring(colon + 1))) : null);
		reflectors = new ReflectorEvent(list, null);
		for (List<ReflectorListener> listeners : java.util.Arrays.asList(finderListeners, idListeners, stunListeners))
			for (ReflectorListener l : listeners)
				tell(listeners, l);
	}
}

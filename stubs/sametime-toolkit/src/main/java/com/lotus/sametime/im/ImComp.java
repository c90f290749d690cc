// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.im;

import java.net.InetAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.ServerLink;
import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;

/** The instant messaging component: opens conversations and routes the server's messages to them. */
public class ImComp extends STComp implements InstantMessagingService {

	private static int counter;
	private final List<ImServiceListener> listeners = new CopyOnWriteArrayList<ImServiceListener>();
	private final Set<Integer> types = new HashSet<Integer>();
	private final Map<String, Im> ims = new HashMap<String, Im>();

	public ImComp(STSession session) {
		super(session);
	}

	public synchronized int registerImType(int type) {
		types.add(type);
		return 0;
	}

	public void addImServiceListener(ImServiceListener listener) {
		listeners.add(listener);
	}

	public void removeImServiceListener(ImServiceListener listener) {
		listeners.remove(listener);
	}

	public Im createIm(STUser partner, EncLevel encLevel, int type) {
		return createIm(partner, encLevel, type, true);
	}

	public Im createIm(STUser partner, EncLevel encLevel, int type, boolean autoAccept) {
		String id;
		synchronized (ImComp.class) {
			id = session.getName() + "#" + (counter++);
		}
		return new Im(this, id, partner, encLevel, type);
	}

	/** A conversation whose texts the server keeps for the partner, who may be offline. */
	public Im createOfflineIm(STUser partner, EncLevel encLevel, int type) {
		Im im = createIm(partner, encLevel, type);
		im.offline = true;
		return im;
	}

	protected ServerLink link() {
		return super.link();
	}

	int notConnected() {
		return STError.ST_USER_NOT_ONLINE;
	}

	synchronized void register(Im im) {
		ims.put(im.getImId(), im);
	}

	synchronized void unregister(Im im) {
		ims.remove(im.getImId());
	}

	private synchronized Im im(String id) {
		return ims.get(id);
	}

	private static STUserInstance instance(String id, String name) {
		return new STUserInstance(new STLoginId(id, ""), (short) 4099, new STId(id, ""), name, "",
				InetAddress.getLoopbackAddress(), new STServer(new STId("", ""), "", ""));
	}

	protected void received(String command, String[] a) {
		if ("IM_OPENED".equals(command)) {
			int type = Integer.parseInt(a[3]);
			synchronized (this) {
				if (!types.contains(type))
					return;
			}
			Im im = new Im(this, a[0], instance(a[1], a[2]), EncLevel.ENC_LEVEL_NONE, type);
			im.acceptedFrom(instance(a[1], a[2]));
			register(im);
			ImEvent event = new ImEvent(this, ImEvent.IM_RECEIVED, im, 0, null, 0, 0, null);
			for (ImServiceListener l : listeners)
				l.imReceived(event);
			return;
		}
		Im im = a.length > 0 ? im(a[0]) : null;
		if (im == null)
			return;
		if ("IM_OPEN_OK".equals(command))
			im.opened(instance(a[1], a[2]));
		else if ("IM_OPEN_FAIL".equals(command))
			im.openFailed(Integer.parseInt(a[2]));
		else if ("IM_TEXT".equals(command))
			im.fire(ImEvent.TEXT_RECEIVED, 0, a[1], 0, 0, null);
		else if ("IM_DATA".equals(command))
			im.fire(ImEvent.DATA_RECEIVED, 0, null, Integer.parseInt(a[1]), Integer.parseInt(a[2]),
					Base64.getDecoder().decode(a[3]));
		else if ("IM_CLOSED".equals(command))
			im.closed(Integer.parseInt(a[1]));
	}

	protected void loggedOut(int reason) {
		Im[] open;
		synchronized (this) {
			open = ims.values().toArray(new Im[0]);
		}
		for (Im im : open)
			im.closed(reason);
	}
}

// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.offlinemessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImComp;

/** The offline messages component; its conversations go through the session's IM component. */
public class OfflineMessageComp extends STComp implements OfflineMessageService {

	private final List<OfflineMessageListener> listeners = new CopyOnWriteArrayList<OfflineMessageListener>();
	/** What the server pushed at sign-in before anyone listened: the first listener hears it. */
	private OfflineMessageEvent unheard;

	public OfflineMessageComp(STSession session) {
		super(session);
	}

	public void addOfflineMessageListener(OfflineMessageListener listener) {
		OfflineMessageEvent pushed;
		synchronized (this) {
			listeners.add(listener);
			pushed = unheard;
			unheard = null;
		}
		if (pushed != null)
			listener.handleOfflineMessageEvent(pushed);
	}

	public void removeOfflineMessageListener(OfflineMessageListener listener) {
		listeners.remove(listener);
	}

	public Im createOfflineIm(STUser partner, EncLevel encLevel, int type) {
		return ((ImComp) session.getCompApi(ImComp.class.getName())).createOfflineIm(partner, encLevel, type);
	}

	public void getOfflineMessages() {
		if (!link().send("OFFLINE_QUERY"))
			fire(new OfflineMessageEvent(this, OfflineMessageEvent.QUERY_OFFLINE_MESSAGES_FAILED, null, false));
	}

	/** OFFLINE_MSGS pushed, then per message: id, sender, sender name, recipient, recipient name, time, text. */
	protected void received(String command, String[] a) {
		if (!"OFFLINE_MSGS".equals(command))
			return;
		List<OfflineMessage> messages = new ArrayList<OfflineMessage>();
		for (int i = 1; i + 6 < a.length; i += 7) {
			Date time = new Date(Long.parseLong(a[i + 5]));
			messages.add(new OfflineMessage(a[i], a[i + 1], a[i + 2], a[i + 3], a[i + 4], time, null, a[i + 6], true));
		}
		OfflineMessageEvent event = new OfflineMessageEvent(this, OfflineMessageEvent.OFFLINE_MESSAGES_RECEIVED, messages, "1".equals(a[0]));
		synchronized (this) {
			if (listeners.isEmpty()) {
				unheard = event;
				return;
			}
		}
		fire(event);
	}

	private void fire(OfflineMessageEvent event) {
		for (OfflineMessageListener l : listeners)
			l.handleOfflineMessageEvent(event);
	}

	public boolean isServiceUp() {
		return link().isConnected();
	}
}

// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.announcement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

/** The announcement component: the server hands a notice to each recipient signed in. */
public class AnnouncementComp extends STComp implements AnnouncementService {

	private final List<AnnouncementListener> listeners = new CopyOnWriteArrayList<AnnouncementListener>();

	public AnnouncementComp(STSession session) {
		super(session);
	}

	public void addAnnouncementListener(AnnouncementListener listener) {
		listeners.add(listener);
	}

	public void removeAnnouncementListener(AnnouncementListener listener) {
		listeners.remove(listener);
	}

	public void sendAnnouncement(STObject[] recipients, boolean allowResponse, String text) {
		List<String> f = new ArrayList<String>();
		f.add("ANNOUNCE");
		f.add(Boolean.toString(allowResponse));
		f.add(text);
		for (STObject o : recipients)
			f.add(o.getId().getId());
		link().send(f.toArray(new String[f.size()]));
	}

	protected void received(String command, String[] a) {
		if (!"ANNOUNCEMENT".equals(command))
			return;
		AnnouncementEvent event = new AnnouncementEvent(this, new STUser(new STId(a[0], ""), a[1], ""), a[3],
				Boolean.parseBoolean(a[2]));
		for (AnnouncementListener l : listeners)
			l.announcementReceived(event);
	}
}

// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.buddylist;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STId;

/**
 * The contact list component. The list is the user's stored item 0, a text of lines: a header, then
 * "G &lt;id&gt;&lt;2 private|3 public&gt; &lt;name&gt; O|C" per group and "U &lt;id&gt;1::&lt;gateway&gt;
 * &lt;name&gt;,&lt;nickname&gt;" per user of the group above it (';' stands for a space).
 */
public class BLComp extends STComp implements BLService {

	/** The reason given when the user has no stored list. */
	public static final int NO_LIST = 17;
	private static final int KEY = 0;
	private static int counter = 1000000;

	private final List<BLServiceListener> listeners = new CopyOnWriteArrayList<BLServiceListener>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	public BLComp(STSession session) {
		super(session);
	}

	public void addBLServiceListener(BLServiceListener listener) {
		listeners.add(listener);
	}

	public void removeBLServiceListener(BLServiceListener listener) {
		listeners.remove(listener);
	}

	/** Reads the list in the text form above (the only form this toolkit keeps). */
	public void setSametimeBL() {
	}

	public void getBuddyList() {
		String id;
		synchronized (BLComp.class) {
			id = "bl" + (counter++);
		}
		requests.add(id);
		if (!link().send("QUERY", id, Integer.toString(KEY))) {
			requests.remove(id);
			link().post(new Runnable() {
				public void run() {
					fireFailed(STError.ST_CONNECT_RESET);
				}
			});
		}
	}

	protected void received(String command, String[] a) {
		if (!"QUERIED".equals(command) || !requests.remove(a[0]))
			return;
		if (a.length < 3) {
			fireFailed(NO_LIST);
			return;
		}
		try {
			byte[] bytes = java.util.Base64.getDecoder().decode(a[2]);
			BL bl = parse(new DataInputStream(new ByteArrayInputStream(bytes)).readUTF());
			BLEvent event = new BLEvent(this, 1, bl, STError.ST_OK);
			for (BLServiceListener l : listeners)
				l.blRetrieveSucceeded(event);
		} catch (IOException | RuntimeException e) {
			fireFailed(STError.ST_FAIL);
		}
	}

	private void fireFailed(int reason) {
		BLEvent event = new BLEvent(this, 2, null, reason);
		for (BLServiceListener l : listeners)
			l.blRetrieveFailed(event);
	}

	protected void loggedIn() {
		BLEvent event = new BLEvent(this, 3, null, STError.ST_OK);
		for (BLServiceListener l : listeners)
			l.serviceAvailable(event);
	}

	protected void loggedOut(int reason) {
		BLEvent event = new BLEvent(this, 4, null, reason);
		for (BLServiceListener l : listeners)
			l.serviceUnavailable(event);
	}

	static BL parse(String text) {
		BL bl = new BL();
		PrivateGroup current = null;
		for (String line : text.split("\r?\n")) {
			if (line.startsWith("G ")) {
				String[] t = line.split(" ");
				if (t.length < 3 || t[1].length() < 2)
					continue;
				String id = t[1].substring(0, t[1].length() - 1).replace(';', ' ');
				char type = t[1].charAt(t[1].length() - 1);
				String name = t[2].replace(';', ' ');
				boolean open = t.length < 4 || "O".equalsIgnoreCase(t[3]);
				if (type == '3') {
					bl.addGroup(new PublicGroup(id, name, "", open));
				} else {
					current = new PrivateGroup(id, name, "", open);
					bl.addGroup(current);
				}
			} else if (line.startsWith("U ") && current != null) {
				String rest = line.substring(2);
				int space = rest.indexOf(' ');
				String idPart = space < 0 ? rest : rest.substring(0, space);
				String names = space < 0 ? "" : rest.substring(space + 1);
				String gateway = "";
				int sep = idPart.indexOf("::");
				if (sep >= 0) {
					gateway = idPart.substring(sep + 2).replace(';', ' ');
					idPart = idPart.substring(0, sep);
				}
				if (idPart.endsWith("1"))
					idPart = idPart.substring(0, idPart.length() - 1);
				String userId = idPart.replace(';', ' ');
				int comma = names.indexOf(',');
				String name = (comma < 0 ? names : names.substring(0, comma)).replace(';', ' ');
				String nick = comma < 0 ? "" : names.substring(comma + 1).replace(';', ' ');
				STId stId = new STId(userId, gateway);
				current.getUsersInGroup().add(gateway.contains("AOL")
						? new AimUser(stId, userId, name, nick) : new BLUser(stId, userId, name, nick));
			}
		}
		return bl;
	}
}

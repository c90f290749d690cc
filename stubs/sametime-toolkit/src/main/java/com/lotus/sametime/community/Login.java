// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STPrivacyList;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;

/** One sign-in to the server: who I am there, my status and my privacy list. */
public class Login {

	private final STBase base;
	private final STUserInstance myUserInstance;
	private final STServer server;
	private final String communityId;
	private final int serverVersion;
	private STUserStatus myStatus;
	private STPrivacyList myPrivacy = new STPrivacyList(true);
	private final List<MyStatusListener> statusListeners = new CopyOnWriteArrayList<MyStatusListener>();
	private final List<MyPrivacyListener> privacyListeners = new CopyOnWriteArrayList<MyPrivacyListener>();

	Login(STBase base, STUserInstance myUserInstance, STServer server, String communityId, int serverVersion,
			STUserStatus myStatus) {
		this.base = base;
		this.myUserInstance = myUserInstance;
		this.server = server;
		this.communityId = communityId;
		this.serverVersion = serverVersion;
		this.myStatus = myStatus;
	}

	public STUserInstance getMyUserInstance() {
		return myUserInstance;
	}

	public STServer getServer() {
		return server;
	}

	public STServer getConnectingServer() {
		return server;
	}

	public String getCommunityId() {
		return communityId;
	}

	/** The server's version: major in the high 16 bits, minor in the low. */
	public int getServerVersion() {
		return serverVersion;
	}

	public STUserStatus getMyStatus() {
		return myStatus;
	}

	/** Asks the server for a new status; listeners hear of it when the server has taken it. */
	public void changeMyStatus(STUserStatus status) {
		base.link().send("STATUS", Integer.toString(status.getStatusType()), Integer.toString(status.getTime()),
				status.getStatusDescription());
	}

	public void addMyStatusListener(MyStatusListener listener) {
		statusListeners.add(listener);
	}

	public void removeMyStatusListener(MyStatusListener listener) {
		statusListeners.remove(listener);
	}

	public STPrivacyList getMyPrivacy() {
		return myPrivacy;
	}

	/** Asks the server to keep the privacy list; listeners hear of it when the server has taken it. */
	public void changeMyPrivacy(STPrivacyList list) {
		List<String> m = new ArrayList<String>();
		m.add("PRIVACY");
		m.add(list.isExcluding() ? "1" : "0");
		for (STUser u : list.getPeople().values())
			m.addAll(Arrays.asList("U", u.getId().getId(), u.getName()));
		for (STGroup g : list.getGroups().values())
			m.addAll(Arrays.asList("G", g.getId().getId(), g.getName()));
		base.link().send(m.toArray(new String[m.size()]));
	}

	/** The list the server keeps: excluding ("1") or not, then kind (U, G), id and name of each listed. */
	void privacyChanged(String[] a) {
		STPrivacyList list = new STPrivacyList("1".equals(a[0]));
		for (int i = 1; i + 2 < a.length; i += 3) {
			if ("G".equals(a[i]))
				list.addGroup(new STGroup(new STId(a[i + 1], ""), a[i + 2], ""));
			else
				list.addUser(new STUser(new STId(a[i + 1], ""), a[i + 2], ""));
		}
		myPrivacy = list;
		MyPrivacyEvent event = new MyPrivacyEvent(this, 1, list, 0);
		for (MyPrivacyListener l : privacyListeners)
			l.myPrivacyChanged(event);
	}

	public void addMyPrivacyListener(MyPrivacyListener listener) {
		privacyListeners.add(listener);
	}

	public void removeMyPrivacyListener(MyPrivacyListener listener) {
		privacyListeners.remove(listener);
	}

	void statusChanged(STUserStatus status) {
		myStatus = status;
		MyStatusEvent event = new MyStatusEvent(this, status);
		for (MyStatusListener l : statusListeners)
			l.myStatusChanged(event);
	}
}

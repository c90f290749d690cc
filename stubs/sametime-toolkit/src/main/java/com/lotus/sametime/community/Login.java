// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STPrivacyList;
import com.lotus.sametime.core.types.STServer;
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

	/** The server keeps no privacy lists: the list is held for this login and listeners are told. */
	public void changeMyPrivacy(STPrivacyList list) {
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

// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.userinfo;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

/**
 * The user info component. The details come from the community server, which keeps them beside each
 * user; the provider address and proxy settings of a separate details service are only kept.
 */
public class UserInfoComp extends STComp implements UserInfoService {

	/** The details could not be asked for: no server. */
	static final int FAILED_CONNECT = 0x80000001;
	private static int counter;
	private final List<UserInfoListener> listeners = new CopyOnWriteArrayList<UserInfoListener>();
	private final Map<String, STUser> pending = new HashMap<String, STUser>();
	private URI providerUri;

	public UserInfoComp(STSession session) {
		super(session);
	}

	public void addUserInfoListener(UserInfoListener listener) {
		listeners.add(listener);
	}

	public void removeUserInfoListener(UserInfoListener listener) {
		listeners.remove(listener);
	}

	public synchronized void setUserInfoProviderURI(URI uri) {
		providerUri = uri;
	}

	public synchronized URI getUserInfoProviderURI() {
		return providerUri;
	}

	public void setProxyParameters(String host, short port, String userName, String password) {
	}

	public void setReverseProxyParameters(URL url, String userName, String password) {
	}

	public void queryUser(STUser user) {
		String id;
		synchronized (this) {
			id = "userinfo" + (counter++);
			pending.put(id, user);
		}
		if (!link().send("USERINFO", id, user.getId().getId())) {
			synchronized (this) {
				pending.remove(id);
			}
			fire(new UserInfoEvent(this, 2, user, null, FAILED_CONNECT));
		}
	}

	private void fire(UserInfoEvent event) {
		for (UserInfoListener l : listeners) {
			if (event.getId() == 1)
				l.userInfoQueried(event);
			else
				l.userInfoQueryFailed(event);
		}
	}

	protected void received(String command, String[] a) {
		if (!"USERINFO_OK".equals(command) && !"USERINFO_FAIL".equals(command))
			return;
		STUser user;
		synchronized (this) {
			user = pending.remove(a[0]);
		}
		if (user == null)
			return;
		if ("USERINFO_FAIL".equals(command)) {
			fire(new UserInfoEvent(this, 2, user, null, Integer.parseInt(a[2])));
			return;
		}
		List<UserInfoField> fields = new ArrayList<UserInfoField>();
		for (int i = 2; i + 1 < a.length; i += 2)
			fields.add(new UserInfoStringField(a[i], a[i + 1]));
		STUser found = new STUser(new STId(a[1], user.getId().getCommunityName()), user.getName(), user.getDescription());
		fire(new UserInfoEvent(this, 1, found, fields.toArray(new UserInfoField[fields.size()]), 0));
	}
}

// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

import java.util.HashMap;
import java.util.Map;

import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

/** A watched user with its status and attributes as last heard from the server. */
public class STWatchedUser extends STUser implements STWatchedObject {

	private STUserStatus status = new STUserStatus((short) 0, 0, "");
	private STGroup group;
	final Map<Integer, STExtendedAttribute> attributes = new HashMap<Integer, STExtendedAttribute>();

	public STWatchedUser(STId id, String name, STGroup group) {
		super(id, name, "");
		this.group = group;
	}

	public STUserStatus getStatus() {
		return status;
	}

	/** The group the user is watched through, or null. */
	public STGroup getGroup() {
		return group;
	}

	/** The address of the picture of the user's network; the stand-in's server sends none. */
	public String getIconUrl() {
		return null;
	}

	public STExtendedAttribute getAttribute(int key) {
		return attributes.get(key);
	}

	void update(String name, STUserStatus status) {
		this.name = name;
		this.status = status;
	}
}

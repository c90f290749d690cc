// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

/** A user in a place, known by the id of its login there; it carries attributes the others hear. */
public class UserInPlace extends STUser implements PlaceMember {

	private final String memberId;
	final List<UserInPlaceListener> listeners = new CopyOnWriteArrayList<UserInPlaceListener>();
	final Map<Integer, STExtendedAttribute> attributes = new HashMap<Integer, STExtendedAttribute>();

	public UserInPlace(STId id, String name, String memberId) {
		super(id, name, "");
		this.memberId = memberId;
	}

	public String getMemberId() {
		return memberId;
	}

	/** The place I met the user in; set by the place. */
	Place ofPlace;

	/** Sends typed data to this user only. */
	public void sendData(int type, byte[] data) {
		if (ofPlace != null)
			ofPlace.send("PLACE_DATA_TO", ofPlace.getName(), memberId, Integer.toString(type),
					java.util.Base64.getEncoder().encodeToString(data == null ? new byte[0] : data));
	}

	public void addUserInPlaceListener(UserInPlaceListener listener) {
		listeners.add(listener);
	}

	public void removeUserInPlaceListener(UserInPlaceListener listener) {
		listeners.remove(listener);
	}

	public synchronized STExtendedAttribute getAttribute(int key) {
		return attributes.get(key);
	}
}

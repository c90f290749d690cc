// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STId;

/** Me in a place: my attributes there, and what others send me. */
public class MyselfInPlace extends UserInPlace {

	private final Place place;
	final List<MyMsgListener> msgListeners = new CopyOnWriteArrayList<MyMsgListener>();

	MyselfInPlace(Place place, STId id, String name, String memberId) {
		super(id, name, memberId);
		this.place = place;
	}

	public void addMyMsgListener(MyMsgListener listener) {
		if (!msgListeners.contains(listener))
			msgListeners.add(listener);
	}

	public void removeMyMsgListener(MyMsgListener listener) {
		msgListeners.remove(listener);
	}

	public void changeAttribute(STExtendedAttribute attribute) {
		byte[] v = attribute.getValue();
		if (!place.send("PLACE_MATTR", place.getName(), Integer.toString(attribute.getKey()),
				Base64.getEncoder().encodeToString(v == null ? new byte[0] : v))) {
			PlaceMemberEvent event = new PlaceMemberEvent(this, 2, attribute.getKey(), attribute);
			for (UserInPlaceListener l : listeners)
				l.changeAttributeFailed(event);
		}
	}

	public void removeAttribute(int key) {
		if (!place.send("PLACE_MATTR_DEL", place.getName(), Integer.toString(key))) {
			PlaceMemberEvent event = new PlaceMemberEvent(this, 4, key, null);
			for (UserInPlaceListener l : listeners)
				l.removeAttributeFailed(event);
		}
	}
}

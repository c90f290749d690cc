// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STServer;

/**
 * A place on the server. Entering joins its members; the server tells each member of the others,
 * of what they send to the stage and of the attributes of the members and of the place.
 */
public class Place implements PlaceMember {

	private final PlacesComp comp;
	private final String name;
	private final String displayName;
	private final List<PlaceListener> listeners = new CopyOnWriteArrayList<PlaceListener>();
	private final Map<Integer, STExtendedAttribute> attributes = new HashMap<Integer, STExtendedAttribute>();
	private final List<Activity> activities = new ArrayList<Activity>();
	private volatile boolean inPlace;
	private MyselfInPlace myself;
	private Section stage;

	Place(PlacesComp comp, String name, String displayName) {
		this.comp = comp;
		this.name = name;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public STServer getServer() {
		return comp.server();
	}

	public void addPlaceListener(PlaceListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removePlaceListener(PlaceListener listener) {
		listeners.remove(listener);
	}

	public boolean isInPlace() {
		return inPlace;
	}

	public synchronized MyselfInPlace getMyselfInPlace() {
		return myself;
	}

	public synchronized Section getMySection() {
		return stage;
	}

	/** Enters the place; listeners hear entered, then the stage section, then its users. */
	/** Enters the place with no password, creating it where it is not there yet. */
	public void enter() {
		enter(null, (short) 0, true);
	}

	public Object getMemberId() {
		return name;
	}

	public void enter(String password, short role, boolean create) {
		comp.register(this);
		Place sibling = comp.entered(this);
		if (sibling != null)
			share(sibling);
		if (!comp.send("PLACE_ENTER", name, displayName == null ? "" : displayName)) {
			comp.unregister(this);
			PlaceEvent event = new PlaceEvent(this, 2, null, STError.ST_USER_NOT_ONLINE);
			for (PlaceListener l : listeners)
				l.enterFailed(event);
		}
	}

	/**
	 * Enters as another place object of the session is in the place: this one shares its
	 * membership, hearing entered, the stage and its users at once.
	 */
	private void share(Place sibling) {
		List<UserInPlace> came = new ArrayList<UserInPlace>();
		synchronized (this) {
			MyselfInPlace me = sibling.getMyselfInPlace();
			myself = new MyselfInPlace(this, me.getId(), me.getName(), me.getMemberId());
			stage = new Section(this, true);
			for (UserInPlace u : sibling.getMySection().all()) {
				UserInPlace copy = u.getMemberId().equals(myself.getMemberId()) ? myself : new UserInPlace(u.getId(), u.getName(), u.getMemberId());
				copy.ofPlace = this;
				came.add(copy);
			}
		}
		inPlace = true;
		PlaceEvent event = new PlaceEvent(this, 1, null, 0);
		for (PlaceListener l : listeners)
			l.entered(event);
		PlaceEvent added = new PlaceEvent(this, 4, stage, 0);
		for (PlaceListener l : listeners)
			l.sectionAdded(added);
		stage.entered(came);
	}

	/** Leaves the place; the membership stays while another place object of the session is in it. */
	public void leave(int reason) {
		if (comp.entered(this) == null)
			comp.send("PLACE_LEAVE", name);
		leftPlace(reason);
	}

	/** Closes the place: leaves it where still in it, without telling the listeners; nothing more is heard of it. */
	public void close() {
		if (inPlace && comp.entered(this) == null)
			comp.send("PLACE_LEAVE", name);
		inPlace = false;
		comp.unregister(this);
	}

	/** Sets an attribute of the place; every member hears it. */
	public void changeAttribute(STExtendedAttribute attribute) {
		byte[] v = attribute.getValue();
		if (!comp.send("PLACE_ATTR", name, Integer.toString(attribute.getKey()),
				Base64.getEncoder().encodeToString(v == null ? new byte[0] : v))) {
			PlaceMemberEvent event = new PlaceMemberEvent(this, 2, attribute.getKey(), attribute);
			for (PlaceListener l : listeners)
				l.changeAttributeFailed(event);
		}
	}

	public synchronized STExtendedAttribute getAttribute(int key) {
		return attributes.get(key);
	}

	/** The attributes of the place, as last heard from the server. */
	public synchronized Enumeration getAttributes() {
		return Collections.enumeration(new ArrayList<STExtendedAttribute>(attributes.values()));
	}

	/** Removes an attribute of the place; every member hears it. */
	public void removeAttribute(int key) {
		if (!comp.send("PLACE_ATTR_DEL", name, Integer.toString(key))) {
			PlaceMemberEvent event = new PlaceMemberEvent(this, 4, key, null);
			for (PlaceListener l : listeners)
				l.removeAttributeFailed(event);
		}
	}

	/** Adds an activity (a tool of the meeting) to the place; the server that runs activities of the type joins it. */
	public void addActivity(int type, byte[] data) {
		Activity activity = new Activity(this, type);
		synchronized (this) {
			activities.add(activity);
		}
		comp.send("PLACE_ACT_ADD", name, Integer.toString(type));
		PlaceEvent event = new PlaceEvent(this, 5, activity);
		for (PlaceListener l : listeners)
			l.activityAdded(event);
	}

	boolean send(String... fields) {
		return comp.send(fields);
	}

	void leftPlace(int reason) {
		if (!inPlace)
			return;
		inPlace = false;
		comp.unregister(this);
		PlaceEvent event = new PlaceEvent(this, 3, null, reason);
		for (PlaceListener l : listeners)
			l.left(event);
	}

	private List<UserInPlace> users(String[] a, int from) {
		List<UserInPlace> came = new ArrayList<UserInPlace>();
		for (int i = from; i + 2 < a.length; i += 3) {
			UserInPlace u = a[i].equals(myself.getMemberId()) ? myself : new UserInPlace(new STId(a[i + 1], ""), a[i + 2], a[i]);
			u.ofPlace = this;
			came.add(u);
		}
		return came;
	}

	void received(String command, String[] a) {
		if ("PLACE_ENTERED".equals(command)) {
			if (inPlace)
				return;
			synchronized (this) {
				myself = new MyselfInPlace(this, new STId(a[2], ""), a[3], a[1]);
				stage = new Section(this, true);
			}
			inPlace = true;
			PlaceEvent event = new PlaceEvent(this, 1, null, 0);
			for (PlaceListener l : listeners)
				l.entered(event);
			PlaceEvent added = new PlaceEvent(this, 4, stage, 0);
			for (PlaceListener l : listeners)
				l.sectionAdded(added);
		} else if (!inPlace) {
			return;
		} else if ("PLACE_USERS".equals(command)) {
			stage.entered(users(a, 1));
		} else if ("PLACE_USER_LEFT".equals(command)) {
			stage.left(a[1]);
		} else if ("PLACE_TEXT".equals(command) || "PLACE_DATA".equals(command)) {
			UserInPlace sender = stage.user(a[1]);
			if (sender == null)
				return;
			boolean text = "PLACE_TEXT".equals(command);
			MyselfEvent event = text ? new MyselfEvent(myself, 1, sender, a[2], 0, null)
					: new MyselfEvent(myself, 2, sender, null, Integer.parseInt(a[2]), Base64.getDecoder().decode(a[3]));
			for (MyMsgListener l : myself.msgListeners) {
				if (text)
					l.textReceived(event);
				else
					l.dataReceived(event);
			}
		} else if ("PLACE_MATTR".equals(command) || "PLACE_MATTR_DEL".equals(command)) {
			UserInPlace member = stage.user(a[1]);
			if (member == null)
				return;
			int key = Integer.parseInt(a[2]);
			boolean removed = "PLACE_MATTR_DEL".equals(command);
			STExtendedAttribute attr = removed ? null : new STExtendedAttribute(key, Base64.getDecoder().decode(a[3]));
			synchronized (member) {
				if (removed)
					member.attributes.remove(key);
				else
					member.attributes.put(key, attr);
			}
			PlaceMemberEvent event = new PlaceMemberEvent(member, removed ? 3 : 1, key, attr);
			for (UserInPlaceListener l : member.listeners) {
				if (removed)
					l.attributeRemoved(event);
				else
					l.attributeChanged(event);
			}
		} else if ("PLACE_ATTR".equals(command)) {
			int key = Integer.parseInt(a[1]);
			STExtendedAttribute attr = new STExtendedAttribute(key, Base64.getDecoder().decode(a[2]));
			synchronized (this) {
				attributes.put(key, attr);
			}
			PlaceMemberEvent event = new PlaceMemberEvent(this, 1, key, attr);
			for (PlaceListener l : listeners)
				l.attributeChanged(event);
		} else if ("PLACE_ACT_ATTR".equals(command)) {
			// an attribute the server of an activity sets: type, key and value
			int type = Integer.parseInt(a[1]);
			int key = Integer.parseInt(a[2]);
			List<Activity> of;
			synchronized (this) {
				of = new ArrayList<Activity>(activities);
			}
			for (Activity activity : of)
				if (activity.getActivityType() == type) {
					PlaceMemberEvent event = new PlaceMemberEvent(activity, 1, key, new STExtendedAttribute(key, Base64.getDecoder().decode(a[3])));
					for (ActivityListener l : activity.listeners)
						l.attributeChanged(event);
				}
		} else if ("PLACE_ATTR_DEL".equals(command)) {
			int key = Integer.parseInt(a[1]);
			synchronized (this) {
				attributes.remove(key);
			}
			PlaceMemberEvent event = new PlaceMemberEvent(this, 3, key, null);
			for (PlaceListener l : listeners)
				l.attributeRemoved(event);
		}
	}
}

// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A section of a place; the stand-in's places have one, the stage, holding every member. */
public class Section {

	private final Place place;
	private final boolean stage;
	final Map<String, UserInPlace> users = new LinkedHashMap<String, UserInPlace>();
	final List<SectionListener> listeners = new CopyOnWriteArrayList<SectionListener>();

	Section(Place place, boolean stage) {
		this.place = place;
		this.stage = stage;
	}

	public Place getPlace() {
		return place;
	}

	public boolean isStage() {
		return stage;
	}

	public void addSectionListener(SectionListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeSectionListener(SectionListener listener) {
		listeners.remove(listener);
	}

	public synchronized UserInPlace[] getUsers() {
		return users.values().toArray(new UserInPlace[0]);
	}

	/** Sends text to the other members of the section. */
	public void sendText(String text) {
		place.send("PLACE_TEXT", place.getName(), text);
	}

	/** Sends typed data to the other members of the section. */
	public void sendData(int type, byte[] data) {
		place.send("PLACE_DATA", place.getName(), Integer.toString(type),
				Base64.getEncoder().encodeToString(data == null ? new byte[0] : data));
	}

	void entered(List<UserInPlace> came) {
		synchronized (this) {
			for (UserInPlace u : came)
				users.put(u.getMemberId(), u);
		}
		SectionEvent event = new SectionEvent(this, 1, came.toArray(new UserInPlace[came.size()]));
		for (SectionListener l : listeners)
			l.usersEntered(event);
	}

	void left(String memberId) {
		UserInPlace u;
		synchronized (this) {
			u = users.remove(memberId);
		}
		if (u == null)
			return;
		SectionEvent event = new SectionEvent(this, 2, new UserInPlace[] { u });
		for (SectionListener l : listeners)
			l.userLeft(event);
	}

	synchronized UserInPlace user(String memberId) {
		return users.get(memberId);
	}

	synchronized List<UserInPlace> all() {
		return new ArrayList<UserInPlace>(users.values());
	}
}

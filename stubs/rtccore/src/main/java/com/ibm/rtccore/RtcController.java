// Stand-in for the meeting-server client toolkit: a client's view of meeting spaces: joining,
// leaving, changing the shared maps, lists and channels of a space, and receiving its updates.
package com.ibm.rtccore;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RtcController {

	private final Map<String, List<UpdateAdapter>> listeners = new HashMap<String, List<UpdateAdapter>>();

	public abstract void join(String spaceId, String password, JSONObject userInfo);

	public abstract void leave(String spaceId);

	/** Asks for the whole state of the space; it arrives as an Update whose isRefresh is true. */
	public abstract void refresh(String spaceId);

	public abstract void sendMessage(String spaceId, String eventCode, String message, RequestHandler handler);

	public abstract void addListEntry(String spaceId, String listName, String value, RequestHandler handler);

	public abstract void removeListEntry(String spaceId, String listName, String value, RequestHandler handler);

	public abstract void updateMapEntry(String spaceId, String mapName, String key, String value, RequestHandler handler);

	/**
	 * Sets the entry prefix.key: one part of an item whose parts share the prefix, which
	 * removeMapEntryByPrefix removes together.
	 */
	public abstract void updateMapEntryByPrefix(String spaceId, String mapName, String prefix, String key, String value, RequestHandler handler);

	public abstract void removeMapEntry(String spaceId, String mapName, String key, RequestHandler handler);

	/** Like removeMapEntry, but returns only once the server has answered. */
	public abstract void removeMapEntrySync(String spaceId, String mapName, String key, RequestHandler handler);

	/** Removes every entry prefix.* of the map. */
	public abstract void removeMapEntryByPrefix(String spaceId, String mapName, String prefix, RequestHandler handler);

	public abstract void removeMap(String spaceId, String mapName);

	public abstract void clearConnectionState();

	public void addUpdateListener(String spaceId, UpdateAdapter listener) {
		synchronized (listeners) {
			List<UpdateAdapter> list = listeners.get(spaceId);
			if (list == null) {
				list = new ArrayList<UpdateAdapter>();
				listeners.put(spaceId, list);
			}
			list.add(listener);
		}
	}

	public void removeUpdateListener(String spaceId, UpdateAdapter listener) {
		synchronized (listeners) {
			List<UpdateAdapter> list = listeners.get(spaceId);
			if (list != null) {
				list.remove(listener);
			}
		}
	}

	protected void fireUpdate(Update update) {
		List<UpdateAdapter> copy;
		synchronized (listeners) {
			List<UpdateAdapter> list = listeners.get(update.getSpaceId());
			copy = list == null ? new ArrayList<UpdateAdapter>() : new ArrayList<UpdateAdapter>(list);
		}
		for (UpdateAdapter listener : copy) {
			// The whole state reaches only the listeners that have not had it yet (since they were
			// made, or since setRefreshed(false)); changes reach every listener.
			if (update.isRefresh()) {
				if (listener.isRefreshed()) {
					continue;
				}
				listener.setRefreshed(true);
			}
			listener.update(update);
		}
	}

	protected void removeUpdateListeners(String spaceId) {
		synchronized (listeners) {
			listeners.remove(spaceId);
		}
	}
}

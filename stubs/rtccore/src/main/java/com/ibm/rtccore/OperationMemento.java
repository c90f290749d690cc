// Stand-in for the meeting-server client toolkit: one change to a shared container of a space
// (a map entry changed or removed, a list entry added or removed, a whole map removed, or a
// message sent on a channel).
package com.ibm.rtccore;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

public class OperationMemento {

	public static final String CHANGE = "change"; //$NON-NLS-1$
	public static final String ADD = "add"; //$NON-NLS-1$
	public static final String REMOVE = "remove"; //$NON-NLS-1$
	public static final String REMOVE_MAP = "removeContainer"; //$NON-NLS-1$
	public static final String MESSAGE = "message"; //$NON-NLS-1$

	private final String containerName;
	private final String type;
	private final String key;
	private final String value;
	private final long timeStamp;

	public OperationMemento(String containerName, String type, String key, String value, long timeStamp) {
		this.containerName = containerName;
		this.type = type;
		this.key = key;
		this.value = value;
		this.timeStamp = timeStamp;
	}

	public String getContainerName() {
		return containerName;
	}

	/** The kind of change: change, add, remove, removeContainer (a whole map) or message. */
	public String getOperationName() {
		return type;
	}

	String getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/** The value parsed as a JSON object, or null when it is not one. */
	public JSONObject getValueAsJson() {
		try {
			return value == null ? null : JSONObject.parse(value);
		} catch (Exception e) {
			return null;
		}
	}

	/** The value parsed as a JSON array, or null when it is not one. */
	public JSONArray getValueAsJsonArray() {
		try {
			return value == null ? null : JSONArray.parse(value);
		} catch (Exception e) {
			return null;
		}
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public boolean isChange() {
		return CHANGE.equals(type) || MESSAGE.equals(type);
	}

	public boolean isAdd() {
		return ADD.equals(type);
	}

	/** A map or list entry removed; the removal of a whole map is isMapRemoval. */
	public boolean isRemove() {
		return REMOVE.equals(type);
	}

	public boolean isMapRemoval() {
		return REMOVE_MAP.equals(type);
	}
}

// Stand-in for the meeting-server client toolkit: the local copy of the shared maps and lists of a
// space, kept up to date from the updates the server sends.
package com.ibm.rtccore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContainerManager {

	private final Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();
	private final Map<String, List<String>> lists = new HashMap<String, List<String>>();

	public synchronized Map<String, String> getMapForName(String name) {
		Map<String, String> map = maps.get(name);
		if (map == null) {
			map = new ConcurrentHashMap<String, String>();
			maps.put(name, map);
		}
		return map;
	}

	public synchronized List<String> getListForName(String name) {
		List<String> list = lists.get(name);
		if (list == null) {
			list = new ArrayList<String>();
			lists.put(name, list);
		}
		return list;
	}

	synchronized void apply(OperationMemento op) {
		String name = op.getContainerName();
		if (OperationMemento.MESSAGE.equals(op.getType())) {
			return;
		} else if (op.isMapRemoval()) {
			getMapForName(name).clear();
		} else if (op.isAdd()) {
			getListForName(name).add(op.getValue());
		} else if (op.isRemove() && op.getKey() == null) {
			getListForName(name).remove(op.getValue());
		} else if (op.isRemove()) {
			getMapForName(name).remove(op.getKey());
		} else if (op.getKey() != null && op.getValue() != null) {
			getMapForName(name).put(op.getKey(), op.getValue());
		}
	}

	synchronized void clear() {
		maps.clear();
		lists.clear();
	}
}

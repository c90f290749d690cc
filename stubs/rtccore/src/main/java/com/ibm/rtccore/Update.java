// Stand-in for the meeting-server client toolkit: a batch of changes to the containers of a space,
// in the order the server applied them.
package com.ibm.rtccore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Update {

	private final String spaceId;
	private final boolean refresh;
	private final Map<String, List<OperationMemento>> byContainer = new LinkedHashMap<String, List<OperationMemento>>();

	public Update(String spaceId, boolean refresh, List<OperationMemento> operations) {
		this.spaceId = spaceId;
		this.refresh = refresh;
		for (OperationMemento op : operations) {
			List<OperationMemento> ops = byContainer.get(op.getContainerName());
			if (ops == null) {
				ops = new ArrayList<OperationMemento>();
				byContainer.put(op.getContainerName(), ops);
			}
			ops.add(op);
		}
	}

	public String getSpaceId() {
		return spaceId;
	}

	/** True when this update carries the whole state of the space rather than new changes. */
	public boolean isRefresh() {
		return refresh;
	}

	public List<String> getContainerNameList() {
		return new ArrayList<String>(byContainer.keySet());
	}

	/** True when this update holds changes to the named container. */
	public boolean hasUpdateForContainer(String containerName) {
		return byContainer.containsKey(containerName);
	}

	/** The changes to one container; empty when the update has none. */
	public List<OperationMemento> getOperationsForContainer(String containerName) {
		List<OperationMemento> ops = byContainer.get(containerName);
		return ops == null ? new ArrayList<OperationMemento>() : ops;
	}
}

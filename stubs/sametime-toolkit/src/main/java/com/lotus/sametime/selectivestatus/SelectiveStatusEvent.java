// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.selectivestatus;

import com.lotus.sametime.core.comparch.STEvent;

/** A selective status list was stored or removed, or that failed, or the service came or went. */
public class SelectiveStatusEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final SelectiveStatusList list;
	private final int reason;

	public SelectiveStatusEvent(Object source, int id, SelectiveStatusList list, int reason) {
		super(source, id);
		this.list = list;
		this.reason = reason;
	}

	public SelectiveStatusList getList() {
		return list;
	}

	public String getListId() {
		return list == null ? null : list.getListId();
	}

	public int getReason() {
		return reason;
	}
}

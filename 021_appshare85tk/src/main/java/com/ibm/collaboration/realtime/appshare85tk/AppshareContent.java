package com.ibm.collaboration.realtime.appshare85tk;

import com.ibm.rtc.meetings.core.content.AbstractContent;

/**
 * A share of the room as the room's content of type "AppShare": the projector shows it to every
 * participant while it is active, from the host's address, port and key. It is no library item.
 * Its id is the share's key.
 */
public class AppshareContent extends AbstractContent {

	private final AppshareEvent where;
	/** The hosting controller; null in the viewers' copies. */
	private final AppshareController host;

	AppshareContent(AppshareEvent where, AppshareController host) {
		init(where.key, where.key, APPSHARE_TYPE);
		this.where = where;
		this.host = host;
		setHidden(true);
	}

	public AppshareEvent getAppshareEvent() {
		return where;
	}

	/**
	 * The share left the projector (stopped, or other content shared): its host stops sharing.
	 */
	public void dispose() {
		if (host != null) {
			host.doStopSharingCommand(true);
		}
	}
}

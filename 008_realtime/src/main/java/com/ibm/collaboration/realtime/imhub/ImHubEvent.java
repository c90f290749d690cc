/*
 * Pairs an event source with an unchecked integer type code, returned by getType.
 */
package com.ibm.collaboration.realtime.imhub;

import java.util.EventObject;

public class ImHubEvent extends EventObject {
	public static final int TYPE_IM_HUB_VIEW_CREATED = 1;

	private final int eventType;

	public ImHubEvent(Object source, int type) {
		super(source);
		eventType = type;
	}

	public int getType() {
		return eventType;
	}
}

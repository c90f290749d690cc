package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.im.community.CommunityEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;

/**
 * Record of one community listener's handling of a login event, with its start and stop times,
 * kept while the community's listener debugging is on.
 */
public class CommunityListenerNotification {

	private CommunityEvent event;
	private CommunityListener listener;
	private long startTime;
	private long stopTime;

	public void setEvent(CommunityEvent event) {
		this.event = event;
	}

	public void setListener(CommunityListener listener) {
		this.listener = listener;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}

	public String toString() {
		return listener.getClass().getName() + " handled " + event.getClass().getName() + " in " + (stopTime - startTime) + " ms"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}

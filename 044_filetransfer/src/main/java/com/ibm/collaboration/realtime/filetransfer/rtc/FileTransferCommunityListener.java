/*
 * Keeps one FileTransferListener per community id, created on a logged-in event and stopped and
 * removed on a logged-out event. The method is synchronized, so login events from several threads
 * see a consistent map.
 */
package com.ibm.collaboration.realtime.filetransfer.rtc;

import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens for file transfers offered through the server in each community while it is signed in.
 */
public class FileTransferCommunityListener extends CommunityListenerAdapter {

	private final Map<String, FileTransferListener> _listeners = new HashMap<String, FileTransferListener>();

	public synchronized void handleCommunityLoginEvent(CommunityLoginEvent evt) {
		String communityId = evt.getCommunityId();
		// A repeated login for a community that already has a listener is ignored, so no second
		// listener is made.
		if (evt.getType() == CommunityLoginEvent.TYPE_LOGGED_IN && !_listeners.containsKey(communityId)) {
			_listeners.put(communityId, new FileTransferListener(communityId));
		} else if (evt.getType() == CommunityLoginEvent.TYPE_LOGGED_OUT && _listeners.containsKey(communityId)) {
			// A logout for an unknown community does nothing, and other event types leave the map
			// as it is.
			_listeners.remove(communityId).stopListening();
		}
	}
}

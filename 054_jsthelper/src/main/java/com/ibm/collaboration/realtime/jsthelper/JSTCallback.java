/*
 * Interface an application implements to hear from JSTHelper. It receives connection changes and
 * parsed incoming messages, and onMessage gets any message type without its own method.
 */
package com.ibm.collaboration.realtime.jsthelper;

import java.util.Map;

public interface JSTCallback {
	
	public void onEvictWatch(String partnerId);
	public void onPersonUpdate(Map contact);
	public void onLiveNameResolve(String partnerId, Map map);
	public void onDirectoryResolve(String searchText, Map[] results);
	public void onGetGroups(String id, String[] groups);
	public void onGetContacts(String id, String[] groups);
	public void onLogout();
	/* status codes
	 * 0 JSTHelper connecting
	 * 1 JSTHelper connected (uses onSametimeAvailable
	 * 2 JSTHelper not connected (uses onSametimeUnavailable
	 */
	public void onSametimeUnavailable(int code);
	public void onSametimeAvailable(int code);

	/**
	 * As JSTHelper calls it, eventType is the message type and messageId carries the message's
	 * type version.
	 */
	public void onMessage(String eventType, String messageId, Map properties);
	
	

	
}

/*
 * Gives meeting controllers a shared base that holds an id fixed at construction and a Session set
 * by init and cleared by stop. It forwards list, map and message operations to the session's RTC
 * controller, always scoped to the session's space id. Each forwarding method reads the session on
 * every call, so these methods work only between init and stop; otherwise getSession returns null
 * and they throw NullPointerException. Two string helpers split dotted keys into a first segment
 * and the rest.
 */
package com.ibm.rtc.meetings.core;

import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

/**
 * Adapter class to represent an RTC meeting controller.
 *
 */
public abstract class AbstractController implements Controller {

	private String id = null;
	private Session session = null;
	

	public AbstractController (String id) {
		this.id = id;
	}
	
	/* (non-Javadoc)
	 * @see Controller#init(Session)
	 */
	public void init (Session session) {
		this.session = session;
	}
	
	/* (non-Javadoc)
	 * @see Controller#start()
	 */
	public void start () {		
	}

	/* (non-Javadoc)
	 * @see Controller#stop()
	 */
	public void stop () {		
		// After this, getNotificationCenter and every forwarding method fail until init supplies a
		// session again.
		session = null;
	}
	
	/* (non-Javadoc)
	 * @see Controller#getSession()
	 */
	public Session getSession(){
		return session;
	}
	
	/**
	 * Get the ID for this controller
	 * @return
	 */
	public String getId () {
		return id;
	}
	
	
	/**
	 * Get the notification center for this controller.
	 * @return
	 */
	public NotificationCenter getNotificationCenter () {
		return getSession().getNotificationCenter();
	}
	
	
	public void sendMessage (String eventCode, String message, RequestHandler handler){
		getSession().getRtcController().sendMessage(getSession().getSpaceId(), eventCode, message, handler);		
	}
	
	
	public void addListEntry(String listName, String value,  RequestHandler handler){
		getSession().getRtcController().addListEntry(getSession().getSpaceId(), listName, value, handler);
	}
	
	public void removeListEntry(String listName, String value,  RequestHandler handler){
		getSession().getRtcController().removeListEntry(getSession().getSpaceId(), listName, value, handler);		
	}

	public void updateMapEntry (String mapName, String key, String value) {
		// Passes a null handler, so the caller gets no callback for this update; the overload
		// below takes one.
		getSession().getRtcController().updateMapEntry(getSession().getSpaceId(), mapName, key, value, null);		
	}
	
	public void updateMapEntry (String mapName, String key, String value, RequestHandler handler) {
		getSession().getRtcController().updateMapEntry(getSession().getSpaceId(), mapName, key, value, handler);		
	}

	public void updateMapEntryByPrefix (String mapName, String key, String key2, String value, RequestHandler handler) {
		getSession().getRtcController().updateMapEntryByPrefix(getSession().getSpaceId(), mapName, key, key2, value, handler);		
	}

	public void removeMapEntry (String mapName, String key) {
		getSession().getRtcController().removeMapEntry(getSession().getSpaceId(), mapName, key, null);		
	}

	public void removeMapEntry (String mapName, String key, RequestHandler handler) {
		getSession().getRtcController().removeMapEntry(getSession().getSpaceId(), mapName, key, handler);		
	}
	
	public void removeMapEntrySync (String mapName, String key, RequestHandler handler) {
		getSession().getRtcController().removeMapEntrySync(getSession().getSpaceId(), mapName, key, handler);		
	}

	public void removeMap (String mapName) {
		getSession().getRtcController().removeMap(getSession().getSpaceId(), mapName);		
	}

	public void removeMapEntryByPrefix (String mapName, String prefix, RequestHandler handler) {
		getSession().getRtcController().removeMapEntryByPrefix(getSession().getSpaceId(), mapName, prefix, handler);		
	}

	public String getKeyPrefix(String key){
		// Without a period the key comes back whole, so "name" yields "name"; with one, only the
		// text before the first period is kept, so "a.b.c" yields "a" and ".b" yields an empty
		// string.
		int periodIndex = key.indexOf('.');
		if(periodIndex > -1) {
			return key.split("\\.")[0];
		}
		return key;
	}
	
	public String getKeySuffix(String key){
		int periodIndex = key.indexOf('.');
		if(periodIndex > -1) {
			// Segments after the first are joined with no separator, so "a.b.c" yields "bc", not
			// "b.c"; "a." yields an empty string because split drops trailing empty parts. A key
			// with no period comes back unchanged, as in getKeyPrefix.
			String[] split = key.split("\\.");
			StringBuffer buff = new StringBuffer();
			for (int i = 1; i < split.length; i++) {
				buff.append(split[i]);			
			}
			return buff.toString();
		}
		return key;
	}

}

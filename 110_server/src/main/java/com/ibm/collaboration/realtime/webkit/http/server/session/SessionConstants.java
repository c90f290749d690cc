/*
 * Holds attribute names and fixed values shared by the session handlers; the values are used as
 * given.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

public interface SessionConstants {
	public final static String ST_SERVERAPP_SESSION_ATTR = "stServerAppSession";
	public final static String SERVICE_FACTORY_ATTR = "serviceFactory";
	public final short CLIENT_ID = 0x1208;
	public final static int IM_TYPE = 1;
	public final static String CHAT_MUTEX_ATTR = "chatMutex";
}

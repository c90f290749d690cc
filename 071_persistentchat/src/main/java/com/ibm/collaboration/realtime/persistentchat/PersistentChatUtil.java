package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPRequestResponse;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Access to the persistent chat server: its URLs, the shared HTTP client and room controller, JSON
 * parsing and the passwords of password-protected rooms for this session.
 */
public class PersistentChatUtil
{
	private static final Logger logger = Logger.getLogger(PersistentChatUtil.class.getName());

	/** Path of the persistent chat service on the advanced server. */
	static final String REST_PATH = "stadvanced/persistentChat"; //$NON-NLS-1$

	private static final Map<String, String> roomPasswords = new HashMap<String, String>();

	public static String getBrowserBaseUrl()
	{
		return HTTPUtils.getBrowserBaseUrl();
	}

	public static String getRestUrl()
	{
		return HTTPUtils.getAdvancedServerBaseUrl() + REST_PATH;
	}

	/**
	 * @return the REST request giving the unread line count of a room
	 */
	public static String getUnread(String chatId)
	{
		return getRestUrl() + "?action=getUnreadCount&chatId=" + encode(chatId); //$NON-NLS-1$
	}

	public static HttpClientManager getHttpClient()
	{
		return HTTPUtils.getHttpClient();
	}

	public static HttpRtcController getHttpRtcController()
	{
		return HTTPUtils.getHttpRtcController();
	}

	public static NotificationCenter getNotificationCenter()
	{
		return HTTPUtils.getNotificationCenter();
	}

	/**
	 * @param type "GET", "POST" or "DELETE"
	 */
	public static HttpMethod getMethod(String type, String url)
	{
		if ("POST".equalsIgnoreCase(type)) //$NON-NLS-1$
			return new PostMethod(url);
		if ("DELETE".equalsIgnoreCase(type)) //$NON-NLS-1$
			return new DeleteMethod(url);
		return new GetMethod(url);
	}

	public static HTTPRequestResponse getInputStreamViaApache(String url, NameValuePair[] params, boolean post) throws IOException
	{
		return HTTPUtils.getInputStreamViaApache(url, params, post);
	}

	/**
	 * @return the parsed JSON object or array, or null when the text is no JSON
	 */
	public static JSONArtifact getAttributes(String json)
	{
		if (json == null)
			return null;
		try {
			return JSON.parse(json);
		}
		catch (IOException e) {
			logger.log(Level.FINE, "not JSON: " + json, e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * @return the parsed JSON object, or null when the text is no JSON object
	 */
	public static JSONObject parseJSONAttributes(String json)
	{
		JSONArtifact artifact = getAttributes(json);
		return artifact instanceof JSONObject ? (JSONObject) artifact : null;
	}

	/**
	 * @param time milliseconds since 1970 as text
	 * @return that time, or now when the text is no number
	 */
	public static Date getDate(String time)
	{
		try {
			return new Date(Long.parseLong(time));
		}
		catch (NumberFormatException e) {
			return new Date();
		}
	}

	public static void storePassword(String chatId, String password)
	{
		synchronized (roomPasswords) {
			roomPasswords.put(chatId, password);
		}
	}

	public static String retrievePassword(String chatId)
	{
		synchronized (roomPasswords) {
			return roomPasswords.get(chatId);
		}
	}

	private static String encode(String text)
	{
		try {
			return URLEncoder.encode(text, "UTF-8"); //$NON-NLS-1$
		}
		catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}

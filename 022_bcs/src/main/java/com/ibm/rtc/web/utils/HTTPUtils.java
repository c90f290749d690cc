package com.ibm.rtc.web.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * HTTP access to the advanced server. The connection properties (host, port, HTTPS, login token
 * or user name and password, proxies) are set once at login through setConnectionProperties.
 */
public class HTTPUtils {

	private static final Logger logger = Logger.getLogger(HTTPUtils.class.getName());

	private static Map properties = new HashMap();

	public static synchronized void setConnectionProperties(Map props) {
		properties = new HashMap(props);
	}

	public static synchronized void updateSametimeToken(String token) {
		properties.put(HTTPConnectivityConstants.SAMETIME_TOKEN, token);
	}

	private static synchronized Object get(String key) {
		return properties.get(key);
	}

	/**
	 * @return the login token as a cookie ("LtpaToken=...;"), or null while none is set
	 */
	public static String getUserLtpaToken() {
		String token = (String) get(HTTPConnectivityConstants.SAMETIME_TOKEN);
		return token == null ? null : "LtpaToken=" + token + ";"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isUsingHTTPS() {
		return Boolean.TRUE.equals(get(HTTPConnectivityConstants.USE_HTTPS));
	}

	/**
	 * @return "http(s)://host:port/", or null while no server is set
	 */
	public static String getAdvancedServerBaseUrl() {
		String host = (String) get(HTTPConnectivityConstants.SERVER_NAME);
		if (host == null || host.length() == 0) {
			return null;
		}
		String port = (String) get(HTTPConnectivityConstants.SERVER_PORT);
		StringBuffer url = new StringBuffer(isUsingHTTPS() ? "https://" : "http://").append(host); //$NON-NLS-1$ //$NON-NLS-2$
		if (port != null && port.length() > 0) {
			url.append(':').append(port);
		}
		return url.append('/').toString();
	}

	/**
	 * @return the base URL of the server's web pages: the base URL with the authentication
	 *         context root
	 */
	public static String getBrowserBaseUrl() {
		String base = getAdvancedServerBaseUrl();
		if (base == null) {
			return null;
		}
		String root = (String) get(HTTPConnectivityConstants.AUTHENTICATION_CONTEXT);
		if (root != null && root.length() > 0) {
			base += root.startsWith("/") ? root.substring(1) : root; //$NON-NLS-1$
			if (!base.endsWith("/")) { //$NON-NLS-1$
				base += "/"; //$NON-NLS-1$
			}
		}
		return base;
	}

	/**
	 * Sends a GET with the login token (or user name and password) and returns the answer, read
	 * into memory.
	 */
	public static HTTPRequestResponse getInputStreamViaApache(String url) throws IOException {
		return getInputStreamViaApache(url, null, false);
	}

	/**
	 * Sends a request with the login token (or user name and password) and returns the answer,
	 * read into memory.
	 *
	 * @param post true for a POST of the parameters, false for a GET with them in the query
	 */
	public static HTTPRequestResponse getInputStreamViaApache(String url, NameValuePair[] params, boolean post) throws IOException {
		HttpClient client = new HttpClient();
		org.apache.commons.httpclient.HttpMethodBase method;
		if (post) {
			PostMethod pm = new PostMethod(url);
			if (params != null) {
				pm.setRequestBody(params);
			}
			method = pm;
		} else {
			method = new GetMethod(url);
			if (params != null) {
				method.setQueryString(params);
			}
		}
		String token = (String) get(HTTPConnectivityConstants.SAMETIME_TOKEN);
		if (token != null) {
			method.addRequestHeader(new Header("Cookie", "LtpaToken=" + token)); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (get(HTTPConnectivityConstants.USER_NAME) != null) {
			String user = get(HTTPConnectivityConstants.USER_NAME) + ":" + get(HTTPConnectivityConstants.PASSWORD); //$NON-NLS-1$
			method.addRequestHeader(new Header("Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
					+ java.util.Base64.getEncoder().encodeToString(user.getBytes("UTF-8")))); //$NON-NLS-1$
		}
		try {
			int status = client.executeMethod(method);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "{0} -> {1}", new Object[] { url, Integer.valueOf(status) }); //$NON-NLS-1$
			}
			if (status >= 400) {
				throw new IOException("HTTP " + status + " " + url); //$NON-NLS-1$ //$NON-NLS-2$
			}
			byte[] body = method.getResponseBody();
			HTTPRequestResponse response = new HTTPRequestResponse(status, new ByteArrayInputStream(body == null ? new byte[0] : body));
			Header code = method.getResponseHeader("statusCode"); //$NON-NLS-1$
			Header message = method.getResponseHeader("statusMessage"); //$NON-NLS-1$
			response.mStatusCode = code == null ? null : code.getValue();
			response.mStatusMessage = message == null ? null : message.getValue();
			return response;
		} finally {
			method.releaseConnection();
		}
	}

	private static int clientPort = 0;
	private static int clientSSLPort = 0;
	private static NotificationCenter notificationCenter = null;
	private static DefaultCommandDispatcher requestDispatcher = null;
	private static DefaultCommandDispatcher updateDispatcher = null;
	private static HttpClientManager httpClientManager = null;
	private static HttpRtcController httpRtcController = null;

	public static boolean isUsingForwardProxy() {
		String host = getForwardProxyServerName();
		return Boolean.TRUE.equals(get("useHttpProxy")) && host != null && host.length() > 0; //$NON-NLS-1$
	}

	public static String getForwardProxyServerName() {
		return (String) get("proxyHost"); //$NON-NLS-1$
	}

	/**
	 * @return the proxy port, 80 when none or no number is set
	 */
	public static int getForwardProxyServerPort() {
		try {
			return Integer.parseInt((String) get("proxyPort")); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			return 80;
		}
	}

	public static String getForwardProxyUserName() {
		return (String) get("proxyUserName"); //$NON-NLS-1$
	}

	public static String getForwardProxyPassword() {
		return (String) get("broadcastToolsPasswordProxy"); //$NON-NLS-1$
	}

	/**
	 * The port of this client's local web container, which serves pages to the embedded browser.
	 */
	public static synchronized void setClientPort(int port) {
		clientPort = port;
	}

	public static synchronized int getClientPort() {
		return clientPort;
	}

	public static synchronized void setClientSSLPort(int port) {
		clientSSLPort = port;
	}

	public static synchronized int getClientSSLPort() {
		return clientSSLPort;
	}

	/**
	 * The HTTP session with the advanced server, made on first use from the connection properties.
	 */
	public static synchronized HttpClientManager getHttpClient() {
		if (httpClientManager == null) {
			notificationCenter = NotificationCenter.getNotificationCenter("rtc"); //$NON-NLS-1$
			requestDispatcher = new DefaultCommandDispatcher("rtcRequests"); //$NON-NLS-1$
			updateDispatcher = new DefaultCommandDispatcher("rtcUpdates"); //$NON-NLS-1$
			httpClientManager = new HttpClientManager(requestDispatcher, updateDispatcher, notificationCenter);
			String base = getAdvancedServerBaseUrl();
			String root = (String) get(HTTPConnectivityConstants.AUTHENTICATION_CONTEXT);
			String token = (String) get(HTTPConnectivityConstants.SAMETIME_TOKEN);
			String user = (String) get(HTTPConnectivityConstants.USER_NAME);
			if (isUsingForwardProxy()) {
				httpClientManager.connectWithProxy(base, user, (String) get(HTTPConnectivityConstants.PASSWORD), getForwardProxyServerName(),
						getForwardProxyServerPort(), getForwardProxyUserName(), getForwardProxyPassword(), root);
			} else {
				httpClientManager.connect(base, user, (String) get(HTTPConnectivityConstants.PASSWORD), root);
			}
			String host = (String) get(HTTPConnectivityConstants.SERVER_NAME);
			if (token != null && host != null) {
				httpClientManager.getHttpClient().getState().addCookie(new Cookie(host, "LtpaToken", token, "/", null, false)); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (user != null) {
				httpClientManager.getHttpClient().getState().setCredentials(AuthScope.ANY,
						new UsernamePasswordCredentials(user, (String) get(HTTPConnectivityConstants.PASSWORD)));
			}
		}
		return httpClientManager;
	}

	/**
	 * The controller of the shared rooms (spaces) on the advanced server, over getHttpClient().
	 */
	public static synchronized HttpRtcController getHttpRtcController() {
		if (httpRtcController == null) {
			HttpClientManager manager = getHttpClient();
			httpRtcController = new HttpRtcController(3, true, manager, notificationCenter, requestDispatcher);
		}
		return httpRtcController;
	}

	public static synchronized NotificationCenter getNotificationCenter() {
		getHttpClient();
		return notificationCenter;
	}

	/**
	 * @return the cookies of the session with the advanced server
	 */
	public static Cookie[] getCookies() {
		return getHttpClient().getHttpClient().getState().getCookies();
	}

	/**
	 * Closes the session with the advanced server and stops its request threads; the next use
	 * opens a new one.
	 */
	public static synchronized void stopRtcDispatchers() {
		if (httpClientManager != null) {
			httpClientManager.stop();
			requestDispatcher.stop(false);
			updateDispatcher.stop(false);
		}
		httpClientManager = null;
		httpRtcController = null;
		requestDispatcher = null;
		updateDispatcher = null;
	}
}

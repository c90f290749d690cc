package com.ibm.rtc.web.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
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
			return new HTTPRequestResponse(status, new ByteArrayInputStream(method.getResponseBody()));
		} finally {
			method.releaseConnection();
		}
	}
}

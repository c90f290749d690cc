// Stand-in for the meeting-server client toolkit: one HTTP session with a meeting server. The
// server address, credentials and proxies come from the connect methods (the callers read them
// from settings); login opens the session and every later request carries its cookies.
package com.ibm.rtccore.connection;

import com.ibm.rtccore.connection.credentials.LoginModule;
import com.ibm.rtccore.connection.httpclient.LoginResult;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.AbstractCommand;
import com.ibm.rtccore.util.CommandDispatcher;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpClientManager {

	private static final Logger logger = Logger.getLogger(HttpClientManager.class.getName());
	private static final String FORM_LOGIN = "/j_security_check"; //$NON-NLS-1$
	private static final String CSRF_HEADER = "X-ST-CSRF-Token"; //$NON-NLS-1$

	private final HttpClient httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
	private final CommandDispatcher requestDispatcher;
	private final NotificationCenter notificationCenter;

	private String serverUrl = null;
	private String contextRoot = ""; //$NON-NLS-1$
	private String userName = null;
	private String password = null;
	private String ltpaToken = null;
	private String ltpaTokenType = null;
	private String verifyUrl = null;
	private String loginTokenId = "LtpaToken"; //$NON-NLS-1$
	private String webSvcPassword = null;
	private LoginModule loginModule = null;
	private String csrfToken = null;
	private boolean sendCsrfHeader = false;
	private volatile boolean loggedIn = false;
	private boolean paused = false;

	public HttpClientManager(CommandDispatcher requestDispatcher, CommandDispatcher updateDispatcher, NotificationCenter notificationCenter) {
		this.requestDispatcher = requestDispatcher;
		this.notificationCenter = notificationCenter;
	}

	/** The server this manager connects to, as given to connect. */
	public String getHost() {
		return serverUrl;
	}

	public static String utf8Encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public void connect(String serverUrl, String userName, String password, String contextRoot) {
		this.serverUrl = trim(serverUrl);
		this.userName = userName;
		this.password = password;
		this.contextRoot = contextRoot == null ? "" : contextRoot; //$NON-NLS-1$
		this.ltpaToken = null;
		this.loginModule = null;
	}

	public void connectWithProxy(String serverUrl, String userName, String password, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String contextRoot) {
		connect(serverUrl, userName, password, contextRoot);
		setProxy(proxyHost, proxyPort, proxyUser, proxyPassword);
	}

	public void connectViaReverseProxy(String host, String path, String proxyUser, String proxyPassword, String userName, String password, String contextRoot) {
		connect(host + (path == null ? "" : path), userName, password, contextRoot); //$NON-NLS-1$
		setCredentials(proxyUser, proxyPassword);
	}

	public void connectViaForwardReverseProxies(String host, String path, String reverseUser, String reversePassword, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String userName, String password, String contextRoot) {
		connectViaReverseProxy(host, path, reverseUser, reversePassword, userName, password, contextRoot);
		setProxy(proxyHost, proxyPort, proxyUser, proxyPassword);
	}

	public void connectWithLtpaToken(String serverUrl, String userName, String token, String tokenType, String contextRoot, String verifyUrl) {
		connect(serverUrl, userName, null, contextRoot);
		this.ltpaToken = token;
		this.ltpaTokenType = tokenType;
		this.verifyUrl = verifyUrl;
	}

	public void connectWithLtpaTokenViaProxy(String serverUrl, String userName, String token, String tokenType, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String contextRoot, String verifyUrl) {
		connectWithLtpaToken(serverUrl, userName, token, tokenType, contextRoot, verifyUrl);
		setProxy(proxyHost, proxyPort, proxyUser, proxyPassword);
	}

	public void connectWithTokenViaReverseProxy(String host, String path, String reverseUser, String reversePassword, String userName, String token, String tokenType, String contextRoot, String verifyUrl) {
		connectWithLtpaToken(host + (path == null ? "" : path), userName, token, tokenType, contextRoot, verifyUrl); //$NON-NLS-1$
		setCredentials(reverseUser, reversePassword);
	}

	public void connectWithTokenViaForwardReverseProxies(String host, String path, String reverseUser, String reversePassword, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String userName, String token, String tokenType, String contextRoot, String verifyUrl) {
		connectWithTokenViaReverseProxy(host, path, reverseUser, reversePassword, userName, token, tokenType, contextRoot, verifyUrl);
		setProxy(proxyHost, proxyPort, proxyUser, proxyPassword);
	}

	public void connectWithLoginModule(LoginModule module) {
		this.loginModule = module;
	}

	public LoginResult login() {
		return login(true);
	}

	/**
	 * Logs in with the login module, the token or the user name and password, in that order.
	 * With notify set, LoginSuccess (data: UserLoginContext), LoginFailed or ConnectionFailed is posted.
	 */
	public LoginResult login(boolean notify) {
		LoginResult result = new LoginResult();
		try {
			if (loginModule != null) {
				result = loginModule.login(httpClient, webSvcPassword);
			} else if (ltpaToken != null) {
				URL url = new URL(serverUrl);
				httpClient.getState().addCookie(new Cookie(url.getHost(), ltpaTokenType != null && ltpaTokenType.length() > 0 ? ltpaTokenType : loginTokenId, ltpaToken, "/", null, false)); //$NON-NLS-1$
				GetMethod verify = new GetMethod(serverUrl + (verifyUrl == null ? "" : verifyUrl)); //$NON-NLS-1$
				result.method = verify;
				result.statusCode = execute(verify);
			} else {
				PostMethod form = new PostMethod(serverUrl + (contextRoot.length() == 0 || contextRoot.startsWith("/") ? "" : "/") + contextRoot + FORM_LOGIN); //$NON-NLS-1$ //$NON-NLS-2$
				form.addParameter("j_username", userName == null ? "" : userName); //$NON-NLS-1$ //$NON-NLS-2$
				form.addParameter("j_password", password == null ? "" : password); //$NON-NLS-1$ //$NON-NLS-2$
				result.method = form;
				result.statusCode = execute(form);
			}
		} catch (Exception e) {
			result.executionException = e;
		}
		loggedIn = result.statusCode == 200 || result.statusCode == 302;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Login to " + serverUrl + " returned " + result.statusCode); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (notify) {
			if (loggedIn) {
				notificationCenter.notify(this, "LoginSuccess", new UserLoginContext(userName, readEmail(result.method))); //$NON-NLS-1$
			} else if (result.executionException != null) {
				notificationCenter.notify(this, "ConnectionFailed", result.method); //$NON-NLS-1$
			} else {
				notificationCenter.notify(this, "LoginFailed", result.method); //$NON-NLS-1$
			}
		}
		return result;
	}

	/** Runs the request on the caller's thread and returns its status, -1 if it could not be sent. */
	public int execMethod(HttpMethod method) {
		try {
			return execute(method);
		} catch (IOException | IllegalStateException e) { // IllegalStateException: aborted before it was sent
			logger.log(Level.FINE, "Request failed: " + e); //$NON-NLS-1$
			// A request broken off on purpose (the update request of a room being left) is no
			// network failure.
			boolean aborted = method instanceof HttpMethodBase && ((HttpMethodBase) method).isAborted();
			if (notificationCenter != null && !aborted) {
				notificationCenter.notify(this, "NetworkUnavailable", method); //$NON-NLS-1$
			}
			return -1;
		}
	}

	/** Runs the request on the caller's thread and hands the outcome to the handler. */
	public int execMethod(HttpMethod method, ResponseHandler handler) {
		int status = execMethod(method);
		if (handler != null) {
			handler.processResponse(status, method);
		}
		return status;
	}

	/** Queues the request on the request dispatcher; it waits while the client is paused. */
	public void post(final HttpMethod method, final ResponseHandler handler) {
		requestDispatcher.postCommand(new AbstractCommand() {
			public void process() {
				waitWhilePaused();
				execMethod(method, handler);
			}
		});
	}

	public String getResponseAsString(HttpMethod method) {
		try {
			byte[] body = method.getResponseBody();
			return body == null ? "" : new String(body, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			return ""; //$NON-NLS-1$
		}
	}

	public synchronized void pauseClient() {
		paused = true;
	}

	public synchronized void unpauseClient() {
		paused = false;
		notifyAll();
	}

	private synchronized void waitWhilePaused() {
		while (paused) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void stop() {
		loggedIn = false;
		unpauseClient();
		((MultiThreadedHttpConnectionManager) httpClient.getHttpConnectionManager()).shutdown();
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public String getFullyQualifiedServerUrl() {
		return serverUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getMeetingServerPassword() {
		return password;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setLtpaToken(String token) {
		this.ltpaToken = token;
	}

	public void setLtpaTokenType(String tokenType) {
		this.ltpaTokenType = tokenType;
	}

	public void setAlernateLoginTokenID(String tokenId) {
		this.loginTokenId = tokenId;
	}

	public void setDestinationWebSvcPassword(String password) {
		this.webSvcPassword = password;
	}

	public void setConfigCSRFToken(String token) {
		this.csrfToken = token;
	}

	public void sendXSTCSRFHeaderWithRequests(boolean send) {
		this.sendCsrfHeader = send;
	}

	int execute(HttpMethod method) throws IOException {
		if (sendCsrfHeader && csrfToken != null) {
			method.setRequestHeader(CSRF_HEADER, csrfToken);
		}
		method.setFollowRedirects(false);
		if (method.getURI().isRelativeURI() && serverUrl != null) {
			method.setURI(new URI(new URI(serverUrl, false), method.getURI())); // a path on this manager's server
		}
		int status = httpClient.executeMethod(method);
		method.getResponseBody();
		return status;
	}

	private void setProxy(String host, int port, String user, String pwd) {
		if (host != null && host.length() > 0) {
			httpClient.getHostConfiguration().setProxy(host, port);
			if (user != null && user.length() > 0) {
				httpClient.getState().setProxyCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pwd));
			}
		}
	}

	private void setCredentials(String user, String pwd) {
		if (user != null && user.length() > 0) {
			httpClient.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pwd));
		}
	}

	private String readEmail(HttpMethod method) {
		if (method != null && method.getResponseHeader("X-User-Email") != null) { //$NON-NLS-1$
			return method.getResponseHeader("X-User-Email").getValue(); //$NON-NLS-1$
		}
		return null;
	}

	private static String trim(String url) {
		if (url != null && url.endsWith("/")) { //$NON-NLS-1$
			return url.substring(0, url.length() - 1);
		}
		return url;
	}
}

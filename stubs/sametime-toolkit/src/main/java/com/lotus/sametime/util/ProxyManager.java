// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.util;

import java.net.URL;

/** The process-wide proxy settings the toolkit's connections use. */
public class ProxyManager {

	private static final ProxyManager instance = new ProxyManager();

	private URL reverseProxyURL;
	private String proxyHost;
	private int proxyPort;
	private String connectionType;
	private String userName;
	private String password;

	public static ProxyManager getProxyManager() {
		return instance;
	}

	public synchronized void setReverseProxyURL(URL url) {
		reverseProxyURL = url;
	}

	public synchronized void setProxyInformation(String host, int port, String type) {
		proxyHost = host;
		proxyPort = port;
		connectionType = type;
	}

	public synchronized void setAuthenticationInformation(String user, String pass) {
		userName = user;
		password = pass;
	}
}

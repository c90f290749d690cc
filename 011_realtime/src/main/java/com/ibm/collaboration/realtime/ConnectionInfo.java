package com.ibm.collaboration.realtime;

import java.net.URL;

/**
 * How an RtcSession reaches its server: the server port, the connection type (0 browser
 * settings, 1 direct, 2 direct HTTP, 3 SOCKS4, 4 SOCKS5, 5 HTTP proxy, 6 HTTPS proxy, 7 reverse
 * proxy, 8 TLS), proxy settings and keep-alive.
 */
public class ConnectionInfo {

	private final short hostPort;
	private int connectionType;
	private boolean sendKeepAlive;
	private long keepAliveInterval;
	private String proxyHost;
	private short proxyPort;
	private String proxyUserName;
	private String proxyPassword;
	private boolean proxyResolvesLocally;
	private URL reverseProxyURL;
	private String tokenHostUrl;
	private String transport;

	public ConnectionInfo(short hostPort) {
		this.hostPort = hostPort;
	}

	public short getHostPort() {
		return hostPort;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	/**
	 * @param sendKeepAlive whether to send keep-alive signals
	 * @param interval seconds between keep-alive signals
	 */
	public void setKeepAlive(boolean sendKeepAlive, long interval) {
		this.sendKeepAlive = sendKeepAlive;
		this.keepAliveInterval = interval;
	}

	public boolean isSendKeepAlive() {
		return sendKeepAlive;
	}

	/**
	 * @return seconds between keep-alive signals
	 */
	public long getKeepAliveInterval() {
		return keepAliveInterval;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public short getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(short proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public boolean getProxyResolvesLocally() {
		return proxyResolvesLocally;
	}

	public void setProxyResolvesLocally(boolean proxyResolvesLocally) {
		this.proxyResolvesLocally = proxyResolvesLocally;
	}

	public URL getReverseProxyURL() {
		return reverseProxyURL;
	}

	public void setReverseProxyURL(URL reverseProxyURL) {
		this.reverseProxyURL = reverseProxyURL;
	}

	public void setTokenHostUrl(String tokenHostUrl) {
		this.tokenHostUrl = tokenHostUrl;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public String toString() {
		return "ConnectionInfo[type=" + connectionType + ", port=" + hostPort + ", proxy=" + proxyHost //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ":" + proxyPort + ", tokenHost=" + tokenHostUrl + ", transport=" + transport + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}

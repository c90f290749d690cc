// Stand-in for the platform's DOM browser (XULRunner): the proxy a browser widget connects through.
package com.ibm.rcp.dombrowser.browser;

public class BrowserProxyInfo {

	private int proxyType;
	private String host;
	private int port;
	private String userName;
	private char[] password;

	public void setProxyType(int proxyType) {
		this.proxyType = proxyType;
	}

	public void setProxy(String host, int port) {
		this.host = host;
		this.port = port;
		this.userName = null;
		this.password = null;
	}

	public void setHTTPProxy(String host, int port, String domain, String userName, char[] password) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	public String toString() {
		return "proxy type " + proxyType + " " + host + ":" + port + (userName != null ? " as " + userName : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}

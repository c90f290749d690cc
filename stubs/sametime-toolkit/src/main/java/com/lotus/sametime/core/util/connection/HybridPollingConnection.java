// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util.connection;

import java.net.URL;

/** HTTP to the server, possibly through a proxy; here a socket to the server's port (or the URL's). */
public class HybridPollingConnection extends Connection {

	private final String proxyHost;

	public HybridPollingConnection(String host, short port, Boolean useHttp, boolean use443, String proxyHost,
			short proxyPort, boolean useServerProxy, String proxyUser, String proxyPassword, boolean tunnel,
			int timeout) {
		super(port, timeout);
		this.proxyHost = proxyHost;
	}

	public HybridPollingConnection(URL url, Boolean useHttp, String proxyHost, short proxyPort, boolean useServerProxy,
			String proxyUser, String proxyPassword, boolean tunnel, int timeout) {
		super(url.getPort() > 0 ? url.getPort() : url.getDefaultPort(), timeout);
		this.proxyHost = proxyHost;
	}

	protected int getConnectionType() {
		return proxyHost == null || proxyHost.length() == 0 ? 2 : 5;
	}
}

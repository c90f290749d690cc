// Stand-in for the platform's embedded web container API: the OSGi service through which a bundle
// hands the web container a server socket to serve HTTP on, and takes it back.
package com.ibm.pvc.webcontainer.service;

import java.net.ServerSocket;

public interface SocketConfigService {

	void startTransport(ServerSocket socket);

	void stopTransport(ServerSocket socket);
}

// Stand-in for the old help application server, which no registry serves for this platform
// release. The help web application runs in the platform's web container, so its port is the
// port the web container serves HTTP on.
package org.eclipse.help.internal.appserver;

import com.ibm.pvc.webcontainer.internal.WebContainer;

public class WebappManager {

	/** The port of the help web application, or -1 when the web container serves none. */
	public static int getPort() {
		return WebContainer.getPort();
	}
}

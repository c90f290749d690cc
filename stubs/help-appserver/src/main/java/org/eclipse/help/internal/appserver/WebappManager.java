// Stand-in for the old help application server, which no registry serves for this platform
// release. The help web application runs in the help system's own server (org.eclipse.help.base),
// which this starts on first use, so its port is that server's.
package org.eclipse.help.internal.appserver;

public class WebappManager {

	/** The port of the help web application, or -1 when its server cannot be started. */
	public static int getPort() {
		try {
			org.eclipse.help.internal.server.WebappManager.start("help"); //$NON-NLS-1$
		} catch (Exception e) {
			return -1;
		}
		return org.eclipse.help.internal.server.WebappManager.getPort();
	}
}

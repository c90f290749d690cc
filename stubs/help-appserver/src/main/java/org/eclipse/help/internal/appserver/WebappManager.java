// Stand-in for the old help application server, which no registry serves for this platform
// release. The help web application runs in the platform's web container, so its port is the
// container's HTTP port (the system property the application sets before the workbench starts).
package org.eclipse.help.internal.appserver;

public class WebappManager {

	public static final String PORT_PROPERTY = "com.ibm.pvc.webcontainer.port";

	/** The port of the help web application, or -1 when no web container port is set. */
	public static int getPort() {
		try {
			return Integer.parseInt(System.getProperty(PORT_PROPERTY, "-1").trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}

// Stand-in for the platform's usage-data gathering: written from its callers. Events are logged,
// nothing is uploaded.
package org.eclipse.epp.usagedata.internal.gathering.services;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.epp.usagedata.internal.gathering.monitors.UsageMonitor;

/**
 * Starts the monitors contributed to org.eclipse.epp.usagedata.gathering.monitors and records the
 * events they report.
 */
public class UsageDataService {

	private static final Logger logger = Logger.getLogger("org.eclipse.epp.usagedata.gathering"); //$NON-NLS-1$

	private final List<UsageMonitor> monitors = new ArrayList<UsageMonitor>();

	public void startMonitoring() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"org.eclipse.epp.usagedata.gathering.monitors"); //$NON-NLS-1$
		for (int i = 0; i < elements.length; i++) {
			try {
				UsageMonitor monitor = (UsageMonitor) elements[i].createExecutableExtension("class"); //$NON-NLS-1$
				monitor.startMonitoring(this);
				monitors.add(monitor);
			} catch (CoreException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	public void stopMonitoring() {
		for (UsageMonitor monitor : monitors) {
			monitor.stopMonitoring();
		}
		monitors.clear();
	}

	public void recordEvent(String what, String kind, String description, String bundleId) {
		recordEvent(what, kind, description, bundleId, null);
	}

	public void recordEvent(String what, String kind, String description, String bundleId, String bundleVersion) {
		logger.info(what + "," + kind + "," + description + "," + bundleId + "," + bundleVersion + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ System.currentTimeMillis());
	}
}

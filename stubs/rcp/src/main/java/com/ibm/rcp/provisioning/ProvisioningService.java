// Stand-in for the platform's provisioning service: keeps the features it was asked to install in memory.
package com.ibm.rcp.provisioning;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.VersionedIdentifier;

/**
 * Records installed and disabled features by id and version. Nothing is deferred, so processing
 * the deferred actions always succeeds.
 */
public class ProvisioningService {

	static final String PLUGIN_ID = "com.ibm.rcp.provisioning";

	private final Set<String> installed = new HashSet<String>();

	private final Set<String> disabled = new HashSet<String>();

	public synchronized IStatus process(ProvisioningRequest[] requests, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus(PLUGIN_ID, IStatus.OK, "Provisioning requests processed", null);
		for (int i = 0; i < requests.length; i++) {
			ProvisioningRequest r = requests[i];
			if (r == null) {
				continue;
			}
			String key = r.id + "_" + r.version;
			if ("install".equals(r.action) || "installonly".equals(r.action)) {
				installed.add(key);
			} else if ("uninstall".equals(r.action)) {
				installed.remove(key);
				disabled.remove(key);
			} else if ("enable".equals(r.action)) {
				disabled.remove(key);
			} else if ("disable".equals(r.action)) {
				disabled.add(key);
			} else {
				result.add(new Status(IStatus.ERROR, PLUGIN_ID, "Unknown provisioning action " + r.action + " for " + key));
			}
		}
		return result;
	}

	public IStatus processDeferredActions(IProgressMonitor monitor) {
		return new Status(IStatus.OK, PLUGIN_ID, "No deferred actions");
	}

	public synchronized boolean isFeatureInstalled(VersionedIdentifier id) {
		return installed.contains(id.getIdentifier() + "_" + id.getVersion());
	}
}

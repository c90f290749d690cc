// Stand-in for the platform's usage-data gathering: written from its callers.
package org.eclipse.epp.usagedata.internal.gathering.monitors;

import org.eclipse.epp.usagedata.internal.gathering.services.UsageDataService;

/**
 * Watches one kind of activity and reports it to the gathering service.
 */
public interface UsageMonitor {

	void startMonitoring(UsageDataService usageDataService);

	void stopMonitoring();
}

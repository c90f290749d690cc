/*
 * Forwards usage events from a static event register to the Eclipse usage data service: starting
 * builds a listener bound to the given service and registers it, and stopping asks the register to
 * remove its listener.
 */
package com.ibm.esupport.usagedata.monitor;

import com.ibm.esupport.usagedata.recorder.internal.EventRegister;
import com.ibm.esupport.usagedata.recorder.types.IUsageDataListener;
import com.ibm.esupport.usagedata.recorder.types.UsageDataEvent;

import org.eclipse.epp.usagedata.internal.gathering.monitors.UsageMonitor;
import org.eclipse.epp.usagedata.internal.gathering.services.UsageDataService;

public class ISAUsageMonitor implements UsageMonitor {

	private IUsageDataListener usageDataListener;

	public ISAUsageMonitor() {

	}

	@Override
	public void startMonitoring(final UsageDataService usageDataService) {
		// The listener closes over the service passed here, so every forwarded event goes to that
		// service.
		usageDataListener = new IUsageDataListener() {
			
			@Override
			public void recordEvent(final UsageDataEvent event) {
				// Null events are dropped without forwarding.
				if (event == null) {
					return;
				}
				// Events without a bundle version use the overload without a version argument.
				if (event.getBundleVersion() == null) {
					usageDataService.recordEvent(event.getWhat(), event.getKind(), event.getDescription(),
							event.getBundleId());
				} else {
					usageDataService.recordEvent(event.getWhat(), event.getKind(), event.getDescription(),
							event.getBundleId(), event.getBundleVersion());
				}
				
			}
		};

		EventRegister.addListener(usageDataListener);
	}

	@Override
	public void stopMonitoring() {
		EventRegister.removeListener();
	}
}

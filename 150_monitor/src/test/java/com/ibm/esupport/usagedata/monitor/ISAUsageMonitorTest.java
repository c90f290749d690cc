/*
 * Starts ISAUsageMonitor on a capturing UsageDataService, sends events through EventRegister, and
 * checks that only events sent before stopMonitoring arrive.
 */
package com.ibm.esupport.usagedata.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.esupport.usagedata.recorder.internal.EventRegister;
import com.ibm.esupport.usagedata.recorder.types.UsageDataEvent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.epp.usagedata.internal.gathering.services.UsageDataService;
import org.junit.jupiter.api.Test;

/** Job: support-assistant events reach the usage-data service while the monitor runs. */
class ISAUsageMonitorTest {

	@Test
	void eventsAreForwardedWhileMonitoring() {
		final List<String> events = new ArrayList<String>();
		UsageDataService service = new UsageDataService() {
			// Four-argument overload, which prints no version.
			public void recordEvent(String what, String kind, String description, String bundleId) {
				events.add(what + " " + description + " " + bundleId);
			}

			// Five-argument overload, which prints the version.
			public void recordEvent(String what, String kind, String description, String bundleId, String version) {
				events.add(what + " " + description + " " + bundleId + " " + version);
			}
		};
		ISAUsageMonitor monitor = new ISAUsageMonitor();
		monitor.startMonitoring(service);
		// A null version is expected as "opened Tools isa" with no "null", so this event must
		// arrive through the four-argument overload.
		EventRegister.recordEvent(new UsageDataEvent("opened", "view", "Tools", "isa", null));
		EventRegister.recordEvent(new UsageDataEvent("opened", "view", "Search", "isa", "4.1"));
		// A null event adds nothing to the expected list and must not throw.
		EventRegister.recordEvent(null);
		monitor.stopMonitoring();
		// Sent after stopMonitoring; its absence from the expected list shows that forwarding ends
		// there.
		EventRegister.recordEvent(new UsageDataEvent("closed", "view", "Tools", "isa", null));

		assertEquals("[opened Tools isa, opened Search isa 4.1]", events.toString());
	}
}

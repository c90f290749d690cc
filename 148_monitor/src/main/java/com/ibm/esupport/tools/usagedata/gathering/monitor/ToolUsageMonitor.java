/*
 * Records a usage event each time a launched tool signals it is ready or started, by attaching a
 * listener to the launcher while monitoring is active. The listener keeps the most recent tool id
 * in the shared toolId field, then looks that id up in the tools registry to fill in the tool name
 * and version. startMonitoring must run before stopMonitoring, which detaches the same listener.
 */
package com.ibm.esupport.tools.usagedata.gathering.monitor;

import com.ibm.esupport.client.tools.MissingRegistrationException;
import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.client.tools.config.InputToolsRegistry;
import com.ibm.esupport.tools.IToolAdapterStatusListener;
import com.ibm.esupport.tools.internal.LauncherFactory;

import org.eclipse.epp.usagedata.internal.gathering.monitors.UsageMonitor;
import org.eclipse.epp.usagedata.internal.gathering.services.UsageDataService;

public class ToolUsageMonitor implements UsageMonitor {

    private static String STARTED = "started";
    private static String TOOL = "tool";
    /**
     * Holds the last id reported to the listener, so the id must arrive before a ready or started
     * callback for the lookup to match.
     */
    private String toolId;

    private IToolAdapterStatusListener	listener;

	public void startMonitoring(final UsageDataService usageDataService) {
		listener = new IToolAdapterStatusListener() {

			public void toolFailure(Throwable cause) {
			}

			public void toolFinished(int exitCode) {
			}

			public void toolId(String toolId) {
				ToolUsageMonitor.this.toolId = toolId;
			}

			public void toolReadyToStart() {
				recordEvent();
				
			}

			// An id with no registration throws MissingRegistrationException, which is caught, so
			// nothing is recorded for it.
			private void recordEvent() {
				try {
					ToolRegistration registration = InputToolsRegistry.getInstance().lookup(
							toolId);
					usageDataService.recordEvent(STARTED,
							TOOL, registration.getToolName(), toolId,
							registration.getToolVersion());			
				}
				catch( MissingRegistrationException e ) {
					//ignore
				}
				
			}

			// Records the same event as toolReadyToStart, so a launch that reports both produces
			// two events.
			public void toolStarted() {
				recordEvent();
			}

			public void toolsErrorStreamBytes(byte[] bytes) {
			}

			public void toolsOutputStreamBytes(byte[] bytes) {
			}
			
		};
		
		LauncherFactory.addListener(listener);
		
	}

	public void stopMonitoring() {
		// Before startMonitoring runs, the listener field is still null and null is what gets
		// passed.
		LauncherFactory.removeListener(listener);	
	}
	
}

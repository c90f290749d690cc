/*
 * Measures round-trip latency to the meeting server on a background Eclipse job and reports a
 * rating plus min, max and average figures to a listener. executePerformanceCheck schedules the
 * job, and runPerformanceCheck does the work. It picks a probe URL from the server's rtc4web
 * version, times five GET requests, averages the successful ones and maps that average to level 0,
 * 1 or 2. The outcome goes to resultQuerySuccessful, or to resultQueryFailed when an exception
 * escapes the measurement.
 */
package com.ibm.rtc.meetings.core.performance;

import com.ibm.rtc.meetings.connection.utils.ConnectionManager;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.strings.Messages;
import com.ibm.rtc.meetings.util.versions.ServerVersionManager;
import com.ibm.rtccore.connection.HttpClientManager;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * A {@link PerformanceAnalyzer} provides methods for analyzing the performance level necessary for a successful
 * Meetings experience.  Primarily this means checking the connection speed of the server and the client/server version
 * level to ensure the necessary functionality is met.
 * 
 */
public class PerformanceAnalyzer {
	private Session session = null;
	private HttpClientManager clientManager = null;
	private static final double MINIMUM_SERVER_RTC4WEB_VERSION = 1.2;
	private ConnectionManager connManager = null;
	private static final String NEW_SERVER_URL = "/rtc/nop.jsp";
	private static final String OLD_SERVER_URL = "/rtc/buildinfo.txt";	
	private String fullUrl = null;

	public PerformanceAnalyzer(Session session){
		this.session = session;
	}

	/**
	 * Returns at once; the listener is called later from the job's worker thread, not the
	 * caller's, and as a system job it stays out of the progress UI.
	 */
	public void executePerformanceCheck(final PerformanceResultsListener listener){
		Job performanceJob = new Job("Meetings PerformanceCheck Job") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				runPerformanceCheck(listener);
				return Status.OK_STATUS;
			}
		};
		performanceJob.setSystem(true);
		performanceJob.schedule();
	}
	
	private void runPerformanceCheck(PerformanceResultsListener listener){
		PerformanceResults results = new PerformanceResults();
		
		// clientManager and fullUrl are instance fields rewritten on every run, so they hold
		// whatever the latest check set.
		clientManager = session.getHttpClientManager();
		
		/* Check if server version is "small-file" version and set corresponding URL for server test */
		boolean smallFileVersion = (ServerVersionManager.isFeatureSupported(session.getServerVersionProperties(), "rtc4web", MINIMUM_SERVER_RTC4WEB_VERSION)); //$NON-NLS-1$
		
		/* latency_analysis */
		final int LATENCY_SAMPLING_COUNT = 5;
		// Thresholds in milliseconds: an average below 100 gives level 0, below 500 gives level 1,
		// anything else gives level 2.
		final int LATENCY_HIGH = 500;
		final int LATENCY_MED = 100;
			
		long startTime = 0;
		long endTime = 0;
		long ping[] = new long[LATENCY_SAMPLING_COUNT];
		int i = 0, numOfFails = 0;
		long ping_total = 0;
		long ping_min = 0;
		long ping_max = 0;
		long ping_avg = 0;
	
		if(smallFileVersion){
			fullUrl = session.getHostURL() + NEW_SERVER_URL;
		} else{
			fullUrl = session.getHostURL() + OLD_SERVER_URL;
		}
		/* Measure latency */
		try {
			// One GetMethod is reused for all five samples; only HTTP 200 responses enter the
			// statistics, and every other return code increments numOfFails instead.
			GetMethod buildInfo = new GetMethod(fullUrl);
			for(i=0; i<LATENCY_SAMPLING_COUNT; i++){
				startTime = System.currentTimeMillis();
				int retcode = clientManager.execMethod(buildInfo, null);
				endTime = System.currentTimeMillis();
				if (retcode == HttpStatus.SC_OK) {
					ping[i] = (endTime - startTime);
					ping_total += ping[i];
					// The first successful sample sets the minimum.
					if(i == numOfFails){
						ping_min = ping[i];
					} else if(ping[i] < ping_min){
						ping_min = ping[i];
					}
					if(ping[i] > ping_max){
						ping_max = ping[i];
					}
				} else {
					numOfFails++;
				}
			}
			// Averages over successful samples only: times of 80, 120, 90, 110 and 100 give 500/5
			// = 100, which is not below 100, so level 1. If all five fail the divisor is zero, the
			// ArithmeticException is caught below and the listener gets resultQueryFailed.
			ping_avg = ping_total/(LATENCY_SAMPLING_COUNT-numOfFails);
			if(ping_avg < LATENCY_MED){
				results.setOverallPerformance(0);
			} else if(ping_avg < LATENCY_HIGH){
				results.setOverallPerformance(1);
			} else {
				results.setOverallPerformance(2);
			}
		} catch (Exception e) {
			// On this path no detail items are added and resultQuerySuccessful is never called.
			System.out.println("Exception in ClientManager::ExecMethod"); //$NON-NLS-1$
			e.printStackTrace();
			listener.resultQueryFailed();
			return;
		}

		results.addDetailedPerformanceItem(Messages.latency_min, NLS.bind(Messages.latency_unit, String.valueOf(ping_min)));
		results.addDetailedPerformanceItem(Messages.latency_max, NLS.bind(Messages.latency_unit, String.valueOf(ping_max)));
		results.addDetailedPerformanceItem(Messages.latency_avg, NLS.bind(Messages.latency_unit, String.valueOf(ping_avg)));
		
		listener.resultQuerySuccessful(results);
	}
}

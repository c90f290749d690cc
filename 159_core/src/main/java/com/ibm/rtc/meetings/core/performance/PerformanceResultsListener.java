/*
 * Callback pair through which PerformanceAnalyzer reports either finished results or a failure.
 */
package com.ibm.rtc.meetings.core.performance;

public interface PerformanceResultsListener {
	public void resultQuerySuccessful(PerformanceResults results);
	public void resultQueryFailed();
}

package com.ibm.rtc.meetings.core.performance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link PerformanceResults} contains a breakdown of the various performance results of running a Meetings
 * session.  The {@link PerformanceAnalyzer} returns a {@link PerformanceResults} after analysis.
 * 
 */
public class PerformanceResults {
	/**
	 * Stays 0 unless the analyzer sets a rating.
	 */
	private int overallPerformance = 0;
	private Map<String, String> detailedPerformance = null;
	
	public PerformanceResults(){
		// ConcurrentHashMap rejects null keys and values, so adding a null item throws
		// NullPointerException.
		detailedPerformance = new ConcurrentHashMap<String, String>();
	}
	
	public int getOverallPerformance(){
		return overallPerformance;
	}
	
	public void setOverallPerformance(int performance){
		overallPerformance = performance;
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, String> getDetailedPerformance(){
		return detailedPerformance;
	}
	
	public void addDetailedPerformanceItem(String key, String value){
		detailedPerformance.put(key, value);
	}
}

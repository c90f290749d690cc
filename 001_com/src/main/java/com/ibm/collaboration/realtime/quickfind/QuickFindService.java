/*
 * Search source contract; QuickFinder finds implementations in the service hub under SVC_TYPE and
 * runs each in a SearchJob.
 */
package com.ibm.collaboration.realtime.quickfind;

public interface QuickFindService {
	public static final String SVC_TYPE = QuickFindService.class.getName();
	
	String getServiceName();
	QuickFindResult[] search(String criteria);
	void dispose(QuickFindResult[] results);
	void cancel();
}

/*
 * A single shared filter that accepts only person and group results; QuickFinder uses it whenever
 * a search is started without an explicit filter.
 */
package com.ibm.collaboration.realtime.quickfind;

/**
 * Default Filter class. It allows only People and Groups
 */
public class DefaultFilter implements QuickFindFilter {

	private static DefaultFilter filter = new DefaultFilter();
	
	private DefaultFilter() {
		
	}
	
	public static DefaultFilter getInstance() {
		return filter;
	}

	public boolean isAllowable(QuickFindResult result) {
		boolean allowable = false;
		if (result instanceof QuickFindPersonResult || 
			result instanceof QuickFindGroupResult) {
			allowable = true;
		}
		return allowable;
	}
}

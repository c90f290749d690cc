package com.ibm.collaboration.realtime.quickfind;

/**
 * QuickFinder uses this to decide which ranked results reach the widget.
 */
public interface QuickFindFilter {
	/**
	 * Checks result to see if it is an allowable result type
	 * @param result
	 * @return true if allowable, false otherwise
	 */
	boolean isAllowable(QuickFindResult result);
}

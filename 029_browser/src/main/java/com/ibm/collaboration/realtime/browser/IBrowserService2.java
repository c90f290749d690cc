/*
 * Adds one operation, preloadBrowser, to the full browser service contract.
 */
package com.ibm.collaboration.realtime.browser;

public interface IBrowserService2 extends IBrowserService {
	
	public void preloadBrowser();
}

/*
 * A Browser subclass that keeps a service only if its constructor's class name matches the SWT
 * Browser class, ignoring case; any other service is replaced with the plugin's SWT browser
 * service.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.widgets.Composite;

public class SWTBrowser extends Browser {
	
    private static final String BROWSER_ID = "org.eclipse.swt.browser.Browser";

	public SWTBrowser(Composite composite, int style) {
		super(composite, style);
	}

	@Override
	public void setBroswerService(IBrowserService broswerService) {
        // A null service throws NullPointerException here, before either branch runs.
        if (!broswerService.getBrowserConstructor().getName().equalsIgnoreCase(
                BROWSER_ID)) {
            BrowserPlugin activator = BrowserPlugin.getDefault();
            super.setBroswerService(activator.getSwtBrowserService());
        } else {
        	super.setBroswerService(broswerService);
        }
	}
}

package com.ibm.collaboration.realtime.webapi;

import org.eclipse.ui.IStartup;

/**
 * Starts the web API's socket service tracker once the workbench is up. The tracker opens the
 * web API port only when the startWebContainer preference is set.
 */
public class WebApiStartup implements IStartup {

	public void earlyStartup() {
		Activator.getDefault().startSocketServiceTracker(0);
	}
}

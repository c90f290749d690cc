package com.ibm.collaboration.realtime.location.nls;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the location service with its web application and shuts it down with it.
 */
public class NLSServiceListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		NLSService.startup();
	}

	public void contextDestroyed(ServletContextEvent event) {
		NLSService.shutdown();
	}
}

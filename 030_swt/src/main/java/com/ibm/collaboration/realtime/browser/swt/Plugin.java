/*
 * Holds the plugin identifier, which matches this package's name.
 */
package com.ibm.collaboration.realtime.browser.swt;

public class Plugin {
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.browser.swt";
}

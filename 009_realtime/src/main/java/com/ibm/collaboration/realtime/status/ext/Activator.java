package com.ibm.collaboration.realtime.status.ext;

import com.ibm.collaboration.realtime.util.PlatformUtil;

/**
 * Entry point of the extended status: tells callers whether the status that status providers add
 * to live names is switched on (the global preference "extendedStatusEnabled").
 */
public class Activator {

	private static final Activator plugin = new Activator();

	public static Activator getDefault() {
		return plugin;
	}

	public boolean isEnableExtendedStatus() {
		return PlatformUtil.isExtendedStatusEnabled();
	}
}

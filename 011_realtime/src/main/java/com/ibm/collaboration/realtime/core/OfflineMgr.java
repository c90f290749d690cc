package com.ibm.collaboration.realtime.core;

/**
 * Keeps whether the user chose to work offline (set by the login, read before reconnecting).
 */
public class OfflineMgr {

	private static final OfflineMgr instance = new OfflineMgr();

	private volatile boolean workingOffline;

	private OfflineMgr() {
	}

	public static OfflineMgr getInstance() {
		return instance;
	}

	public boolean isWorkingOffline() {
		return workingOffline;
	}

	public void setIsWorkingOffline(boolean workingOffline) {
		this.workingOffline = workingOffline;
	}
}

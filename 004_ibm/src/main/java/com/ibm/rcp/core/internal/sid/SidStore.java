package com.ibm.rcp.core.internal.sid;

import java.io.IOException;

/**
 * Keeps the {@link SidModel} of a running platform for a launch.
 */
public abstract class SidStore {

	private final LaunchInfo launchInfo;

	protected SidStore(LaunchInfo launchInfo) {
		this.launchInfo = launchInfo;
	}

	/**
	 * @return the store for the launch: the .sid file in its workspace
	 */
	public static SidStore createStore(LaunchInfo launchInfo) {
		return new DefaultSidStore(launchInfo);
	}

	public LaunchInfo getLaunchInfo() {
		return launchInfo;
	}

	/**
	 * @return the stored model, or null when none is stored
	 */
	public abstract SidModel readSid() throws IOException;

	public abstract void writeSid(SidModel sidModel) throws IOException;

	public abstract void deleteSid() throws IOException;
}

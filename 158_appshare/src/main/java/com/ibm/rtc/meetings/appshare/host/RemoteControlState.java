package com.ibm.rtc.meetings.appshare.host;

/**
 * Remote-control state of the screen shared in a room: who drives it, whether this client does,
 * and whether the presenter has given control to everyone.
 */
public class RemoteControlState {

	private String driverId = null;
	private boolean driver = false;
	private boolean givenAllowAllControl = false;

	/** True when this client is driving the shared screen. */
	public synchronized boolean isDriver() {
		return driver;
	}

	public synchronized String getDriverId() {
		return driverId;
	}

	/**
	 * @param driverId the user now driving, or null when nobody drives
	 * @param isDriver whether that user is this client
	 */
	public synchronized void setDriverId(String driverId, boolean isDriver) {
		this.driverId = driverId;
		this.driver = driverId != null && isDriver;
	}

	public synchronized boolean isGivenAllowAllControl() {
		return givenAllowAllControl;
	}

	public synchronized void setIsGivenAllowAllControl(boolean givenAllowAllControl) {
		this.givenAllowAllControl = givenAllowAllControl;
	}
}

package com.ibm.collaboration.realtime.appshare;

/**
 * Told of a host's state: appshare available or not, progress, remote control by a viewer and
 * the end of the share.
 */
public interface HostListener {

	public void appshareAvailable();

	public void appshareNotAvailable(int reason);

	public void left(int reason);

	public void progressUpdate(int phase, int percent);

	public void remoteControlKeyEvent(int type, char character, int keyCode);

	public void remoteViewerDriving(boolean isDriving);
}

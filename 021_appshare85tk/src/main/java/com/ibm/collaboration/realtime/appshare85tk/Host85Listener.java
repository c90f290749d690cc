package com.ibm.collaboration.realtime.appshare85tk;

/**
 * Told of a host's state: appshare available or not, hosting started or stopped, progress,
 * remote control by a viewer and the shared window going away.
 */
public interface Host85Listener {

	public void appshareAvailable();

	public void appshareNotAvailable(int reason);

	public void hostingStarted();

	public void hostingStopped();

	public void left(int reason);

	public void progressUpdate(int current, int max);

	public void remoteControlKeyEvent(int type, char character, int keyCode);

	public void remoteViewerDriving(boolean isDriving);

	public void windowRemoved();
}

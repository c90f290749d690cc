package com.ibm.collaboration.realtime.appshare.vp;

/**
 * Told of the appshare tool of a meeting: available or not, progress, remote keys and driving,
 * and the end of the share.
 */
public interface AppshareMeetingToolListener {

	public void keyEventReceived(int keyCode, char keyChar, int modifiers);

	public void progressUpdate();

	public void remoteViewerDriving(boolean drivingStatus);

	public void available();

	public void notAvailable(int errorCode);

	public void left(int leaveReason);
}

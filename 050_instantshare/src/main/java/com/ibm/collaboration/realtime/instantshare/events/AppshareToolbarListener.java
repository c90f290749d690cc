package com.ibm.collaboration.realtime.instantshare.events;

/**
 * What the host does on the floating toolbar of a share.
 */
public interface AppshareToolbarListener {

	public void allowControlClicked(boolean allowControl);

	public void stopSharingClicked();

	/**
	 * @param chosenSource what to share now: the screen, a monitor or a window
	 * @param applicationChosenHandle the window or monitor chosen
	 */
	public void switchAppClicked(int chosenSource, int applicationChosenHandle);

	public void toolbarClosed();

	public void inviteOthersClicked();
}

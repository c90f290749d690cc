package com.ibm.collaboration.realtime.appshare;

/**
 * Told of the state of a viewer's share: available or not, the host's progress, size changes
 * and the end of the share.
 */
public interface ViewerEventListener {

	public void appshareAvailable();

	public void appshareNotAvailable(int reason);

	public void left(int reason);

	public void progressUpdate(int current, int max);

	public void resizeContainer(int width, int height);
}

package com.ibm.collaboration.realtime.appshare;

/**
 * Views a share: joins it, hands the pictures to data listeners and the state to event listeners.
 */
public interface Viewer {

	public void init(Object[] connectionObjects);

	public boolean isAppshareMeeting(Object[] connectionObjects);

	public void addEventListener(ViewerEventListener listener);

	public void removeEventListener(ViewerEventListener listener);

	public void addDataListener(ViewerDataListener listener);

	public void removeDataListener(ViewerDataListener listener);

	public RemoteController getRemoteController();

	public void destroy();
}

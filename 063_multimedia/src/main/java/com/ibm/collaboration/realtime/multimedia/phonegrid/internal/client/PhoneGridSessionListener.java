package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

/**
 * Told of the state of a PhoneGridSession.
 */
public interface PhoneGridSessionListener {

	public void connectionClosed(int reason);

	public void error(String msg);

	public void outdatedVersion(String version);

	public void ringResponse(int response);
}

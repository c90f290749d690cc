package com.ibm.collaboration.realtime.telephony.media;

/**
 * Hands the events of the media layer to the registered listeners.
 */
public interface MediaEventManager {

	public void addListener(MediaEventListener listener);

	public void removeListener(MediaEventListener listener);
}

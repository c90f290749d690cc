package com.ibm.collaboration.realtime;

/**
 * Told when the presence service of a signed-in RtcSession goes down or comes back.
 */
public interface ServiceListener {

	public void presenceServiceDown();

	public void presenceServiceUp();
}

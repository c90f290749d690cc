package com.ibm.collaboration.realtime.telephony.mfw.events;

/**
 * Receives the events of the media framework.
 */
public interface MFWEventListner
{
	public void processPLCMEvent(MFWEvent event);
}

package com.ibm.collaboration.realtime.telephony.softphone;

import java.util.Properties;

import com.ibm.collaboration.realtime.telephony.media.MediaEvent;

/**
 * Receives the status, call and media events of a softphone, and gives it the settings of a call.
 */
public interface SoftphoneListener
{
	public void phoneStatusReceived(String status);

	public void phoneEventReceived(SoftphoneEvent event);

	public void mediaEventReceived(MediaEvent event);

	public Properties getProperties(String key);
}

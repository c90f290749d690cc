package com.ibm.collaboration.realtime.telephony.service.device;

import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;

/**
 * Base for the media players of call-service providers: a device notifier that plays media.
 */
public abstract class AbstractMediaPlayer extends AbstractDeviceNotifier
		implements MediaPlayer
{
	protected AbstractMediaPlayer()
	{
		super();
	}
}

package com.ibm.collaboration.realtime.telephony.softphone.media;

/**
 * A media event of the softphone: besides the type, call and data of a telephony media event it
 * names the place (conference) of the call and the length of the data, -1 when not a buffer.
 */
public class MediaEvent extends com.ibm.collaboration.realtime.telephony.media.MediaEvent
{
	private static final long serialVersionUID = 1L;

	private final String placeId;

	private final int length;

	public MediaEvent(int type, String callId, String placeId, Object data, int length)
	{
		super(type, callId, data);
		this.placeId = placeId;
		this.length = length;
	}

	public String toString()
	{
		return super.toString() + " placeId=" + placeId + " length=" + length; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

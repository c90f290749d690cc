/*
 * Checked media failure built from a message or a cause; Softphone playback and recording throw
 * it.
 */
package com.ibm.collaboration.realtime.telephony.softphone.media;

/**
 * Error in media.
 */
public class MediaException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MediaException(String message)
	{
		super(message);
	}

	public MediaException(Throwable cause)
	{
		super(cause);
	}
}

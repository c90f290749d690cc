package com.ibm.collaboration.realtime.telephony.mfw.exception;

/**
 * Thrown when the media framework fails a request.
 */
public class MFWException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MFWException(Throwable cause)
	{
		super(cause);
	}
}

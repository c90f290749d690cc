package com.ibm.collaboration.realtime.telephony.softphone;

/**
 * Thrown when the softphone can't do what it was asked.
 */
public class SoftphoneException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SoftphoneException()
	{
		super();
	}

	public SoftphoneException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public SoftphoneException(Throwable cause)
	{
		super(cause);
	}
}

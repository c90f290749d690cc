package com.ibm.collaboration.realtime.servicehub;

/**
 * Thrown when a service can't be found, created or used.
 */
public class ServiceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServiceException()
	{
		super();
	}

	public ServiceException(String message)
	{
		super(message);
	}

	public ServiceException(Throwable cause)
	{
		super(cause);
	}

	public ServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

/*
 * Reports a service error with an error code, the exception behind it and a severity. The
 * constructor sets the type to callServiceError.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.service.event.ServiceErrorEventInternal;

public class ServiceErrorEventImpl
	extends	CallEventImpl
	implements	ServiceErrorEventInternal
{

	private String _errorCode = null;
	private Exception _exception = null;
	/**
	 * Starts at unknown, which is one of the two values setSeverity accepts.
	 */
	private String _severity = "unknown";
	private static final long serialVersionUID = 1L;

	ServiceErrorEventImpl()
	{
		super();
		setEventType("callServiceError");
	}

	public String getErrorCode()
	{
		return _errorCode;
	}

	public Exception getException()
	{
		return _exception;
	}

	public String getSeverity()
	{
		return _severity;
	}

	public void setErrorCode(String code)
	{
		_errorCode =code;
	}

	public void setException(Exception e)
	{
		_exception = e;
	}

	public void setSeverity(String severity)
	{
		// Only severe and unknown are accepted. Unlike the other checked setters here, the
		// assignment is in the else branch, so a rejected value is never stored.
		if ((!"severe".equals(severity)) && (!"unknown".equals(severity)))
		{
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.invalid_parameter));
		}
		else
		{
			_severity = severity;
		}
	}
}

/*
 * Telephony service exception for a service that is unavailable; like the other service
 * exceptions, it can go through ExceptionThrower.throwServiceException.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class ServiceUnavailableException
        extends TelephonyServiceException
{
    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException()
    {
        super();
    }

    public ServiceUnavailableException( String message )
    {
        super( message );
    }

    public ServiceUnavailableException( String message, Throwable cause )
    {
        super( message, cause );
    }

}

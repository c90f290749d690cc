/*
 * Telephony service exception for an operation that isn't allowed;
 * ExceptionThrower.throwServiceException can log it and then throw it.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class InvalidOperationException
        extends TelephonyServiceException
{
    private static final long serialVersionUID = 1L;

    public InvalidOperationException()
    {
        super();
    }

    public InvalidOperationException( String message )
    {
        super( message );
    }

    public InvalidOperationException( String message, Throwable cause )
    {
        super( message, cause );
    }

}

/*
 * Telephony service exception for a call that is not known; its constructors forward nothing, a
 * message, or a message with a cause.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class UnknownCallException
        extends TelephonyServiceException
{
    private static final long serialVersionUID = 1L;

    public UnknownCallException()
    {
        super();
    }

    public UnknownCallException( String message )
    {
        super( message );
    }

    public UnknownCallException( String message, Throwable cause )
    {
        super( message, cause );
    }

}

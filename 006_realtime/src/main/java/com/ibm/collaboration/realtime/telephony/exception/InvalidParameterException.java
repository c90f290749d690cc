/*
 * Telephony runtime exception for a bad parameter; each of its three constructors hands its
 * message and cause, if given, to the parent.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class InvalidParameterException
        extends TelephonyRuntimeException
{
    private static final long serialVersionUID = 1L;

    public InvalidParameterException()
    {
        super();
    }

    public InvalidParameterException( String message )
    {
        super( message );
    }

    public InvalidParameterException( String message, Throwable cause )
    {
        super( message, cause );
    }

}

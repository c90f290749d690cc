/*
 * Unchecked counterpart of TelephonyException: it extends RuntimeException, so methods may throw
 * it without declaring it, and catching TelephonyException does not catch it.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class TelephonyRuntimeException
        extends RuntimeException
{

    private static final long serialVersionUID = 1L;

    public TelephonyRuntimeException()
    {
        super();
    }

    public TelephonyRuntimeException( String message )
    {
        super( message );
    }

    public TelephonyRuntimeException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public TelephonyRuntimeException( Throwable cause )
    {
        super( cause );
    }

}

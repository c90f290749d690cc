/*
 * Root checked exception of this telephony hierarchy: TelephonyServiceException extends it, and
 * callers must declare or catch it. Its constructors forward message and cause to Exception.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class TelephonyException
        extends Exception
{
    private static final long serialVersionUID = 1L;

    public TelephonyException()
    {
        super();
    }

    public TelephonyException( String message )
    {
        super( message );
    }

    public TelephonyException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public TelephonyException( Throwable cause )
    {
        super( cause );
    }

}

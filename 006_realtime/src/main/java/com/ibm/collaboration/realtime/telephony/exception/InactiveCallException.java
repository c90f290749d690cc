/*
 * Checked exception under TelephonyServiceException, so a catch of TelephonyServiceException or
 * TelephonyException also catches it; each constructor hands its message and cause unchanged to
 * the superclass.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class InactiveCallException
        extends TelephonyServiceException
{

    private static final long serialVersionUID = 1L;

    public InactiveCallException()
    {
        super();
    }

    public InactiveCallException( String message )
    {
        super( message );
    }

    public InactiveCallException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public InactiveCallException( Throwable cause )
    {
        super( cause );
    }

}

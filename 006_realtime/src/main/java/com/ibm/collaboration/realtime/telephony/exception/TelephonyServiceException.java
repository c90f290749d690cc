/*
 * Middle of the checked hierarchy: it extends TelephonyException and is the parent of
 * InactiveCallException and UnknownParticipantException, so one catch of it handles both.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class TelephonyServiceException
        extends TelephonyException
{

    private static final long serialVersionUID = 1L;

    public TelephonyServiceException()
    {
        super();
    }

    public TelephonyServiceException( String message )
    {
        super( message );
    }

    public TelephonyServiceException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public TelephonyServiceException( Throwable cause )
    {
        super( cause );
    }

}

/*
 * Checked TelephonyServiceException subtype and sibling of InactiveCallException, so catching
 * either superclass handles it. The constructors pass message and cause through unchanged.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class UnknownParticipantException
        extends TelephonyServiceException
{
    private static final long serialVersionUID = 1L;

    public UnknownParticipantException()
    {
        super();
    }

    public UnknownParticipantException( String message )
    {
        super( message );
    }

    public UnknownParticipantException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public UnknownParticipantException( Throwable cause )
    {
        super( cause );
    }

}

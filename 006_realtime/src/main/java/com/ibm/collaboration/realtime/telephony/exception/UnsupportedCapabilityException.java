/*
 * Telephony service exception for a capability that is not supported; its three constructors only
 * forward their arguments to the parent's matching constructor.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class UnsupportedCapabilityException
        extends TelephonyServiceException
{
    private static final long serialVersionUID = 1L;

    public UnsupportedCapabilityException()
    {
        super();
    }

    public UnsupportedCapabilityException( String message )
    {
        super( message );
    }

    public UnsupportedCapabilityException( String message, Throwable cause )
    {
        super( message, cause );
    }

}

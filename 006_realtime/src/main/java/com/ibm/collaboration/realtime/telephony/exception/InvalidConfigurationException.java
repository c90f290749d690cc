/*
 * Telephony runtime exception for invalid configuration; its three constructors pass nothing, a
 * message, or a message and cause straight to the parent.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class InvalidConfigurationException
        extends TelephonyRuntimeException
{
    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException()
    {
        super();
    }

    public InvalidConfigurationException( String message )
    {
        super( message );
    }

    public InvalidConfigurationException( String message, Throwable cause )
    {
        super( message, cause );
    }

}

package com.ibm.collaboration.realtime.telephony.exception;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Throws telephony exceptions for the API and the providers, logging each one first so that a
 * failure reported to a caller also shows in the telephony log.
 */
public final class ExceptionThrower
{
    private static final Logger LOGGER = Logger.getLogger( ExceptionThrower.class.getName() );

    private ExceptionThrower()
    {
    }

    public static void throwServiceException( TelephonyServiceException e )
            throws TelephonyServiceException
    {
        LOGGER.log( Level.FINE, e.getMessage(), e );
        throw e;
    }

    public static void throwRuntimeException( RuntimeException e )
    {
        LOGGER.log( Level.FINE, e.getMessage(), e );
        throw e;
    }

}

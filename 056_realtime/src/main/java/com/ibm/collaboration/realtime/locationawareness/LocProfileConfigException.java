package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.im.community.CommunityException;

/**
 * Exception related to the location profile configuration
 * 
 * 
 */

public class LocProfileConfigException extends CommunityException {

    /**
     * Serialization version.
     */
    private final static long serialVersionUID = 1L;

    /**
     * Constructor, takes a message string
     * 
     * @param msg
     *            the exception message
     */
    public LocProfileConfigException(final String msg) {
        // Passes the message to CommunityException unchanged.
        super(msg);
    }

    /**
     * Constructor, takes the root cause of the exception
     * 
     * @param cause
     *            the underlying cause of the exception
     */
    public LocProfileConfigException(final Exception cause) {
        // The parameter is Exception rather than Throwable, so an Error cannot be given as the
        // cause.
        super(cause);
    }

}

package com.ibm.collaboration.realtime.exchange.storage;

/**
 * Something whose validity can be checked.
 */
public interface Validation {

    /**
     * @return Whether the session is valid.
     */
    boolean isValid();
}

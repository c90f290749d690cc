package com.ibm.collaboration.realtime.exchange.storage;

/**
 * Something holding resources that must be released when it is no longer used.
 */
public interface Disposable {
    void dispose();
}

package com.ibm.collaboration.realtime.people;

/**
 * Marker type with no methods of its own; implement IPersonListener's methods.
 */
public interface PersonListener extends IPersonListener {
    // all methods are defined in IPersonListener
}

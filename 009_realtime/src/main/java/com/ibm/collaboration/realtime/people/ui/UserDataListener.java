package com.ibm.collaboration.realtime.people.ui;

import com.ibm.collaboration.realtime.people.Person;

/**
 * Listen for a response after a pending request is retrieved
 */
public interface UserDataListener {

    /**
     * Invoked when this listener is notified of the completion of an
     * asynchronous photo data retrieval
     * 
     * @param person the person associated with the source event
     * @param url photo url request that has completed
     */
    void photoLoaded(Person person, String url);
}

package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.collaboration.realtime.people.Person;

/**
 * An extended LiveNameResolveListener that exposes additional APIs. Only add
 * live name resolve listeners that implement this interface.
 */
public interface LiveNameResolveListener2 extends LiveNameResolveListener {
    /**
     * Handle names that were skipped. This can happen when the user attempts to
     * resolve more names than the live name resolve limit allows.
     * 
     * @param skippedNames the set of names that were not resolved due to
     *            resolve limits
     */
    public void handleSkippedNames(String[] skippedNames);

    /**
     * Handle the success of a name resolution. This API differs in that it
     * provides the entire Person object.
     * 
     * <B>Caution: this method MUST NOT do substantial work.</B> To do so would
     * block the live name listener and perhaps cause de-serialization of
     * presence packets. This handler would normally do nothing more than drop
     * the name in a queue.
     * 
     * @param lookupName - either a contactId or email
     * @param resolvedPerson - the resolved Person data
     */
    public void handleResolvePerson(String lookupName, Person resolvedPerson);

}

package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;

/**
 * Keeps the result of one directory lookup for a job that waits on it: the job calls reset(),
 * starts the lookup and waits on this adapter until resultAvailable().
 */
public class LookupAdapter implements LookupListener {

    /** How long one wait for the result lasts, in milliseconds. */
    private static final long WAIT_TIMEOUT = 2000;

    private boolean resultAvailable;

    private ContactInfo[] contactInfos;

    private GroupInfo[] groupInfos;

    private String[] failedNames;

    public synchronized void handleLookupEvent(LookupEvent event) {
        contactInfos = event.getContactInfos();
        groupInfos = event.getGroupInfos();
        failedNames = event.getFailedNames();
        resultAvailable = true;
        notifyAll();
    }

    /** Forgets an earlier result before a new lookup. */
    public synchronized void reset() {
        resultAvailable = false;
        contactInfos = null;
        groupInfos = null;
        failedNames = null;
    }

    public synchronized boolean resultAvailable() {
        return resultAvailable;
    }

    public long getWaitTimeout() {
        return WAIT_TIMEOUT;
    }

    public synchronized ContactInfo[] getContactInfos() {
        return contactInfos;
    }

    public synchronized GroupInfo[] getGroupInfos() {
        return groupInfos;
    }

    public synchronized String[] getFailedNames() {
        return failedNames;
    }
}

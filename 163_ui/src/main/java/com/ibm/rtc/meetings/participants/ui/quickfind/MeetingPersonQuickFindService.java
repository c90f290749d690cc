package com.ibm.rtc.meetings.participants.ui.quickfind;

import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.rtc.meetings.participants.ui.Activator;

/**
 * Service to drop people into the meeting.
 *
 */
public class MeetingPersonQuickFindService implements QuickFindCache {

    /**
     * Used as both the name and the service name, and the filter matches result search strings
     * against this value.
     */
    public static final String SERVICE_NAME = "MeetingPersonQuickFindService"; //$NON-NLS-1$

    /**
     * Queries the cached search results; always returns an empty array.
     */
    public QuickFindResult[] search(String searchString) {
        Activator.getDefault().getCachedSearchResults(searchString);
        return new QuickFindResult[0];
    }

    public String getName() {
        return SERVICE_NAME;
    }

    public String getServiceName() {
        return SERVICE_NAME;
    }

}

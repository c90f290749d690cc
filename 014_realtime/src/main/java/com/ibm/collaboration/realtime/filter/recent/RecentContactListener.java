/*
 * Receives each event that the recent contacts list sends to its registered listeners.
 */
package com.ibm.collaboration.realtime.filter.recent;

public interface RecentContactListener {
    void handleRecentContactEvent(RecentContactEvent rcEvent);
}

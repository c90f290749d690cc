package com.ibm.collaboration.realtime.buddylist;

import java.io.File;

/**
 * Represents an object capable of interacting with a user's Buddy List for a
 * particular community (e.g. a user's server-based Buddy List)
 */
public interface BuddyListProvider {
    /**
     * Adds specified {@link BuddyListProviderListener} to the provider (e.g. to
     * receive notification when new Buddy List is available after invoking
     * {@link #importBuddyList()})
     * 
     * @param l listener to specified event
     */
    void addBuddyListProviderListener(BuddyListProviderListener l);

    /**
     * Removes specified {@link BuddyListProviderListener} from the provider
     * 
     * @param l listener to specified event
     */
    void removeBuddyListProviderListener(BuddyListProviderListener l);

    /**
     * Triggers retrieval of the community's Buddy List. A {@link BuddyListProviderEvent}
     * with event ID {@link BuddyListProviderEvent#TYPE_BL_RETRIEVAL_SUCCEEDED}
     * will be delivered to attached {@link BuddyListProviderListener}
     */
    void importBuddyList();
    
    /**
     * @return the file extension as expected by the provider
     */
    String getBuddyListFileExtension();
    
    /**
     * Exports the buddyList to external storage
     *  
     * @param buddyList
     * @param target file to export to
     */
    void exportBuddyList(BuddyList buddyList, File target);
    
    /**
     * Exports the buddyList to external storage
     *  
     * @param buddyList
     */
    void exportBuddyList(BuddyList buddyList);
    
    /**
     * Imports the buddyList from external storage
     * 
     * @param source file to import from
     */
    void importBuddyList(File source);
}

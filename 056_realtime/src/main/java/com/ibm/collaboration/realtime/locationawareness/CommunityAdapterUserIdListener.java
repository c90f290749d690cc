package com.ibm.collaboration.realtime.locationawareness;

/**
 * The class is used for client code that needs to know
 * when the userid of a person object becomes available.
 *
 */
public class CommunityAdapterUserIdListener {

    /**
     * This method gets called when the userid is available
     * from the peopleContext.
     */
     public void userIdAvailable(){};
    
}

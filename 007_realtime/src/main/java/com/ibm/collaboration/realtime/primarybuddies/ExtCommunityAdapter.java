/*
 * Listens for community login events and forwards each login or logout, with its community id, to
 * the primary buddies list on the UI thread. Events of the other kinds are ignored.
 */
package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;

import org.eclipse.swt.widgets.Display;

/**
 * Passes community login and logout changes on to the primary buddies list
 */
public class ExtCommunityAdapter implements CommunityListener {

    /** {@inheritDoc} */
    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {

    }

    /** {@inheritDoc} */
    public void handleCommunityLoginEvent(CommunityLoginEvent event) {
        String strCommID = null;
        boolean bLogState = true;

        switch (event.getType())
        {
        // No break here: a logout clears bLogState and falls through to read the community id.
        // Both event types therefore reach the update, while every other type leaves the id null
        // and nothing is sent.
        case CommunityLoginEvent.TYPE_LOGGED_OUT : // logged out
            bLogState = false;
        case CommunityLoginEvent.TYPE_LOGGED_IN : // logged in
            strCommID = event.getCommunityId();
            break;
        default:
        }

        if (strCommID != null) {

            final boolean bLogState1 = bLogState;
            final String strCommID1 = strCommID;

            // The update runs later on the display thread, so the list is looked up again there
            // and the update is skipped if no list exists; the final copies let the Runnable
            // capture the values.
            Display.getDefault().asyncExec(new Runnable(){
                public void run() {
                    if(PrimaryBuddiesList.getDefault()!=null) {
                        PrimaryBuddiesList.getDefault().communityChange(bLogState1, strCommID1);
                    }
                }});

        }
    }

    /** {@inheritDoc} */
    public void handleCommunityServiceEvent(CommunityServiceEvent event) {

    }

    /** {@inheritDoc} */
    public void handleCommunityStatusEvent(CommunityStatusEvent event) {

    }

}

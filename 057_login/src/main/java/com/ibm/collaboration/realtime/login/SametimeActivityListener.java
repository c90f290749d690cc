package com.ibm.collaboration.realtime.login;

/**
 * Listen for sametime activity and notify a watcher of the activity.
 * 
 * 
 */

public interface SametimeActivityListener {

    /**
     * Show the Sametime UI
     */
    public void showSametimeUI();

}

package com.ibm.collaboration.realtime.bcs;

import java.util.Hashtable;

/**
 * 
 * The session data table for the community connection.
 * 
 */
public class SessionDataTable {

    /**
     * Hashtable rejects null keys and values, so get, put and remove all throw
     * NullPointerException on a null connect ID.
     */
    Hashtable	table = new Hashtable(2);

    public SessionDataTable() {
        super();
    }

    /**
     * 
     * Return the SessionData object for the connect ID.
     * 
     * @param aConnectID
     * @return {@link SessionData}
     */
    public SessionData getSessionObject(String aConnectID) {

        return (SessionData) table.get(aConnectID);
    }

    /**
     * 
     * Add the specified SessionData object to the table.
     * 
     * @param aConnectID
     * @param aSessionData
     * 
     * @throws NullPointerException
     *             if aConnectID is null or aSessionData is null.
     */
    public void addSessionObject(String aConnectID, SessionData aSessionData) {
        table.put(aConnectID, aSessionData);
    }

    /**
     * 
     * Remove the specified SessionData from the table.
     * 
     * @param aConnectID
     * 
     * @throws NullPointerException
     *             if aConnectID is null.
     */
    public void removeSessionObject(String aConnectID) {
        table.remove(aConnectID);
    }

    /**
     * 
     * Remove all sessions from the list.
     * 
     */
    public void purgeSessionsData() {
        // A new table is assigned rather than the old one cleared, so code that read the old field
        // keeps its entries.
        table = new Hashtable(2);

    }



}

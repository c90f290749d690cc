package com.ibm.collaboration.realtime.imhub;

/**
 * Common interface for all filter objects for the contact list
 */
public interface IContactListSelection {

}

/*
 * A mutable holder of the person a stored transcript is with, namely name, community id, contact
 * id and email, each read and written through its own accessor pair. Every field starts null until
 * its setter is called.
 */
package com.ibm.collaboration.realtime.exchange.storage;

/**
 * The person a stored chat transcript is with.
 */
public class PersonMemento {

    private String name;
    private String communityId;
    private String contactId;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

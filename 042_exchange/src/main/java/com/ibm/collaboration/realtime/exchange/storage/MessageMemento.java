package com.ibm.collaboration.realtime.exchange.storage;

import java.util.Date;

/**
 * A chat transcript stored as a message: its subject, the person it is with and when it was
 * created.
 */
public class MessageMemento {

    private final String subject;
    private final PersonMemento from;
    private final Date creationDate;

    public MessageMemento(String subject, PersonMemento from) {
        this(subject, from, new Date());
    }

    public MessageMemento(String subject, PersonMemento from, Date creationDate) {
        this.subject = subject;
        this.from = from;
        this.creationDate = creationDate;
    }

    public String getSubject() {
        return subject;
    }

    public PersonMemento getFrom() {
        return from;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}

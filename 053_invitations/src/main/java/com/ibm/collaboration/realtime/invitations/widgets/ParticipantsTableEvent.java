package com.ibm.collaboration.realtime.invitations.widgets;

import com.ibm.collaboration.realtime.people.Person;

import java.util.EventObject;

/**
 * Given to ParticpantTableListener before a change. A listener vetoes by setting doit to false and
 * may set reason, which is shown to the user when adding.
 */
public class ParticipantsTableEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public Person person;
    public String reason;
    /** set doit to false if the user isn't allowed to be added to the table */
    public boolean doit = true;

    public ParticipantsTableEvent(Object source, Person person, String reason)
    {
        super(source);
        this.person = person;
        this.reason = reason;
    }
    public ParticipantsTableEvent(Object source, Person person)
    {
        super(source);
        this.person = person;
        this.reason = null;
    }

    /**
     * allows for delegation of events, 
     * i.e object A (with table) has listener on ParticipantTableEvent
     * but what is added to the table is group controlinstead of person.
     * So we want object B to say event.setSource(object B) instead of object A
     * @param aSource
     */
   public void setSource(Object aSource)
   {
      // Overwrites the source held by EventObject. ParticipantsTable sets itself here before
      // asking add listeners.
      this.source = aSource;
   }
}

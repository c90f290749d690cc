package com.ibm.collaboration.realtime.invitations.widgets;

/**
 * Notified before a person is added to or removed from a participants table.
 */
public interface ParticpantTableListener {
   /**
    * Clearing pe.doit stops the add and skips the remaining listeners.
    */
   public void beforePersonAdded(ParticipantsTableEvent pe);
   /**
    * Clearing pe.doit stops later listeners being asked.
    */
   public void beforePersonRemoved(ParticipantsTableEvent pe);
}

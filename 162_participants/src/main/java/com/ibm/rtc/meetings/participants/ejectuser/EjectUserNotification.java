package com.ibm.rtc.meetings.participants.ejectuser;

import com.ibm.rtc.meetings.participants.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification object that gets posted to the notification center when a request comes in
 * 
 */
public class EjectUserNotification {
	
    private List<Participant> ejectList = null;
    private List<Participant> excludeList = null;
    private boolean shouldEjectAll = false;
    
    /**
     * Creates an {@link EjectUserNotification} instance
     */
    public EjectUserNotification (){
        // Both lists start empty, never null, so a notification with nothing added produces only
        // the method pair.
        ejectList = new ArrayList<Participant>();
        excludeList = new ArrayList<Participant>();
    }

    /**
     * Returns a list of objects of type {@link Participant} who should be ejected
     * 
     * @return List ejectParticipants
     */
    public List<Participant> getEjectParticipants(){
        // Returns the live list, so changes made through it show up in the notification.
        return ejectList;
    }

    
    /**
     * Returns a list of objects of type {@link Participant} who should not be considered
     * when eject all is called.
     * 
     * @return List excludeParticipants
     */
    public List<Participant> getExcludeParticipants(){
        return excludeList;
    }

    
    /**
     * Add a paticipant to the list of participants who should be ejected
     * 
     * @param p
     */
    public void addEjectParticipant(Participant p) {
        this.ejectList.add(p);
    }
    
    
    /**
     * Add a paticipant to the list of participants who should not be considered
     * when eject all is called
     * 
     * @param p
     */
    public void addExcludeParticipant(Participant p) {
        this.excludeList.add(p);
    }

    
    /**
     * Mark to eject all participants
     *
     * @param shouldRoleAll
     */
    public void setEjectAll(boolean shouldRoleAll) {
        // When set, the handler ignores the eject list and sends "*" instead, but still sends the
        // exclude list.
        this.shouldEjectAll = shouldRoleAll;
    }
    
    
    /**
     * Returns whether eject all has been set
     * 
     * @return boolean
     */
    public boolean shouldEjectAll() {
        return this.shouldEjectAll;
    }
}

/*
 * Records that an attribute, known only by its name, was removed from a participant, with the
 * removal timestamp; it holds no Attribute object since none remains.
 */
package com.ibm.rtc.meetings.participants;

public class AttributeRemovalNotification {
   
    Participant participant = null;
    String attrName = null;
    long timestamp = 0L;
    
    public AttributeRemovalNotification(Participant participant, String removedAttrName, long timestamp){
        this.participant = participant;
        this.attrName = removedAttrName;
        this.timestamp = timestamp;
    }
    
    public Participant getParticipant(){
        return participant;
    }
    
    public String getRemovedAttrName(){
        return attrName;
    }
    
    public long getTimestamp(){
        return timestamp;
    }
}

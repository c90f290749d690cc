/*
 * Pairs a participant with the attribute that changed on it, as a plain value object with
 * read-only accessors.
 */
package com.ibm.rtc.meetings.participants;

public class AttributeChangeNotification {

	Participant participant = null;
	Attribute attribute = null;
	
	public AttributeChangeNotification(Participant participant, Attribute changedAttr){
		this.participant = participant;
		this.attribute = changedAttr;
	}
	
	public Participant getParticipant(){
		return participant;
	}
	
	public Attribute getChangedAttribute(){
		return attribute;
	}

}

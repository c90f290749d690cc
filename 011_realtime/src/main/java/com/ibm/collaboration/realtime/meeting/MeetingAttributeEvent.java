/*
 * Reports one changed meeting attribute as a name and value pair, with the meeting itself as the
 * event source.
 */
package com.ibm.collaboration.realtime.meeting;

import java.util.EventObject;

/**
 * An attribute of a meeting changed.
 */
public class MeetingAttributeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public MeetingAttributeEvent(Meeting meeting, String name, String value) {
		super(meeting);
		this.name = name;
		this.value = value;
	}

	public Meeting getMeeting() {
		// The cast cannot fail, since the single constructor always passes a Meeting to the
		// superclass.
		return (Meeting) getSource();
	}

	public String getAttributeKey() {
		return name;
	}

	public String getAttributeValue() {
		return value;
	}
}

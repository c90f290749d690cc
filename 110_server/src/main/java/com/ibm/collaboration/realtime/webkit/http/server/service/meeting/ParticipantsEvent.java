/*
 * Event listing the persons who joined or left a meeting in one batch; the array is stored and
 * returned as given, not copied.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import java.util.EventObject;

import com.ibm.collaboration.realtime.webkit.people.Person;

public class ParticipantsEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private Person[] participants;

	public ParticipantsEvent(Object source, Person[] participants) {
		super(source);
		this.participants = participants;
	}

	public Person[] getParticipants() {
		return participants;
	}
}

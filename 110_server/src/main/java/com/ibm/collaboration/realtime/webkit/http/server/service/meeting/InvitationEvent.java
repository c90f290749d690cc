/*
 * Event handed to invitation handlers for an incoming meeting invitation, exposing the meeting,
 * its sender and whether it is one-to-one.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import java.util.EventObject;

import com.ibm.collaboration.realtime.webkit.people.Person;

public class InvitationEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private Meeting meeting;
	private Person sender;
	private String invitationMessage;
	private int numInvitees;
	private boolean is1On1;

	public InvitationEvent(Object source, Meeting meeting, Person sender, String invitationMessage, int numInvitees, boolean is1On1) {
		super(source);
		this.meeting = meeting;
		this.sender = sender;
		this.invitationMessage = invitationMessage;
		this.numInvitees = numInvitees;
		this.is1On1 = is1On1;
	}

	public Meeting getMeeting() {
		return meeting;
	}

	public Person getSender() {
		return sender;
	}

	/**
	 * True when the invitation is for a one-to-one meeting rather than an n-way one.
	 */
	public boolean is1On1() {
		return is1On1;
	}
}

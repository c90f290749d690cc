/*
 * Event reporting one invitee's response to a meeting invitation, with the invitee and the numeric
 * reason code of that response.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import java.util.EventObject;

import com.ibm.collaboration.realtime.webkit.people.Person;

public class InviteResponseEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private Person invitee;
	private int reason;

	public InviteResponseEvent(Object source, Person invitee, int reason) {
		super(source);
		this.invitee = invitee;
		this.reason = reason;
	}

	public Person getInvitee() {
		return invitee;
	}

	public int getReason() {
		return reason;
	}
}

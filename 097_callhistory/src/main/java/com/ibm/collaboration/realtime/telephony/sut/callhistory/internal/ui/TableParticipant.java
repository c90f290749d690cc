package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;

import org.eclipse.swt.graphics.Image;

/**
 * The row of one participant of a conference call, listed under the conference's row and shown
 * while the conference is expanded.
 */
public class TableParticipant extends TablePerson {
	private TableConference _conference;

	public TableParticipant(TableConference conference, Person person) {
		super(person);
		_conference = conference;
	}

	public TableConference getTableConference() {
		return _conference;
	}

	public boolean isVisible() {
		return _conference.isExpanded();
	}

	public Image getStatusImage() {
		return getPerson().getStatusImage();
	}
}

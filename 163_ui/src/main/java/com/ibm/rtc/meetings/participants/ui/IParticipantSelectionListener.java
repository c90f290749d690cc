package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.participants.Participant;

/**
 * Implementers handle changes to the selection
 *
 */
public interface IParticipantSelectionListener {
	
	/**
	 * Handle participant selection
	 * @param participants The newly selected participants
	 */
	public void handleParticipantsSelected(Participant [] participants);
}

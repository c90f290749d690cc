package com.ibm.collaboration.realtime.internal.telephony;

/**
 * ParticipantStatusImpl implements all method of Status plus storing a reason. 
 * 
 */
public class ParticipantStatusImpl extends StatusImpl implements ParticipantStatusInternal,
		com.ibm.collaboration.realtime.telephony.internal.ParticipantStatusInternal {

	private String _reason = null;
	
	ParticipantStatusImpl() {
		//no-op, no implementation.
	}
	
	/**
	 * getReason returns the reason associated with this status.
	 * 
	 * @return the reason associated with this status. May be null.
	 */
	public String getReason() {
		return _reason;
	}

	/**
	 * setStatus sets the status of this participant status.
	 * 
	 * @param status - of object corresponding status strings listed in com.ibm.collaboration.realtime.telephony.
	 *                 core.strings.ParticipantStatus.
	 */
	public void setStatus(String status) {
		super.setStatus(status);
		// Clears the reason so that one from an earlier status does not stay attached to the new
		// one.
		_reason = null; // reset reason.
	}

	/**
	 * setStatus sets the status and details of this status.
	 * 
	 * @param status - of the object corresponding status strings listed in com.ibm.collaboration.realtime.telephony.
	 *                 core.strings.ParticipantStatus.
	 * @param details - of this status.
	 */
	public void setStatus(String status, String details) {
		super.setStatus(status, details);
		// Details are replaced, but the reason is cleared for the same reason as in the
		// one-argument form.
		_reason = null; // reset reason.
	}
	
	/**
	 * setStatus sets the status, details and reason of the status of the object.
	 * 
	 * @param status - of the object corresponding status strings listed in com.ibm.collaboration.realtime.telephony.
	 *                 core.strings.ParticipantStatus.
	 * @param details - of the status.
	 * @param reason - of the status. May be null.
	 */
	public void setStatus(String status, String details, String reason) {
		// Goes through the two-argument parent setter so the details are replaced, then keeps the
		// given reason, which may be null.
		super.setStatus(status, details);
		_reason = reason;
	}
}

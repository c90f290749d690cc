package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.ParticipantStatus;

/**
 * ParticipantStatusInternal provides the interface that sets the status and
 * details of this object internally.
 */
public interface ParticipantStatusInternal extends ParticipantStatus, StatusInternal {
	
	/**
	 * Sets the status, its details and its reason together. A null reason is allowed.
	 */
	public void setStatus(String status, String details, String reason);
}

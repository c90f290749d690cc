package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.Status;

/**
 * StatusInternal provides the interface to set the status and details of this
 * object internally.
 */
public interface StatusInternal extends Status {

	/**
	 * Only available internally. Sets the status of this object.
	 * 
	 * @param status
	 *            - of the object corresponding to status strings listed in com.
	 *            ibm.collaboration.realtime.
	 *            telephony.core.strings.TelephonyConstants.
	 */
	public void setStatus(String status);

	/**
	 * Only available internally. Sets the status and details of this object.
	 * 
	 * @param status
	 *            - of the object corresponding to status strings listed in com.
	 *            ibm.collaboration.realtime.
	 *            telephony.core.strings.TelephonyConstants.
	 * @param details
	 *            - to associate with the status.
	 */
	public void setStatus(String status, String details);
}

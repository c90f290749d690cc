package com.ibm.collaboration.realtime.internal.telephony;

/**
 * Status is an abstract object that would be sub-classed for objects that
 * require a status and details combination.
 */
public abstract class StatusImpl implements StatusInternal {

	private String _details = null;
	/**
	 * Objects start as "unknown" with null details until a setter runs.
	 */
	private String _status = "unknown";

	/**
	 * Gets the details of this status.
	 * 
	 * @return details of this status.
	 */
	public String getDetails() {
		return _details;
	}

	/**
	 * Gets the status of this object.
	 * 
	 * @return status of this object.
	 */
	public String getStatus() {
		return _status;
	}

	/**
	 * Only available internally. Sets the status of this object.
	 * 
	 * @param status
	 *            - of the object corresponding to status strings listed in com.
	 *            ibm.collaboration.realtime.
	 *            telephony.core.strings.TelephonyConstants.
	 */
	public void setStatus(String status) {
		_status = status;
		// Clears the details so that ones from an earlier status do not stay attached to the new
		// status.
		_details = null; // reset details.
	}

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
	public void setStatus(String status, String details) {
		// Both fields are replaced together. Passing null details clears them.
		_status = status;
		_details = details;
	}
}

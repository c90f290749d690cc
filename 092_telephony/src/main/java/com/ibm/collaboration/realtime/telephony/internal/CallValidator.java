package com.ibm.collaboration.realtime.telephony.internal;

import java.util.Collection;

/**
 * Checks a call before it is placed.
 */
public interface CallValidator {

	/**
	 * @return true when this validator applies to the given options.
	 */
	public boolean isValid(CallOptionsInternal callOptions);

	/**
	 * @return false to stop the call.
	 */
	public boolean validateCall(CallOptionsInternal callOptions);

	/**
	 * @return the callees found not callable by the last validation.
	 */
	public Collection getNotCallablePeople();
}

package com.ibm.collaboration.realtime.telephony.internal;

import java.util.List;

/**
 * Supplies the validators a call must pass before it is placed.
 */
public interface CallValidationHandler {

	/**
	 * @return list of {@link CallValidator}, or null for none.
	 */
	public List getCallValidators();
}

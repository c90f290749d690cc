package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidator;

import java.util.Collection;
import java.util.Collections;

/**
 * Checks a telephone call against the telephony preferences: the call needs a device to ring,
 * the computer or an endpoint with a number to dial.
 */
public class TelephonyPreferencesValidator implements CallValidator {

	public boolean isValid(CallOptionsInternal callOptions) {
		return callOptions != null && callOptions.isTelephoneCall();
	}

	public boolean validateCall(CallOptionsInternal callOptions) {
		EndpointDescriptor endpoint = callOptions.getEndpointDescriptor();
		return endpoint != null && (endpoint.isComputer() || (endpoint.getDisplayValue() != null
				&& endpoint.getDisplayValue().trim().length() > 0));
	}

	public Collection getNotCallablePeople() {
		return Collections.EMPTY_LIST;
	}
}

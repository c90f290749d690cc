/*
 * Supplies the telephony preferences validator as the only call validator, while every prompt and
 * dialog hook does nothing. Each boolean hook returns false without reading its arguments.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationError;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationHandler;
import com.ibm.collaboration.realtime.telephony.internal.CallValidator;
import com.ibm.collaboration.realtime.telephony.ui.validator.TelephonyPreferencesValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Call validation handler that only supplies the telephony preferences validator
 * and otherwise ignores all validation prompts.
 */
public class AVCallValidationHandler implements CallValidationHandler {

	public void handleInviteDialog(Person[] persons, String message) {
	}

	public void handleInviteDialog(String message) {
	}

	/**
	 * Returns false for any map and set, empty or not.
	 */
	public boolean handleNotCallablePeople(Map<Person, CallValidationError> errors, Set<Person> people) {
		return false;
	}

	public void handleValidationMessageError(CallValidationError error) {
	}

	public boolean handleWarningStatus(Person person, String status) {
		return false;
	}

	/**
	 * A new list and a new validator are built on each call. Callers can change the returned list
	 * without affecting later calls.
	 */
	public List<CallValidator> getCallValidators() {
		List<CallValidator> toReturn = new ArrayList<CallValidator>();
		toReturn.add(new TelephonyPreferencesValidator());
		return toReturn;
	}

	public boolean handleEndpointValidationDialog(CallOptionsInternal callOptionsInternal, Map<String, EndpointDescriptor> updatesDescriptor) {
		return false;
	}

	public boolean handleUpdateEndpoint(EndpointDescriptor descriptor) {
		return false;
	}
}

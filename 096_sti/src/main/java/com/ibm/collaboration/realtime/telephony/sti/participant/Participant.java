package com.ibm.collaboration.realtime.telephony.sti.participant;

/**
 * A participant known to the telephony service by id and address URI.
 */
public class Participant {

	private final String _id;
	private final String _addressUri;

	public Participant(String id, String addressUri) {
		_id = id;
		_addressUri = addressUri;
	}

	public String getId() {
		return _id;
	}

	public String getAddressUri() {
		return _addressUri;
	}
}

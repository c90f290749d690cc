package com.ibm.collaboration.realtime.telephony.sti.device;

/**
 * A device known to the telephony service by id and address URI.
 */
public class Device {

	private final String _id;
	private final String _addressUri;

	public Device(String id, String addressUri) {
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

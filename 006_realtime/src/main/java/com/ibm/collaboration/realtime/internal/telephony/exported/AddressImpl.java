/*
 * Holds one telephony address as a mutable value: community, device, IP, participant and URI
 * fields plus two flags, each stored and read through paired accessors. Only setAddressUri checks
 * its input, requiring a scheme before a colon, and getProtocol derives the lowercased scheme from
 * the stored URI. isPerson combines the device flag with the participant id.
 */
package com.ibm.collaboration.realtime.internal.telephony.exported;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;

public class AddressImpl implements Address {

	private static final long serialVersionUID = 1L;

	private String						_communityId		= null;
	private String						_deviceId			= null;
	private String						_ipAddress			= null;
	private boolean						_isAddressUriTransformed	= false;
	private boolean						_isDevice			= false;
	private boolean						_isOffline			= false;
	private String						_participantId		= null;
	private String						_participantName	= null;
	/**
	 * Null, or, when set through setAddressUri, a string whose first colon is at index 1 or later.
	 */
	private String						_uri				= null; // Address URI

	@Override
	public String getAddressUri() {

		return _uri;
	}

	@Override
	public String getCommunityId() {

		return _communityId;
	}

	@Override
	public String getDeviceId() {

		return _deviceId;
	}

	@Override
	public String getIpAddress() {

		return _ipAddress;
	}

	@Override
	public String getParticipantId() {

		return _participantId;
	}

	@Override
	public String getParticipantName() {

		return _participantName;
	}

	@Override
	public String getProtocol() {

		// Takes the text before the first colon, lowercased, so "SIP:a@b" gives "sip"; stays null
		// when the URI is null or has no such prefix.
		String protocol = null;

		if (_uri != null) {
			int i = _uri.indexOf(':');
			if (i > 0) {
				protocol = _uri.substring(0, i).toLowerCase();
			}
		}

		return protocol;
	}

	@Override
	public boolean isDevice() {

		return _isDevice;
	}

	@Override
	public boolean isOffline() {

		return _isOffline;
	}

	@Override
	public void setAddressUri(String uri) {

		// An index below 1 rejects both a missing colon (-1) and a leading one (0), while
		// "tel:5551234" passes with index 3; null is accepted and clears the URI.
		if (uri != null && uri.indexOf(':') < 1) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_address_uri));
		}

		_uri = uri;
	}

	@Override
	public void setCommunityId(String id) {

		_communityId = id;
	}

	@Override
	public void setDeviceId(String id) {

		_deviceId = id;
	}

	@Override
	public void setIpAddress(String ip) {

		_ipAddress = ip;
	}

	@Override
	public void setIsDevice(boolean flag) {

		_isDevice = flag;
	}

	@Override
	public void setIsOffline(boolean flag) {

		_isOffline = flag;
	}

	@Override
	public void setParticipantId(String id) {

		_participantId = id;
	}

	@Override
	public void setParticipantName(String name) {

		_participantName = name;
	}



	@Override
	public boolean isPerson() {

		// A device address never counts as a person, and neither does one with no participant id.
		return !_isDevice && _participantId != null;
	}

	@Override
	public boolean isAddressUriTransformed() {

		return _isAddressUriTransformed;
	}

	@Override
	public void setIsAddressUriTransformed(boolean flag) {

		_isAddressUriTransformed = flag;
	}
}

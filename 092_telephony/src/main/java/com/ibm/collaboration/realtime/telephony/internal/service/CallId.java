package com.ibm.collaboration.realtime.telephony.internal.service;

import java.util.Properties;

/**
 * Identifies a call towards its service provider. Adds to the service-level id the kind of call
 * (audio, telephone, conference). The community is taken from the provider data when that is a
 * property set holding "communityId".
 */
public class CallId extends com.ibm.collaboration.realtime.telephony.service.CallId {

	private boolean _isAudioCall = false;
	private boolean _isConferenceCall = false;
	private boolean _isTelephoneCall = false;
	private String _communityId = null;

	public CallId(String callId) {
		super(callId);
	}

	public CallId(String callId, Object data) {
		super(callId, data);
	}

	public String getCommunityId() {
		if (_communityId != null)
			return _communityId;
		Object data = getProviderData();
		return data instanceof Properties ? ((Properties) data).getProperty("communityId") : null; //$NON-NLS-1$
	}

	public boolean isAudioCall() {
		return _isAudioCall;
	}

	public boolean isConferenceCall() {
		return _isConferenceCall;
	}

	public boolean isTelephoneCall() {
		return _isTelephoneCall;
	}

	public void setIsAudioCall(boolean isAudioCall) {
		_isAudioCall = isAudioCall;
	}

	public void setIsConferenceCall(boolean isConferenceCall) {
		_isConferenceCall = isConferenceCall;
	}

	/** Sets the community of the call; it is answered before the one of the provider data. */
	public void setCommunityId(String communityId) {
		_communityId = communityId;
	}

	public void setIsTelephoneCall(boolean isTelephoneCall) {
		_isTelephoneCall = isTelephoneCall;
	}
}

package com.ibm.collaboration.realtime.multimedia.phonegrid.telephony;

/**
 * The phone invite as filled in by the client from the server's answer.
 */
public class TelephonyInviteInternal extends TelephonyInvite {

	private int status = INVITE_NO_RESPONSE;

	private String phoneNumber;

	private String version;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

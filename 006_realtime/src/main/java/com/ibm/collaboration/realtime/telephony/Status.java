package com.ibm.collaboration.realtime.telephony;

/**
 * The status of a call or a participant: a status string (for example "connected") and optional
 * details that go with it.
 */
public interface Status
{
	public String getStatus();

	public String getDetails();
}

/*
 * String names for the two policy outcomes: available and failed download.
 */
package com.ibm.rtc.meetings.policy;

public class PolicyEvents {

	public static final String POLICY_AVAILABLE = "PolicyAvailable";
	public static final String POLICY_DOWNLOAD_FAILED = "PolicyFailed";
}

package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.Address;

/**
 * Forwarding types are plain strings, not an enum. PhoneDeviceController uses FORWARD_BUSY,
 * FORWARD_IMMEDIATE, FORWARD_NO_ANSWER and FORWARD_DO_NOT_DISTURB as its capability IDs, so
 * changing one of these values also changes the capability ID that a device reports.
 * FORWARD_UNKNOWN has no matching capability. The no-answer ring count goes with
 * FORWARD_NO_ANSWER, and DEFAULT_NO_ANSWER_RING_COUNT is 0.
 */
public interface CallForwardingOptions {
	/**
	 * The default number of rings to allow a call to ring when no answer occurs.
	 */
	public static final int DEFAULT_NO_ANSWER_RING_COUNT = 0;
		
	/**
	 * No forwarding type has been selected.
	 */
	public static final String FORWARD_UNKNOWN = "forwardUnknown";
	
	/**
	 * Forwarding occurs immediately upon an incoming call.
	 */
	public static final String FORWARD_IMMEDIATE = "forwardImmediate";
	
	/**
	 * Forwarding occurs when the current line is busy.
	 */
	public static final String FORWARD_BUSY = "forwardBusy";
	
	/**
	 * Forwarding occurs when there is no answer over the duration indicated by the no answer ring count.
	 */
	public static final String FORWARD_NO_ANSWER = "forwardNoAnswer";

	/**
	 * Forwarding occurs upon any incoming call if the current line is set to the 'Do Not Disturb' state.
	 */
	public static final String FORWARD_DO_NOT_DISTURB = "forwardDoNotDisturb";

	/**
	 * Set whether call forwarding is enabled.
	 * @param enabled Whether the forwarding of calls from the phone should be enabled.
	 */
	public void setEnabled(final boolean enabled);
	
	/**
	 * Return whether call forwarding is enabled.
	 * @return Whether the forwarding of calls from the phone is enabled.
	 */
	public boolean isEnabled();

	/**
	 * Set the type of call forwarding (e.g., FORWARD_IMMEDIATE, FORWARD_BUSY, FORWARD_NO_ANSWER).
	 * @param forwardingType The call forwarding type constant.
	 */
	public void setForwardingType(final String forwardingType);
	
	/**
	 * Return the type of call forwarding (e.g., FORWARD_IMMEDIATE, FORWARD_BUSY, FORWARD_NO_ANSWER).
	 * @return The call forwarding type.
	 */
	public String getForwardingType();

	/**
	 * Set the address used for call forwarding.
	 * @param forwardingAddress The address used for forwarding incoming calls.
	 */
	public void setForwardingAddress(final Address forwardingAddress);
	
	/**
	 * Return the address used for call forwarding.
	 * @return The address used for forwarding incoming calls.
	 */	
	public Address getForwardingAddress();

	/**
	 * Set the ring count used for forwarding a call when no answer occurs.
	 * @param forwardNoAnswerRingCount The ring count used for forwarding an incoming call when no answer occurs.
	 */
	public void setForwardNoAnswerRingCount(final int forwardNoAnswerRingCount);
	
	/**
	 * Return the ring count used for call forwarding when no answer occurs.
	 * @return The ring count used for forwarding an incoming call when no answer occurs.
	 */	
	public int getForwardNoAnswerRingCount();

}

package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;

/**
 * Controller used for managing a phone/headset device
 */
public interface PhoneDeviceController extends DeviceController {
	/**
	 * The capability that indicates whether a phone device is capable of
	 * call forwarding.
	 */
	public static final String CAPABILITY_CALL_FORWARDING = "callForwarding";

	/**
	 * The capability that indicates forwarding takes place when the user is marked as busy.
	 */
	public static final String CAPABILITY_FORWARD_BUSY = CallForwardingOptions.FORWARD_BUSY;
	
	/**
	 * The capability that indicates forwarding takes place immediately.
	 */
	public static final String CAPABILITY_FORWARD_IMMEDIATE = CallForwardingOptions.FORWARD_IMMEDIATE;
	
	/**
	 * The capability that indicates forwarding takes place when the user is marked as 'Do Not Disturb'.
	 */
	public static final String CAPABILITY_FORWARD_DO_NOT_DISTURB = CallForwardingOptions.FORWARD_DO_NOT_DISTURB;
	
	/**
	 * The capability that indicates forwarding takes place when no answer occurs within a given time period.
	 */
	public static final String CAPABILITY_FORWARD_NO_ANSWER = CallForwardingOptions.FORWARD_NO_ANSWER;
	
	/**
	 * The capability that indicates the ring count for forwarding a call when no answer occurs.
	 */
	public static final String CAPABILITY_FORWARD_NO_ANSWER_RING_COUNT = "forwardNoAnswerRingCount";

	/**
	 * The capability that indicates whether a phone device is capable of retrieving
	 * message waiting properties.
	 */
	public static final String CAPABILITY_MESSAGE_WAITING = "messageWaiting";

	/**
	 * Retrieves a list of available phone devices.
	 * 
	 * @return A list of available cell or soft phone devices
	 * @throws TelephonyServiceException
	 *             if a problem occurs retrieving the available devices
	 */
	public List getAvailablePhoneDevices() throws TelephonyServiceException;

	/**
	 * Retrieves the default CallForwardingOptions used by the phone device controller.
	 * @return Default call forwarding options.
	 * @throws TelephonyServiceException if there is a problem retrieving call forwarding options.
	 */
	public CallForwardingOptions getCallForwardingOptions() throws TelephonyServiceException;

	/**
	 * Indicates whether call forwarding is enabled/disabled.
	 * @return Whether call forwarding is enabled.
	 * @throws TelephonyServiceException if there is a problem in determining whether call forwarding is enabled/disabled.
	 */
	public boolean isCallForwardingEnabled() throws TelephonyServiceException;

	/**
	 * Set whether call forwarding is enabled/disabled.
	 * @param enabled Whether forwarding of incoming calls is enabled.
	 * @throws TelephonyServiceException if there is a problem in enabling/disabling call forwarding.
	 */
	public void setCallForwardingEnabled(boolean enabled) throws TelephonyServiceException;

	/**
	 * Set the properties for call forwarding.
	 * @param callForwardingOptions Properties to be used for call forwarding. 
	 * @throws TelephonyServiceException if there is a problem in setting call forwarding properties.  
	 */
	public void setCallForwardingOptions(CallForwardingOptions callForwardingOptions) throws TelephonyServiceException;

	/**
	 * Retrieves the phone device.
	 * 
	 * @return String describing the phone device.
	 * @throws TelephonyServiceException
	 *             if a problem occurs retrieving the phone device
	 */
	public String getPhoneDevice() throws TelephonyServiceException;

	/**
	 * Sets the phone device.
	 * 
	 * @param phoneDevice
	 *            The new phone device
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the phone device
	 */
	public void setPhoneDevice(String phoneDevice)
			throws TelephonyServiceException;

	/**
	 * Indicates whether the associated user has a message waiting.  A true value indicates a message is waiting.
	 * @return Whether the associated user has a message waiting.
	 * @throws TelephonyServiceException if there is a problem retrieving the message waiting setting.
	 */
	public boolean isMessageWaiting() throws TelephonyServiceException;

	/**
	 * Set whether the associated user has a message waiting (true for a message waiting).
	 * @param messageWaiting Whether the user has a message waiting.
	 * @throws TelephonyServiceException if there is a problem setting the message waiting status.
	 */
	public void setMessageWaiting(boolean messageWaiting) throws TelephonyServiceException;
}

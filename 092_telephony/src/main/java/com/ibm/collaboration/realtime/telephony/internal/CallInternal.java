/*
 * Internal view of a call that the telephony core drives. Beyond the public Call API it is itself
 * a CallListener. It offers setters for the call id, participants, initiator, status, options,
 * properties and the audio, telephone, ready and paused flags, and accessors for timestamps,
 * capabilities, providers and the device controller.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.impl.CallStatusInternal;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Because it extends CallListener, a call object can itself be registered for call events.
 */
public interface CallInternal extends Call, CallListener {

	/**
	 * Declared to throw TelephonyServiceException, like the device controller, capability, call id
	 * and participant methods, so callers must handle failure there; the plain flag setters
	 * declare no exception.
	 */
	public void associate(String key, String value) throws TelephonyServiceException;

	public long getTimestamp();

	public long getLastTimestamp();

	public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException;

	public boolean isCallPaused();

	public boolean isEncrypted();

	public void broadcastSupportedCapabilities() throws TelephonyServiceException;

	public CallId getCallId();

	public String getCommunityId();

	public CallServiceProvider getCallServiceProvider();

	public ServiceProvider getServiceProvider();

	public Set<String> getSupportedCapabilities() throws TelephonyServiceException;

	public void setCallId(CallId callId) throws TelephonyServiceException;

	public void setCallOptions(CallOptions options);

	/**
	 * Takes a raw List, so the declaration fixes no element type for the addresses.
	 */
	public void setInitialAddresses(List addresses);

	public void setInitiator(ParticipantInternal initiator);

	public void setIsAudioCall(boolean isAudioCall);

	public void setIsPaused(boolean isPaused);

	public void setIsReady(boolean isReady);

	public void setIsTelephoneCall(boolean isTelephoneCall);

	public void setParticipants(List<ParticipantInternal> participants) throws TelephonyServiceException;

	public void setProperties(Properties properties);

	public void setStatus(CallStatusInternal status);

	/**
	 * Kept as a separate accessor beside getCallServiceProvider; both return a
	 * CallServiceProvider.
	 */
	public CallServiceProvider getRealCallServiceProvider();

}

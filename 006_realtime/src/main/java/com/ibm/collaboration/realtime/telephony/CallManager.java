/*
 * Declares the contract for managing calls through a telephony service: starting and accepting
 * calls, registering listeners and incoming-call handlers, reading and saving endpoints, and
 * reaching device controllers and media players. It extends Capability, so a caller can test a
 * feature with isCapabilitySupported and one of the CAPABILITY_ strings before calling the
 * matching method. Every method except getServiceUnavailableCause and isServiceAvailable declares
 * TelephonyServiceException, so only those two can be called without handling it.
 */
package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.service.ClickToCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.VideoChatServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.VoiceChatServiceProvider;

import java.util.List;
import java.util.Properties;

public interface CallManager extends Capability
{
	/**
	 * The service type names are taken from the provider interfaces' SERVICE_TYPE fields rather
	 * than repeated as literals, so each one stays equal to its provider's value.
	 */
	String SERVICE_TYPE_CLICK_TO_CALL = ClickToCallServiceProvider.SERVICE_TYPE;
	String SERVICE_TYPE_VIDEO_CHAT = VideoChatServiceProvider.SERVICE_TYPE;
	String SERVICE_TYPE_VOICE_CHAT = VoiceChatServiceProvider.SERVICE_TYPE;

	/**
	 * Incoming calls are referred to by a call id string, the same kind of key taken by
	 * connectIncomingCall, redirectIncomingCall, rejectIncomingCall and getCall.
	 */
	Call acceptIncomingCall(String callId, CallListener listener) throws TelephonyServiceException;
	void addIncomingCallHandler(IncomingCallHandler handler) throws TelephonyServiceException;
	void addListener(CallListener listener) throws TelephonyServiceException;
	/**
	 * connectIncomingCall and startCall each have one overload taking CallOptions and one taking
	 * Properties, so callers can pass either typed options or a plain key-value set.
	 */
	Call connectIncomingCall(String callId, CallOptions options, CallListener listener) throws TelephonyServiceException;
	Call connectIncomingCall(String callId, Properties options, CallListener listener) throws TelephonyServiceException;
	void destroy() throws TelephonyServiceException;	
	Object executeCommand(String commandName, Object data) throws TelephonyServiceException;

	AudioFilePlayer getAudioFilePlayer() throws TelephonyServiceException;
	MediaPlayer getAudioPlayer() throws TelephonyServiceException;
	List getAudioRecordingFileTypes() throws TelephonyServiceException;
	Call getCall(String callId) throws TelephonyServiceException;
	List getEndpoints() throws TelephonyServiceException;
	int getIncomingCallTimeoutSeconds() throws TelephonyServiceException;
	int getMaximumUsers() throws TelephonyServiceException;
	int getMaximumVideoUsers() throws TelephonyServiceException;

	PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException;
	Exception getServiceUnavailableCause();
	String getServiceVersion() throws TelephonyServiceException;
	VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException;
	MediaPlayer getVideoPlayer() throws TelephonyServiceException;
	VoiceChatDeviceController getVoiceChatDeviceController() throws TelephonyServiceException;

	void initialize() throws TelephonyServiceException;
	boolean isServiceAvailable();
	void redirectIncomingCall(String callId, Address targetAddress) throws TelephonyServiceException;
	void rejectIncomingCall(String callId) throws TelephonyServiceException;
	void removeIncomingCallHandler(IncomingCallHandler handler) throws TelephonyServiceException;
	void removeListener(CallListener listener) throws TelephonyServiceException;
	void requestProviderProperties(String serviceProviderName) throws TelephonyServiceException;
	void saveEndpoints(List endpoints) throws TelephonyServiceException;
	void setAudioPort(String audioPort) throws TelephonyServiceException;
	void setIncomingCallTimeoutSeconds(int timeoutSeconds) throws TelephonyServiceException;
	void setPreferredEndpoint(EndpointDescriptor endpointDescriptor, EndpointDescriptor preferredEndpoint) throws TelephonyServiceException;
	void setPreferredEndpoint(EndpointDescriptor endpointDescriptor, EndpointDescriptor preferredEndpoint, boolean allowMultiple) throws TelephonyServiceException;
	void setVideoPort(String videoPort) throws TelephonyServiceException;
	/**
	 * targetAddresses and participants are raw Lists, so the compiler does not check their element
	 * type and a wrong element only shows up inside the implementation.
	 */
	Call startCall(List targetAddresses, CallOptions options, CallListener listener) throws TelephonyServiceException;
	Call startCall(List participants, Properties callData, CallListener listener) throws TelephonyServiceException;     
}

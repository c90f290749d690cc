/*
 * Internal contract of the call manager. Besides the public CallManager API and being a
 * CallListener itself, it accepts and connects incoming calls, starts outgoing ones, switches
 * between two calls and reports the active and connected calls. Its startUiCall overloads begin a
 * call from people, participant ids or a number, each with or without initiating provider data.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import java.util.List;

public interface CallManagerInternal extends CallManager, CallListener {

	public Call acceptIncomingCall(CallInternal call) throws TelephonyServiceException;

	public void alternateCall(Call call, Call otherCall) throws TelephonyServiceException;

	public Call connectIncomingCall(CallInternal call, CallOptions callOptions) throws TelephonyServiceException;

	public Call createCall(String callId) throws TelephonyServiceException;

	public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException;

	/**
	 * Unlike most members here, getActiveCall, getConnectedCalls and getCallServiceProviderNoInit
	 * declare no TelephonyServiceException.
	 */
	public Call getActiveCall();

	public List<Call> getConnectedCalls();

	public CallServiceProvider getCallServiceProviderNoInit();

	/**
	 * Takes the current endpoint list and returns a list of endpoints; both are typed as
	 * EndpointDescriptor.
	 */
	public List<EndpointDescriptor> getObsoleteEndpoints(List<EndpointDescriptor> currentEndpoints) throws TelephonyServiceException;

	/**
	 * The startUiCall overloads come in pairs that differ only by the extra initiatingProviderData
	 * argument.
	 */
	public void startUiCall(Person[] persons, String callType) throws TelephonyServiceException;

	public void startUiCall(Person[] persons, String callType, String initiatingProviderData) throws TelephonyServiceException;

	public void startUiCall(String number) throws TelephonyServiceException;

	/**
	 * Takes the addresses as a raw List together with the call to start and its options.
	 */
	public Call startCall(CallInternal call, List addresses, CallOptions callOptions) throws TelephonyServiceException;

	public void startUiCall(String[] participantIds, String callType) throws TelephonyServiceException;

	public void startUiCall(String[] participantIds, String callType, String initiatingProviderData) throws TelephonyServiceException;

	public void startUiCall(String number, String initiatingProviderData) throws TelephonyServiceException;
}

/*
 * Central factory of the telephony core. A lazily created singleton hands out one shared call
 * manager and builds calls, call and participant status objects, participants, proxy-computer
 * endpoints and telephone number service locators. Participant status comes from the internal
 * telephony package's factory of the same name, and proxy endpoints start from the public
 * CallFactory's endpoint descriptor.
 */
package com.ibm.collaboration.realtime.telephony.impl;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantStatusInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;

import java.util.Date;

/**
 * Creates the objects of the telephony core: the one call manager over all call service
 * providers, calls, participants and their status.
 */
public class CallFactoryInternal {

	private static CallFactoryInternal _instance = null;

	private CallManagerInternal _callManager = null;

	private CallFactoryInternal() {
	}

	/**
	 * Synchronized on the class, so concurrent first calls create just one instance.
	 */
	public static synchronized CallFactoryInternal getInstanceInternal() {
		if (_instance == null) {
			_instance = new CallFactoryInternal();
		}
		return _instance;
	}

	/**
	 * @return the call manager; the same one on every call.
	 */
	public synchronized CallManager createCallManager() {
		// Synchronized on the instance, so concurrent first calls share one CallManagerImpl.
		if (_callManager == null) {
			_callManager = new CallManagerImpl();
		}
		return _callManager;
	}

	/**
	 * Builds a new call on each use; the factory keeps no reference to it.
	 */
	public CallInternal createCallInternal(CallId callId, CallServiceProvider provider, CallManagerInternal callManager,
			Date startTime, CallStatusInternal status) throws TelephonyServiceException {
		return new CallImpl(callId, provider, callManager, startTime, status);
	}

	public CallStatusInternal createCallStatusInternal() {
		return new CallStatusImpl();
	}

	public ParticipantInternal createParticipantInternal(String id, CallInternal call, String addressUri,
			String callServiceId) {
		return new ParticipantImpl(id, call, addressUri, callServiceId);
	}

	public ParticipantStatusInternal createParticipantStatusInternal() {
		// The cast requires the other factory's object to implement this package's
		// ParticipantStatusInternal; otherwise a ClassCastException is thrown.
		return (ParticipantStatusInternal) com.ibm.collaboration.realtime.internal.telephony.CallFactoryInternal
				.getInstanceInternal().createParticipantStatusInternal();
	}

	/**
	 * @return a new, available endpoint that stands for the computer acting as proxy.
	 */
	public EndpointDescriptorInternal createProxyComputerEndpointDescriptor() {
		// The cast requires CallFactory's descriptor to implement EndpointDescriptorInternal.
		EndpointDescriptorInternal endpoint = (EndpointDescriptorInternal) CallFactory.getInstance().createEndpointDescriptor();
		endpoint.setIsComputer(true);
		endpoint.setIsTelephone(false);
		endpoint.setIsProxyComputer(true);
		return endpoint;
	}

	public TelephoneNumberServiceLocator createTelephoneNumberService() {
		// The locator's constructor is package-private, so code outside this package obtains one
		// here.
		return new TelephoneNumberServiceLocator();
	}
}

package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;

/**
 * Call options as the telephony core uses them to place a call: the people to call, the endpoint
 * to use, the provider, the listener and the validators to run first.
 */
public interface CallOptionsInternal extends CallOptions {

	public Person[] getCallees();

	public void setCallees(Person[] callees);

	/**
	 * Returns the addresses of the callees: computer addresses, or telephone addresses for a
	 * telephone call.
	 */
	public Address[] getExpectedAddresses();

	public CallListener getCallListener();

	public void setCallListener(CallListener listener);

	public CallManagerInternal getCallManager();

	public CallValidationHandler getCallValidationHandler();

	public void setCallValidationHandler(CallValidationHandler handler);

	public EndpointDescriptor getEndpointDescriptor();

	public void setEndpointDescriptor(EndpointDescriptor endpoint);

	public String getServiceProviderId();

	public void setServiceProviderId(String providerId);

	public boolean isTelephoneCall();

	public void setTelephoneCall(boolean isTelephoneCall);

	public boolean isDialRequestNeeded();

	public void setDialRequestNeeded(boolean isNeeded);
}

package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationHandler;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;

import java.util.Properties;

/**
 * CallOptionsImpl provides access to isVideoCall property of a call.
 */
public class CallOptionsImpl implements CallOptionsInternal {

	/**
	 * Zero means the system default bit rate is used. The value is stored as given and never
	 * range-checked here.
	 */
	private int 		_maxBitRate 	= 0;
	/**
	 * Stays null until setProperties is called, so callers of getProperties must handle null.
	 */
	private Properties 	_properties 	= null;
	private boolean 	_videoCall 		= false;

	/**
	 * Pins the serialized form so that stored or transferred options keep reading back while the
	 * fields stay the same.
	 */
	private final static long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	CallOptionsImpl() {
	}

	/**
	 * Gets the properties of the CallOptions.
	 * 
	 * @return properties of the call options. This value may be null.
	 */
	public Properties getProperties() {
		return _properties;
	}

	/**
	 * Returns whether a video call is being created.
	 * 
	 * @return true if a video call is being created.
	 */
	public boolean isVideoCall() {
		return _videoCall;
	}

	/**
	 * Sets properties of the call options.
	 * 
	 * @param properties
	 *            - call properties.
	 */
	public void setProperties(Properties properties) {
		_properties = properties;
	}

	/**
	 * Sets if a video call is being created.
	 * 
	 * @param videoCall
	 *            - true if a video call is being created.
	 */
	public void setVideoCall(boolean videoCall) {
		_videoCall = videoCall;
	} 

	/**
	 * The bit rate to use when creating streams in a video call.
	 * 
	 * @param maxRateKbps
	 *            - bit rate in Kbps to set maximum. zero = use System Default.
	 */
	public void setMaximumVideoBitRate(int maxRateKbps) {
		// Negative values are not rejected. Only zero has a defined meaning, the system default.
		_maxBitRate = maxRateKbps;
	}
	
	
	/**
	 * The bit rate to use when creating streams in a video call.
	 * Defaults to zero = use System Default
	 * 
	 * @return - maximum bit rate in Kbps. zero = use System Default
	 */
	public int getMaximumVideoBitRate() {
		return _maxBitRate;
	}


	private Person[] _callees = new Person[0];
	private transient CallListener _callListener = null;
	private transient CallValidationHandler _validationHandler = null;
	private boolean _dialRequestNeeded = true;
	private EndpointDescriptor _endpoint = null;
	private String _providerId = null;
	private boolean _telephoneCall = false;

	public Person[] getCallees() {
		return _callees;
	}

	public void setCallees(Person[] callees) {
		_callees = callees;
	}

	public Address[] getExpectedAddresses() {
		return TelephonyCoreUtil.createAddress(_callees, !_telephoneCall);
	}

	public CallListener getCallListener() {
		return _callListener;
	}

	public void setCallListener(CallListener listener) {
		_callListener = listener;
	}

	public CallManagerInternal getCallManager() {
		return (CallManagerInternal) CallFactory.getInstance().createCallManager();
	}

	public CallValidationHandler getCallValidationHandler() {
		return _validationHandler;
	}

	public void setCallValidationHandler(CallValidationHandler handler) {
		_validationHandler = handler;
	}

	public EndpointDescriptor getEndpointDescriptor() {
		return _endpoint;
	}

	public void setEndpointDescriptor(EndpointDescriptor endpoint) {
		_endpoint = endpoint;
	}

	public String getServiceProviderId() {
		return _providerId;
	}

	public void setServiceProviderId(String providerId) {
		_providerId = providerId;
	}

	public boolean isTelephoneCall() {
		return _telephoneCall;
	}

	public void setTelephoneCall(boolean isTelephoneCall) {
		_telephoneCall = isTelephoneCall;
	}

	public boolean isDialRequestNeeded() {
		return _dialRequestNeeded;
	}

	public void setDialRequestNeeded(boolean isNeeded) {
		_dialRequestNeeded = isNeeded;
	}
}

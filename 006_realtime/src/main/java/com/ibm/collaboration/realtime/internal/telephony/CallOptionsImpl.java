package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.CallOptions;

import java.util.Properties;

/**
 * CallOptionsImpl provides access to isVideoCall property of a call.
 */
public class CallOptionsImpl implements CallOptions {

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

}

package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * This Interface encapsulates callbacks from the GIPS channel 
 */
public interface GIPSChannelCallback {

	/**
	 * Callback to notify the incoming RTP payload type has changed.
	 * @param videoChannel the GIPS channel id.
	 * @param payLoadType the new incoming RTP payload type.
	 */
	public void incomingRTPPayloadChanged(int videoChannel, int payLoadType);
	
	/**
	 * Callback to notify the incoming CSRC identifier has changed.
	 * @param videoChannel the GIPS channel id.
	 * @param CSRS the new incoming CSRS identifier.
	 * @param added indicate if the CSRS was added or removed.
	 */
	public void incomingCSRCChanged(int videoChannel, int CSRS, boolean added);
	
	/**
	 * Callback to notify the configuration parameters have changed.
	 * @param videoChannel the GIPS channel id.
	 * @param bufferKey the key to the configuration parameters buffer.
	 * @param size the size of the configuration parameters buffer.
	 */
	public void codecConfigParameters(int videoChannel, String bufferKey, int size);

}

package com.ibm.collaboration.realtime.telephony.internal.device;

/**
 * Adds createCopy, so a holder need not share a mutable instance. Width, height and description
 * state one value: the description "320x240" matches width 320 and height 240.
 */
public interface VideoResolution extends com.ibm.collaboration.realtime.telephony.device.VideoResolution {
	/**
	 * @return a copy of the VideoResolution
	 */
	VideoResolution createCopy();
	
	/**
	 * @return the height used to create or set a VideoResolution.
	 */
	@Override
	int getHeight();
	
	/**
	 * @return a String representing the resolution
	 */
	@Override
	String getDescription();
	
	/**
	 * @return the width used to crate or set a VideoResolution.
	 */
	@Override
	int getWidth();
	
	/**
	 * @param height one value of the VideoResolution
	 */
	@Override
	void setHeight(int height);
	
	/**
	 * @param description Sets the VideoResolution using a String of format widthxheight, e.g. 320x240
	 */
	@Override
	void setDescription(String description);
	
	/**
	 * @param width one value of the VideoResolution
	 */
	@Override
	void setWidth(int width);
}

package com.ibm.collaboration.realtime.status.ext;

import com.ibm.rcp.realtime.livenames.LiveName;

import org.eclipse.swt.graphics.Image;

/**
 * Adds a status of its own (for example a telephone status) to the live names: the image drawn
 * beside a live name's name.
 */
public interface StatusProvider {

	/**
	 * @return the image for the live name, or null for none
	 */
	public Image getStatusImage(LiveName liveName);
}

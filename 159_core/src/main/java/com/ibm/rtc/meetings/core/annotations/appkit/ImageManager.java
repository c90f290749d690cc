package com.ibm.rtc.meetings.core.annotations.appkit;

/**
 * Interface to handle image retrieval for annotations.
 */
public interface ImageManager
{
	/**
	 * The type of the image object is left to the implementation.
	 */
	public Object getImageForId(String imageId);
}

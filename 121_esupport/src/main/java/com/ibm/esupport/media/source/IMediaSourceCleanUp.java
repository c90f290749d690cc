package com.ibm.esupport.media.source;

/**
 * @see IMediaSourceElement
 * 
 */
public interface IMediaSourceCleanUp {
	/**
	 * Removes files from local system for a particular media source element.
	 * 
	 */
	public void cleanUp();
}

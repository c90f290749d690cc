package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * Class to declare for classes interested in applying a capture filter.
 * Implementations of this class must implement the transform method which takes in the frame
 * and the frame count and returns a byte array.  A -1 return value indicates failure.  Any 
 * other return value indicates the size of the returned byte array.
 *
 */
public interface GIPSCaptureFilter {
	
	/**
	 * Method to get a map of objects in a frame of a video
	 * @param frameCount frame number
	 * @param frame byte array containing the frame data
	 * @return -1 if failed to get the map
	 */
	public int transform(int frameCount, byte[] frame);
}

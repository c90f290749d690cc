package com.ibm.collaboration.realtime.telephony.device;

/**
 * Defines settings associated with a camera's resolution setting.
 */
public interface VideoResolution {
	/**
	 * Returns the description that identifies the resolution.
	 * @return The description that identifies this resolution.
	 */
	public String getDescription();
	
	/**
	 * Returns the width of the video resolution.
	 * @return The width of the video resolution.
	 */
	public int getWidth();

	/**
	 * Returns the height of the video resolution.
	 * @return The height of the video resolution.
	 */
	public int getHeight();

	/**
	 * Sets the description for the video resolution.
	 * @param description The description for the video resolution.
	 */
	public void setDescription(String description);

	/**
	 * Sets the width of the video resolution.
	 * @param width The width of the video resolution.
	 */
	public void setWidth(int width);

	/**
	 * Sets the height of the video resolution.
	 * @param height The height of the video resolution.
	 */
	public void setHeight(int height);

	/**
	 * Create a copy of this object with the same value settings as this resolution.
	 * @return A VideoResolution object with the same settings as this resolution.
	 */
	public VideoResolution createCopy();
}

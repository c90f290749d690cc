package com.ibm.collaboration.realtime.telephony;

/**
 * Object representing a possible media and / or notification endpoint. This can
 * represent a telephone number, such as a corporate or cell number, a device or
 * a way to reach the user through some form of media. This object can be
 * used in conjunction with CallManager.getEndpoints, CallManager.saveEndpoints
 * and CallManager.setPreferredEndpoint.
 *
 */
public interface EndpointDescriptor
{
	/**
	 * Get address URI for this endpoint descriptor.
	 *
	 * @return provider address
	 */
	String getAddressUri();

	/**
	 * Get description for this endpoint descriptor to serve as a description
	 * of an endpoint, such as a business phone.
	 * 
	 * @return Descriptive string for the endpoint
	 */
	String getDecription();

	/**
	 * Get description for this endpoint descriptor to serve as a description
	 * of an endpoint, such as a business phone.
	 * 
	 * @return Descriptive string for the endpoint
	 */
	String getDescription();

	/**
	 * Get display value to be shown as the endpoint descriptor value for this endpoint descriptor,
	 * such as a corporate number.
	 *
	 * @return String display value
	 */
	String getDisplayValue();

	/**
	 * Get the key to be used for preserving customized settings for this endpoint descriptor.
	 *
	 * @return String key for endpoint
	 */
	String getKey();

	/**
	 * Method to return the label associated with a particular descriptor.
	 * The label is usually specified by the user.
	 *
	 * @return String representing the label.
	 */
	String getLabel();

	/**
	 * Method to return how long an endpoint should be tried before
	 * moving on to additional options.
	 *
	 * @return int number of seconds
	 */
	int getNoAnswerSeconds();

	/**
	 * Method to indicate whether the endpoint device is a computer.
	 *
	 * @return boolean true if the endpoint is a computer, otherwise false
	 */
	boolean isComputer();

	/**
	 * Method to indicate whether this endpoint device is
	 * a telephone.
	 *
	 * @return boolean true if the endpoint is a telephone, otherwise false
	 */
	boolean isTelephone();

	/**
	 * Method to return whether the endpoint is specified by the user or
	 * the default assigned by the provider.
	 *
	 * @return boolean (true) user specified endpoint
	 */
	boolean isUserDefined();

	/**
	 * Method to return whether the endpoint is a video device.
	 *
	 * @return boolean (true) video capable
	 */
	boolean isVideoDevice();

	/**
	 * Method to return whether the endpoint is in fact a voicemail device.
	 *
	 * @return boolean (true) voicemail capable
	 */
	boolean isVoicemailDevice();
	
	/**
	 * Method to set the address uri that can be used with the endpoint
	 * descriptor.
	 *
	 * @param aliasUri
	 */
	void setAddressUri(String aliasUri);
	
	/**
	 * Method to set a short string that describes the endpoint.
	 *
	 * @param description
	 */
	void setDescription(String description);
	
	/**
	 * Method to set the value to be displayed for the endpoint descriptor.
	 *
	 * @param destination
	 */
	void setDisplayValue(String destination);
	
	/**
	 * Method to set a short label that can be used to represent the endpoint entry.
	 *
	 * @param endpointLabel
	 */
	void setLabel(String endpointLabel);
	/**
	 * Telephone and computer are independent flags, and nothing here stops both or neither from
	 * being set. They back isTelephone and isComputer respectively.
	 */
	public void setIsTelephone(boolean isTelephone);
	/**
	 * This sets the flag returned by isComputer.
	 */
	public void setIsComputer(boolean isComputer);
	
	/**
	 * Method to set whether the endpoint descriptor is a video device.
	 *
	 * @param isVideoDevice - boolean (true) video capable
	 */
	public void setIsVideoDevice(boolean isVideoDevice);
	
	/**
	 * Method to set whether the endpoint is in fact a voicemail device.
	 *
	 * @param isVoicemailDevice - boolean (true) voicemail capable
	 */
	public void setIsVoicemailDevice(boolean isVoicemailDevice);
	/**
	 * This backs isUserDefined: true for an endpoint the user specified, false for the default
	 * assigned by the provider. Keep it false when copying provider defaults, so saved endpoints
	 * still show where they came from.
	 */
	public void setIsUserDefined(boolean isUserDefined);


	/**
	 * Method to set how long the endpoint should be tried before moving
	 * on to additional options.
	 *
	 * @param seconds - int number of seconds
 */
	public void setNoAnswerSeconds(int seconds);

	/**
	 * True while the endpoint can be used (a computer endpoint whose service is up).
	 */
	public boolean isAvailable();

	/**
	 * True for the computer endpoint of the client's own audio/video service.
	 */
	public boolean isSametimeAvComputer();
}

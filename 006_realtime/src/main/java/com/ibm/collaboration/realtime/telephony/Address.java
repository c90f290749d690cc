package com.ibm.collaboration.realtime.telephony;

import java.io.Serializable;

/**
 * Address represents a user id or address which can be the target of a telephony action such as
 * starting a call with a single call-out party, starting a conference or adding a call-out party
 * to an existing call. The address can be either a fully qualified protocol URI for a device (such
 * as a tel: URI) or a specific name or id. A protocol URI is limited to a
 * recognized protocol which the telephony provider can support for making an outgoing call,
 * such as tel: or sip:. A name or id is either a simple user id or a specific name where the
 * call's provider tries to make an outgoing call to a known endpoint of the specific user,
 * such as any of the user's telephony devices.
 */
public interface Address extends Serializable {
	/**
	 * Return the address uri associated with this Address object.
	 * @return The address uri as a String
	 */
	public String getAddressUri();
	/**
	 * Set the address uri associated with this Address object.
	 * @param addressUri - The address URI as a String
	 */
	public void setAddressUri(String addressUri);
	/**
	 * Get the community id associated with the Address object.
	 * @return The community id
	 */
	public String getCommunityId();
	/**
	 * Set the community id associated with the Address object.
	 * @param communityId - The community id
	 */
	public void setCommunityId(String communityId);
	/**
	 * Get the IP address for this Address object.
	 * @return The IP address
	 */
	public String getIpAddress();
	/**
	 * Set the IP address for this Address object.
	 * @param ipAddress -The IP address
	 */
	public void setIpAddress(String ipAddress);
	/**
	 * See if this Address object is for a device. A device Address is one such as
	 * a home phone, office phone, cell phone and so on
	 * which might be available to someone, but not necessarily online. A non-device
	 * Address is someone other than the local participant, such as a community
	 * participant, that might potentially be online at some point.
	 * @return <code>true</code> if the Address is for a device
	 */
	public boolean isDevice();
	/**
	 * Set whether or not this Address is for a device.
	 * @param isDevice
	 */
	public void setIsDevice(boolean isDevice);
	/**
	 * See if this Address object is specifically offline. This can be used by a provider
	 * to filter out known offline recipients.
	 * @return <code>true</code> if the Address is known to be offline
	 */
	public boolean isOffline();
	/**
	 * Set whether or not this Address is specifically offline.
	 * @param isOffline
	 */
	public void setIsOffline(boolean isOffline);
	/**
	 * Get the device id for this Address object.
	 * @return The device id
	 */
	public String getDeviceId();
	/**
	 * Set the device id for this Address object.
	 * @param deviceId - The device id
	 */
	public void setDeviceId(String deviceId);
	/**
	 * Get the participant id for this Address object.
	 * @return The participant id
	 */
	public String getParticipantId();
	/**
	 * Set the participant id for this Address object.
	 * @param participantId - The participant id
	 */
	public void setParticipantId(String participantId);
	/**
	 * Get the participant name for this Address object.
	 * @return The participant name
	 */
	public String getParticipantName();
	/**
	 * Set the participant name for this Address object.
	 * @param participantName - The participant name
	 */
	public void setParticipantName(String participantName);

	/**
	* Get the protocol for this Address.
	*/
	public String getProtocol();

	/**
	* True when this address names a person (a participant id that is not a device).
	*/
	public boolean isPerson();

	/**
	* True once the address URI has been replaced by the person's resolved telephone number.
	*/
	public boolean isAddressUriTransformed();

	public void setIsAddressUriTransformed(boolean isTransformed);
}

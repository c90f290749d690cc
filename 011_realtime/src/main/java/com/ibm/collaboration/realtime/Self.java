package com.ibm.collaboration.realtime;

/**
 * The signed-in user of an RtcSession: key, display name, status, capabilities and location.
 * Changes are announced to SelfListeners.
 */
public interface Self {

	public PresentityKey getKey();

	public String getDisplayName();

	public String getStatus();

	/**
	 * Asks the server to change my status; the new status arrives later through
	 * SelfListener.myStatusChanged.
	 */
	public void changeStatus(String status, String statusDescription);

	public CapabilitiesList getCapabilities();

	/**
	 * Publishes the given capabilities and withdraws those not in the list.
	 */
	public void setCapabilities(CapabilitiesList capabilities);

	public Location getLocation();

	public void setLocation(Location location);

	public void addSelfListener(SelfListener listener);

	public void removeSelfListener(SelfListener listener);
}

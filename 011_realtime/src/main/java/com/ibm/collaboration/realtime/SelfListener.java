package com.ibm.collaboration.realtime;

/**
 * Told of changes to the signed-in user's status, capabilities and location, and of failed
 * attempts to change them.
 */
public interface SelfListener {

	public void myStatusChanged(SelfStatusEvent event);

	public void myCapabilityChanged(SelfCapabilityEvent event);

	public void myCapabilityRemoved(SelfCapabilityEvent event);

	public void setCapabilityFailed(SelfCapabilityEvent event);

	public void removeCapabilityFailed(SelfCapabilityEvent event);

	public void myLocationChanged(SelfLocationEvent event);

	public void setLocationFailed(SelfLocationEvent event);

	public void myLocationRemoved(SelfLocationEvent event);

	public void myLocationRemoveFailed(SelfLocationEvent event);

	public void removeLocationFailed(SelfLocationEvent event);
}

package com.ibm.collaboration.realtime.instantshare.actions;

/**
 * Told when this client starts or stops hosting a share, so share actions can enable or disable.
 */
public interface HostingStatusListener {

	public void hostingStatusChanged(int status);
}

package com.ibm.rcp.core.internal.sid;

import java.net.InetAddress;
import java.net.URL;

/**
 * The address of a running platform: the host and port it takes launch arguments on, the key a
 * caller identifies itself with, the install it belongs to and where the record is kept.
 */
public abstract class SidModel {

	public abstract int getPort();

	public abstract InetAddress getHost();

	public abstract String getInstallId();

	public abstract byte[] getKey();

	public abstract URL getURL();

	@Override
	public String toString() {
		return "SidModel[" + getInstallId() + " " + getHost() + ":" + getPort() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}

// Stand-in for the platform layer's managed settings, written from the client's calls.
package com.ibm.rcp.managedsettings.provider;

/** Told by a provider that it has new settings to apply. */
public interface ProviderUpdateListener {

	void onRequestUpdate(String providerId);
}

// Stand-in for the platform layer's managed settings, written from the client's calls.
package com.ibm.rcp.managedsettings.provider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A source of administrator settings, contributed as
 * &lt;provider class=""/&gt; on com.ibm.rcp.platform.managedSettingsProviders.
 */
public interface Provider {

	String getProviderId();

	void addProviderUpdateListener(ProviderUpdateListener listener);

	void removeProviderUpdateListener(ProviderUpdateListener listener);

	boolean isAvailable();

	/** The names of the setting groups (preference qualifiers) this provider sets. */
	Collection<String> getProvidedSettingGroups() throws ProviderException;

	/**
	 * The groups newer than the given dates.
	 *
	 * @param settingGroups group name to the java.util.Date of the version already applied
	 */
	List<SettingGroup> getUpdates(Map settingGroups) throws ProviderException;
}

package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfigProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;

/**
 * Registry for extension points at com.ibm.collaboration.realtime.community.communityConfigProviders.
 */
public class CommunityConfigProviderMgr {
	/** constant for extension point id */
	public final static String EXT_POINT = "com.ibm.collaboration.realtime.community.communityConfigProviders"; //$NON-NLS-1$

    /**
     * Built eagerly at class load, so the extension registry is read once. Extensions added later
     * are not seen.
     */
    private final static CommunityConfigProviderMgr mgr = new CommunityConfigProviderMgr();

	/**
	 * Never null after construction; it is empty when nothing is contributed.
	 */
	private ConfigProviderExt[] configProviderExts;

	private CommunityConfigProviderMgr() {
		buildRegistry();
	}

	/**
	 * Returns an instance of the community config provider manager 
	 * @return CommunityConfigProviderMgr instance
	 */
	public static CommunityConfigProviderMgr getInstance() {
		return mgr;
	}
	
	/**
	 * Returns a list of config providers registered to provide
	 * the given community host.
	 * @param host
	 * @return List of registered config providers for community
	 */
	public CommunityConfigProvider[] getCommunityConfigProviders (String host) {
		// if none, return null
		if (configProviderExts.length == 0 || !useCommunityConfigProviders ())
			return null;
		
		// Reached only when extensions exist and the preference is on. Null is returned otherwise,
		// while no match yields an empty array.
		ArrayList<CommunityConfigProvider> l = new ArrayList<CommunityConfigProvider>();
		for (ConfigProviderExt ext : configProviderExts) {
			if (ext.matches(host) && !ext.isFiltered()) {
				CommunityConfigProvider cp = ext.getConfigProvider();
				// A provider that comes back null is skipped.
				if (cp != null)
					l.add(cp);
			}
		}
		
		return l.toArray(new CommunityConfigProvider[l.size()]);
	}

	private boolean useCommunityConfigProviders () {
		Plugin plugin = CommunityApiPlugin.getDefault();
		Preferences prefs = plugin.getPluginPreferences();		
		// Off unless the preference, or its default, is set to true.
		return prefs.getBoolean("useCommunityConfigProviders");	
	}

	/**
	 * Builds the registry by reading extension point
	 */
	private void buildRegistry() {
		List<ConfigProviderExt> extensions = processConfigProviderExtensions();

		configProviderExts = extensions.toArray(
				new ConfigProviderExt[extensions.size()]);
	}

	/**
	 * Reads the extensions from the extension point
	 * @return the extensions in a List
	 */
	private ArrayList<ConfigProviderExt> processConfigProviderExtensions() {
		ArrayList<ConfigProviderExt> l = new ArrayList<ConfigProviderExt>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Assumes the extension point is declared; point is used without a null check.
		IExtensionPoint point = registry.getExtensionPoint(
				CommunityConfigProviderMgr.EXT_POINT);

		IExtension[] extensions = point.getExtensions();
		for (IExtension ext : extensions) {
			IConfigurationElement[] ce = ext.getConfigurationElements();
			// Each configuration element becomes its own entry, so one extension may contribute
			// several providers.
			for (int j = 0; j < ce.length; j++)
				l.add(new ConfigProviderExt(ce[j]));
		}
		return l;
	}
}

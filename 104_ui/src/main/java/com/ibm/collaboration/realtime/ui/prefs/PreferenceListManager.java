package com.ibm.collaboration.realtime.ui.prefs;

import com.ibm.collaboration.realtime.ui.UiPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the contributions to the preference list extension point.
 */
public class PreferenceListManager {

	public static final String EXTENSION_POINT = UiPlugin.PLUGIN_ID + ".preferenceList"; //$NON-NLS-1$

	private PreferenceListManager() {
	}

	/** The contributions whose targetId is the given page or plug-in id, in registry order. */
	public static PreferenceListDescriptor[] getExtensionsForPlugin(String targetId) {
		List<PreferenceListDescriptor> list = new ArrayList<PreferenceListDescriptor>();
		if (Platform.getExtensionRegistry() != null) {
			IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
			for (IConfigurationElement element : elements) {
				PreferenceListDescriptor desc = new PreferenceListDescriptor(element);
				if (targetId != null && targetId.equals(desc.getTargetId()))
					list.add(desc);
			}
		}
		return list.toArray(new PreferenceListDescriptor[list.size()]);
	}
}

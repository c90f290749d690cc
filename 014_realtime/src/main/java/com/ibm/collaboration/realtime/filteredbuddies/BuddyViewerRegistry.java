/*
 * Builds a table of the viewers declared on the multiViews extension point, once and at
 * construction, keyed by each element's id attribute. For each configuration element it loads the
 * named class through the contributing bundle and stores it with the contributor's name and the
 * name, type and template attributes. getViewers hands out that table.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 *	Stores information on contributed viewers registered 
 *	with the com.ibm.collaboration.realtime.filteredbuddies.multiViews extension point.
 */
public class BuddyViewerRegistry {
	/**
	 * Package-visible and filled only by init; until then it is null.
	 */
	Hashtable<String, ViewerConfig> viewers = null;
	private static final String EXT_POINT = "com.ibm.collaboration.realtime.filteredbuddies.multiViews"; //$NON-NLS-1$

	public BuddyViewerRegistry() {
		init();
	}

	/**
	 * The null check makes the table get built only once per instance.
	 */
	private void init() {
		if (viewers == null) {
			viewers = new Hashtable<>();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint point = registry.getExtensionPoint(EXT_POINT);
			IExtension[] extensions = point.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];
				IConfigurationElement[] configurationElements = extension.getConfigurationElements();
				for (int j = 0; j < configurationElements.length; j++) {
					// The first element that loads for an id wins, and later ones with that id are
					// skipped without loading. A failed load adds nothing, so a later element with
					// the same id is still tried.
					if (!viewers.containsKey(configurationElements[j].getAttribute("id"))) { //$NON-NLS-1$
						// A contribution whose class cannot be loaded is logged and skipped, and does
						// not appear in the table.
						try {
							String pluginName = extension.getContributor().getName();
							// The class name is resolved in the contributing plugin's bundle. If
							// the bundle or the class is missing, the exception is logged and the
							// element is skipped.
							Bundle bundle = Platform.getBundle(pluginName);
							Class classToLoad = bundle.loadClass(configurationElements[j]
									.getAttribute("class")); //$NON-NLS-1$
							viewers.put(configurationElements[j].getAttribute("id"), new ViewerConfig(
									classToLoad, pluginName, 
									configurationElements[j].getAttribute("name"), 
									configurationElements[j].getAttribute("type"), 
									configurationElements[j].getAttribute("template"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						} catch (Exception e) {
							Logger.getLogger(BuddyViewerRegistry.class.getName()).log(Level.WARNING,
									"Could not load contributed viewer " + configurationElements[j].getAttribute("id"), e); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the registry's own table, so changes made by a caller change the registry.
	 */
	public Hashtable<String, ViewerConfig> getViewers() {
		return viewers;	
	}
}

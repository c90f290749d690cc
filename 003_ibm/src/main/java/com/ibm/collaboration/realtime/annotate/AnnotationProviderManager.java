package com.ibm.collaboration.realtime.annotate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Holds the lifecycle managers of the annotation providers, contributed on the point
 * com.ibm.collaboration.realtime.annotate.lifecycleManagers (&lt;lifecycleManager class=""/&gt;),
 * and which providers the user switched off.
 */
public class AnnotationProviderManager {

	public static final String EXTENSION_POINT = "com.ibm.collaboration.realtime.annotate.lifecycleManagers"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(AnnotationProviderManager.class.getName());

	private static AnnotationProviderManager instance;

	private final List<AbstractLifecycleManager> managers = new ArrayList<AbstractLifecycleManager>();

	private final Set<Class<?>> disabled = new HashSet<Class<?>>();

	private AnnotationProviderManager() {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null) {
			return;
		}
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT);
		for (int i = 0; i < elements.length; i++) {
			try {
				managers.add((AbstractLifecycleManager) elements[i].createExecutableExtension("class")); //$NON-NLS-1$
			} catch (Exception e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	public static synchronized AnnotationProviderManager getInstance() {
		if (instance == null) {
			instance = new AnnotationProviderManager();
		}
		return instance;
	}

	/** The providers that are on now, in contribution order. */
	public synchronized List<AnnotationProvider> getAnnotationProviders() {
		List<AnnotationProvider> providers = new ArrayList<AnnotationProvider>();
		for (AbstractLifecycleManager manager : managers) {
			if (!disabled.contains(manager.getManagedClass()) && manager.isEnabled()) {
				providers.add((AnnotationProvider) manager.getInstance());
			}
		}
		return providers;
	}

	public void enableAnnotationProvider(Class<?> providerClass) {
		synchronized (this) {
			disabled.remove(providerClass);
		}
		AnnotationManager.refreshAll();
	}

	/** Switches the provider off, disposes its instance and takes its annotations away. */
	public void disableAnnotationProvider(Class<?> providerClass) {
		synchronized (this) {
			disabled.add(providerClass);
			for (AbstractLifecycleManager manager : managers) {
				if (manager.getManagedClass() == providerClass) {
					manager.disposeInstance();
				}
			}
		}
		AnnotationManager.refreshAll();
	}

	/** With true, every annotated text is looked at again (after text was pasted, for example). */
	public void setForceRefresh(boolean forceRefresh) {
		if (forceRefresh) {
			AnnotationManager.refreshAll();
		}
	}
}

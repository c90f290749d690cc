package com.ibm.esupport.client.registry;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;

/**
 * Fills a model registry from the extensions of one extension point.
 */
public abstract class RegistryLoader {

	private static final Logger logger = Logger.getLogger("com.ibm.esupport.client.registry"); //$NON-NLS-1$

	private final IExtensionPoint extensionPoint;

	/**
	 * One entry made from an extension.
	 */
	public static class RegistryEntry {
		private final RegistryLoader loader;
		private final IRegistryIdentifier id;
		private final Object data;

		public RegistryEntry(RegistryLoader loader, IRegistryIdentifier id, Object data) {
			this.loader = loader;
			this.id = id;
			this.data = data;
		}

		/**
		 * Adds this entry to the loader's registry.
		 */
		boolean register() {
			return loader.getRegistryInstance().add(id, data);
		}
	}

	public RegistryLoader(IExtensionPoint extensionPoint) {
		this.extensionPoint = extensionPoint;
	}

	/**
	 * @return the registry the entries go to
	 */
	protected abstract IModelRegistry getRegistryInstance();

	/**
	 * Makes the registry entries of one extension.
	 */
	public abstract RegistryEntry[] createRegistryEntries(IExtension extension);

	/**
	 * Adds the entries of every extension of the point to the registry.
	 * @return false if the extension point is not declared
	 */
	public boolean load() {
		if (extensionPoint == null) {
			logger.log(Level.WARNING, "Extension point not declared for " + getClass().getName()); //$NON-NLS-1$
			return false;
		}
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			RegistryEntry[] entries = createRegistryEntries(extensions[i]);
			for (int j = 0; j < entries.length; j++) {
				if (!entries[j].register()) {
					logger.log(Level.WARNING, "Entry " + entries[j].id + " of " //$NON-NLS-1$ //$NON-NLS-2$
							+ extensions[i].getNamespaceIdentifier() + " not accepted"); //$NON-NLS-1$
				}
			}
		}
		return true;
	}

	/**
	 * Logs an element that could not be turned into model data.
	 */
	protected void logCreationFailure(IConfigurationElement element, Throwable t) {
		logger.log(Level.WARNING, "Invalid <" + element.getName() + "> in " //$NON-NLS-1$ //$NON-NLS-2$
				+ element.getNamespaceIdentifier(), t);
	}

	/**
	 * Logs an optional element that could not be turned into model data.
	 */
	protected void logCreationFailureOptionalElement(IConfigurationElement element, Throwable t) {
		logger.log(Level.INFO, "Optional <" + element.getName() + "> ignored in " //$NON-NLS-1$ //$NON-NLS-2$
				+ element.getNamespaceIdentifier(), t);
	}
}

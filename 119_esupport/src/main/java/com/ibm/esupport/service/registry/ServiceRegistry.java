package com.ibm.esupport.service.registry;

import com.ibm.autopd.utils.LanguageSupport;
import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.registry.IModelRegistry;
import com.ibm.esupport.client.registry.IRegistryIdentifier;
import com.ibm.esupport.client.registry.InvalidEntityIdentifierException;
import com.ibm.esupport.client.registry.ProductRegistry;
import com.ibm.esupport.client.registry.RegistryLoaderFactory;
import com.ibm.esupport.client.registry.SWEntityAssnRegistry;
import com.ibm.esupport.internal.service.core.nls.Messages;
import com.ibm.esupport.model.service.CollectorConfiguration;
import com.ibm.esupport.model.service.FtpConfiguration;
import com.ibm.esupport.model.service.ServiceDataEntry;
import com.ibm.esupport.model.service.ServiceResourcesDescriptor;
import com.ibm.esupport.service.ServiceLogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * Override the default instance of ServiceRegistry to add tooling related to
 * prereqs of plugins.
 * 
 */

public class ServiceRegistry extends SWEntityAssnRegistry implements
		IModelRegistry {
	private static Logger logger = ServiceLogger.logger;
	// Initialise the singleton instance
	private static final ServiceRegistry INSTANCE = new ServiceRegistry();

	/**
	 * This field must be declared before the static block below, because static initializers run
	 * in source order; moved after it, the loader would be registered with a null extension point.
	 * INSTANCE is built earlier still, so the constructor must not rely on this field.
	 */
	private static final IExtensionPoint svcResourcesExtPt = Platform
			.getExtensionRegistry().getExtensionPoint(
					"com.ibm.esupport.service.core.serviceResources");
	static {
		// initialise the Registry loader
		RegistryLoaderFactory
				.registerRegistryLoader(INSTANCE,
						new ServiceRegistryLoader(svcResourcesExtPt));
	}

	private ServiceRegistry() {
		// Disallow instantiations from outside this class.
		super();
	}

	/**
	 * Access the ServiceRegistry's singleton instance.
	 * 
	 * @return the singleton instance of the ServiceRegistry.
	 */
	public static ServiceRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * @see com.ibm.esupport.client.registry.SWEntityAssnRegistry#add(com.ibm.esupport.client.registry.IRegistryIdentifier,
	 *      java.lang.Object)
	 */
	public boolean add(IRegistryIdentifier identifier, Object supportModule) {
		// Only ServiceDataEntry values ever reach the entry map, which is what lets
		// getServiceResource cast every looked-up entry without checking. Any other module is
		// refused with false and is not stored.
		if (supportModule instanceof ServiceDataEntry) {
			return super.add(identifier, supportModule);
		} else {
			return false;
		}
	}

	/** The registered service products */
	private ProductDescriptor[] serviceProducts;

	/**
	 * Get the array of IProductDescriptors for the serviceable products
	 * contained in the registry.
	 * 
	 * @return a <code>ProductDescriptor</code> array or zero length array if
	 *         none.
	 */
	public ProductDescriptor[] getServiceProducts() {
		// Computed on the first call and reused afterwards; nothing in this class clears it, so
		// products registered later are not picked up.
		if (serviceProducts == null)
			serviceProducts = ProductRegistry.getInstance()
					.getIntersectProductsFrom(getInstance());
		return serviceProducts;
	}

	/**
	 * Get the service resources information for the specified entityId.
	 * 
	 * @param entityId
	 *            the unique id for a serviceable entity
	 * @return the {@link ServiceResourcesDescriptor} for the entity identified
	 *         by the <code>entityId</code> parameter or null if the id is
	 *         invalid.
	 */
	public ServiceResourcesDescriptor getServiceResource(final String entityId) {
		try {
			// An id that cannot be parsed is logged at SEVERE and yields null rather than an
			// exception.
			return getServiceResource(new SWEntityIdentifier(entityId));
		} catch (InvalidEntityIdentifierException e) {
			logger.log(Level.SEVERE, NLS.bind(
					Messages.INVALID_ENTITYID, e.getEntityIdentifier()), e);
			return null;
		}
	}

	/**
	 * Get the service resources information for the specified SWEntityIdentifier.
	 * 
	 * @param id the unique SWEntityIdentifier for a serviceable entity
	 * @return the {@link ServiceResourcesDescriptor} for the entity identified
	 *         by the <code>SWEntityIdentifier</code> parameter.
	 */
	public ServiceResourcesDescriptor getServiceResource(final SWEntityIdentifier id) {
		/*
		 * the manifest contains 3 possible types of ids (release, version and
		 * primary), so lookup each type and replace the ones we want if there
		 * is one.
		 */

		SWEntityIdentifier itemId = new SWEntityIdentifier(
				id.getPrimaryIdentifierToken(), id.getVersionIdentifierToken(),
				id.getReleaseIdentifierToken());
		// Each level is looked up with a progressively shorter key. For primary P, version V and
		// release R the keys are (P,V,R), then (P,V,null), then (P,null,null). A level the id does
		// not specify stays null in the descriptor. The narrowing depends on this release,
		// version, primary order.
		ServiceDataEntry primaryData = null;
		ServiceDataEntry versionData = null;
		ServiceDataEntry releaseData = null;
		if (id.isReleaseIdSpecific()) {
			releaseData = (ServiceDataEntry) getEntries().get(itemId);
			itemId = new SWEntityIdentifier(itemId.getPrimaryIdentifierToken(), itemId
					.getVersionIdentifierToken(), null);
		}

		if (id.isVersionIdSpecific()) {
			versionData = (ServiceDataEntry) getEntries().get(itemId);
			itemId = new SWEntityIdentifier(itemId.getPrimaryIdentifierToken(), null, null);
		}

		if (id.isPrimaryIdSpecific())
			primaryData = (ServiceDataEntry) getEntries().get(itemId);

		return new ServiceResourcesDescriptor(primaryData, versionData,
				releaseData);
	}

	/**
	 * Returns an array of resources for all products installed in the system.
	 * <br>
	 * 
	 * @return Returns an array of ServiceResourcesDescriptor for all products
	 *         installed in the system.
	 */
	public ServiceResourcesDescriptor[] getServiceResources() {
		// This is the same object as this, since the class is a singleton.
		ServiceRegistry registry = ServiceRegistry.getInstance();
		ProductDescriptor[] products = this.getServiceProducts();
		// The set collapses descriptors that are equal, and the order of the returned array is
		// unspecified.
		HashSet resources = new HashSet();

		for (int i = 0; i < products.length; i++) {
			resources.add(registry.getServiceResource(products[i].getUniqueId()));
		}
		return (ServiceResourcesDescriptor[]) resources
				.toArray(new ServiceResourcesDescriptor[resources.size()]);
	}

		/**
		 * Returns an array of CollectorConfiguration objects for all products installed in the system.
		 * <br>
		 * 
		 * @return Returns an array of CollectorConfiguration for all products
		 *         installed in the system.
		 */
		public CollectorConfiguration[] getCollectorServiceResources() {
			// Products without a collector configuration contribute nothing. Equal configurations
			// are kept once, in no particular order.
			HashSet resources = new HashSet();
			ProductDescriptor[] products = this.getServiceProducts();
			for (int i = 0; i < products.length; i++) {
				String productId = products[i].getUniqueId();
				ServiceRegistry registry = ServiceRegistry.getInstance();
				ServiceResourcesDescriptor resource = registry.getServiceResource(productId);
				if (resource.getCollectorConfig()!=null)
					resources.add(resource.getCollectorConfig());
				} 
				
			return (CollectorConfiguration[]) resources
					.toArray(new CollectorConfiguration[resources.size()]);
		}

	/**
	 * Get the name of an existing configuration file, which is associated with
	 * the entity specified by the parameter. A typical resource would be
	 * something like a .cfg file, or other file associated with the service.
	 * 
	 * @param entityId
	 *            the entity associated with the resourcePath of the resource.
	 * @param resourcePath
	 *            the path to the resource, relative to the root of the plugin
	 *            containing the resource.
	 * @return the name of a configuration file, which is associated with the
	 *         entity specified by the parameter.
	 */
	public static String getResourceLocation(final String entityId,
			final String resourcePath) {
		// Extensions are scanned in registry order and the first associated swEntityAssn wins. An
		// exception skips the rest of that extension's elements, is logged, and the scan moves on
		// to the next extension. The result is null when nothing matches.
		IExtension[] extensions = Platform.getExtensionRegistry()
				.getExtensionPoint(
						"com.ibm.esupport.service.core.serviceResources")
				.getExtensions();
		String resourceName = null;
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();

			try {
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					if (element.getName().compareTo("swEntityAssn") == 0) {
						String anEntityId = element
								.getAttribute("taxonomyRefId");
						IConfigurationElement[] releases = element
								.getChildren("swEntityRelease");
						String releaseRefId = null;
						String versionRefId = null;
						String plugin = null;
						SWEntityIdentifier entId;
						if (releases.length > 0) {
							// Only the first swEntityRelease child is read. plugin is just a
							// temporary for its releaseRefId and versionRefId attributes.
							plugin = releases[0].getAttribute("releaseRefId");
							releaseRefId = plugin;
							plugin = releases[0].getAttribute("versionRefId");
							versionRefId = plugin;
							entId = new SWEntityIdentifier(anEntityId,
									versionRefId, releaseRefId);
						} else
							entId = new SWEntityIdentifier(anEntityId);

						// The entityId is parsed inside the try, so an unparsable id is logged
						// once per extension and the method ends up returning null.
						if (new SWEntityIdentifier(entityId)
								.isAssociatedWith(entId)) {
							Bundle bundle = Platform
									.getBundle(extensions[i]
											.getNamespaceIdentifier());
							// resourcePath is relative to the root of the bundle that contributed
							// the matching extension, not the bundle that owns this class.
							URL url = FileLocator
									.resolve(bundle.getResource(resourcePath));
							resourceName = new File(url.getFile())
									.getAbsolutePath();
							return resourceName;
						}
					}
				}
			} 
			catch (IOException e)
			{
				logger.log(Level.WARNING, NLS.bind(
						Messages.UNKNOWN_RESOURCE,
						extension.getNamespaceIdentifier(), resourcePath), e);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, NLS.bind(
						Messages.UNKNOWN_RESOURCE,
						extension.getNamespaceIdentifier(), resourcePath), e);
			}
		}

		return resourceName;
	}

	public static String getResourceLocationByCollectorConfig(final String entityId,
			final String resourcePath) {
		IExtension[] extensions = Platform.getExtensionRegistry()
				.getExtensionPoint(
						"com.ibm.esupport.service.core.serviceResources")
				.getExtensions();
		String resourceName = null;
		// This flag is never reset. Once any collectorConfig element has been seen, in this
		// extension or an earlier one, every later swEntityAssn may match. A collectorConfig
		// listed after the matching swEntityAssn does not count.
		boolean glassFishCheck = false;
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();

			try {
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					if (element.getName().compareTo("collectorConfig") == 0) {
						glassFishCheck = true;
					}
					if (element.getName().compareTo("swEntityAssn") == 0) {
						String anEntityId = element
								.getAttribute("taxonomyRefId");
						IConfigurationElement[] releases = element
								.getChildren("swEntityRelease");
						String releaseRefId = null;
						String versionRefId = null;
						String plugin = null;
						SWEntityIdentifier entId;
						if (releases.length > 0) {
							plugin = releases[0].getAttribute("releaseRefId");
							releaseRefId = plugin;
							plugin = releases[0].getAttribute("versionRefId");
							versionRefId = plugin;
							entId = new SWEntityIdentifier(anEntityId,
									versionRefId, releaseRefId);
						} else
							entId = new SWEntityIdentifier(anEntityId);

						if (new SWEntityIdentifier(entityId)
								.isAssociatedWith(entId) && (glassFishCheck)) {
							Bundle bundle = Platform
									.getBundle(extensions[i]
											.getNamespaceIdentifier());
							URL url = FileLocator
									.resolve(bundle.getResource(resourcePath));
							resourceName = new File(url.getFile())
									.getAbsolutePath();
							return resourceName;
						}
					}
				}
			} 
			catch (IOException e)
			{
				logger.log(Level.WARNING, NLS.bind(
						Messages.UNKNOWN_RESOURCE,
						extension.getNamespaceIdentifier(), resourcePath), e);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, NLS.bind(
						Messages.UNKNOWN_RESOURCE,
						extension.getNamespaceIdentifier(), resourcePath), e);
			}
		}

		return resourceName;
	}

	/**
	 * Get the location of the plugin specified by the parameter.
	 * 
	 * @param pluginId
	 *            the name of the plugin.
	 * @return the location of the plugin specified by the parameter.
	 */
	public static String getPluginLocation(String pluginId) {
		String pluginName = null;
		try {
			Bundle bundle = Platform.getBundle(pluginId);
			if (bundle == null) {
				// A missing bundle is turned into an exception so the catch below logs it at INFO
				// and the method returns null.
				throw new NullPointerException(
						"Platform returned null getting bundle for " + pluginId);
			}

			// The empty path locates the bundle's root, so the result is the plugin's install
			// directory on disk.
			Path path = Path.EMPTY;
			URL url = FileLocator.find(bundle, path, null);
			url = FileLocator.resolve(url);
			pluginName = new File(url.getFile()).getAbsolutePath();

		} catch (Exception e) {
			logger.log(Level.INFO, NLS.bind(
					Messages.UNKNOWN_BUNDLEID, pluginId), e);
		}
		return pluginName;
	}

	/**
	 * Get the plugins which are required by the plugin specified by the
	 * parameter. The method looks in the service resources for entries which
	 * are associated with the specified entityId. Given a serviceable entity,
	 * we need to determine if there are prerequisite plugins. We do that by
	 * retrieving the serviceable plugin that handles the specified entity. This
	 * is extracted from the XML registry based on the entityId registered for
	 * those serviceable plugins. Then we simply query the plugin for its
	 * dependencies and return them.
	 * <p>
	 * 
	 * @param pluginId
	 *            unique id for plugin
	 * @return Returns a String[] containing the names of the plugins required
	 *         by the plugin specified by the parameter, or a zero length array
	 *         if none or null.
	 */
	public static String[] findRequiredBundles(String pluginId) {
		// This is returned when nothing matches, when the matching bundle has no Require-Bundle
		// header, or when anything fails.
		String[] requiredPlugins = new String[0];
		try {
			// query the service resources for the plugin.
			IExtension[] extensions = Platform.getExtensionRegistry()
					.getExtensionPoint(
							"com.ibm.esupport.service.core.serviceResources")
					.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];
				IConfigurationElement[] elements = extension
						.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					// we are only interested in the swEntityAssn
					if (element.getName().compareTo("swEntityAssn") == 0) {
						String anEntityId = element
								.getAttribute("taxonomyRefId");
						IConfigurationElement[] releases = element
								.getChildren("swEntityRelease");
						String releaseRefId = null;
						String versionRefId = null;
						String plugin = null;
						SWEntityIdentifier entId;
						if (releases.length > 0) {
							plugin = releases[0].getAttribute("releaseRefId");
							releaseRefId = plugin;
							plugin = releases[0].getAttribute("versionRefId");
							versionRefId = plugin;
							entId = new SWEntityIdentifier(anEntityId,
									versionRefId, releaseRefId);
						} else
							entId = new SWEntityIdentifier(anEntityId);

						// pluginId is matched against the entity association, not against a bundle
						// id. The dependencies returned belong to the bundle that contributed the
						// matching extension.
						if (new SWEntityIdentifier(pluginId)
								.isAssociatedWith(entId)) {
							// found the plugin,our file is loaded, now return
							// the list of plugins it depends on.
							Bundle bundle = Platform
									.getBundle(extensions[i]
											.getNamespaceIdentifier());
							String requiredBundleHeader = bundle
									.getHeaders().get(
											Constants.REQUIRE_BUNDLE);
							// parseHeader yields null when the header is absent. getValue drops
							// attributes, so an entry such as
							// org.eclipse.core.runtime;bundle-version="3.2.0" becomes
							// org.eclipse.core.runtime.
							ManifestElement[] elementArr = ManifestElement
									.parseHeader(Constants.REQUIRE_BUNDLE,
											requiredBundleHeader);
							if (elementArr != null) {
								String[] arr = new String[elementArr.length];
								for (int n = 0; n < elementArr.length; n++) {
									arr[n] = elementArr[n].getValue();
								}
								return arr;
							} else
								return requiredPlugins;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, NLS.bind(
					Messages.PREREQ_PLUGINS_NOT_DETERMINED, pluginId), e);
		}
		return requiredPlugins;
	}
	
	/**
	 * Get the plugins which are required by the plugin specified by the
	 * parameter. The method looks in the service resources for entries which
	 * are associated with the specified entityId. Given a serviceable entity,
	 * we need to determine if there are prerequisite plugins. We do that by
	 * retrieving the serviceable plugin that handles the specified entity. This
	 * is extracted from the XML registry based on the entityId registered for
	 * those serviceable plugins. Then we simply query the plugin for its
	 * dependencies and return them.
	 * <p>
	 * 
	 * @param pluginId
	 *            unique id for plugin
	 * @return Returns a String[] containing the names of the plugins required
	 *         by the plugin specified by the parameter, or a zero length array
	 *         if none or null.
	 */
	public static String[] findRequiredBundlesByCollectorConfig(String pluginId) {
		// Same sticky rule as in getResourceLocationByCollectorConfig: a collectorConfig element
		// must come before the matching swEntityAssn in scan order, and once seen it applies to
		// all later extensions.
		boolean glassFishCheck = false;
		String[] requiredPlugins = new String[0];
		try {
			// query the service resources for the plugin.
			IExtension[] extensions = Platform.getExtensionRegistry()
					.getExtensionPoint(
							"com.ibm.esupport.service.core.serviceResources")
					.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];
				IConfigurationElement[] elements = extension
						.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					if (element.getName().compareTo("collectorConfig") == 0) {
						glassFishCheck = true;
					}
					if (element.getName().compareTo("swEntityAssn") == 0) {
						String anEntityId = element
								.getAttribute("taxonomyRefId");
						IConfigurationElement[] releases = element
								.getChildren("swEntityRelease");
						String releaseRefId = null;
						String versionRefId = null;
						String plugin = null;
						SWEntityIdentifier entId;
						if (releases.length > 0) {
							plugin = releases[0].getAttribute("releaseRefId");
							releaseRefId = plugin;
							plugin = releases[0].getAttribute("versionRefId");
							versionRefId = plugin;
							entId = new SWEntityIdentifier(anEntityId,
									versionRefId, releaseRefId);
						} else
							entId = new SWEntityIdentifier(anEntityId);

						if (new SWEntityIdentifier(pluginId)
								.isAssociatedWith(entId) && (glassFishCheck)) {
							// found the plugin,our file is loaded, now return
							// the list of plugins it depends on.
							Bundle bundle = Platform
									.getBundle(extensions[i]
											.getNamespaceIdentifier());
							String requiredBundleHeader = bundle
									.getHeaders().get(
											Constants.REQUIRE_BUNDLE);
							ManifestElement[] elementArr = ManifestElement
									.parseHeader(Constants.REQUIRE_BUNDLE,
											requiredBundleHeader);
							if (elementArr != null) {
								String[] arr = new String[elementArr.length];
								for (int n = 0; n < elementArr.length; n++) {
									arr[n] = elementArr[n].getValue();
								}
								return arr;
							} else
								return requiredPlugins;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, NLS.bind(
					Messages.PREREQ_PLUGINS_NOT_DETERMINED, pluginId), e);
		}
		return requiredPlugins;
	}
	/**
	 * Get the plugins which are required by the plugin specified by the
	 * parameter. The method looks in the service resources for entries which
	 * are associated with the specified entityId. Given a serviceable entity,
	 * we need to determine if there are prerequisite plugins. We do that by
	 * retrieving the serviceable plugin that handles the specified entity. This
	 * is extracted from the XML registry based on the entityId registered for
	 * those serviceable plugins. Then we simply query the plugin for its
	 * dependencies and return them.
	 * <p>
	 * 
	 * @param pluginId
	 *            unique id for plugin
	 * @return Returns a String[] containing the names of the plugins required
	 *         by the plugin specified by the parameter, or a zero length array
	 *         if none or null.
	 */
	public static String[] findRequiredBundlesByPluginId(String pluginId) {
		String[] requiredPlugins = new String[0];
		try {
			// Unlike the other finders, pluginId here is a bundle symbolic name. An unknown bundle
			// fails at getHeaders, and that failure is logged and answered with an empty array.
			Bundle bundle = Platform
					.getBundle(pluginId);
			String requiredBundleHeader = bundle.getHeaders()
					.get(Constants.REQUIRE_BUNDLE);
			ManifestElement[] elementArr = ManifestElement
					.parseHeader(Constants.REQUIRE_BUNDLE,
							requiredBundleHeader);
			if (elementArr != null) {
				String[] arr = new String[elementArr.length];
				for (int n = 0; n < elementArr.length; n++) {
					arr[n] = elementArr[n].getValue();
				}
				return arr;
			} 
			
		} catch (Exception e) {
			logger.log(Level.WARNING, NLS.bind(
					Messages.PREREQ_PLUGINS_NOT_DETERMINED, pluginId), e);
		}
		return requiredPlugins;
	}

	/**
	 * Determines if the system has any ftp configured products.
	 * 
	 * @return true, if system has any ftp configured products, false otherwise.
	 */
	public boolean isFtpConfigured() {
		// Stops at the first product with an FTP element, so the result equals
		// getFtpConfiguredProducts().length > 0 without building the array.
		boolean found = false;
		ServiceRegistry registry = ServiceRegistry.getInstance();
		ProductDescriptor[] products = this.getServiceProducts();

		for (int i = 0; i < products.length; i++) {
			ServiceResourcesDescriptor resource = registry
					.getServiceResource(products[i].getUniqueId());
			if (resource.getXferConfig() == null)
				continue;
			if (resource.getXferConfig().getFtpConfig() == null)
				continue;
			found = true;
			break;
		}
		return found;
	}

	/**
	 * Determines if the system has any email configured products.
	 * 
	 * @return true, if system has any email configured products, false
	 *         otherwise.
	 */
	public boolean isEmailConfigured() {
		// Stops at the first product with an email element, so the result equals
		// getEmailConfiguredProducts().length > 0.
		boolean found = false;
		ServiceRegistry registry = ServiceRegistry.getInstance();
		ProductDescriptor products[] = this.getServiceProducts();

		for (int i = 0; i < products.length; i++) {
			ServiceResourcesDescriptor resource = registry
					.getServiceResource(products[i].getUniqueId());
			if (resource.getXferConfig() == null)
				continue;
			if (resource.getXferConfig().getEmailConfig() == null)
				continue;
			found = true;
			break;
		}
		return found;
	}

	/**
	 * Get an IProductDescriptor array of {@link ProductDescriptor}s which have
	 * an email element configured in the service resources. If there are none,
	 * return an zero length array.
	 * 
	 * @return the array of ProductDescriptors which support xfer via email or a
	 *         zero length array if there are none.
	 */
	public ProductDescriptor[] getEmailConfiguredProducts() {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		ProductDescriptor products[] = this.getServiceProducts();
		// A set is used so a product is listed once; the array order is unspecified.
		HashSet set = new HashSet();
		for (int i = 0; i < products.length; i++) {
			ServiceResourcesDescriptor resource = registry
					.getServiceResource(products[i].getUniqueId());
			if (resource.getXferConfig() == null)
				continue;
			if (resource.getXferConfig().getEmailConfig() == null)
				continue;
			set.add(products[i]);
		}
		return (ProductDescriptor[]) set.toArray(new ProductDescriptor[set
				.size()]);
	}

	/**
	 * Get an IProductDescriptor array of {@link ProductDescriptor}s which have
	 * an ftp element configured in the service resources. If there are none,
	 * return an zero length array.
	 * 
	 * @return the array of ProductDescriptors which support xfer via ftp or a
	 *         zero length array if there are none.
	 */
	public ProductDescriptor[] getFtpConfiguredProducts() {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		ProductDescriptor products[] = this.getServiceProducts();
		// A set is used so a product is listed once; the array order is unspecified.
		HashSet set = new HashSet();
		for (int i = 0; i < products.length; i++) {
			ServiceResourcesDescriptor resource = registry
					.getServiceResource(products[i].getUniqueId());
			if (resource.getXferConfig() == null)
				continue;
			if (resource.getXferConfig().getFtpConfig() == null)
				continue;
			set.add(products[i]);
		}
		return (ProductDescriptor[]) set.toArray(new ProductDescriptor[set
				.size()]);
	}

	/**
	 * Get the FtpConfiguration for the specified entity.
	 * 
	 * @param productId
	 *            the productId whose data we want to retrieve.
	 * 
	 * @return the FtpConfiguration or null if none is defined for this entity.
	 */
	public FtpConfiguration getFtpConfig(String productId) {
		// Either the transfer configuration or its FTP part may be absent, and each case yields
		// null.
		ServiceResourcesDescriptor resource = getServiceResource(productId);
		if (resource.getXferConfig() == null)
			return null;
		if (resource.getXferConfig().getFtpConfig() == null)
			return null;
		return resource.getXferConfig().getFtpConfig();
	}

	/**
	 * Get the FtpConfiguration for the specified SWEntityIdentifier.
	 * 
	 * @param id
	 *            the identifier whose data we want to retrieve.
	 * 
	 * @return the FtpConfiguration or null if none is defined for this entity.
	 */
	public FtpConfiguration getFtpConfig(final SWEntityIdentifier id) {
		ServiceResourcesDescriptor resource = getServiceResource(id);
		if (resource.getXferConfig() == null)
			return null;
		if (resource.getXferConfig().getFtpConfig() == null)
			return null;
		return resource.getXferConfig().getFtpConfig();
	}

	/**
	 * Get the email address for the specified entity.
	 * 
	 * @param productId
	 *            the productId whose data we want to retrieve.
	 *@return the String email address.
	 */
	public String getEmailAddress(String productId) {
		// A product whose transfer configuration has no email part yields null rather than an
		// empty string.
		ServiceResourcesDescriptor resource = getServiceResource(productId);
		if (resource.getXferConfig() == null)
			return null;
		if (resource.getXferConfig().getEmailConfig() == null)
			return null;
		return resource.getXferConfig().getEmailConfig().getEmail();
	}

	/**
	 * Get the email address for the specified entity.
	 * 
	 * @param id
	 *            the identifier whose data we want to retrieve.
	 * 
	 * @return the String email address.
	 */
	public String getEmailAddress(final SWEntityIdentifier id) {
		ServiceResourcesDescriptor resource = getServiceResource(id);
		if (resource.getXferConfig() == null)
			return null;
		if (resource.getXferConfig().getEmailConfig() == null)
			return null;
		return resource.getXferConfig().getEmailConfig().getEmail();
	}

	public static String getSysCollectorLabel() {
		// The location is used only as a presence test: null means the bundle is missing or could
		// not be resolved, and then the label is null too.
		String autoPDLocation = getPluginLocation("com.ibm.autopd.core");
		if (autoPDLocation != null) {
			String bundleName = "autopdtoolstrings_system";
			String key = "System";
			String defaultValue = key;
			// When no translation is found, the key itself is returned, so the label is "System".
			String value = LanguageSupport.getTranslatedStr(key, bundleName);
			if (value == null) {
				value = defaultValue;
			}
			return value;

		} else {
			return null;
		}
	}

	public static String getSysCollectorMenu() {
		// Same presence test as getSysCollectorLabel. With no translation the menu text falls back
		// to "System_General_Collector".
		String autoPDLocation = getPluginLocation("com.ibm.autopd.core");
		if (autoPDLocation != null) {
			String bundleName = "autopdtoolstrings_system";
			String key = "System_General_Collector";
			String defaultValue = key;
			String value = LanguageSupport.getTranslatedStr(key, bundleName);
			if (value == null) {
				value = defaultValue;
			}
			return value;

		} else {
			return null;
		}
	}
}

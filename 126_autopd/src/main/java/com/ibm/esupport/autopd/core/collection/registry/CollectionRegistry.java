package com.ibm.esupport.autopd.core.collection.registry;

import com.ibm.autopd.utils.LanguageSupport;
import com.ibm.esupport.autopd.core.internal.AutoPDEsupportLogger;
import com.ibm.esupport.autopd.core.nls.Messages;
import com.ibm.esupport.autopd.model.collection.CollectionConfiguration;
import com.ibm.esupport.autopd.model.collection.CollectionDataEntry;
import com.ibm.esupport.autopd.model.collection.CollectionResourcesDescriptor;
import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.registry.IModelRegistry;
import com.ibm.esupport.client.registry.IRegistryIdentifier;
import com.ibm.esupport.client.registry.InvalidEntityIdentifierException;
import com.ibm.esupport.client.registry.ProductRegistry;
import com.ibm.esupport.client.registry.RegistryLoaderFactory;
import com.ibm.esupport.client.registry.SWEntityAssnRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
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
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class CollectionRegistry extends SWEntityAssnRegistry implements IModelRegistry {
	
	private static Logger logger = AutoPDEsupportLogger.logger;

	private static final CollectionRegistry INSTANCE = new CollectionRegistry();
	
	private static final IExtensionPoint svcResourcesExtPt =
		Platform.getExtensionRegistry().getExtensionPoint("com.ibm.esupport.autopd.core.dataCollection");
	
	/** The Collection Service Products. This may be a subset of the Products that are supported by the AutoPD ESupport Client. **/
	private ProductDescriptor[] serviceProducts;

	static {
		// This block must stay below the declarations of INSTANCE and svcResourcesExtPt. Static
		// initializers run in textual order, so moving it above them would register a null
		// registry or a null extension point with the loader.
		RegistryLoaderFactory.registerRegistryLoader(INSTANCE, new CollectionRegistryLoader(svcResourcesExtPt));
	}

	/**
	 * Private constructor.
	 * Use {@link #getInstance()} to retrieve the instance.
	 */
	private CollectionRegistry() {}
	
	/**
	 * Get the static instance.
	 * @return The static instance of the {@link CollectionRegistry}
	 */
	public static CollectionRegistry getInstance() {
		return INSTANCE;
	}

	/** {@inheritDoc} **/
	@Override
	public boolean add(IRegistryIdentifier entityId, Object ad) {
		// Prevent non-{@link CollectionDataEntry}s from being added
		if (ad instanceof CollectionDataEntry) {
			// Only CollectionDataEntry values are stored. This is what lets getServiceResource
			// cast every entry it reads without checking the type; a rejected value returns false
			// and leaves the registry unchanged.
			return super.add(entityId, ad);
		}
		return false;
	}

	/**
	 * Get all of the Products supported by AutoPD ESupport Collection API specifically. This is a subset of the products supported by the ESupport Client
	 * (see {@link ProductRegistry}).  The Collection Service Products registry is created on demand when this method is invoked, and then cached for
	 * future invocations.
	 * @return The {@link ProductDescriptor} array contained in the {@link CollectionRegistry} instance.
	 */
	public ProductDescriptor[] getServiceProducts() {
		// The intersection is computed on the first call and kept. Nothing here recomputes it, so
		// products registered later are not reflected. There is no synchronization, so concurrent
		// first calls may each compute it.
		if (serviceProducts == null) {
			serviceProducts = ProductRegistry.getInstance().getIntersectProductsFrom(getInstance());
		}
		return serviceProducts;
	}
	
	/**
	 * Get the proper Collection Service Resources for the given entity ID - see {@link CollectionServicesExtension#NS_ID}, 
	 * {@link CollectionServicesExtension#REL_ID}, and {@link CollectionServicesExtension#VERSION_ID}.  This method assumes the entity ID
	 * is of the highest resolution within the primary product component - i.e. it will attempt to find an exact match on the release first,
	 * then the version, then the primary.
	 * @param entityId The id of the service products to be returned as a {@link String}; the identifier must be a legal {@link SWEntityIdentifier}
	 * instance.
	 * @return The {@link CollectionResourcesDescriptor} associated with <code>entityId</code>, or null if the identifier is invalid.
	 */
	public CollectionResourcesDescriptor getServiceResource(String entityId) {
		// An unparseable id is logged as SEVERE and mapped to null here, instead of the exception
		// reaching the caller.
		try {
			return getServiceResource(new SWEntityIdentifier(entityId));
		} catch (InvalidEntityIdentifierException iee) {
			logger.log(Level.SEVERE, NLS.bind(Messages.INVALID_ENTITYID, iee.getEntityIdentifier()), iee);
			return null;
		}
	}
	
	/**
	 * Get the proper Collection Service Resources for the given entity ID - see {@link SWEntityIdentifier},
	 * {@link CollectionServicesExtension#NS_ID}, {@link CollectionServicesExtension#REL_ID}, {@link CollectionServicesExtension#VERSION_ID},
	 * returning the collection configuration for all associated entity identifier resolutions.
	 * @param entityId The {@link SWEntityIdentifier} representing the entity for which collection resources are being requested.
	 * @return The {@link CollectionResourcesDescriptor} associated with <code>entityId</code>.
	 */
	public CollectionResourcesDescriptor getServiceResource(SWEntityIdentifier entityId) {
		
		/**
		 * First, create the tier resolution chain (which includes same-level resolutions after the "main" resolution defined by <code>entityId</code>).
		 */
		SWEntityIdentifier fullResolution = new SWEntityIdentifier(entityId.getPrimaryIdentifierToken(),
				entityId.getVersionIdentifierToken(), entityId.getReleaseIdentifierToken());
		// These two keys are left unassigned on purpose. Each if/else below assigns both branches,
		// so each key is set before use. Example: for an id with tokens (P, V, R), the release
		// entry is looked up under (P, V, R), the version entry under (P, V, null) and the primary
		// entry under (P, null, null). For an id with only P, the version step is skipped and the
		// primary key stays the full resolution.
		SWEntityIdentifier versionLevelResolution;
		SWEntityIdentifier primaryLevelResolution;

		// Initialize the tier resolutions to <code>null</code> to indicate that they may not exist
		CollectionDataEntry primaryResourceEntry = null;
		CollectionDataEntry versionResourceEntry = null;
		CollectionDataEntry releaseResourceEntry = null;
		
		// The order is release, then version, then primary, because each step derives the next
		// coarser key from the one before. Reordering these blocks would read the lookup keys
		// before they are set.
		if (entityId.isReleaseIdSpecific()) {
			// Get the release resources, if they exist
			releaseResourceEntry = (CollectionDataEntry) getEntries().get(fullResolution);
			// We know now that at least the version level resolution exists
			versionLevelResolution = new SWEntityIdentifier(fullResolution.getPrimaryIdentifierToken(), fullResolution.getVersionIdentifierToken(), null);
		} else {
			// There is no release-level resolution, so the full resolution will be the same identifier as the version-level resolution
			versionLevelResolution = fullResolution;
		}
		if (entityId.isVersionIdSpecific()) {
			// Get the version resources, if they exist
			versionResourceEntry = (CollectionDataEntry) getEntries().get(versionLevelResolution);
			// We know now that at least the primary level resolution exists
			primaryLevelResolution = new SWEntityIdentifier(versionLevelResolution.getPrimaryIdentifierToken(), null, null);
		} else {
			// There is no version-level resolution, so the version-level resolution will be the same identifier as the primary-level resolution
			primaryLevelResolution = versionLevelResolution;
		}
		if (entityId.isPrimaryIdSpecific()) {
			// Get the primary resources, if they exist
			primaryResourceEntry = (CollectionDataEntry) getEntries().get(primaryLevelResolution);
		} 
		
		// A tier with no registered entry, or one that the id does not specify, is passed as null.
		// The descriptor always exists, but any of its three entries may be absent.
		return new CollectionResourcesDescriptor(primaryResourceEntry, versionResourceEntry, releaseResourceEntry);
	}
	
	/**
	 * Get a collection of the collection resources for all service products that are declared by the Collection API extension point.
	 * @return The {@link CollectionResourcesDescriptor} array contained in the {@link CollectionRegistry} instance.
	 */
	public CollectionResourcesDescriptor[] getServiceResources() {
		// Because this class is a singleton, cR is the same object as this.
		CollectionRegistry cR = getInstance();
		ProductDescriptor[] sPs = getServiceProducts();
		// The HashSet collapses descriptors that are equal under CollectionResourcesDescriptor's
		// equals/hashCode. The returned array can therefore be shorter than the product list, and
		// its order is unspecified.
		Set<CollectionResourcesDescriptor> svcResources = new HashSet<CollectionResourcesDescriptor>();
		for (int index = 0; index < sPs.length; index++) {
			String productId = sPs[index].getUniqueId();
			svcResources.add(cR.getServiceResource(productId));
		}
		return svcResources.toArray(new CollectionResourcesDescriptor[svcResources.size()]);
	}
	
	/**
	 * Get a collection of the collector service resources for the {@link CollectionConfiguration#getCollectorClass}'s.
	 * @return The {@link CollectionConfiguration} array contained in the {@link CollectionRegistry} instance.
	 */
	public CollectionConfiguration[] getCollectorServiceResources() {
		// As above, the set removes duplicate configurations, and the order of the array is
		// unspecified.
		Set<CollectionConfiguration> collectorResources = new HashSet<CollectionConfiguration>();
		ProductDescriptor[] sPs = getServiceProducts();
		for (int index = 0; index < sPs.length; index++) {
			String productId = sPs[index].getUniqueId();
			CollectionResourcesDescriptor crd = getInstance().getServiceResource(productId);
			if (crd.getCollectorConfig() != null) {
				collectorResources.add(crd.getCollectorConfig());
			}
		}
		return collectorResources.toArray(new CollectionConfiguration[collectorResources.size()]);
	}
	
	/**
	 * Return the path of a collection resource as returned from the collection configuration based on
	 * the identifier (same as the {@link #getServiceResource(SWEntityIdentifier)}, full resource).
	 * @param entityId The entity id to get the resource location.
	 * @param resourceName The resource name that will be returned.
	 * @return The path to the collection resource, null if not found.
	 */

	public static String getResourceLocation(String entityId, String resourceName) {
		// The scan visits extensions in registry order and returns on the first swEntityAssn
		// associated with entityId. Later matches are never consulted.
		IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.esupport.autopd.core.dataCollection").getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];                        
			IConfigurationElement[] elements = extension.getConfigurationElements();
			// The try sits inside the extension loop. A failure while reading one extension is
			// logged, the rest of that extension's elements are skipped, and the scan continues
			// with the next extension.
			try {
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					if (element.getName().compareTo("swEntityAssn") == 0) {
						String primaryId = element.getAttribute("taxonomyRefId");
						IConfigurationElement[] releaseInfos = element.getChildren("swEntityRelease");								
						String releaseId = null;
						String versionId = null;
						SWEntityIdentifier id = null;

						// Only the first swEntityRelease child is used; any further ones are
						// ignored. Without one, the association is keyed on the primary id alone.
						if (releaseInfos.length > 0) {
							releaseId = releaseInfos[0].getAttribute("releaseRefId");
							versionId = releaseInfos[0].getAttribute("versionRefId");
							id = new SWEntityIdentifier(primaryId, versionId, releaseId);
						}
						else {
							id = new SWEntityIdentifier(primaryId);
						}
						// This is rebuilt for every element. An invalid entityId therefore throws
						// here once per extension that has a swEntityAssn, and each throw is
						// logged before the method finally returns null.
						SWEntityIdentifier lookupId = new SWEntityIdentifier(entityId);

						if (lookupId.isAssociatedWith(id)) {
							// The extension's namespace is used as the bundle id. The resource is
							// looked up through that bundle, so a missing resource ends in the
							// catch below.
							URL url = Platform.resolve(Platform.getBundle(extensions[i].getNamespace()).getResource(resourceName));
							File file = new File(url.getFile());
							return file.getAbsolutePath();
						}
					}
				}
			} catch (IOException ioe) {
				logger.log(Level.WARNING, NLS.bind(Messages.UNKNOWN_RESOURCE, extension.getNamespaceIdentifier(), resourceName), ioe);
			} catch (Exception e) {
				logger.log(Level.WARNING, NLS.bind(Messages.UNKNOWN_RESOURCE, extension.getNamespaceIdentifier(), resourceName), e);
			}
		}
		return null;
	}
	
	/**
	 * Return the path of a collector configuration based on the identifier (same as the {@link #getServiceResource(SWEntityIdentifier)}, full resource).
	 * @param entityId The entity id to get the resource location.
	 * @return The path to the collection collector class, null if not found.
	 */
	public static String getResourceLocationByCollectorConfig(String entityId) {
		boolean foundCollectorConfig = false;
		IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.esupport.autopd.core.dataCollection").getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];                        
			IConfigurationElement[] elements = extension.getConfigurationElements();
			try {
				// A collectorConfig anywhere in this extension satisfies the check below.
				foundCollectorConfig = hasCollectorConfig(elements);
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					if (element.getName().compareTo("swEntityAssn") == 0){
						String primaryId = element.getAttribute("taxonomyRefId");
						IConfigurationElement[] releaseInfos = element.getChildren("swEntityRelease");								
						SWEntityIdentifier id = null;

						if (releaseInfos.length > 0) {
							String releaseId = releaseInfos[0].getAttribute("releaseRefId");
							String versionId = releaseInfos[0].getAttribute("versionRefId");
							id = new SWEntityIdentifier(primaryId, versionId, releaseId);
						}
						else {
							id = new SWEntityIdentifier(primaryId);
						}
						SWEntityIdentifier lookupId = new SWEntityIdentifier(entityId);

						if (lookupId.isAssociatedWith(id) && foundCollectorConfig) {
							// Path.EMPTY resolves to the root of the contributing bundle, so the
							// result is the bundle's own location rather than a file inside it.
							URL url = Platform.resolve(Platform.find(Platform.getBundle(extensions[i].getNamespace()), Path.EMPTY));
							File file = new File(url.getFile());
							return file.getAbsolutePath();
						}
					}
				}
			}catch (IOException ioe) {
				logger.log(Level.WARNING, NLS.bind(Messages.UNKNOWN_RESOURCE, extension.getNamespaceIdentifier()), ioe);
			} catch (Exception e) {
				logger.log(Level.WARNING, NLS.bind(Messages.UNKNOWN_RESOURCE, extension.getNamespaceIdentifier()), e);
			}
		}
		return null;
	}
	
	/**
	 * Return the absolute path of an installed plugin.
	 * @param pluginId The plugin identifier.
	 * @return The path to the plugin, null if not found.
	 */
	public static String getPluginLocation(String pluginId){
		try {
			Bundle bundle = Platform.getBundle(pluginId);
			if (bundle == null) {
				// This is thrown only so that the catch below treats an unknown id like any other
				// failure: it logs at INFO and returns null. Callers such as getSysCollectorLabel
				// rely on that null.
				throw new NullPointerException("Platform returned null getting bundle for " +pluginId);
			}
			
			URL bundleurl = Platform.resolve(Platform.find(bundle, Path.EMPTY));
			
			File file = new File(bundleurl.getFile());
			return file.getAbsolutePath();
		} catch (Exception e) {
			logger.log(Level.INFO, NLS.bind(Messages.UNKNOWN_BUNDLEID, pluginId), e);
		}
		return null;
	}
	
	/**
	 * Open the jar file a plugin is deployed in.
	 * @param pluginId The plugin identifier.
	 * @return A stream on the plugin jar file, null if the plugin is not deployed as a jar or cannot be resolved.
	 */
	public static InputStream openPluginJarAsStream(String pluginId){
		Bundle bundle = Platform.getBundle(pluginId);
		
		if (bundle == null) {
			// Unlike getPluginLocation, an unknown id here is not caught, and the
			// NullPointerException reaches the caller.
			throw new NullPointerException("Platform returned null getting bundle for " +pluginId);
		}
		
		try {			
			URL bundleurl = FileLocator.resolve(FileLocator.find(bundle, Path.EMPTY, null));
			// Only a bundle deployed as a jar gives a jar: URL. A directory-deployed bundle yields
			// null rather than a stream.
			if (!"jar".equals(bundleurl.getProtocol())) {
				return null;
			}
			
			// The cast cannot fail, because the protocol check above guarantees a jar: URL.
			JarURLConnection connection = (JarURLConnection)bundleurl.openConnection();

			// This opens the whole jar file that contains the bundle, not an entry inside it. The
			// caller owns the stream and must close it.
			return connection.getJarFileURL().openStream();
		} catch (IOException e) {
			logger.log(Level.INFO, NLS.bind(Messages.UNKNOWN_BUNDLEID, pluginId), e);
		}
		
		return null;
	}
	
	/**
	 * Return the bundles required for the collection plugin associated with the given entity ID.
	 * @param entityId The entity to lookup the plugin           
	 * @return The required bundles, or an empty array.
	 */
	public static String[] findRequiredBundles(String entityId) {
		
		try {
			IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.esupport.autopd.core.dataCollection").getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];                        
				IConfigurationElement[] elements = extension.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					if (element.getName().compareTo("swEntityAssn") == 0) {
						String primaryId = element.getAttribute("taxonomyRefId");
						IConfigurationElement[] releaseInfos = element.getChildren("swEntityRelease");								
						String releaseId = null;
						String versionId = null;
						SWEntityIdentifier id = null;

						if (releaseInfos.length > 0) {
							releaseId = releaseInfos[0].getAttribute("releaseRefId");
							versionId = releaseInfos[0].getAttribute("versionRefId");
							id = new SWEntityIdentifier(primaryId, versionId, releaseId);
						}
						else {
							id = new SWEntityIdentifier(primaryId);
						}
						SWEntityIdentifier lookupId = new SWEntityIdentifier(entityId);

						if (lookupId.isAssociatedWith(id)) {
							Bundle bundle = Platform.getBundle(extension.getNamespaceIdentifier());
							// If the bundle is not installed, this throws a NullPointerException.
							// The catch below turns that into a warning and an empty array.
							String value = bundle.getHeaders().get(Constants.REQUIRE_BUNDLE);
							ManifestElement[] requiredBundles;
							// parseHeader gives null when the header is absent, which becomes an
							// empty array. getValue keeps only the bundle name and drops
							// attributes. Example: "org.a;bundle-version=\"1.0\",org.b" gives
							// ["org.a", "org.b"].
							requiredBundles = ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE, value);
							if (requiredBundles != null) {
								String[] namespaces = new String[requiredBundles.length];
								for (int index=0;index < requiredBundles.length; index++) {
									namespaces[index] = requiredBundles[index].getValue();
								}
								return namespaces;
							}
							return new String[0];
						}
					}
				}
			}
			
		}
		catch(Exception e) {
			logger.log(Level.WARNING,NLS.bind(Messages.PREREQ_PLUGINS_NOT_DETERMINED, entityId), e);
		}
		
		return new String[0];
	}
	
	/**
	 * Return the fragments for a plugin based on the pluginId.
	 * @param pluginId a plugin identifier which could have fragments          
	 * @return The required fragments, or an empty array.
	 */
	public static String[] findFragments(String pluginId) {
		
		try {
			Bundle bundle = Platform.getBundle(pluginId);
			Bundle[] fragments = Platform.getFragments(bundle);
			
			// A bundle with no fragments is reported as an empty array rather than null.
			if (fragments != null) {
				String[] symid = new String[fragments.length];
				for (int i = 0; i<fragments.length; i++) {
					symid[i] = fragments[i].getSymbolicName();
				}
				return symid;
			}
			else {
				return new String[0];
			}
			
		}
		catch(Exception e) {
			logger.log(Level.WARNING,NLS.bind(Messages.E_FRAGMENTS_NOT_FOUND, pluginId),e);
		}
		
		return new String[0];
	}
	
	/**
	 * Return the bundles required for a collection plugin, based on the entity ID inferred on the plugin (see {@link CollectionServicesExtension#DEST_BUNDLE_NAME}).
	 * @param entityId The entity ID for the plugin that we are trying to find required bundles for.
	 * @return The required bundles, or an empty array.
	 */
	public static String[] findRequiredBundlesByCollectorConfig(String entityId) {
		
		try {
			IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.esupport.autopd.core.dataCollection").getExtensions();
			boolean collectorConfigResource = false;
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];                        
				IConfigurationElement[] elements = extension.getConfigurationElements();
				collectorConfigResource = hasCollectorConfig(elements);
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					if (element.getName().compareTo("swEntityAssn") == 0) {
						String primaryId = element.getAttribute("taxonomyRefId");
						IConfigurationElement[] releaseInfos = element.getChildren("swEntityRelease");								
						String releaseId = null;
						String versionId = null;
						SWEntityIdentifier id = null;

						if (releaseInfos.length > 0) {
							releaseId = releaseInfos[0].getAttribute("releaseRefId");
							versionId = releaseInfos[0].getAttribute("versionRefId");
							id = new SWEntityIdentifier(primaryId, versionId, releaseId);
						}
						else {
							id = new SWEntityIdentifier(primaryId);
						}
						SWEntityIdentifier lookupId = new SWEntityIdentifier(entityId);

						if (lookupId.isAssociatedWith(id) && collectorConfigResource) {
							Bundle bundle = Platform.getBundle(extension.getNamespaceIdentifier());
							String value = bundle.getHeaders().get(Constants.REQUIRE_BUNDLE);
							ManifestElement[] requiredBundles;
							requiredBundles = ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE, value);
							if (requiredBundles != null) {
								String[] namespaces = new String[requiredBundles.length];
								for (int index=0;index < requiredBundles.length; index++) {
									namespaces[index] = requiredBundles[index].getValue();
								}
								return namespaces;
							}
							return new String[0];
						}
					}
				}
			}
		}
		catch(Exception e) {
			logger.log(Level.WARNING,NLS.bind(Messages.PREREQ_PLUGINS_NOT_DETERMINED, entityId), e);
		}
		
		return new String[0];
	}
	
	/**
	 * Return the bundles required for a collection plugin, based the plugin ID (see {@link CollectionServicesExtension#NS_ID}).
	 * @param pluginId The plugin identifier for the plugin that we are trying to find required bundles for.
	 * @return The required bundles, or an empty array.
	 */
	public static String[] findRequiredBundlesByPluginId(String pluginId) {
		
		try {
			Bundle bundle = Platform.getBundle(pluginId);
			// An unknown plugin id makes bundle null. The resulting NullPointerException is caught
			// below, so the caller gets an empty array plus a warning.
			String value = bundle.getHeaders().get(Constants.REQUIRE_BUNDLE);
			ManifestElement[] requiredBundles;
			requiredBundles = ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE, value);
			if (requiredBundles != null) {
				String[] namespaces = new String[requiredBundles.length];
				for (int index=0;index < requiredBundles.length; index++) {
					namespaces[index] = requiredBundles[index].getValue();
				}
				return namespaces;
			}
			return new String[0];
		}
		catch(Exception e) {
			logger.log(Level.WARNING,NLS.bind(Messages.PREREQ_PLUGINS_NOT_DETERMINED, pluginId), e);
		}
		
		return new String[0];
	}
	
	/**
	 * Plugin for entity resolution to see if the autopd system collector plugin (com.ibm.autopd.core) is available.
	 * @return String for the label when com.ibm.autopd.core is available 
	 */
	public static String getSysCollectorLabel(){
		// The plugin location is only a presence check; its value is not used. A null return means
		// the system collector is not installed.
		String pluginLoc = getPluginLocation("com.ibm.autopd.core");
		if(pluginLoc != null){
			String matchFile = "autopdtoolstrings_system";
			String matchString = "System";
			String translatedStr = LanguageSupport.getTranslatedStr(matchString, matchFile);
			// When no translation exists, the untranslated key is shown.
			if (translatedStr == null) {
				translatedStr = matchString;
			}
        	return translatedStr;			
		}else{
			return null;
		}
	}
	
	/**
	 * Plugin for entity resolution to see if the autopd system collector plugin (com.ibm.autopd.core) is available.
	 * @return String for the menu when com.ibm.autopd.core is available 
	 */
	public static String getSysCollectorMenu(){
		String pluginLoc = getPluginLocation("com.ibm.autopd.core");
		if(pluginLoc != null){
			String matchFile = "autopdtoolstrings_system";
			String matchString = "System_General_Collector";
			String translatedStr = LanguageSupport.getTranslatedStr(matchString, matchFile);
			// As in getSysCollectorLabel, the key itself is the fallback text.
			if (translatedStr == null) {
				translatedStr = matchString;
			}
        	return translatedStr;			
		}else{
			return null;
		}
	}
	
	/**
	 * Return the bundle classpaths for a collection plugin, based the pluginId (see {@link CollectionServicesExtension#NS_ID}).
	 * @param pluginId The plugin identifier for the plugin that we are trying to find bundle-classpaths for.
	 * @return The required bundle classpaths, or an empty array.
	 */
	public static String[] findBundleClasspathByPluginId(String pluginId) {
		try {
			Bundle bundle = Platform.getBundle(pluginId);
			String value = bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH);
			ManifestElement[] bundleClasspaths;
			// Example: a header of ".,lib/a.jar" gives [".", "lib/a.jar"]. An absent header gives
			// an empty array.
			bundleClasspaths = ManifestElement.parseHeader(Constants.BUNDLE_CLASSPATH, value);
			if (bundleClasspaths != null) {
				String[] classpaths = new String[bundleClasspaths.length];
				for (int index=0;index < bundleClasspaths.length; index++) {
					classpaths[index] = bundleClasspaths[index].getValue();
				}
				return classpaths;
			}
			return new String[0];
		}
		catch(Exception e) {
			logger.log(Level.WARNING,NLS.bind(Messages.BUNDLE_CLASSPATH_NOT_DETERMINED, pluginId), e);
		}
		return new String[0];
	}
	
	/**
	 * Return the plugin id as declared for a collection plugin source bundle, based on the entityId attributed to the plugin (see {@link CollectionServicesExtension#DEST_BUNDLE_NAME}).
	 * @param entityId The entity ID for the plugin that we are trying to find the id for.
	 * @return The id (a {@link String}) of the collection plugin.
	 */
	public static String findPluginIdByCollectorConfig(String entityId) {
		
		try {
			IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.esupport.autopd.core.dataCollection").getExtensions();
			boolean collectorConfigResource = false;
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];                        
				IConfigurationElement[] elements = extension.getConfigurationElements();
				collectorConfigResource = hasCollectorConfig(elements);
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					if (element.getName().compareTo("swEntityAssn") == 0) {
						String primaryId = element.getAttribute("taxonomyRefId");
						IConfigurationElement[] releaseInfos = element.getChildren("swEntityRelease");								
						String releaseId = null;
						String versionId = null;
						SWEntityIdentifier id = null;

						if (releaseInfos.length > 0) {
							releaseId = releaseInfos[0].getAttribute("releaseRefId");
							versionId = releaseInfos[0].getAttribute("versionRefId");
							id = new SWEntityIdentifier(primaryId, versionId, releaseId);
						}
						else {
							id = new SWEntityIdentifier(primaryId);
						}
						SWEntityIdentifier lookupId = new SWEntityIdentifier(entityId);

						if (lookupId.isAssociatedWith(id) && collectorConfigResource) {
							// The extension's namespace is taken as the plugin id.
							return extensions[i].getNamespace();
						}
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, NLS.bind(Messages.PLUGIN_ID_NOT_DETERMINED, entityId), e);
		}

		// Both "no match" and "failure" return an empty string rather than null, so callers cannot
		// tell them apart.
		return new String("");
	}
	
	/**
	 * Return the version for a plugin based on a collection entity ID (see {@link CollectionServicesExtension#NS_ID}).
	 * This string will be in the form returned by a call to {@link PluginVersionIdentifier#toString()}.
	 * @param entityId The entity ID to which the desired plugin is attributed.
	 * @return The version {@link String} for the desired entity, or the empty string ("") if the source plugin does not have version information,
	 * or if the version information cannot be found.
	 */
	public static String findBundleVersionByCollectorConfig(String entityId) {
		
		try {
			IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.esupport.autopd.core.dataCollection").getExtensions();
			boolean collectorConfigResource = false;
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];                        
				IConfigurationElement[] elements = extension.getConfigurationElements();
				collectorConfigResource = hasCollectorConfig(elements);
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					if (element.getName().compareTo("swEntityAssn") == 0) {
						String primaryId = element.getAttribute("taxonomyRefId");
						IConfigurationElement[] releaseInfos = element.getChildren("swEntityRelease");								
						String releaseId = null;
						String versionId = null;
						SWEntityIdentifier id = null;

						if (releaseInfos.length > 0) {
							releaseId = releaseInfos[0].getAttribute("releaseRefId");
							versionId = releaseInfos[0].getAttribute("versionRefId");
							id = new SWEntityIdentifier(primaryId, versionId, releaseId);
						}
						else {
							id = new SWEntityIdentifier(primaryId);
						}
						SWEntityIdentifier lookupId = new SWEntityIdentifier(entityId);

						if (lookupId.isAssociatedWith(id) && collectorConfigResource) {
							String pluginId = extensions[i].getNamespace();
							Bundle bundle = Platform.getBundle(pluginId);
							if (bundle == null) {
								logger.log(Level.WARNING, NLS.bind(Messages.UNKNOWN_BUNDLEID, pluginId));
								// An empty string, not null, keeps this path consistent with the
								// method's other failure returns.
								return new String("");
							}
							
							final Object o = bundle.getHeaders().get(Constants.BUNDLE_VERSION);
							final String bundleVersionStr = (String) o;
							// The version is returned in PluginVersionIdentifier's normalized
							// form, so "1.2" comes back as "1.2.0". A header that cannot be parsed
							// ends in the catch below and yields "".
							final PluginVersionIdentifier bundleVersion = new PluginVersionIdentifier(bundleVersionStr);
							return bundleVersion.toString();
						}
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, NLS.bind(Messages.PLUGIN_VERSION_NOT_DETERMINED, entityId), e);
		}
		
		return new String("");
	}
	
	/**
	 * Return the product associated with a plugin based on the pluginId
	 * @param pluginId a plugin identifier to search in          
	 * @return The required product, or an empty string.
	 */
	public static String findProductID(String pluginId) {
		
		// Every exception in this method is logged, including one from a null
		// pluginId, and the result is then "".
		try {
			IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.esupport.autopd.core.dataCollection").getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];   
				// This is an exact, case-sensitive match on the extension's namespace.
				if (pluginId.compareTo(extensions[i].getNamespace()) == 0){
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int j = 0; j < elements.length; j++) {
						IConfigurationElement element = elements[j];
						if (element.getName().compareTo("swEntityAssn") == 0) {
							
							String primaryId = element.getAttribute("taxonomyRefId");
							IConfigurationElement[] releaseInfos = element.getChildren("swEntityRelease");								
							String releaseId = null;
							String versionId = null;
							SWEntityIdentifier id = null;

							if (releaseInfos.length > 0) {
								releaseId = releaseInfos[0].getAttribute("releaseRefId");
								versionId = releaseInfos[0].getAttribute("versionRefId");
								id = new SWEntityIdentifier(primaryId, versionId, releaseId);
							}
							else {
								id = new SWEntityIdentifier(primaryId);
							}
							// The first swEntityAssn of the first matching extension decides the
							// product; later associations are ignored.
							return id.getIdString();		
						}
					}
				}
			}
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Product could not be determined for " + pluginId, e);
		}
		
		return new String("");
	}
		
	/**
	 * Utility method for locating a file: URL to a bundle resource. See also {@link CollectionServicesExtension#NS_ID} notes.
	 * @param ns The namespace identifier (defaults to the plugin name - see {@link CollectionServicesExtension#DEST_BUNDLE_NAME}).
	 * @param resourceName A {@link String} form of the qualified name of the plugin resource.
	 * @return When able to resolve the resource, a {@link String} representation of the absolute path to the resource; null otherwise.
	 */
	public static String getBundleLocation(String ns, String resourceName) {
		Bundle bundle = Platform.getBundle(ns);
		if (bundle == null) {
			logger.log(Level.WARNING, NLS.bind(Messages.UNKNOWN_BUNDLEID, ns));
			return null;
		}
		
		// getResource searches through the bundle's class loader, so it can find the resource
		// outside this bundle's own content. getEntryLocation uses getEntry instead, which looks
		// only inside the bundle.
		URL entryURL = bundle.getResource(resourceName);
		if (entryURL == null) {
			logger.log(Level.WARNING, NLS.bind(Messages.UNKNOWN_RESOURCE, ns, resourceName));
			return null;
		}
		
		try {
			// Converting to a file: URL may copy the content out of a jar so that a real file path
			// exists to return.
			URL localURL = Platform.asLocalURL(entryURL);
			return new File(localURL.getPath()).getAbsolutePath();
		} catch (IOException ioe) {
			logger.log(Level.WARNING, NLS.bind(Messages.UNRESOLVED_RESOURCE, entryURL), ioe);
			return null;
		}
	}
	
	/**
	 * Utility method for locating a file: URL to a bundle entry. See also {@link CollectionServicesExtension#NS_ID} notes.
	 * @param ns The namespace identifier (defaults to the plugin name - see {@link CollectionServicesExtension#DEST_BUNDLE_NAME}).
	 * @param entryName A {@link String} form of the qualified name of the bundle entry.
	 * @return When able to resolve the entry, a {@link String} representation of the absolute path to the entry; null otherwise.
	 */
	public static String getEntryLocation(String ns, String entryName) {
		Bundle bundle = Platform.getBundle(ns);
		if (bundle == null) {
			logger.log(Level.WARNING, NLS.bind(Messages.UNKNOWN_BUNDLEID, ns));
			return null;
		}
		
		// getEntry looks only in this bundle's own content and does not go through class loading.
		// A resource found by getBundleLocation may therefore be missing here.
		URL entryURL = bundle.getEntry(entryName);
		if (entryURL == null) {
			logger.log(Level.WARNING, NLS.bind(Messages.UNKNOWN_RESOURCE, ns, entryName));
			return null;
		}
		
		try {
			// As in getBundleLocation, the entry is converted to a local file before its path is
			// taken.
			URL localURL = Platform.asLocalURL(entryURL);
			return new File(localURL.getPath()).getAbsolutePath();
		} catch (IOException ioe) {
			logger.log(Level.WARNING, NLS.bind(Messages.UNRESOLVED_RESOURCE, entryURL), ioe);
			return null;
		}
	}
}

/*
 * Answers product and resource queries for the collection service, mostly by passing them to the
 * CollectionRegistry singleton. It also maps a product's unique id to the bundle that contributes
 * it by scanning contributions to the dataCollection extension point. getReleasedProductBundles
 * joins the two: it takes the product ids from the registry and turns each into a bundle name.
 */
package com.ibm.esupport.autopd.core.local;

import com.ibm.esupport.autopd.beans.ProductDescBean;
import com.ibm.esupport.autopd.core.collection.registry.CollectionRegistry;
import com.ibm.esupport.autopd.core.internal.AutoPDEsupportLogger;
import com.ibm.esupport.autopd.core.services.IProductPluginQuery;
import com.ibm.esupport.autopd.core.utils.AutoPDEsupportConstants;
import com.ibm.esupport.autopd.model.collection.CollectionResourcesDescriptor;
import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.client.core.SWEntityIdentifier;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;

public class ProductPluginQueryService implements IProductPluginQuery {
	private static Logger logger = AutoPDEsupportLogger.logger;
	private static String className = ProductPluginQueryService.class.getName();
	BundleContext context;
	
	public ProductPluginQueryService(BundleContext context) {
		this.context = context;
	}
	
	public String ping() {
		return AutoPDEsupportConstants.ACTIVE;
	}
	
	/**
	 * Searches all service products in turn, matching the unique id while ignoring case. Returns
	 * the first match, or null when nothing matches or there are no products.
	 */
	public ProductDescriptor getServiceProduct(String uniqueId) {
		ProductDescriptor products[] = getServiceProducts();
		if (products != null && products.length > 0) {
			ProductDescriptor prod = null;
			for (int i = 0; i < products.length; i++) {
				prod = products[i];
				if (prod.getUniqueId().equalsIgnoreCase(uniqueId)) {
					return prod;
				}
			}
			return null;
		}
		return null;
	}
	
	public ProductDescriptor[] getServiceProducts() {
		return CollectionRegistry.getInstance().getServiceProducts();
	}
	
	public ProductDescriptor getProductDescriptor(String uniqueId) {return null;}
	
	public ProductDescriptor[] getProductDescriptors() {return null;}

	public CollectionResourcesDescriptor getServiceResource(String resourceId) {
		return CollectionRegistry.getInstance().getServiceResource(resourceId);
	}
	
	public CollectionResourcesDescriptor[] getServiceResources() {
		return CollectionRegistry.getInstance().getServiceResources();
	}
	
	/**
	 * Gives one entry per released product, in the same order. An entry is null when no extension
	 * matches that product's id, so the array length always equals the product count.
	 */
	public String[] getReleasedProductBundles() {
		Vector bundles = new Vector();
		String[] products = getReleasedProducts();
		if (products != null && products.length > 0) {
			for (int i = 0; i < products.length; i++) {
				bundles.addElement(getReleasedProductBundle(products[i]));
			}
		}
		return (String[])bundles.toArray(new String[bundles.size()]);
	}
	
	/**
	 * Returns an empty string when the lookup throws; the exception is logged at INFO and not
	 * raised.
	 */
	public String getBundleVersion(String uniqueId) {
		final String method = "getBundleVersion";
		logger.entering(className,method,new String[]{uniqueId});
		CollectionRegistry.getInstance();
		String version = "";
		try {
			version = CollectionRegistry.findBundleVersionByCollectorConfig(uniqueId);
		    logger.logp(Level.FINEST, className, method, "Bundle version is "+version+" for product "+uniqueId);
	    } catch (Exception e) {
		    logger.logp(Level.INFO, className, method, "Exception obtaining bundle version", e);
		}
		logger.exiting(className,method);
		return version;
	}
	
	/**
	 * Returns the namespace of the first extension that has a swEntityAssn element whose
	 * identifier equals one built from bundleId. Returns null when nothing matches or the scan
	 * throws, for example when the extension point is not registered and ep is null.
	 */
	public  String getReleasedProductBundle(String bundleId) {
		String method = "getReleasedProductBundle";
		logger.entering(className, method);
		
		try {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint ep = registry.getExtensionPoint("com.ibm.esupport.autopd.core.dataCollection");
			
			IExtension[] exs = ep.getExtensions();
	
			for (int i = 0; i < exs.length; i++) {
				IConfigurationElement[] elem = exs[i].getConfigurationElements();
				for (int j = 0; j < elem.length; j++) {
					IConfigurationElement el = elem[j];
					IConfigurationElement[] children = null;
					if (el.getName().compareTo("swEntityAssn") == 0) {
						String taxonomyRefId = el.getAttribute("taxonomyRefId");
						children = el.getChildren("swEntityRelease");
						String releaseRefId = null;
						String versionRefId = null;
						SWEntityIdentifier id = null;
						// Only the first swEntityRelease child is used. Without one, the
						// identifier carries the taxonomy id alone.
						if (children.length > 0) {
							releaseRefId = children[0].getAttribute("releaseRefId");
							versionRefId = children[0].getAttribute("versionRefId");
							id = new SWEntityIdentifier(taxonomyRefId,versionRefId, releaseRefId);
						} else {
							id = new SWEntityIdentifier(taxonomyRefId);
						}
						// When called from getReleasedProductBundles, bundleId is a product unique
						// id from the registry, not a bundle name.
						SWEntityIdentifier swEntityId = new SWEntityIdentifier(bundleId);
						if (swEntityId.equals(id)) {
							String plugin = exs[i].getNamespace();
							logger.exiting(className,method,plugin);
							return plugin;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.logp(Level.SEVERE, className, method, "Exception obtaining released products", e);
		}
		logger.exiting(className,method);
		return null;
	}
	
	/**
	 * Collects the unique id of each service product in registry order, and returns an empty
	 * array, not null, when there are none.
	 */
	public String[] getReleasedProducts() {
		Vector bundleVersions = new Vector();
		ProductDescriptor[] products = getServiceProducts();
		if (products != null && products.length > 0) {
			for (int i = 0; i < products.length; i++) {
			 bundleVersions.addElement(products[i].getUniqueId());
			}
		}
		return (String[])bundleVersions.toArray(new String[bundleVersions.size()]);
	}
	
	public ProductDescBean getProductDescBean(String prodId,String releaseId,String versionId,String country) {
		return null;
	}
}

package com.ibm.esupport.autopd.core.services;

import com.ibm.esupport.autopd.beans.ProductDescBean;
import com.ibm.esupport.autopd.model.collection.CollectionResourcesDescriptor;
import com.ibm.esupport.client.core.ProductDescriptor;

/**
 * This interface defines the query methods that the Auto PD Collector will
 * use to communicate with the Product Plugin.
 */
public interface IProductPluginQuery {

	/**
	 * pingback to determine if the QueryService exists and is running
	 */
	public String ping() throws Exception;
	
	/**
	 * Gets the collection resources for all service plugins registered
	 * with the ProductPlugin.
	 * @return array of CollectionResourcesDescriptor
	 */
	public CollectionResourcesDescriptor[] getServiceResources() throws Exception;
	
	/**
	 * Gets the specific resources for the service plugin. 
	 * @param resourceName
	 * @throws Exception
	 */
	public CollectionResourcesDescriptor getServiceResource(String resourceName) throws Exception;
	
	/**
	 * returns ProductDescriptor for a particular product
	 * @param productId product id to get descriptor for
	 * @return ProductDescriptor
	 */
	public ProductDescriptor getProductDescriptor(String productId) throws Exception;
	
	/**
	 * returns the version of a bundle
	 * @param bundleName
	 */
	public String getBundleVersion(String bundleName) throws Exception;
	
	/**
	 * returns an array of ProductDescriptor
	 * @return array of ProductDescriptor
	 */
	public ProductDescriptor[] getProductDescriptors() throws Exception;

	/**
	 * creates a ProductDescBean from the specified Product Descriptor
	 * @param productId
	 * @param version
	 * @param locale
	 * @param platform
	 */
	public ProductDescBean getProductDescBean(String productId, String version, String locale, String platform) throws Exception;
	
	/**
	 * return list of released products
	 */
	public String[] getReleasedProducts() throws Exception;
	
	/**
	 * return the bundle for the requested product
	 * @param productId
	 */
	public String getReleasedProductBundle(String productId) throws Exception;

	/**
	 * returns an array of released product bundles
	 */
	public String[] getReleasedProductBundles() throws Exception;
}

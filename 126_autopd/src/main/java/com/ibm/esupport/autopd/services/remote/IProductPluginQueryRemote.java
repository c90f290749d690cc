package com.ibm.esupport.autopd.services.remote;

/**
 * This interface defines the remote methods that the Auto PD Collector will
 * use to communicate with the Product Plugin Query.
 */
public interface IProductPluginQueryRemote {

	/**
	 * pingback to determine if the QueryService exists and is running
	 * @param user user name
	 * @param psswd password
	 */
	public QueryServiceResult ping(String user, String psswd);
	
	/**
	 * Gets the collection resources for all service plugins registered
	 * with the ProductPlugin.
	 */
	public QueryServiceResult getServiceResources(String user, String psswd);
	
	/**
	 * Gets the specific resources for the service plugin.
	 * @param user user name
	 * @param psswd password
	 * @param serviceName
	 */
	public QueryServiceResult getServiceResource(String user, String psswd,
			String serviceName);
	
	/**
	 * returns ProductDescriptor for a particular product
	 * @param productId product id to get descriptor for
	 */
	public QueryServiceResult getProductDescriptor(String user, String psswd,
			String productId);

	/**
	 * returns the version of a bundle
	 * @param bundleName
	 */
	public QueryServiceResult getBundleVersion(String user, String psswd,
			String bundleName);
	
	/**
	 * returns an array of ProductDescriptor
	 */
	public QueryServiceResult getProductDescriptors(String user, String psswd);
	
	/**
	 * creates a ProductDescBean from the specified Product Descriptor
	 * @param productId
	 * @param version
	 * @param locale
	 * @param platform
	 */
	public QueryServiceResult getProductDescBean(String user, String psswd,
			String productId, String version, String locale, String platform);

	/**
	 * return list of released products
	 * @param user user name
	 * @param psswd password
	 */
	public QueryServiceResult getReleasedProducts(String user, String psswd);

	/**
	 * return the bundle for the requested product
	 * @param productId
	 */
	public QueryServiceResult getReleasedProductBundle(String user, String psswd,
			String productId);

	/**
	 * returns an array of released product bundles
	 */
	public QueryServiceResult getReleasedProductBundles(String user, String psswd);
}

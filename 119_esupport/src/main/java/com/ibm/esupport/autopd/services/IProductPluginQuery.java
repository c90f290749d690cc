/*
 * Declares lookups over product metadata. Service resources and product descriptors can be fetched
 * all at once, or one at a time by a bundle or id string. A ProductDescBean is requested from a
 * product plus major, minor and service levels passed as text, and released products and their
 * bundles come back as strings.
 */
package com.ibm.esupport.autopd.services;

import com.ibm.esupport.autopd.beans.ProductDescBean;
import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.model.service.ServiceResourcesDescriptor;

public interface IProductPluginQuery {
    
    public abstract ServiceResourcesDescriptor [] getServiceResources();
    
    public abstract ServiceResourcesDescriptor getServiceResource(String bundle);
    
    public abstract ProductDescriptor getProductDescriptor( String id );
    
    public abstract ProductDescriptor [] getProductDescriptors();
    
    public abstract ProductDescBean getProductDescBean(String product, String majorAsText, String minorAsText, String serviceAsText);
    
    public abstract String [] getReleasedProducts();
    
    public abstract String getReleasedProductBundle(final String productIdentifier);
    
    public abstract String [] getReleasedProductBundles();

}

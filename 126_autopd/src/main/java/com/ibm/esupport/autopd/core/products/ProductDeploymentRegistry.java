/*
 * Reads the product deployment XML file once and keeps a table of ProductInfo objects keyed by
 * product id. For each product element, the constructor reads its attributes, attaches the first
 * bundle child as the main deployment, and collects every required-bundle element into a table
 * keyed by bundle name. Constructing a ProductInfo can itself read a menu file, so loading the
 * registry can trigger further XML reads. After loading, callers look up one product by id or list
 * the entries whose type matches the PRODUCT constant.
 */
package com.ibm.esupport.autopd.core.products;

import com.ibm.autopd.utils.XMLUtils;
import com.ibm.esupport.autopd.core.utils.AutoPDEsupportConstants;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductDeploymentRegistry {
	/**
	 * Relative path handed unchanged to XMLUtils by the shared accessor.
	 */
	static String deploymentFileName = "deploymentJars/productDeployments.xml";
	static String filename = null;

	/**
	 * Maps pid to ProductInfo. A later product with the same pid replaces the earlier one.
	 */
	Hashtable products = new Hashtable();

	static ProductDeploymentRegistry	deploymentRegistry;
	
	/**
	 * Builds the registry from deploymentFileName on the first call. Every later call returns that
	 * same instance without re-reading the file.
	 */
	public static ProductDeploymentRegistry  getProductDeploymentRegistry(){
		if(deploymentRegistry == null){
			deploymentRegistry = new ProductDeploymentRegistry(deploymentFileName);
		}
		return deploymentRegistry;
	}

	public Hashtable getProducts() {
		return products;
	}

	public void setProducts(Hashtable products) {
		this.products = products;
	}

	/**
	 * getElementsByTagName searches all descendants of the root, not just direct children.
	 * Matching elements at any depth are therefore treated as products.
	 */
	public ProductDeploymentRegistry(String filename) {
		super();
		Document autoPDFile = XMLUtils.getDocumentFromFile(filename);
		Element rootElement = autoPDFile.getDocumentElement();
		NodeList productList = rootElement.getElementsByTagName(AutoPDEsupportConstants.PRODUCT);
		// When there are no product elements, the table stays empty and no error is raised.
		if (productList != null && productList.getLength() > 0) {
				Element element = null;
				Element bundleElement = null;
				Element requiredBundleElement = null;
				ProductDeploymentInfo productDeploymentInfo = null;
				for (int i = 0; i < productList.getLength(); i++) {
					element = (Element) productList.item(i);
					String pid = element.getAttribute(AutoPDEsupportConstants.PID);
					String name = element.getAttribute(AutoPDEsupportConstants.NAME);
					String version = element.getAttribute(AutoPDEsupportConstants.VERSION);
					String type = element.getAttribute(AutoPDEsupportConstants.PRODUCTTYPE);
					String menu = element.getAttribute(AutoPDEsupportConstants.MENU);
					ProductInfo productInfo = new ProductInfo(name, version, type, pid,menu);

					NodeList bundleList = element.getElementsByTagName(AutoPDEsupportConstants.BUNDLE);
					// Reset for each product, so a product with no bundle element gets a null
					// bundle instead of the previous product's bundle.
					productDeploymentInfo = null;

					if(bundleList != null && bundleList.getLength() > 0){
						// Only the first matching bundle element is used. Any further bundle
						// elements are ignored.
						bundleElement = (Element) bundleList.item(0);
						productDeploymentInfo = createProductDeploymentInfo(bundleElement);
					}
					Hashtable requiredBundles = createRequiredDeployments(element);
					productInfo.setBundle(productDeploymentInfo);
					productInfo.setRequiredBundles(requiredBundles);

					products.put(pid, productInfo);
				}
			}
	}

	/**
	 * DOM getAttribute returns an empty string for an absent attribute, so missing values arrive
	 * as "" rather than null.
	 */
	ProductDeploymentInfo createProductDeploymentInfo(Element element) {
		String bundleName = element.getAttribute(AutoPDEsupportConstants.NAME);
		String jarLocation = element.getAttribute(AutoPDEsupportConstants.JARLOCATION);
		String type = element.getAttribute(AutoPDEsupportConstants.DEPLOYEMENTTYPE);
		String version = element.getAttribute(AutoPDEsupportConstants.VERSION);
		
		return new ProductDeploymentInfo(bundleName, jarLocation, type, version);
	}

	/**
	 * Always returns a table, empty when there are no required-bundle elements. Entries are keyed
	 * by bundle name, so for two elements with the same name the last one wins.
	 */
	Hashtable createRequiredDeployments(Element element) {
		Hashtable requiredBundles = new Hashtable();
		NodeList list = element.getElementsByTagName(AutoPDEsupportConstants.REQUIREDBUNDLE);
		if(list != null && list.getLength() > 0){
			Element element2 = null;
			ProductDeploymentInfo productInfo = null;
			for(int i=0; i <list.getLength(); i++){
				element2 = (Element) list.item(i);
				productInfo = createProductDeploymentInfo(element2);
				requiredBundles.put(productInfo.getBundleName(), productInfo);
			}
		}
		return requiredBundles;
	}

	/**
	 * The type is compared without regard to case against the same PRODUCT constant used as the
	 * element tag name. The result follows Hashtable iteration order, not file order.
	 */
	public ProductInfo[] getAvailableProducts(){
		Vector availableProducts = new Vector();
		Iterator it = products.keySet().iterator();
		while(it.hasNext()){
			ProductInfo productInfo = (ProductInfo) products.get(it.next());
			if(AutoPDEsupportConstants.PRODUCT.equalsIgnoreCase(productInfo.getProductType()))
				availableProducts.add(productInfo);
		}
		ProductInfo[] result = new ProductInfo[availableProducts.size()];
		availableProducts.toArray(result);
		return result;
	}

	/**
	 * Returns null for an unknown pid.
	 */
	public ProductInfo getProductInfo(String pid){
		return (ProductInfo) products.get(pid);	
	}
}

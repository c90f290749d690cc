/*
 * Describes one product: its id, name, version, type, menu file, main bundle and required bundles.
 * For products whose type is "product", it also holds two parallel arrays of problem types.
 * Construction of such a product reads the menu XML and stores each menu item's raw title
 * alongside its translated text. getProblemTypeKey later maps a translated text back to its raw
 * title by index.
 */
package com.ibm.esupport.autopd.core.products;

import com.ibm.autopd.utils.LanguageSupport;
import com.ibm.autopd.utils.XMLUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductInfo {
	 private String productName;
	 private String version;
	 private String productType;
	 private String pid;
	 private String menu;
	 private ProductDeploymentInfo bundle;
	 private Hashtable requiredBundles;
	 /**
	  * Raw menu-item titles. Index i here matches index i in transProblemTypes.
	  */
	 private String[] problemTypes;
	 private String[] transProblemTypes;
	 
	public String[] getProblemTypes() {
		return problemTypes;
	}

	public void setProblemTypes(String[] problemTypes) {
		this.problemTypes = problemTypes;
	}
	public String[] getTransProblemTypes() {
		return transProblemTypes;
	}

	public void setTransProblemTypes(String[] transProblemTypes) {
		this.transProblemTypes = transProblemTypes;
	}

	/**
	 * When the type equals "product" (case ignored), menu is read as the path to an XML file.
	 * Otherwise both problem-type arrays stay null. This constructor leaves requiredBundles null
	 * until setRequiredBundles is called.
	 */
	public ProductInfo( String productName, String version, String productType, String pid,String menu) {
		super();
		this.pid = pid;
		this.productName = productName;
		this.productType = productType;
		this.version = version;
		this.menu = menu;
		if("product".equalsIgnoreCase(productType)){
			populateProblemTypes();
		}
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public Hashtable getRequiredBundles() {
		return requiredBundles;
	}
	
	/**
	 * Copies only the required bundles, not the main bundle, into an array. The order follows the
	 * Hashtable and is empty for an empty table.
	 */
	public ProductDeploymentInfo[] getProductDeploymentInfos(){
		Vector result = new Vector();
		Enumeration en = requiredBundles.elements();
		ProductDeploymentInfo productDeploymentInfo = null;
		while(en.hasMoreElements()){
			productDeploymentInfo = (ProductDeploymentInfo) en.nextElement();
			result.addElement(productDeploymentInfo);
		}
		ProductDeploymentInfo[] resultArr = new ProductDeploymentInfo[result.size()];
		result.toArray(resultArr);
		return resultArr;
	}
	

	public void setRequiredBundles(Hashtable requiredBundles) {
		this.requiredBundles = requiredBundles;
	}

	public ProductDeploymentInfo getBundle() {
		return bundle;
	}

	public void setBundle(ProductDeploymentInfo bundle) {
		this.bundle = bundle;
	}

	/**
	 * Unlike the other constructor, this one starts with an empty required-bundle table.
	 */
	public ProductInfo() {
		super();
		requiredBundles = new Hashtable();
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * For each autoPDMenuItem element, keeps the title attribute as is and also translates it
	 * through LanguageSupport using the item's bundle attribute. Both lists grow in step, so index
	 * i refers to the same menu item in each array.
	 */
	private void populateProblemTypes() {
		Document autoPDFile = XMLUtils.getDocumentFromFile(this.menu);
		Element rootElement = autoPDFile.getDocumentElement();
		NodeList menuItems = rootElement.getElementsByTagName("autoPDMenuItem");
		// When the menu has no items, both arrays keep their previous values, which are null after
		// construction.
		if ((menuItems != null) && (menuItems.getLength() > 0)) {
			Element element = null;
			String key = null;
			String val = null;
			String title = null;
			String bundle = null;
			Vector problemTypes = new Vector();
			Vector transProblemTypes = new Vector();
			for (int i = 0; i < menuItems.getLength(); i++) {
				element = (Element) menuItems.item(i);
				title = element.getAttribute("title");
				bundle = element.getAttribute("bundle");
				val = LanguageSupport.getTranslatedStr(title, bundle);
				problemTypes.add(title);
				transProblemTypes.add(val);
			}// end for

			this.problemTypes = (String[]) problemTypes.toArray(new String[problemTypes.size()]);
			this.transProblemTypes = (String[]) transProblemTypes.toArray(new String[transProblemTypes.size()]);
		}
	}
	
	/**
	 * Reverse lookup: scans the translated texts, ignoring case, and returns the raw title at the
	 * first matching index. For example, if the translated array is ["Crash", "Hang"] and the text
	 * is "hang", i is 1 and problemTypes[1] is returned. Returns null when nothing matches.
	 * Requires the arrays to have been populated.
	 */
	public String getProblemTypeKey(String text) {
		String key = null;
		for (int i = 0; i < this.transProblemTypes.length; i++) {
			if (text.equalsIgnoreCase(this.transProblemTypes[i])) {
				key = this.problemTypes[i];
				break;
			}
		}
		return key;
	}


	/**
	 * Calls bundle.toString() directly and walks requiredBundles, so both must be non-null before
	 * this is called.
	 */
	public String toString(){
		StringBuilder output = new StringBuilder();

		output.append("ProcutInfo:\n");
		output.append("pid: ");
		output.append(pid);
		output.append("\n");
		output.append("productName: ");
		output.append(productName);
		output.append("\n");
		output.append("version: ");
		output.append(version);
		output.append("\n");
		output.append("type: ");
		output.append(productType);
		output.append("\n");
		output.append("--------\n");
		output.append(bundle.toString());
		output.append("--------\n");
		Iterator it = requiredBundles.keySet().iterator();
		ProductDeploymentInfo deployementInfo = null;
		while(it.hasNext()) {
			deployementInfo = (ProductDeploymentInfo) requiredBundles.get(it.next());
			output.append(deployementInfo.toString());
		}
		return output.toString();

	}
	
	public static void main(String[] args){
	}
}

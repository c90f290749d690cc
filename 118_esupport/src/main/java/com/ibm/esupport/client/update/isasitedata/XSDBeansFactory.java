package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.BaseType;
import com.ibm.etools.xmlschema.beans.Factory;

/**
 * It offers the same create methods as ISASiteXMLFactory, plus description, license and report
 * types. It sets no package name and has no File or stream loaders.
 */
public class XSDBeansFactory extends Factory { 
	private static final long serialVersionUID = 1L;
	
	/**
	 * Delegates to Factory unchanged.
	 */
	@Override
	public BaseType loadDocument(String rootTagName, String fileName) {
		return super.loadDocument(rootTagName, fileName);
	}
	/**
	 * create a new featureReferences and return the element for it
	 */
	public isaFeatureReferences createisaFeatureReferences(String nameSpaceURI){
		// Each create method returns an element for the given namespace URI. When renaming, keep
		// the tag string and the cast type in step.
		return (isaFeatureReferences) createDOMElementFromComplexType("isaFeatureReferences", nameSpaceURI);
	}
	/**
	 * create a new isaSiteFeature and return the element for it
	 */
	public isaSiteFeature createisaSiteFeature(String nameSpaceURI){
		return (isaSiteFeature) createDOMElementFromComplexType("isaSiteFeature", nameSpaceURI);
	}
	/**
	 * create a new createisaIncludes and return the element for it
	 */
	public isaIncludes createisaIncludes(String nameSpaceURI){
		return (isaIncludes) createDOMElementFromComplexType("isaIncludes", nameSpaceURI);
	}
	/**
	 * create a new createisaRequires and return the element for it
	 */
	public isaRequires createisaRequires(String nameSpaceURI){
		return (isaRequires) createDOMElementFromComplexType("isaRequires", nameSpaceURI);
	}
	/**
	 * create a new createisaImport and return the element for it
	 */
	public isaImport createisaImport(String nameSpaceURI){
		return (isaImport) createDOMElementFromComplexType("isaImport", nameSpaceURI);
	}
	/**
	 * create a new isaFeatureData and return the element for it
	 */
	public isaFeatureData createisaFeatureData(String nameSpaceURI){
		return (isaFeatureData) createDOMElementFromComplexType("isaFeatureData", nameSpaceURI);
	}
	/**
	 * create a new createfeatureAssociation and return the element for it
	 */
	public featureAssociation createfeatureAssociation(String nameSpaceURI){
		return (featureAssociation) createDOMElementFromComplexType("featureAssociation", nameSpaceURI);
	}

	/**
	 * create a new createisaDescription and return the element for it
	 */
	public isaDescription createisaDescription(String nameSpaceURI){
		// The description, license and report types can be created only through this factory, not
		// through ISASiteXMLFactory.
		return (isaDescription) createDOMElementFromComplexType("isaDescription", nameSpaceURI);
	}
	
	/**
	 * create a new createisaDetDescription and return the element for it
	 */
	public isaDetDescription createisaDetDescription(String nameSpaceURI){
		return (isaDetDescription) createDOMElementFromComplexType("isaDetDescription", nameSpaceURI);
	}	
	
	/**
	 * create a new createisaLicense and return the element for it
	 */
	public isaLicense createisaLicense(String nameSpaceURI){
		return (isaLicense) createDOMElementFromComplexType("isaLicense", nameSpaceURI);
	}
	
	
	/**
	 * create a new createisaReport and return the element for it
	 */
	public isaReport createisaReport(String nameSpaceURI){
		return (isaReport) createDOMElementFromComplexType("isaReport", nameSpaceURI);
	}
	

}

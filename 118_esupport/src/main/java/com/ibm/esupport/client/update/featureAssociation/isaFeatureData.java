package com.ibm.esupport.client.update.featureAssociation;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * It is complex type backed by generated DOM
 */
public class isaFeatureData extends ComplexType {
	private static final long serialVersionUID = 1L;
	/**
	 * Set the element featureAssociation in the model
	 */
	public void setFeatureAssociation(int index, featureAssociation featureAssociation){
		// Entries are child elements named featureAssociation. The index picks the nth such child.
		setElementValue(index, "featureAssociation", featureAssociation);
	}
	/**
	 * Get the element featureAssociation from the model
	 */	
	public featureAssociation getFeatureAssociation(int index){
		return (featureAssociation) getElementValue("featureAssociation", "featureAssociation",index);
	}
	/**
	 * Get the number of elements in the collection featureAssociation
	 */
	public int getfeatureAssociationCount(){
		// Valid indices for the get, set and remove methods run from 0 to this count minus one.
		return sizeOfElement("featureAssociation");
	}
	/**
	 * Remove the element featureAssociation from the model
	 */
	public boolean removeFeatureAssociation(int index){
		return removeElement(index, "featureAssociation");
	}

	/**
	 * Set the attribute type in the model
	 */
	public void setType(String type){
		// The type is stored as an XML attribute on the root, not as a child element.
		setAttributeValue("type",type);
	}
	/**
	 * Get the attribute type from the model
	 */	
	public String getType(){
		return getAttributeValue("type");
	}
	/**
	 * Remove the attribute (type) from the model
	 */
	public boolean removeType(){
		return removeAttribute("type");
	}
}

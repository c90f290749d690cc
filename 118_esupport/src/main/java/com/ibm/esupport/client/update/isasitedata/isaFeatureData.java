package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * It is complex type backed by generated DOM
 */
public class isaFeatureData extends ComplexType {
	/**
	 * This class has the same name and shape as isaFeatureData in the featureAssociation package,
	 * but the two are distinct types and cannot be cast to each other.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Set the element featureAssociation in the model
	 */
	public void setFeatureAssociation(int index, featureAssociation featureAssociation){
		// Entries are child elements named featureAssociation, addressed by index.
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

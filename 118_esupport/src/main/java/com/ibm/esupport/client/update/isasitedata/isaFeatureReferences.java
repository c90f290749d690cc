package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * It is complex type backed by generated DOM
 */
public class isaFeatureReferences extends ComplexType {
	private static final long serialVersionUID = 1L;

	/**
	 * Set the element isaSiteFeature in the model
	 */
	public void setIsaSiteFeature(int index, isaSiteFeature isaSiteFeature){
		// The children are isaSiteFeature elements addressed by index.
		setElementValue(index, "isaSiteFeature", isaSiteFeature);
	}
	/**
	 * Get the element isaSiteFeature from the model
	 */	
	public isaSiteFeature getIsaSiteFeature(int index){
		return (isaSiteFeature) getElementValue("isaSiteFeature", "isaSiteFeature",index);
	}
	/**
	 * Get the number of elements in the collection isaSiteFeature
	 */
	public int getisaSiteFeatureCount(){
		// Valid indices run from 0 to this count minus one.
		return sizeOfElement("isaSiteFeature");
	}
	/**
	 * Remove the element isaSiteFeature from the model
	 */
	public boolean removeIsaSiteFeature(int index){
		return removeElement(index, "isaSiteFeature");
	}
}

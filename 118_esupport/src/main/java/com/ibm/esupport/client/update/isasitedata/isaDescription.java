package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * It is complex type backed by generated DOM
 */
public class isaDescription extends ComplexType {
	private static final long serialVersionUID = 1L;
	/**
	 * Set the attribute description_en in the model
	 */
	public void setDescription_en(String description_en){
		// Each language's text is a separate attribute on the same element: description_en and
		// description_nl.
		setAttributeValue("description_en",description_en);
	}
	/**
	 * Get the attribute description_en from the model
	 */	
	public String getDescription_en(){
		return getAttributeValue("description_en");
	}
	/**
	 * Remove the attribute (description_en) from the model
	 */
	public boolean removeDescription_en(){
		return removeAttribute("description_en");
	}

	/**
	 * Set the attribute description_nl in the model
	 */
	public void setDescription_nl(String description_nl){
		// A new language needs its own attribute name and its own set, get and remove methods.
		setAttributeValue("description_nl",description_nl);
	}
	/**
	 * Get the attribute description_nl from the model
	 */	
	public String getDescription_nl(){
		return getAttributeValue("description_nl");
	}
	/**
	 * Remove the attribute (description_nl) from the model
	 */
	public boolean removeDescription_nl(){
		return removeAttribute("description_nl");
	}
}

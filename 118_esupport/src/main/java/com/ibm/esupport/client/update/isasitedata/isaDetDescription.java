package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * It is complex type backed by generated DOM
 */
public class isaDetDescription extends ComplexType {
	private static final long serialVersionUID = 1L;
	/**
	 * Set the attribute nl in the model
	 */
	public void setNl(String nl){
		// nl is the only attribute this class reads or writes.
		setAttributeValue("nl",nl);
	}
	/**
	 * Get the attribute nl from the model
	 */	
	public String getNl(){
		return getAttributeValue("nl");
	}
	/**
	 * Remove the attribute (nl) from the model
	 */
	public boolean removeNl(){
		return removeAttribute("nl");
	}
}

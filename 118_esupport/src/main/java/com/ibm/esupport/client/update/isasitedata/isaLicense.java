package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * It is complex type backed by generated DOM
 */
public class isaLicense extends ComplexType {
	private static final long serialVersionUID = 1L;

	/**
	 * Set the attribute html in the model
	 */
	public void setHtml(String html){
		// The html attribute is stored as given. Nothing here opens or checks its content.
		setAttributeValue("html",html);
	}
	/**
	 * Get the attribute html from the model
	 */	
	public String getHtml(){
		return getAttributeValue("html");
	}
	/**
	 * Remove the attribute (html) from the model
	 */
	public boolean removeHtml(){
		return removeAttribute("html");
	}

	/**
	 * Set the attribute nl in the model
	 */
	public void setNl(String nl){
		// nl sits on the same element as html, alongside it.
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

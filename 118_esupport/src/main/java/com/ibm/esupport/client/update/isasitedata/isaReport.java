package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * It is complex type backed by generated DOM
 */
public class isaReport extends ComplexType {
	private static final long serialVersionUID = 1L;

	/**
	 * Set the attribute user in the model
	 */
	public void setUser(String user){
		// All report attributes are plain strings, stored and returned as written.
		setAttributeValue("user",user);
	}
	/**
	 * Get the attribute user from the model
	 */	
	public String getUser(){
		return getAttributeValue("user");
	}
	/**
	 * Remove the attribute (user) from the model
	 */
	public boolean removeUser(){
		return removeAttribute("user");
	}

	/**
	 * Set the attribute timestamp in the model
	 */
	public void setTimestamp(String timestamp){
		// timestamp is text. There is no date parsing or format check here.
		setAttributeValue("timestamp",timestamp);
	}
	/**
	 * Get the attribute timestamp from the model
	 */	
	public String getTimestamp(){
		return getAttributeValue("timestamp");
	}
	/**
	 * Remove the attribute (timestamp) from the model
	 */
	public boolean removeTimestamp(){
		return removeAttribute("timestamp");
	}

	/**
	 * Set the attribute description in the model
	 */
	public void setDescription(String description){
		setAttributeValue("description",description);
	}
	/**
	 * Get the attribute description from the model
	 */	
	public String getDescription(){
		return getAttributeValue("description");
	}
	/**
	 * Remove the attribute (description) from the model
	 */
	public boolean removeDescription(){
		return removeAttribute("description");
	}

	/**
	 * Set the attribute highlight in the model
	 */
	public void setHighlight(String highlight){
		// highlight is text, not a boolean, and is not parsed here.
		setAttributeValue("highlight",highlight);
	}
	/**
	 * Get the attribute highlight from the model
	 */	
	public String getHighlight(){
		return getAttributeValue("highlight");
	}
	/**
	 * Remove the attribute (highlight) from the model
	 */
	public boolean removeHighlight(){
		return removeAttribute("highlight");
	}

	/**
	 * Set the attribute brand in the model
	 */
	public void setBrand(String brand){
		setAttributeValue("brand",brand);
	}
	/**
	 * Get the attribute brand from the model
	 */	
	public String getBrand(){
		return getAttributeValue("brand");
	}
	/**
	 * Remove the attribute (brand) from the model
	 */
	public boolean removeBrand(){
		return removeAttribute("brand");
	}

	/**
	 * Set the attribute software in the model
	 */
	public void setSoftware(String software){
		setAttributeValue("software",software);
	}
	/**
	 * Get the attribute software from the model
	 */	
	public String getSoftware(){
		return getAttributeValue("software");
	}
	/**
	 * Remove the attribute (software) from the model
	 */
	public boolean removeSoftware(){
		return removeAttribute("software");
	}
}

package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * It is complex type backed by generated DOM
 */
public class isaIncludes extends ComplexType {
	private static final long serialVersionUID = 1L;

	/**
	 * Set the attribute id in the model
	 */
	public void setId(String id){
		// Every attribute of this element is a plain string. Nothing here checks or converts a
		// value.
		setAttributeValue("id",id);
	}
	/**
	 * Get the attribute id from the model
	 */	
	public String getId(){
		return getAttributeValue("id");
	}
	/**
	 * Remove the attribute (id) from the model
	 */
	public boolean removeId(){
		return removeAttribute("id");
	}

	/**
	 * Set the attribute version in the model
	 */
	public void setVersion(String version){
		setAttributeValue("version",version);
	}
	/**
	 * Get the attribute version from the model
	 */	
	public String getVersion(){
		return getAttributeValue("version");
	}
	/**
	 * Remove the attribute (version) from the model
	 */
	public boolean removeVersion(){
		return removeAttribute("version");
	}

	/**
	 * Set the attribute name in the model
	 */
	public void setName(String name){
		setAttributeValue("name",name);
	}
	/**
	 * Get the attribute name from the model
	 */	
	public String getName(){
		return getAttributeValue("name");
	}
	/**
	 * Remove the attribute (name) from the model
	 */
	public boolean removeName(){
		return removeAttribute("name");
	}

	/**
	 * Set the attribute optional in the model
	 */
	public void setOptional(String optional){
		// optional is text, not a boolean, and is not parsed here.
		setAttributeValue("optional",optional);
	}
	/**
	 * Get the attribute optional from the model
	 */	
	public String getOptional(){
		return getAttributeValue("optional");
	}
	/**
	 * Remove the attribute (optional) from the model
	 */
	public boolean removeOptional(){
		return removeAttribute("optional");
	}

	/**
	 * Set the attribute search-location in the model
	 */
	public void setSearchLocation(String search_location){
		// The method name SearchLocation maps to the hyphenated XML attribute search-location.
		// Keep that string when renaming.
		setAttributeValue("search-location",search_location);
	}
	/**
	 * Get the attribute search-location from the model
	 */	
	public String getSearchLocation(){
		return getAttributeValue("search-location");
	}
	/**
	 * Remove the attribute (search-location) from the model
	 */
	public boolean removeSearchLocation(){
		return removeAttribute("search-location");
	}

	/**
	 * Set the attribute os in the model
	 */
	public void setOs(String os){
		// os, arch, ws and nl are kept exactly as written in the document.
		setAttributeValue("os",os);
	}
	/**
	 * Get the attribute os from the model
	 */	
	public String getOs(){
		return getAttributeValue("os");
	}
	/**
	 * Remove the attribute (os) from the model
	 */
	public boolean removeOs(){
		return removeAttribute("os");
	}

	/**
	 * Set the attribute arch in the model
	 */
	public void setArch(String arch){
		setAttributeValue("arch",arch);
	}
	/**
	 * Get the attribute arch from the model
	 */	
	public String getArch(){
		return getAttributeValue("arch");
	}
	/**
	 * Remove the attribute (arch) from the model
	 */
	public boolean removeArch(){
		return removeAttribute("arch");
	}

	/**
	 * Set the attribute ws in the model
	 */
	public void setWs(String ws){
		setAttributeValue("ws",ws);
	}
	/**
	 * Get the attribute ws from the model
	 */	
	public String getWs(){
		return getAttributeValue("ws");
	}
	/**
	 * Remove the attribute (ws) from the model
	 */
	public boolean removeWs(){
		return removeAttribute("ws");
	}

	/**
	 * Set the attribute nl in the model
	 */
	public void setNl(String nl){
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

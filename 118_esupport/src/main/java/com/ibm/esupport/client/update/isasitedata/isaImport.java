package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * It is complex type backed by generated DOM
 */
public class isaImport extends ComplexType {
	private static final long serialVersionUID = 1L;

	/**
	 * Set the attribute plugin in the model
	 */
	public void setPlugin(String plugin){
		// plugin and feature are separate attributes, each read and written on its own.
		setAttributeValue("plugin",plugin);
	}
	/**
	 * Get the attribute plugin from the model
	 */	
	public String getPlugin(){
		return getAttributeValue("plugin");
	}
	/**
	 * Remove the attribute (plugin) from the model
	 */
	public boolean removePlugin(){
		return removeAttribute("plugin");
	}

	/**
	 * Set the attribute feature in the model
	 */
	public void setFeature(String feature){
		setAttributeValue("feature",feature);
	}
	/**
	 * Get the attribute feature from the model
	 */	
	public String getFeature(){
		return getAttributeValue("feature");
	}
	/**
	 * Remove the attribute (feature) from the model
	 */
	public boolean removeFeature(){
		return removeAttribute("feature");
	}

	/**
	 * Set the attribute version in the model
	 */
	public void setVersion(String version){
		// version is kept as the raw attribute string and is not parsed or compared here.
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
	 * Set the attribute match in the model
	 */
	public void setMatch(String match){
		// match is stored as free text, and its value is not checked here.
		setAttributeValue("match",match);
	}
	/**
	 * Get the attribute match from the model
	 */	
	public String getMatch(){
		return getAttributeValue("match");
	}
	/**
	 * Remove the attribute (match) from the model
	 */
	public boolean removeMatch(){
		return removeAttribute("match");
	}

	/**
	 * Set the attribute patch in the model
	 */
	public void setPatch(String patch){
		// patch is stored as text. Nothing here turns it into a boolean.
		setAttributeValue("patch",patch);
	}
	/**
	 * Get the attribute patch from the model
	 */	
	public String getPatch(){
		return getAttributeValue("patch");
	}
	/**
	 * Remove the attribute (patch) from the model
	 */
	public boolean removePatch(){
		return removeAttribute("patch");
	}
}

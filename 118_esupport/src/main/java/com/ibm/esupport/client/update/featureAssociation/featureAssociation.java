/*
 * Holds one featureAssociation element's data. Each accessor reads or writes the attribute of the
 * same name (id, version or name) as a string, through ComplexType's attribute storage, so the
 * bean keeps no fields of its own.
 */
package com.ibm.esupport.client.update.featureAssociation;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * One product a feature is associated with: its id, version and name.
 */
public class featureAssociation extends ComplexType {
	private static final long serialVersionUID = 1L;

	public void setId(String id){
		setAttributeValue("id",id);
	}
	public String getId(){
		return getAttributeValue("id");
	}
	public void setVersion(String version){
		setAttributeValue("version",version);
	}
	public String getVersion(){
		return getAttributeValue("version");
	}
	public void setName(String name){
		setAttributeValue("name",name);
	}
	public String getName(){
		return getAttributeValue("name");
	}
}

/*
 * Bean for one updateSite element with four string attributes: protocol, location, name and
 * description. Each attribute has a setter, a getter and a remover that forward to the base
 * class's attribute storage under the matching lowercase name.
 */
package com.ibm.esupport.client.updateSite;

import com.ibm.etools.xmlschema.beans.ComplexType;

public class updateSite extends ComplexType {

	private static final long serialVersionUID = 1L;

	public updateSite() {
		super();
	}

	public void setProtocol(String value) {

		// The attribute name is a plain string repeated in set, get and remove, so all three must
		// use the same spelling or they touch different attributes.
		this.setAttributeValue("protocol", value);
	}

	public String getProtocol() {


		return this.getAttributeValue("protocol");

	}

	public boolean removeProtocol() {
		return this.removeAttribute("protocol");
	}

	public void setLocation(String value) {

		this.setAttributeValue("location", value);
	}

	public String getLocation() {

		return this.getAttributeValue("location");

	}

	public boolean removeLocation() {
		return this.removeAttribute("location");
	}

	public void setName(String value) {

		this.setAttributeValue("name", value);
	}

	public String getName() {

		return this.getAttributeValue("name");

	}

	public boolean removeName() {
		return this.removeAttribute("name");
	}

	public void setDescription(String value) {

		this.setAttributeValue("description", value);
	}

	public String getDescription() {

		return this.getAttributeValue("description");

	}

	public boolean removeDescription() {
		return this.removeAttribute("description");
	}


}

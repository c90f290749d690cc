/*
 * Root bean holding an indexed list of updateSite child elements, all stored in the base class
 * under the element name updateSite.
 */
package com.ibm.esupport.client.updateSite;

import com.ibm.etools.xmlschema.beans.ComplexType;

public class updateSites extends ComplexType {

	private static final long serialVersionUID = 1L;

	public updateSites() {
		super();
	}

	public void setUpdateSite(int index, updateSite value) {
		this.setElementValue(index, "updateSite", value);
	}

	public updateSite getUpdateSite(int index) {
		return (updateSite) this.getElementValue("updateSite", "updateSite", index);
	}

	/**
	 * UpdateSiteData treats a result of 0 as an invalid site file.
	 */
	public int getupdateSiteCount() {
		return this.sizeOfElement("updateSite");
	}

	public boolean removeUpdateSite(int index) {
		return this.removeElement(index, "updateSite");
	}
}

/*
 * Holds one feature entry of the site data as an XML complex type, reading, setting and removing
 * its child elements and string attributes by name through methods inherited from ComplexType.
 * Each element getter casts the stored value back to that element's class. Only isaIncludes is
 * addressed by position, so a feature can carry several of them. The other six elements (requires,
 * feature data, description, license, detailed description, report) occur once each. id, version,
 * label_en, label_nl, os, arch, ws and nl are plain string attributes.
 */
package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.ComplexType;

public class isaSiteFeature extends ComplexType {
	private static final long serialVersionUID = 1L;

	public isaSiteFeature() {
	}
	/**
	 * Stores an isaIncludes child at the given position, because this is the one element that can
	 * repeat.
	 */
	public void setIsaIncludes(int index, isaIncludes in) {
		setElementValue(index, "isaIncludes", in);
	}
	public isaIncludes getIsaIncludes(int index) {
		// The cast assumes the entry at this index was stored as an isaIncludes; any other stored
		// type fails with ClassCastException.
		return (isaIncludes) getElementValue("isaIncludes", "isaIncludes", index);
	}
	/**
	 * Gives the number of isaIncludes children, so callers can loop over getIsaIncludes(int)
	 * without guessing indices.
	 */
	public int getisaIncludesCount() {
		return sizeOfElement("isaIncludes");
	}
	/**
	 * Passes on the boolean that the inherited removeElement returns for this position.
	 */
	public boolean removeIsaIncludes(int index) {
		return removeElement(index, "isaIncludes");
	}
	public void setIsaRequires(isaRequires in) {
		// Unlike setIsaIncludes, this takes no index, so the feature holds a single isaRequires
		// element.
		setElementValue("isaRequires", in);
	}
	public isaRequires getIsaRequires() {
		return (isaRequires) getElementValue("isaRequires", "isaRequires");
	}
	public boolean removeIsaRequires() {
		return removeElement("isaRequires");
	}
	public void setIsaFeatureData(isaFeatureData in) {
		setElementValue("isaFeatureData", in);
	}
	public isaFeatureData getIsaFeatureData() {
		return (isaFeatureData) getElementValue("isaFeatureData", "isaFeatureData");
	}
	public boolean removeIsaFeatureData() {
		return removeElement("isaFeatureData");
	}
	public void setIsaDescription(isaDescription in) {
		setElementValue("isaDescription", in);
	}
	public isaDescription getIsaDescription() {
		return (isaDescription) getElementValue("isaDescription", "isaDescription");
	}
	public boolean removeIsaDescription() {
		return removeElement("isaDescription");
	}
	public void setIsaLicense(isaLicense in) {
		setElementValue("isaLicense", in);
	}
	public isaLicense getIsaLicense() {
		return (isaLicense) getElementValue("isaLicense", "isaLicense");
	}
	public boolean removeIsaLicense() {
		return removeElement("isaLicense");
	}
	public void setIsaDetDescription(isaDetDescription in) {
		setElementValue("isaDetDescription", in);
	}
	public isaDetDescription getIsaDetDescription() {
		return (isaDetDescription) getElementValue("isaDetDescription", "isaDetDescription");
	}
	public boolean removeIsaDetDescription() {
		return removeElement("isaDetDescription");
	}
	public void setIsaReport(isaReport in) {
		setElementValue("isaReport", in);
	}
	public isaReport getIsaReport() {
		return (isaReport) getElementValue("isaReport", "isaReport");
	}
	public boolean removeIsaReport() {
		return removeElement("isaReport");
	}
	/**
	 * Attributes are kept as plain strings, so callers must format and parse values such as
	 * version themselves.
	 */
	public void setId(String in) {
		setAttributeValue("id", in);
	}
	public String getId() {
		return getAttributeValue("id");
	}
	public boolean removeId() {
		return removeAttribute("id");
	}
	public void setVersion(String in) {
		setAttributeValue("version", in);
	}
	public String getVersion() {
		return getAttributeValue("version");
	}
	public boolean removeVersion() {
		return removeAttribute("version");
	}
	/**
	 * label_en and label_nl are two separate attributes, one per language suffix, not one
	 * localized value.
	 */
	public void setLabel_en(String in) {
		setAttributeValue("label_en", in);
	}
	public String getLabel_en() {
		return getAttributeValue("label_en");
	}
	public boolean removeLabel_en() {
		return removeAttribute("label_en");
	}
	public void setLabel_nl(String in) {
		setAttributeValue("label_nl", in);
	}
	public String getLabel_nl() {
		return getAttributeValue("label_nl");
	}
	public boolean removeLabel_nl() {
		return removeAttribute("label_nl");
	}
	/**
	 * os, arch, ws and nl all follow the same set, get and remove pattern on string attributes
	 * named exactly as shown.
	 */
	public void setOs(String in) {
		setAttributeValue("os", in);
	}
	public String getOs() {
		return getAttributeValue("os");
	}
	public boolean removeOs() {
		return removeAttribute("os");
	}
	public void setArch(String in) {
		setAttributeValue("arch", in);
	}
	public String getArch() {
		return getAttributeValue("arch");
	}
	public boolean removeArch() {
		return removeAttribute("arch");
	}
	public void setWs(String in) {
		setAttributeValue("ws", in);
	}
	public String getWs() {
		return getAttributeValue("ws");
	}
	public boolean removeWs() {
		return removeAttribute("ws");
	}
	public void setNl(String in) {
		setAttributeValue("nl", in);
	}
	public String getNl() {
		return getAttributeValue("nl");
	}
	public boolean removeNl() {
		return removeAttribute("nl");
	}
}

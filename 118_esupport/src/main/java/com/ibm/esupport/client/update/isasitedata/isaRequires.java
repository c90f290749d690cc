package com.ibm.esupport.client.update.isasitedata;

import com.ibm.etools.xmlschema.beans.ComplexType;

/**
 * It is complex type backed by generated DOM
 */
public class isaRequires extends ComplexType {
	private static final long serialVersionUID = 1L;
	/**
	 * Set the element isaImport in the model
	 */
	public void setIsaImport(int index, isaImport isaImport){
		// The children are isaImport elements addressed by index.
		setElementValue(index, "isaImport", isaImport);
	}
	/**
	 * Get the element isaImport from the model
	 */	
	public isaImport getIsaImport(int index){
		return (isaImport) getElementValue("isaImport", "isaImport",index);
	}
	/**
	 * Get the number of elements in the collection isaImport
	 */
	public int getisaImportCount(){
		// Valid indices run from 0 to this count minus one.
		return sizeOfElement("isaImport");
	}
	/**
	 * Remove the element isaImport from the model
	 */
	public boolean removeIsaImport(int index){
		return removeElement(index, "isaImport");
	}
}

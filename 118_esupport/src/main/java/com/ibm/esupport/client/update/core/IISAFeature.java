package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;

import java.util.Date;

import org.eclipse.update.core.IFeature;

/** This interface represents an Eclipse pugin that has been enhanced ISAFeature
 * 
 * 
 * This represents additional items/attributes that were added 
 */
public interface IISAFeature {
	public boolean isTool();
	public boolean isShared();
	public boolean isEclipse();
	public boolean isComponentTool();
	public boolean isHiddenFeature();
	public boolean isLanguagePackFeature();
	public boolean isProductTool();
	public boolean isVisibleFeature();
	public boolean isISAProductFeature();
	public boolean isISALanguagePackFeature();
	public boolean isProduct();
	
	public void    setBrandName(String vpdID);
	public String  getBrandName();
	public String  getBrandDescription();	

	public String getId() ;	
	public UMVersionIdentifier getVersionedIdentifier(); 
	public IFeature getFeature();
	public String getDetailedDescription();
	public String getName();
	public String getDescription();
	public String getLicense();
	public Date getInstalledDate();
	public String getVersion();
	public boolean isUpdate();
	public void setUpdate(boolean isUpdate) ;
	
	public boolean isInstalled();
			
	public ISAIncludeReference[] getIncludes();
	public ISARequiredReference[] getRequired();	
	public ISAProductReference[] getToolAssociation();
	public String getParentFeatureId();
	public boolean isValid();
	public String getLicenseAsURL();
	public String getCopyrightAsURL();
	public String getCopyright();

	/**
	 * Redeclared beside the identity accessors. Implementations must keep equals and hashCode
	 * consistent, as java.lang.Object requires.
	 */
	public int hashCode();	
	public boolean equals(Object objectToBeCompared);
	
	public String getIdAndVersionAsString();
	public String  getIdAndVersionAndUpdateSiteAsString();
	public boolean isGreaterThan(IISAFeature testFeature);
	public String  getTypeAsString();
	public boolean isAgent();
	public long    getDownloadSize();
	public long    getInstallSize();
	public String toString();
	
	//For Locale
	void setLocaleToUse(String localeString);
			
}

/*
 * Declares one remote update site: its Eclipse ISite and URL, its available features, lookups by
 * id and version or by version identifier, and its categories. It also has a flag set by
 * setShouldUseISASiteXML and read through usesISAXML.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.core.ISite;

/** 
 * Provide all the available features on a aremote site 
 * 
 * 
*/
public interface IISARemoteSite {
	public boolean isValidSite() ;
	
	public void initRemoteSite(IProgressMonitor monitor) throws ISAUpdateManagerException;
		
	public ISite getSite();
	
	public URL getSiteURL();
	
	/**
	 * Like the lookups below, it takes a progress monitor and declares ISAUpdateManagerException;
	 * each caller chooses reset and askLicense.
	 */
	public IISAFeature[] getAvailableFeatures(boolean reset, boolean askLicense, IProgressMonitor monitor) throws ISAUpdateManagerException;

	public  IISAFeature findISAFeatureByIdAndVersion(String featureId, String featureVersion, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public  IISAFeature findISAFeatureByPluginVersionID(UMVersionIdentifier vi, IProgressMonitor monitor) throws ISAUpdateManagerException;

	public ISACategory[] getAllSiteCategories() throws ISAUpdateManagerException;
	
	public ISACategory[] getUsedSiteCategories() throws ISAUpdateManagerException;
	
	public String toString();
	
	public boolean usesISAXML();
	
	public void setShouldUseISASiteXML(boolean resetXML);

}

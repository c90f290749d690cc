/*
 * Loads an update-site list from a file into one stored root object and exposes it.
 * loadExistingInstance must run first: it creates the factory, sets its bean package name, parses
 * the file and rejects a file with zero updateSite entries. getUpdateSites and numberOfChildren
 * then only read the stored root.
 */
package com.ibm.esupport.client.updateSite;

import com.ibm.esupport.client.update.core.ISAUpdateConstants;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.update.client.core.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

public class UpdateSiteData implements ISAUpdateConstants {
	private static final String ISA_XML_PACKAGE_NAME = "com.ibm.esupport.client.updateSite";
	private static final  Logger logger = ISAUpdateManagerLogger.logger;
	
	private UpdateSiteBeansFactory updateSiteFactory;
	
	// Root Object
	private updateSites uSites = null;
	
	public UpdateSiteData() {
		
	}

	public void loadExistingInstance (File isaSiteFile) throws ISAUpdateManagerException
	{
		InputSource iSource = null;
		FileInputStream fis = null;
	
		try {
			fis = new FileInputStream(isaSiteFile);
			iSource = new InputSource(fis);
			
			updateSiteFactory = new UpdateSiteBeansFactory();
			updateSiteFactory.setPackageName(ISA_XML_PACKAGE_NAME);
			// uSites is replaced before the count check, so it already holds the parsed document
			// even when the check below throws.
			uSites = (updateSites) updateSiteFactory.loadDocument("updateSites", iSource);
			
			// Check for at least one updateSite
			if (uSites.getupdateSiteCount() == 0)
			{
				String absolutePath = isaSiteFile.getAbsolutePath();
				 
				String updateSiteMessage = NLS.bind(Messages.MissingValidUpdateSiteMessage, absolutePath);
            
				logger.warning(updateSiteMessage);
				// The FileNotFoundException handler does not catch this, so it reaches the caller
				// after finally has closed the stream.
				throw new ISAUpdateManagerException(3,updateSiteMessage,4); 
			
			}
			
		} catch (FileNotFoundException e) {
			
			String absolutePath = isaSiteFile.getAbsolutePath();
			String updateSiteMessage = NLS.bind(Messages.MissingValidUpdateSiteMessage, absolutePath);
			ISAUpdateManagerException ue =  new ISAUpdateManagerException(
					3,updateSiteMessage,1,e);
				
			logger.warning(updateSiteMessage);
			throw ue; 
		} finally {
			// fis is null only when opening the file failed; the check keeps close from throwing
			// NullPointerException in that case.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// nothing more can be done here
				}
			}
		}
		
	
	}
	
	/**
	 * Return the underlying data structure that stores all the properties
	 * @return  properties the structure for this object 
	 */
	public updateSites getUpdateSites() {
		
		return uSites;
		
		
	}
	
	public int numberOfChildren() {
		
		return uSites.getupdateSiteCount();
	}
	
	
}

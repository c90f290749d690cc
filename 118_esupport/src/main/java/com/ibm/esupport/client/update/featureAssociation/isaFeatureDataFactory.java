package com.ibm.esupport.client.update.featureAssociation;

import com.ibm.esupport.client.update.core.ISAUpdateConstants;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.client.update.core.UpdateCorePlugin;
import com.ibm.etools.xmlschema.beans.Factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Status;
import org.xml.sax.InputSource;

/**
 * Creates and loads isaFeatureData documents. The root tag name is always "isaFeatureData",
 * whatever the callers pass.
 */
public class isaFeatureDataFactory extends Factory implements ISAUpdateConstants {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = ISAUpdateManagerLogger.logger;

	
	/**
	 * create a new isaFeatureData and return the root element for it
	 */
	public isaFeatureData createRoot(String nameSpaceURI){
		// The argument is used as the namespace URI. The tag name is fixed.
		return (isaFeatureData) createRootDOMFromComplexType("isaFeatureData", nameSpaceURI);
	}
	/**
	 * Load a new isaFeatureData and return the root element for it
	 */
	public isaFeatureData loadDocument(String fileName){
		return (isaFeatureData) loadDocument("isaFeatureData",fileName);
	}
	
	
	
	
	/**
	 * A missing file becomes an ISAUpdateManagerException with a CANCEL status. It is also logged
	 * as severe with the absolute path.
	 */
	public isaFeatureData loadDocument(File updateSiteDataFile)
	        throws ISAUpdateManagerException {

	    InputSource inSource = null;
	    // Read the file from the file system, package it up
	    FileInputStream fisCfgFile = null;
	    try {
	        fisCfgFile = new FileInputStream(updateSiteDataFile);
	        inSource = new InputSource(fisCfgFile);

	        return (isaFeatureData) loadDocument("isaFeatureData",inSource);
	    } catch (FileNotFoundException e) {
	        logger.severe("Unable to find file containing update sites: "
	                + updateSiteDataFile.getAbsolutePath());
	        Status status = new Status(Status.CANCEL, UpdateCorePlugin.getPluginId(), 0,
	                "Unable to find file containing Update Sites.", e);
	        throw new ISAUpdateManagerException(status);
	    }
	}
	
	/**
	 * create a new isaFeatureData and return the element for it
	 */
	public isaFeatureData createisaFeatureData(String nameSpaceURI){
		return (isaFeatureData) createDOMElementFromComplexType("isaFeatureData",nameSpaceURI);
	}
	/**
	 * create a new featureAssociation and return the element for it
	 */
	public featureAssociation createfeatureAssociation(String nameSpaceURI){
		// ISAFeatureXMLData adds the result to the document through setFeatureAssociation.
		return (featureAssociation) createDOMElementFromComplexType("featureAssociation",nameSpaceURI);
	}
}

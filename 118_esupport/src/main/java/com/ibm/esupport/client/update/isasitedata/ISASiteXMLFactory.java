package com.ibm.esupport.client.update.isasitedata;

import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.update.client.core.nls.Messages;
import com.ibm.etools.xmlschema.beans.BaseType;
import com.ibm.etools.xmlschema.beans.Factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

/**
 * Factory class for isa site xml file
 *
 */
public class ISASiteXMLFactory extends Factory { 
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = ISAUpdateManagerLogger.logger;

	
	
	/**
	 * Delegates to Factory unchanged.
	 */
	@Override
	public BaseType loadDocument(String rootTagName, String fileName) {
		return super.loadDocument(rootTagName, fileName);
	}
	
	
	
	/**
	 * create a new featureReferences and return the element for it
	 */
	public isaFeatureReferences createisaFeatureReferences(String nameSpaceURI){
		// Each create method returns an element for the given namespace URI. When renaming, keep
		// the tag string and the cast type in step.
		return (isaFeatureReferences) createDOMElementFromComplexType("isaFeatureReferences", nameSpaceURI);
	}
	/**
	 * create a new isaSiteFeature and return the element for it
	 */
	public isaSiteFeature createisaSiteFeature(String nameSpaceURI){
		return (isaSiteFeature) createDOMElementFromComplexType("isaSiteFeature", nameSpaceURI);
	}
	
	/**
	 * create a new createisaIncludes and return the element for it
	 */
	public isaIncludes createisaIncludes(String nameSpaceURI){
		return (isaIncludes) createDOMElementFromComplexType("isaIncludes", nameSpaceURI);
	}
	
	/**
	 * create a new createisaRequires and return the element for it
	 */
	public isaRequires createisaRequires(String nameSpaceURI){
		return (isaRequires) createDOMElementFromComplexType("isaRequires", nameSpaceURI);
	}
	
	/**
	 * create a new createisaImport and return the element for it
	 */
	public isaImport createisaImport(String nameSpaceURI){
		return (isaImport) createDOMElementFromComplexType("isaImport", nameSpaceURI);
	}
	
	/**
	 * create a new isaFeatureData and return the element for it
	 */
	public isaFeatureData createisaFeatureData(String nameSpaceURI){
		return (isaFeatureData) createDOMElementFromComplexType("isaFeatureData", nameSpaceURI);
	}
	/**
	 * create a new createfeatureAssociation and return the element for it
	 */
	public featureAssociation createfeatureAssociation(String nameSpaceURI){
		return (featureAssociation) createDOMElementFromComplexType("featureAssociation", nameSpaceURI);
	}
	
	
	
	/**
	 * Load a new featureReferences and return the root element for it
	 */
	public isaFeatureReferences loadDocument(File isaSiteXML)
			throws ISAUpdateManagerException {		
	    // The File variant reports a missing file as an ISAUpdateManagerException with a localized
	    // message that names the absolute path.
	    InputSource inSource = null;
		
	    FileInputStream fisCfgFile = null;
	    try {
	        fisCfgFile = new FileInputStream(isaSiteXML);
	        inSource = new InputSource(fisCfgFile);

	        //set the package name to load dom objects from
	        setPackageName("com.ibm.esupport.client.update.isasitedata");

	        // Loading must come after setPackageName. The root must be isaFeatureReferences for
	        // the cast to succeed.
	        return (isaFeatureReferences) loadDocument("isaFeatureReferences",inSource);
	    } catch (FileNotFoundException e) {
	    	// NLS.bind fills any {0} placeholder in the message with the file's absolute path.
	    	String message = NLS.bind(Messages.ISA_UNABLE_LOCATE_DOC_FILE, new Object[]{isaSiteXML.getAbsolutePath()});
	        logger.warning(message);
	        throw new ISAUpdateManagerException(4, message, 0);
	    } finally {
	        if (fisCfgFile != null) {
	            try {
	                fisCfgFile.close();
	            } catch (IOException e) {
	                // nothing more to do once the document has been read
	            }
	        }
	    }
	}	
	
	/**
	 * The stream variant has no file lookup, so it has no missing-file path. Nothing here closes
	 * isaSiteStream.
	 */
	public isaFeatureReferences loadDocument(InputStream isaSiteStream)
	        throws ISAUpdateManagerException {

	    InputSource inSource = null;
	    InputStream fisCfgFile = null;
	    
	    // The package name is set again on each call, so the same factory can load several
	    // documents.
	    inSource = new InputSource(isaSiteStream);

	    //set the package name to load dom objects from
	    setPackageName("com.ibm.esupport.client.update.isasitedata");

	    return (isaFeatureReferences) loadDocument("isaFeatureReferences",inSource);
	}		
	
}

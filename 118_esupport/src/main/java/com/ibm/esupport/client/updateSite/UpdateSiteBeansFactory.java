/*
 * Parses and builds the updateSites/updateSite bean tree on top of the schema-bean Factory base,
 * reading either a path or a File. The File overload opens its own stream, hands it to the base
 * parser as a SAX InputSource and closes it afterward. The create methods ask the base class for
 * new elements by complex type name.
 */
package com.ibm.esupport.client.updateSite;

import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.etools.xmlschema.beans.BaseType;
import com.ibm.etools.xmlschema.beans.Factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

public class UpdateSiteBeansFactory extends Factory{

	private static final long serialVersionUID = 1L;
	
	// Add a logger
	private static final Logger logger = ISAUpdateManagerLogger.logger;
 
	public UpdateSiteBeansFactory() {
		super();
	}

	@Override
	public BaseType loadDocument(String aDocumentType, String aDocumentPath) {
		return super.loadDocument(aDocumentType, aDocumentPath);
	}

	public updateSites loadDocument(String fileName) {	
		// The cast throws ClassCastException if the base parser returns a type other than
		// updateSites.
		return (updateSites) loadDocument("updateSites", fileName);
	}

	public updateSites loadDocument(File file) throws ISAUpdateManagerException {
		InputSource iS = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
			iS = new InputSource(fis);
		}catch (FileNotFoundException e) {
			logger.severe("Unable to find file: " + file.getAbsolutePath());
			throw new ISAUpdateManagerException(0, "Unable to locate file with updateManager Keys",
					1, e);
		}
		try {
			return (updateSites) loadDocument("updateSites", iS);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				logger.warning("Unable to close file: " + file.getAbsolutePath());
			}
		}
	}



	public updateSites createupdateSites(String varName) {

		return (updateSites) createDOMElementFromComplexType(
				"updateSites", varName);
	}

	public updateSite createupdateSite(String varName) {

		return (updateSite) createDOMElementFromComplexType(
				"updateSite", varName);
	}

}

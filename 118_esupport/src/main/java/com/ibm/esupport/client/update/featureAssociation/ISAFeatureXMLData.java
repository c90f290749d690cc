/*
 * Wraps a schema-backed model of feature data that is read from or written to an XML file, and
 * exposes its type attribute plus the id, name and version of each indexed featureAssociation
 * child. loadExistingInstance builds a factory bound to this package, parses the file into the
 * root model, and throws ISAUpdateManagerException when the file is missing or no root comes back.
 * createNewInstance instead builds a fresh root, fills it with fixed literal values and saves it
 * to the given file. The accessors share the root field, so one of these two calls must succeed
 * first.
 */
package com.ibm.esupport.client.update.featureAssociation;

import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.client.update.core.ISAUpdateManagerStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

public class ISAFeatureXMLData {

	private static final Logger logger = ISAUpdateManagerLogger.logger;

	private static final String ISA_XML_PACKAGE_NAME = "com.ibm.esupport.client.update.featureAssociation";

	/**
	 * Replaced by each load or create call; its package name decides which model classes parsed
	 * elements map to.
	 */
	private isaFeatureDataFactory iIsaFeatureDataFactory;
	
	/**
	 * Stays null until a load or create call succeeds.
	 */
	private isaFeatureData iIsaFeatureData;
	
	void createisaFeatureData(){
		
		// Uses the factory and root that createNewInstance sets up, so it must only run from
		// there.
		iIsaFeatureData.setFeatureAssociation(0,createfeatureAssociation("featureAssociation"));

		iIsaFeatureData.setType("LanguagePack");
		
	}

	void printisaFeatureData(){
		if(iIsaFeatureData != null){
			logger.info(iIsaFeatureData.getType());
			printfeatureAssociation(iIsaFeatureData.getFeatureAssociation(0));
		}
	}

	featureAssociation createfeatureAssociation(String name){
		return initfeatureAssociation(iIsaFeatureDataFactory.createfeatureAssociation(name));
	}

	/**
	 * Each featureAssociation created here gets the same literal id, name and version.
	 */
	featureAssociation initfeatureAssociation(featureAssociation s){
		
		s.setId("id");
	
		s.setName("name");
	
		s.setVersion("version");
	
		return s;
	}

	void printfeatureAssociation(featureAssociation s){

		
	}

	void createNewInstance(String fileName){
		//create a model
		iIsaFeatureDataFactory = new isaFeatureDataFactory();
		//set the package you want it to save the Enumerated classes to
		iIsaFeatureDataFactory.setPackageName("com.ibm.esupport.client.update.featureAssociation.isaFeatureData");
		//set the name of the schema that cooresponds to the model you are saving
		iIsaFeatureDataFactory.setXSDFileName("featureAssocation.xsd");
		//designate the encoding
		iIsaFeatureDataFactory.setEncoding("UTF8");
		iIsaFeatureDataFactory.setEncodingTag("UTF-8");
		//create the root
		iIsaFeatureData = iIsaFeatureDataFactory.createRoot("isaFeatureData");
		//populate the fields in the model
		createisaFeatureData();
		//save the model to the given file
		iIsaFeatureDataFactory.save(fileName);		
	}
	
	public void loadExistingInstance(File isaXMLFile)
			throws ISAUpdateManagerException {

		iIsaFeatureDataFactory = new isaFeatureDataFactory();
		
		//set the package name
		iIsaFeatureDataFactory.setPackageName(ISA_XML_PACKAGE_NAME);

		try {
			// The inner finally closes the stream whether parsing succeeds or throws, and a failed
			// close is only logged.
			InputStream in = new FileInputStream(isaXMLFile);
			try {
				InputSource inSource = new InputSource(in);

				// Load a document
				iIsaFeatureData = (isaFeatureData)iIsaFeatureDataFactory.loadDocument("isaFeatureData", inSource);
			} finally {
				try {
					in.close();
				} catch (IOException ioe) {
					logger.fine(ioe.getMessage());
				}
			}
			
		} catch (FileNotFoundException fnfe) {
			ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(
					1,
					4, "Unable to Locate isa manifest file. (isa.xml) "
							+ fnfe.getMessage());
			logger.warning(status.getMessage());
			throw new ISAUpdateManagerException();
		} 		

		// A load that returns no root is reported as an invalid file.
		if( iIsaFeatureData == null){
			ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(
					5,
					4, 
					"An error occured while reading the isa.xml. Possibly an invalid xml file. ");
			logger.warning(status.getMessage());
			throw new ISAUpdateManagerException(status);
		}		

	}
	
	public int numberOfChildren(){
		return iIsaFeatureData.getfeatureAssociationCount();
	}

	/**
	 * Valid indexes run from 0 to numberOfChildren() minus 1, and null is returned when no child
	 * exists at i.
	 */
	public String getId(int i){
		if(iIsaFeatureData.getFeatureAssociation(i) != null )
			return iIsaFeatureData.getFeatureAssociation(i).getId();
		return null;
	}
	
	public String getVersion(int i){
		if(iIsaFeatureData.getFeatureAssociation(i) != null )
			return iIsaFeatureData.getFeatureAssociation(i).getVersion();
		return null;
	}
	
	public String getName(int i){
		return iIsaFeatureData.getFeatureAssociation(i).getName();
	}
	
	public String getType(){
		return iIsaFeatureData.getType();
	}
	
}

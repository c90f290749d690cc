/*
 * Exports a list of features into isasite.xml and isasitemap.txt in one fixed metadata directory.
 * The constructor creates that directory if it is missing and opens both output streams. export
 * then reads each feature's translatable data once and passes it to the map-file writer and the
 * site-XML writer, and it wraps the XML entries between root open and close calls. Finally it
 * closes both streams. Because closeStreams also sets the streams to null, a second export on the
 * same object writes nothing.
 */
package com.ibm.esupport.client.update.isasitedata.processor;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Logger;

public class ISASiteXMLFileMain {
	private static final Logger logger = ISAUpdateManagerLogger.logger;


	private final String dir = "C:\\Documents and Settings\\jdoe\\Desktop\\TEMP\\export\\metadata\\";
	private final String mapFile = "isasitemap.txt";
	private final String siteFile = "isasite.xml";

	/**
	 * Both files sit in dir, and opening them with FileOutputStream truncates any earlier export.
	 */
	private File isaSiteFile = new File(dir, siteFile);
	private File isaSiteMapFile = new File(dir, mapFile);

	/**
	 * A null stream means opening failed or the streams were already closed, and export checks for
	 * that.
	 */
	private FileOutputStream siteOs = null, mapSiteOs = null;

	/**
	 * By default, create the isa site xml file.
	 */
	public ISASiteXMLFileMain() {
		// mkdirs also creates missing parents; its result is ignored. If creation fails,
		// both streams stay null and export writes nothing.
		File direct = new File(dir);
		// create directory if it does not exists
		if (!direct.exists()){
			logger.finest(direct.getPath() + " does not exist. creating it. ");
			direct.mkdirs();
		}

		// open the streams
		openSiteXMLFile();
		openSiteMapFile();
	}

	private void openSiteXMLFile() {
		try {
			siteOs = new FileOutputStream(isaSiteFile);
			logger.finest(siteFile + " file successfully opened");
		} catch (IOException e) {
			logger.severe("Unable to open isaSite.xml file. " + e.getMessage());
		}
	}

	private void openSiteMapFile() {
		try {
			mapSiteOs = new FileOutputStream(isaSiteMapFile);
			logger.finest(mapFile + " file successfully opened");
		} catch (IOException e) {
			logger.severe("Unable to open isaSiteMap.xml file. " + e.getMessage());
		}
	}

	private void closeStreams(){
		logger.finest("Closing all the streams files");
		try {
			if (siteOs != null){
				siteOs.close();
			}
			if (mapSiteOs != null){
				mapSiteOs.close();
			}
		} catch (IOException e) {
			logger.severe("Closing streams failed " + e.getMessage());
		} finally {
			// Nulling the streams here is what turns any later export call into a no-op.
			siteOs = null;
			mapSiteOs = null;
		}
	}

	public void export(Vector v){
		logger.info("Exporting feature information into the the " + siteFile + " and the isamap.properties files");

		// Both streams must be open; if either is missing, nothing is written, but the streams are
		// still closed and the finish message is still logged.
		if (mapSiteOs != null && siteOs != null){
			//create object for writing
			ISASiteXMLMapFileWriter mapFileWriter = new ISASiteXMLMapFileWriter(mapSiteOs);
			ISASiteXMLFileWriter siteXMLWriter = new ISASiteXMLFileWriter(siteOs);

			siteXMLWriter.writeOpenRoot();

			for (int i=0 ; i < v.size() ; i++){
				// Every element of v must be an IISAFeature, or this cast throws.
				IISAFeature f = (IISAFeature)v.get(i);
				
				// get the feature data
				TranslateableFeatureData trFeatureData = new TranslateableFeatureData(f);
				// Retrieval runs before either writer, so both files get their data from the same
				// retrieved object.
				trFeatureData.retrieveTranslateableData();

				// write the isasitemap.txt file
				mapFileWriter.writeISASiteMapFile(f, trFeatureData);
				// write the isasite.xml file
				siteXMLWriter.writeISASiteXML(f, trFeatureData);
			}

			siteXMLWriter.writeCloseRoot();
		}
		
		//close the stream 
		closeStreams();

		// The count is v.size() even when the streams were not open and nothing was written.
		logger.info("Done exporting feature information into mapfile and sitexml file. " + v.size() + " features exported");
	}

}

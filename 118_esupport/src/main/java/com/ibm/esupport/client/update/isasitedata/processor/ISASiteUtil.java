package com.ibm.esupport.client.update.isasitedata.processor;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.Utilities;
import org.eclipse.update.core.model.InstallAbortedException;

/**
 * Find all applicable html based features descriptors and calculate the languages that they are represented in
 *
 */
public class ISASiteUtil {

	
	private static final Logger logger = ISAUpdateManagerLogger.logger;
	/**
	 * this is the name of the first detailed Description file translation. if we find other, we will add a _xx to it
	 */
	private static final String FEATURE_DESC_HTML = "featureDesc";
	
	/**
	 * this is the file name for english features
	 */
	private static final String FEATURE_DESC_HTML_EN = "featureDesc.html";
	
	/**
	 * extension of the feature descriptor
	 */
	private static final String FEATURE_DESC_EXT = ".html";
	
	
	/**
	 * this is the seperator used when saving multiple languages in one flat string.
	 * at run time, they are saved in a list but when flatten out, they are saved separated
	 * by the following string
	 */
	private static final String LANGUAGE_SEPARATOR = ",";
	
	
	/**
	 * this is the name of the first license file translation. if we find other, we will add a _xx to it
	 */
	private static final String LICENSE_HTML = "featureDesc";
	
	/**
	 * this is the file name for the english license
	 */
	private static final String LICENSE_HTML_EN = "featureDesc.html";
	
	/**
	 * extension of the license file
	 */
	private static final String LICENSE_EXT = ".html";

	/**
	 * This is the directory for the export.
	 */
	private static String targetParentDir = "C:\\Documents and Settings\\jdoe\\Desktop\\TEMP\\export";
	private static String targetLocation = "metadata/";



	/**
	 * The en_US default is always overwritten. The result is whatever deployDetailedDescription
	 * returns, which is "" when the feature is null or no file matches. Calling this also copies
	 * files.
	 */
	static String findTranslatedLanguages(IISAFeature isaFeature) {
		String languages = "en_US"; // default language. we always have english support of.
		
        languages = deployDetailedDescription(isaFeature);

        return languages;
    }

	/**
	 * find the english html license for this feature
	 * @param isaFeature
	 * @return "yes" if we found an english html license, "no" otherwise
	 */
	static String hasHTMLLicense( IISAFeature isaFeature){
		// Reports "yes" when at least one file in the license URL's directory passes
		// LicenseFileFilter. The file at the URL itself is not checked. A null feature or null URL
		// gives "no".
		boolean foundHTMLLicense = false;
        IFeature feature = isaFeature.getFeature();
        URL licenseURL = null;
        if (feature != null) {
           	 licenseURL = feature.getLicense().getURL();
           	 if (licenseURL == null){
           		 foundHTMLLicense= false;
           	 } else {
           		 File f = new File (licenseURL.getPath());
           		 String[] files = f.getParentFile().list(new LicenseFileFilter());
           		 if (files.length == 0){
           			 logger.info("Could not find an english html license.");
           		 } else {
           			 foundHTMLLicense= true;
           		 }
           	 }
        }
		
		return foundHTMLLicense ? "yes" : "no";
	}
	
	/**
	 * this method deploys translated feature description in the temp directory. later, it will set a list of languages for the featurein order for us to not scan the directry twice
	 * @param isaFeature
	 * @return list of languages this detailed description was translated in
	 */
	static String deployDetailedDescription(IISAFeature isaFeature){
        
        String[] files;
        ArrayList languageList = new ArrayList();
        
        IFeature feature = isaFeature.getFeature();
        URL descURL = null;
        File f ;
        
        if (feature != null) {
           	 // Every matching file in the description's directory is copied to the export
           	 // directory. Each file also adds one language entry, in the order File.list returns.
           	 descURL = feature.getDescription().getURL();
           	 f = new File (descURL.getPath());
           	 files = f.getParentFile().list(new FeatDescFileFilter());
           	 if (files.length == 0){
           		 logger.severe("Unable to locate proper detailed description file. You need to ensure that you detailedDesc file is called " + FEATURE_DESC_HTML );
           	 }
           	 
           	 for (int i=0 ; i < files.length ; i++){
           		// The entry is added even if the copy below fails, because copy only logs its
           		// errors.
           		languageList.add(getDetaileDescriptionLanguages(files[i]));
           		
           		
				copy(
						new File(f.getParentFile() , files[i]),
						
						// splitting the file in pieces
						getTargetFileName(files[i], isaFeature.getId(), isaFeature.getVersion())
						
				);
           	 }
         
        } else {
        	logger.severe("Error finding feature Reference for feature.");
        }
        
		// print languages available for this feature
		String langs = "";
		// The separator goes only between entries. Example: featureDesc.html and
		// featureDesc_sv.html give "en_US,sv". One file gives "en_US", and none gives "".
		for (int i = 0, size = languageList.size() ; i < size ; i++){
			langs += (String) languageList.get(i);
			if (i != size - 1){
				langs += LANGUAGE_SEPARATOR;
			}
		}
		
		
		return langs;
	    
	}
	
	/**
	 * get the name of the file as it should appear in the export directory 
	 * for example <targetParentDir>/metadata/featureId_featureVersion_featureDesc_xx.html
	 * @param fileName
	 * @param featureId
	 * @param version
	 * @return File the name of the file to be deployed
	 */
	static File getTargetFileName(String fileName, String featureId, String version){
		
		
		// Example: featureDesc_sv.html, id a.b, version 1.0 gives
		// targetParentDir/metadata/a.b_1.0_featureDesc_sv.html.
		String fullName =  ISASiteUtil.targetParentDir + "/" + ISASiteUtil.targetLocation + featureId + "_" + version + "_" + fileName;
		
		return new File(fullName);
		
	}

	
	/**
	 * Extract safely the language portion of a translated file.
	 * For example, if we have a featureDesc.html, the language would be en_US, if we have a 
	 * featureDesc_sv.html, language is sv. if we have something else, do not be stupid and return 
	 * the entire string. instead, return empty string
	 * @param file containing the name of the file
	 * @return
	 */
	static String getDetaileDescriptionLanguages(String file) {
		String language ="";
		
		//make sure that we do not write empty files. which means that if we find an 
		// unexpected file, just skip it (unless it is a recognizable format).. e.g. if we have featureDesc_xx.wrong. it will not equal featureDesc.html, nor endwith
		if (!file.startsWith(ISASiteUtil.FEATURE_DESC_HTML)){
			return "";
		}
		
		if (!file.endsWith(ISASiteUtil.FEATURE_DESC_EXT)){
			return "";
		}
		
		if (file.equals(ISASiteUtil.FEATURE_DESC_HTML_EN)){
			// english is always the first
			// always en_ for some reasons 
			return "en_US";
		} else { // more languages besides english.
			// by removing the first part of the filename, we get the second (language)
			//featureDesc_xx.html
			String tmp = file.substring(ISASiteUtil.FEATURE_DESC_HTML.length() + 1); // + 1 for the _
			return tmp.substring(0, tmp.length() - ISASiteUtil.FEATURE_DESC_EXT.length());
			
		}
	}
	
	/**
	 * this method deploys translated feature description in the temp directory. later, it will set a list of languages for the featurein order for us to not scan the directry twice
	 * @param isaFeature
	 * @return list of languages this detailed description was translated in
	 */
	static String deployHTMLLicense(IISAFeature isaFeature){
        
        String[] files;
        ArrayList languageList = new ArrayList();
        
        IFeature feature = isaFeature.getFeature();
        URL descURL = null;
        File f ;
        
        if (feature != null) {
           	 descURL = feature.getDescription().getURL();
           	 f = new File (descURL.getPath());
           	 files = f.getParentFile().list(new FeatDescFileFilter());
           	 if (files.length == 0){
           		 logger.severe("Unable to locate proper detailed description file. You need to ensure that you detailedDesc file is called " + FEATURE_DESC_HTML );
           	 }
           	 
           	 for (int i=0 ; i < files.length ; i++){
           		languageList.add(getDetaileDescriptionLanguages(files[i]));
           		
           		
				copy(
						new File(f.getParentFile() , files[i]),
						
						// splitting the file in pieces
						getTargetFileName(files[i], isaFeature.getId(), isaFeature.getVersion())
						
				);
           	 }
         
        } else {
        	logger.severe("Error finding feature Reference for feature.");
        }
        
        String langs = "";
		for (int i = 0, size = languageList.size() ; i < size ; i++){
			langs += (String) languageList.get(i);
			if (i != size - 1){
				langs += LANGUAGE_SEPARATOR;
			}
		}
		return langs;
	    
	}
	
	/**
	 * find the language based on the html license file name
	 * @param fileName
	 * @return
	 */
	static String getLicenseLanguages(String fileName){

		String language ="";
		
		//make sure that we do not write empty files. which means that if we find an 
		// unexpected file, just skip it (unless it is a recognizable format).. e.g. if we have featureDesc_xx.wrong. it will not equal featureDesc.html, nor endwith
		if (!fileName.startsWith(ISASiteUtil.LICENSE_HTML)){
			return "";
		}
		
		if (!fileName.endsWith(ISASiteUtil.LICENSE_EXT)){
			return "";
		}
		
		if (fileName.equals(ISASiteUtil.LICENSE_HTML_EN)){
			// english is always the first
			// always en_ for some reasons 
			return "en_US";
		} else { // more languages besides english.
			// by removing the first part of the filename, we get the second (language)
			//featureDesc_xx.html
			String tmp = fileName.substring(ISASiteUtil.LICENSE_HTML.length() + 1); // + 1 for the _
			return tmp.substring(0, tmp.length() - ISASiteUtil.LICENSE_EXT.length());
		}
	}

	/**
	 * find the username of the person doing the export
	 * @return
	 */
	static String getUser() {
		return "jdoe";
	}

	/**
	 * This is the short feature information that a customer would find in the validate page
	 * @return
	 */
	static String getHighlight() {
		return "This feature is great. it addresses this and that and that other issue.";
	}

	/**
	 * This is the short description of the feature
	 * @return
	 */
	static String getDescription() {
		return "This is an update to ...";
	}

	/**
	 * find out if this feature is software or hardware
	 * @return
	 */
	static String getSoftwareHardware() {
		return "software";
	}
	/**
	 * Accepts a source file and writes its contents to a target file. 
	 * @param source - the source file
	 * @param target - the target file
	 */
	private static void copy(File source, File target) {

		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(source);
			// Overwrites an existing target. It fails with an IOException if the metadata
			// directory does not exist.
			out = new FileOutputStream(target);
			Utilities.copy(in, out, null);
		} catch (IOException e) {
			logger.severe("IOException while copying files "+ e.getMessage());
		} catch (InstallAbortedException e) {
			logger.severe("Install aboarted exception while copying files: " +e.getMessage());
		}

		try {
			if (in != null){
				in.close();
			}
			if (out != null){
				out.close();
			}

		} catch (IOException e) {
			logger.severe(" unable to close Stream ..." + e.getMessage());
		} finally {
			in = null;
			out = null;
		}
	}
}

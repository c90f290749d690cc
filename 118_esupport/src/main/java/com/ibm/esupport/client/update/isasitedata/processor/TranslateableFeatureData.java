/*
 * Collects, for one update feature, the languages in which its license HTML, detailed description
 * HTML and feature properties files exist, plus the percent-prefixed keys its manifest uses for
 * label, license and description. retrieveTranslateableData drives the whole process: it parses
 * the manifest, sets the license flag, then scans the folders beside the description URL, the
 * license URL and the manifest. Each matching file is copied into a per-feature folder under
 * targetParentDir. Each scan turns file names into language codes and joins them with commas into
 * a field that the getters return, so the getters only hold results after
 * retrieveTranslateableData has run.
 */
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IURLEntry;
import org.eclipse.update.core.Utilities;
import org.eclipse.update.core.model.FeatureModel;
import org.eclipse.update.core.model.FeatureModelFactory;
import org.eclipse.update.core.model.InstallAbortedException;
import org.eclipse.update.core.model.URLEntryModel;
import org.xml.sax.SAXException;

public class TranslateableFeatureData {

	private static final Logger logger = ISAUpdateManagerLogger.logger;

	private static final String FEATURE_DESC_HTML = "featureDesc";

	private static final String FEATURE_DESC_HTML_EN = FEATURE_DESC_HTML + ".html";

	private static final String FEATURE_DESC_EXT = ".html";

	private static final String LANGUAGE_SEPARATOR = ",";

	private static final String LICENSE_HTML = "license";

	private static final String LICENSE_HTML_EN = LICENSE_HTML + ".html";

	private static final String LICENSE_EXT = ".html";

	private static final String FEATURE_PROPERTY_EN = "feature";

	private static final String PROPERTIES_EXT = ".properties";

	private static final String DIR_SEPARATOR = "/";
	
	/**
	 * Root of the export tree; getTargetFileName puts every copied file in an id_version subfolder
	 * beneath it.
	 */
	private static String targetParentDir = "C:\\Documents and Settings\\jdoe\\Desktop\\TEMP\\export\\metadata"; 

	/**
	 * These hold manifest values that begin with "%"; they stay empty when the manifest lacks the
	 * value or gives literal text.
	 */
	private String nonLocalizedLabel = "";
	private String nonLocalizedLicense ="";
	private String nonLocalizedDescription = "";
	
	/**
	 * Comma-separated language codes for each kind of file. propertiesNL has no initial value, so
	 * its getters return null until the properties scan runs.
	 */
	private String propertiesNL;
	private String detDescNL = "";
	private String licenseNL = "";

	private IISAFeature isaFeature;
	
	/**
	 * Set by checkForLicenseHTML; it decides whether the license language scan runs.
	 */
	private boolean hasLicenseHTML = false;

	/**
	 * Only stores the wrapper; no feature data is read until retrieveTranslateableData is called.
	 */
	public TranslateableFeatureData(IISAFeature isaFeature) {
		this.isaFeature = isaFeature;
	}

	/**
	 * Lists the folder holding the license URL's file for names that LicenseFileFilter accepts; a
	 * listing with zero names leaves the flag false and is logged at info level only.
	 */
	private void checkForLicenseHTML()
	{
		IFeature feature = isaFeature.getFeature();
		
		URL url = null; 
		if (feature != null) {
	
			url = feature.getLicense().getURL();
			if( url == null)
				hasLicenseHTML = false;
			else
			{
				// look for license.html or license_<lang>.html next to the license url
				File f = new File(url.getPath());
				String [] filteredList = f.getParentFile().list(new LicenseFileFilter());
				if( (filteredList != null) && (filteredList.length == 0) )
				{	
					logger.info("Could not find an english html license for feature. "+isaFeature.getIdAndVersionAsString()); 
				} else
					hasLicenseHTML = true;
			}
			
			

		}		
	}
	
	/**
	 * Reports the flag as the text yes or no; the result is no until retrieveTranslateableData has
	 * run.
	 */
	public String hasLicenseHTMLFile()
	{
		if (hasLicenseHTML)
			return "yes";
			
		return "no";
	}


	/**
	 * Lists the files beside the description URL's file with FeatDescFileFilter, copies each one
	 * to the export folder and stores their language codes in detDescNL.
	 */
	private void checkForDetailedDescription() {
		
		ArrayList localizedList = new ArrayList(); 
		
		// find detailedDesc
		IFeature feature = isaFeature.getFeature();
		
		URL url = null; 
		if (feature != null) {
			IURLEntry desc = feature.getDescription();
			if (desc != null && desc.getURL() != null)
			{
				// if we get here, that means it has detailedDesc
				
				url = desc.getURL();
				// Find out all the languages that we have this file for
				File f = new File(url.getPath());
				String [] filteredList = f.getParentFile().list(new FeatDescFileFilter());
				if( filteredList != null)
				{
					if( filteredList.length == 0)
					{
					    logger.severe("Unable to locate proper detailed description file. You need to ensure that you detailedDesc file is called "+FEATURE_DESC_HTML);  //$NON-NLS-1$ //$NON-NLS-2$
					}
					// Each name yields a code and is copied. A failed copy is only logged inside
					// copy, so its code is still recorded.
					for(int i=0;i<filteredList.length;i++)
					{
						localizedList.add(getDetaileDescriptionLanguages(filteredList[i]));
						
						//copy 
						File dest = getTargetFileName(filteredList[i],isaFeature.getId(), isaFeature.getVersion());
						File src = new File( f.getParentFile(), filteredList[i]);
						copy( src, dest);
					}
				}
				else
					logger.severe( " list of "+FEATURE_DESC_HTML_EN+" is null for feature: "+isaFeature.getIdAndVersionAsString());

			}						
		}else{
			
			logger.severe( "Error finding feature Reference for feature." );
		}
		
		// find any localize them 
		
		String abbrev = ""; 
		// Joins the codes with commas and no trailing separator; for example, en_US and de give
		// en_US,de, and no files give an empty string.
		int length = localizedList.size(); 
		for (int i=0;i<length;i++)
		{
			abbrev += (String) localizedList.get(i);
			
			if( i != (length-1))
				abbrev += LANGUAGE_SEPARATOR;
		}
		detDescNL = abbrev;
	}
	/**
	 * Builds targetParentDir/id_version/filename; for example, id a.b, version 1.0.0 and
	 * license_de.html give targetParentDir/a.b_1.0.0/license_de.html.
	 */
	private File getTargetFileName(String filename, String id,String version){
		StringBuffer targetFile = new StringBuffer(targetParentDir);
		targetFile.append(DIR_SEPARATOR).append(id).append("_").append(version).append(DIR_SEPARATOR).append(filename);
		return new File(targetFile.toString());
	}
	
	/**
	 * featureDesc.html maps to en_US. Otherwise the one character after the prefix is skipped and
	 * the extension is dropped, so featureDesc_de.html gives "de.html" from index 12, then de.
	 * Names without the prefix or the extension give an empty string.
	 */
	private String getDetaileDescriptionLanguages(String filename) {

		// its the english version 
		String lang = "";
		if( ! filename.startsWith(FEATURE_DESC_HTML))
			return ""; 
		
		if ( ! filename.endsWith(FEATURE_DESC_EXT) )		
			return "";
		
		if ( filename.equals(FEATURE_DESC_HTML_EN))
			return "en_US";  //$NON-NLS-1$
		
		//its some sort of unique code
		lang = filename.substring((FEATURE_DESC_HTML.length()+1));
		lang = lang.substring(0,(lang.length()-FEATURE_DESC_EXT.length()));
		
		return lang;
	}

	/**
	 * Same scan as for the description, but over the license URL's folder with LicenseFileFilter,
	 * filling licenseNL; it is only called when hasLicenseHTML is true.
	 */
	private void checkForLicenseHTMLLanguages() {
		
		ArrayList localizedList = new ArrayList(); 
		
		IFeature feature = isaFeature.getFeature();
		
		URL url = null; 
		if (feature != null) {
	
			url = feature.getLicense().getURL();
			if( url != null)
			{
				// Find out all the languages that we have this file for
				File f = new File(url.getPath());
				String [] filteredList = f.getParentFile().list(new LicenseFileFilter());
				if( filteredList != null)
				{
					if( filteredList.length == 0)
					{
						logger.severe("Unable to locate proper License  file.  "); //$NON-NLS-1$
					}
					for(int i=0;i<filteredList.length;i++) 
					{
						localizedList.add(getLicenseLanguages(filteredList[i]));
						
						//copy 
						File dest = getTargetFileName(filteredList[i],isaFeature.getId(), isaFeature.getVersion());
						File src = new File( f.getParentFile(), filteredList[i]);
						copy( src, dest);
					}
				}
				else
					logger.severe( " The list of licenses is null for feature: "+isaFeature.getIdAndVersionAsString());
				
			}  else {
				logger.info("No license html fine. Thats ok"); //$NON-NLS-1$
			}
		} else
		{
			logger.severe( "Error finding feature Reference for feature."); //$NON-NLS-1$
		}
		
		// find any localizations 
		
		String abbrev = ""; 
		int length = localizedList.size(); 
		for (int i=0;i<length;i++)
		{
			abbrev += (String) localizedList.get(i);
			
			if( i != (length-1))
				abbrev += LANGUAGE_SEPARATOR;
		}
		licenseNL = abbrev;
		
	}
	
	/**
	 * license.html maps to en_US; license_pt_BR.html is cut from index 8 to give pt_BR.html, then
	 * .html is dropped to leave pt_BR.
	 */
	private String getLicenseLanguages(String filename) {
		// its the english version 
		String lang = "";
		if( ! filename.startsWith(LICENSE_HTML))
			return ""; 
		
		if ( ! filename.endsWith(LICENSE_EXT) )		
			return "";
		
		if ( filename.equals(LICENSE_HTML_EN))
			return "en_US";  //$NON-NLS-1$
		
		//its some sort of unique code
		lang = filename.substring((LICENSE_HTML.length()+1));
		lang = lang.substring(0,(lang.length()-LICENSE_EXT.length()));
		
		return lang;
	}


	/**
	 * checkForLicenseHTML must run before the license language scan because that scan is gated on
	 * the flag it sets; the other steps do not depend on one another.
	 */
	public void retrieveTranslateableData() {
				
		findNonLocalizedKeys();
		
		checkForLicenseHTML();
		
		checkForDetailedDescription();
		
		if (hasLicenseHTML)
			checkForLicenseHTMLLanguages();

		checkForLocalizedPropertiesFiles();
		
	}
	
	/**
	 * Parses the feature manifest into a FeatureModel and keeps its non-localized label, license
	 * and description annotations.
	 */
	private void findNonLocalizedKeys()
	{
		IFeature feature = isaFeature.getFeature();
		
		InputStream in = null;
		try { 

			if (feature != null) {
				in = feature.getFeatureContentProvider().getFeatureManifestReference(null).getInputStream(); 
				FeatureModelFactory factory = new FeatureModelFactory();
				FeatureModel model = factory.parseFeature(in);
				
				String nonlocalized = model.getLabelNonLocalized(); 
				

				URLEntryModel mod = model.getLicenseModel(); 
				String liblNL="";
				// A feature without a license entry leaves liblNL empty, so nonLocalizedLicense
				// keeps its default.
				if( mod != null)
				{
					liblNL = model.getLicenseModel().getAnnotationNonLocalized();
				}
				
				String descNL = model.getDescriptionModel().getAnnotationNonLocalized();
				
				// Only percent-prefixed values are kept, the Eclipse manifest form for a key that
				// is looked up in feature properties files.
				if (( nonlocalized != null) && (nonlocalized.startsWith("%")))
				{
					nonLocalizedLabel = nonlocalized;
				
				} 	
				
				if( (liblNL != null ) && ( liblNL.startsWith("%"))  )
					nonLocalizedLicense = liblNL;
				
				if( (descNL != null ) && ( descNL.startsWith("%"))  )
					nonLocalizedDescription = descNL;
				
			}
		} catch ( IOException e )
		{
			logger.log(Level.WARNING, "IO Exception while trying to retrive isa.xml in feature.", e.getMessage());//$NON-NLS-1$ //$NON-NLS-2$
			
		} catch ( CoreException c) 
		{
			logger.log(Level.WARNING, "Core Exception while retriving FeatureManifest for ISA Feature manifest file (isa.xml) ", c.getMessage());//$NON-NLS-1$
		} catch (SAXException c) {
			logger.log(Level.WARNING, "Core Exception while retriving FeatureManifest for ISA Feature manifest file (isa.xml) ", c.getMessage());//$NON-NLS-1$
		}
	}
	
	/**
	 * Scans the folder holding the feature manifest for properties files, copies each one and
	 * stores their language codes in propertiesNL.
	 */
	private void checkForLocalizedPropertiesFiles() {
		ArrayList localizedList = new ArrayList(); 
		
		IFeature feature = isaFeature.getFeature();
		
		URL url = null; 
		if (feature != null) {
			String featureIdVersion ="";
			try{
				// The manifest URL's path is used as a local file path, so the sibling files are
				// listed from the file system.
				url = feature.getFeatureContentProvider().getFeatureManifestReference(null).asURL();
				featureIdVersion = isaFeature.getIdAndVersionAsString();
				
				// Find out all the languages that we have this file for
				File f = new File(url.getPath());
				String [] filteredList = f.getParentFile().list(new PropertyFileFilter());
				if( filteredList != null)
				{
					if( filteredList.length == 0)
					{
						logger.severe( "Unable to locate localized  properties files for "+featureIdVersion+". Something is wrong here "+FEATURE_PROPERTY_EN);  //$NON-NLS-1$
					}
					for(int i=0;i<filteredList.length;i++)
					{
						localizedList.add(getPropertiesFilesLanguages(filteredList[i]));
						
						//copy 
						File dest = getTargetFileName(filteredList[i],isaFeature.getId(), isaFeature.getVersion());
						File src = new File( f.getParentFile(), filteredList[i]);
						copy( src, dest);
					}
				}
				else
					logger.severe( " The list of properties files is null for feature: "+featureIdVersion);
				
			}  catch ( CoreException c)
			{
				logger.severe("Error finding feature Reference for feature."+c.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			} catch ( IOException c)
			{
				logger.severe( "Error finding feature Reference for feature." +c.getMessage() ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else
		{
			logger.severe( "Error finding feature Reference for feature." ); //$NON-NLS-1$
		}
		
		// find any localize them 
		
		String abbrev = ""; 
		int length = localizedList.size(); 
		for (int i=0;i<length;i++)
		{
			abbrev += (String) localizedList.get(i);
			
			if( i != (length-1))
				abbrev += LANGUAGE_SEPARATOR;
		}
		propertiesNL = abbrev;
	}
	
	/**
	 * feature.properties maps to en_US; feature_fr.properties is cut from index 8 to give
	 * fr.properties, then .properties is dropped to leave fr.
	 */
	private String getPropertiesFilesLanguages(String filename) {


		// its the english version 
		String lang = "";
		if( ! filename.startsWith(FEATURE_PROPERTY_EN))
			return ""; 
		
		if ( ! filename.endsWith(PROPERTIES_EXT))
			return "";
		
		if ( filename.equals(FEATURE_PROPERTY_EN+PROPERTIES_EXT))
			return "en_US";  //$NON-NLS-1$
		
		//its some sort of unique code
		lang = filename.substring((FEATURE_PROPERTY_EN.length()+1));
		lang = lang.substring(0,(lang.length()-PROPERTIES_EXT.length()));
		return lang;
	}


	/**
	 * Label, text license and description texts all come from the same feature properties files,
	 * so getLabelLanguages, getTextLicenseLanguages and getDescriptionLanguages all return
	 * propertiesNL.
	 */
	public String getLabelLanguages() {
		return propertiesNL;
	}

	public String getDetDescriptionLanguages() {
		return detDescNL;
	}

	public String getHTMLLicenseLanguages() {
		return licenseNL;
	}

	public String getTextLicenseLanguages() {
		return propertiesNL;
	}

	public String getDescriptionLanguages() {
		return propertiesNL;
	}

	public void writeToMetadataFile() {
		
	}

	public String getNonLocalizedLabel() {
		return nonLocalizedLabel;
	}
	
	public String getNonLocalizedDescription() {
		return nonLocalizedDescription;
	}
	public String getNonLocalizedLicense() {
		return nonLocalizedLicense;
	}
	/**
	 * Copy one file onto another.
	 */
	private static void copy(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;

		// make sure that corrrect dir are created 
		File parent = dest.getParentFile();
		// mkdir creates only one folder level, so the id_version folder can only be made when
		// targetParentDir already exists.
		if( ! parent.exists())
			parent.mkdir();
		// I/O and abort errors are logged and not thrown, so a scan loop keeps copying the
		// remaining files.
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			Utilities.copy(in, out, null);
		} catch (IOException e) {
			logger.severe("IOException while copying files " + e.getMessage()); //$NON-NLS-1$
		} catch (InstallAbortedException ai)
		{
			logger.severe("Install aboarted exception while copying files: " + ai.getMessage()); //$NON-NLS-1$
		}
		finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				logger.severe(" unable to close Stream ..."+ //$NON-NLS-1$
						 e.getMessage()); //$NON-NLS-1$				
			}
			in = null;
			out = null;
		}
		
	}


}

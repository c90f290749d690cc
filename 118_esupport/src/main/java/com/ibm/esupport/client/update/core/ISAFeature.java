package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.client.update.featureAssociation.ISAFeatureXMLData;
import com.ibm.esupport.client.update.isasitedata.featureAssociation;
import com.ibm.esupport.client.update.isasitedata.isaFeatureData;
import com.ibm.esupport.client.update.isasitedata.isaImport;
import com.ibm.esupport.client.update.isasitedata.isaIncludes;
import com.ibm.esupport.client.update.isasitedata.isaRequires;
import com.ibm.esupport.client.update.isasitedata.isaSiteFeature;
import com.ibm.esupport.update.client.core.nls.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.ContentReference;
import org.eclipse.update.core.ICategory;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IImport;
import org.eclipse.update.core.IIncludedFeatureReference;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.IURLEntry;
import org.eclipse.update.core.VersionedIdentifier;

/**
 * Encapsulation of a feature
 */
public class ISAFeature implements IISAFeature, ISAUpdateConstants {
	
    private static final Logger logger = ISAUpdateManagerLogger.logger;
	private static final String LICENSE_USED = "license";
	private static final String DETAILED_DESCRIPTION_USED = "detailedDescription";
	private static final String DESCRIPTION_USED = "description";
	private static final String LABEL_USED = "label";
	private static final String DEFAULT_LOCALE = "en_US";
	private static final String LOCALE_SEPARATOR = ",";
	private static final String EMPTY_STRING = "";
	private IFeatureReference featureRef = null;
	private ISiteFeatureReference siteFeatureRef = null;
	private String name;
	private HashSet<ISAProductReference> products = new HashSet<ISAProductReference>();
	private ArrayList<ISAIncludeReference> includes = new ArrayList<ISAIncludeReference>();
	private ArrayList<ISARequiredReference> requires = new ArrayList<ISARequiredReference>();
	private UMType type;
	private boolean installed = false;
	private boolean update = false;
	private Date installedDate;
	private ISACategory category;
	private boolean isValid = false;
	private UMVersionIdentifier versionId = null;
	private String copyright = "";
	private String copyrightURL = "";
	private String license = "";
	private String licenseURL = "";
	private String description = "";
	private String detDescriptionURL = "";
	private String localeUsed = null;
	private boolean useISASiteMetadata = false;
	private isaSiteFeature siteFeature;
	
    private ISARemoteSite remoteSite = null;
    
	/**
	 * Constructor which uses metadata from the ISA Site file
	 * rather than the eclipse site file.
	 * @param siteFeatureRef - the site feature reference for this feature.
	 * @param siteFeature - the isaSiteFeature data for this feature
	 * @param installed Indicates whether the feature is installed or not
	 * @param filter Indicates whether the feature is filtered.
	 * @param remoteSite - the remote site used to look up localized metadata
	 */
	public ISAFeature(ISiteFeatureReference siteFeatureRef,
							   isaSiteFeature siteFeature, 
							   boolean installed,
							   boolean filter,
							   ISARemoteSite remoteSite){
		// Each step below returns early once isValid is false, so the first failure stops the
		// rest. The identifier comes first because the filter's log message calls
		// versionId.toString(). The manifest read must come before the category step, because
		// setCategoryFromISASiteXML calls getTypeAsString and isHiddenFeature, which need the
		// type. The name is set before the category because the category warnings include
		// getName().
		if (siteFeature != null) {
			this.remoteSite = remoteSite;
			useISASiteMetadata = true;
			this.siteFeature = siteFeature;
			this.siteFeatureRef = siteFeatureRef;
			setInstalled(installed);
			
			try {
				isValid = true;
				setVersionedIdentifierFromISASiteFile();
				if(filter){		
					filterFeatureFromISASiteFile();			
				}
				setIncludesFromISASiteFile();			
				readISAFeatureManifestFromISASiteFile();
				setRequiredFeaturesFromISASiteFile();
				setNameFromISASiteFile();
				setCategoryFromISASiteXML();
			}catch(CoreException ce) {
				isValid = false;
				StringBuilder exStr = new StringBuilder();
				exStr.append(NLS.bind(Messages.ISA_UM_INITIALIZED_FAILURE, new Object[]{ISAFeature.class.getName()}));
				ISAUpdateManagerException umEx = new ISAUpdateManagerException(
						exStr.append(ce.getMessage()).toString());					
				logger.warning(umEx.getExceptionMessage());
				
			}catch(ISAUpdateManagerException umEx){
				isValid = false;
				StringBuilder exStr = new StringBuilder();
				exStr.append(NLS.bind(Messages.ISA_UM_INITIALIZED_FAILURE, new Object[]{ISAFeature.class.getName()}));
				logger.warning(exStr.append(umEx.getExceptionMessage()).toString());
				
			}	
		}else {
			// Without site feature data, no other field is set and the feature stays invalid.
			isValid = false;
		}
	}
	
    /**
     * Constructor to create a representation of an ISAFeature.
     * @param featureRef A feature reference. Can be installed or notInstalled.
     * @param installed Indicates whether the feature is installed or not
     * @param filter Indicates whether the feature should be filtered.
     */
    public ISAFeature(IFeatureReference featureRef, boolean installed, boolean filter) {
    	
    	this.featureRef = featureRef;
		setInstalled(installed);
		// Order matters. readISAFeatureManifest sets the type, which setRequiredFeatures (through
		// isISAProductFeature), setCategory and retrieveDescriptionInformation all read. setName
		// runs before setCategory because the category warnings include the name.
		try {
			isValid = true;					
			setVersionedIdentifier();
			if(filter){		
				filterFeature();			
			}
			setIncludes();			
			readISAFeatureManifest();			
			setRequiredFeatures();
			setName();
			setCategory();
			calculateInstalledDate();
			retrieveDescriptionInformation();
			
		}catch(CoreException ce) {
			StringBuilder exStr = new StringBuilder();
			exStr.append(NLS.bind(Messages.ISA_UM_INITIALIZED_FAILURE, new Object[]{ISAFeature.class.getName()}));
			ISAUpdateManagerException umEx = new ISAUpdateManagerException(exStr.append(ce.getMessage()).toString());					
			logger.warning(umEx.getExceptionMessage());
			isValid = false;
		}catch(ISAUpdateManagerException umEx){
			isValid = false;
			StringBuilder exStr = new StringBuilder();
			exStr.append(NLS.bind(Messages.ISA_UM_INITIALIZED_FAILURE, new Object[]{ISAFeature.class.getName()}));
			logger.warning(exStr.append(umEx.getExceptionMessage()).toString());
			
		}	
    }
    
    /**
     * Marks the feature invalid if it does not pass the
     * compatibility check against the isa site file data.
     */
    private void filterFeatureFromISASiteFile() {
    
    	if(ISAUpdateManagerUtil.isCompatible(siteFeature.getOs(), siteFeature.getNl(),
    			siteFeature.getArch(),siteFeature.getWs())) {
    		logger.finest(" Feature is compatible.");    		
    	}else {
    		isValid = false;
    		logger.finer(new StringBuilder().append("Feature '").append(versionId.toString()).append(
			"' does not match os/arch/win or nl. Will be ignored").toString());
    	}
    }
    
    /**
     * Marks the feature invalid if it does not pass the
     * compatibility check.
     */
    private void filterFeature() {
    
		if(getFeature() != null) {
			if(ISAUpdateManagerUtil.isCompatible(getFeature().getOS(),
												 getFeature().getNL(),
												 getFeature().getOSArch(),
									             getFeature().getWS())) {
			
				logger.finest(" Feature is compatible.");    
			} else {
				isValid = false;
			}
		}
	}
    
    /**
     * Indicate whether the feature is installed or not installed. 
     * @param installed - True or false
     */
	private void  setInstalled(boolean installed) {
		this.installed = installed;
	}
	

	/**
	 * Returns if this feature is installed or not.
	 * @return
	 */
	public boolean isInstalled() {
		return this.installed;
	}
	
	/**
	 * Indicates this feature is being installed as an update.
	 * @param update
	 */
	public void setUpdate(boolean update) {
		this.update= update;
	}
	
	/**
	 * Returns if this feature is being installed as an update.
	 */
	public boolean isUpdate() {
		return this.update;
	}

	
    /**
     * Sets the versioned identifier from the
     * information in the isa site file.
     */
	private void  setVersionedIdentifierFromISASiteFile() {
		
		UMVersionIdentifier versionIdentifier = new UMVersionIdentifier(siteFeature.getId(),
																			siteFeature.getVersion());
		// An invalid identifier is replaced with an empty one, so later calls on versionId have an
		// object to work on.
		if(versionIdentifier.isValid() == false) {
			String message =Messages.ISA_VERSION_IDENTIFIER_INVALID;
			logger.warning(message);
			isValid = false;
			versionId = new UMVersionIdentifier();
			return;
		}
		versionId = versionIdentifier;
	}
	/**
     * Sets the versioned identifier from the
     * eclipse feature reference.
     */
	private void  setVersionedIdentifier() {
		// If no feature can be loaded, versionId stays null, and getId and getVersion return empty
		// strings.
		if(getFeature() != null) {
			UMVersionIdentifier versionIdentifier = new UMVersionIdentifier(getFeature().getVersionedIdentifier());
			if(versionIdentifier.isValid() == false) {
			
				String message =Messages.ISA_VERSION_IDENTIFIER_INVALID;
				logger.warning(message);
				isValid = false;
				versionId = new UMVersionIdentifier();
				return;
			}
			versionId = versionIdentifier;
		}
	}
	/**
	 * Returns the version identifier for this feature
	 * @return
	 */
	public UMVersionIdentifier getVersionedIdentifier() {
		return versionId;
	}
	
	/**
	 *  Returns the brand name as a String or UNKNOWN if value cannot
	 *  be found.
	 */
	public String getBrandName() {
		String brandName;
		// Without a category, the placeholder brand "UNKNOWN" is returned.
		if(category != null) {
			brandName = category.getBrand();
		}else{
			brandName = "UNKNOWN";
		}
		return brandName;
	}
	
	public String getBrandDescription() {
		String brandDesc;
		if(category != null) {
			brandDesc = category.getDescription();
		}else {
			brandDesc = "Unknown Brand Description";
		}
		return brandDesc;
	}
	
	public void setBrandName(String brand) {
		if(category != null) {
			category.setBrand(brand);
		}
	}
	
	/**
	 * Returns the type as a String, i.e the
	 * string representation of the description.
	 * @return
	 */
	public String getTypeAsString() {
		return type.toString();
	}

	
	/**
	 * Returns the version number as a string.
	 * @return
	 */
	public String getVersion() {		
		if(versionId != null) {
			return versionId.getVersion();
		} else {
			return EMPTY_STRING;
		}
	}
	
	/**
	 * Only calculates the installed date if this feature is valid
	 */
	private void calculateInstalledDate() {
		
		if(isValid == false) return;
		
		IFeature feature = getFeature();
		if(feature != null) {			
			if(isInstalled()) {						
				File file = new File(feature.getURL().getFile());
				// An installed feature's date is the modification time of its feature file.
				// File.lastModified returns 0 for a missing path, which gives the epoch.
				installedDate = new Date(file.lastModified());
			}else{
				installedDate = new Date();
			}
			
		}else{
			installedDate = new Date();
		}
	}
	
	/**
	 * Returns the date that this feature was discovered (not-installed) or
	 * the last time it was installed.
	 * @return
	 */
	public Date getInstalledDate() {
		return installedDate;
	}
	
	private String retrieveFileContent(String fileName, String resource) {
		String fileContent = "";
		File localFile = new File(fileName);
		
		FileInputStream fileIS = null;
		BufferedReader dis = null;
		try {
			// For a missing file, warnings are only logged for visible features, and only for the
			// license or the detailed description. The result is an empty string.
			if(localFile.exists() == false) {
				if(isVisibleFeature()) {
					if(resource.equals(LICENSE_USED)) {
						// log info no license if visible feature
						String message = NLS.bind(Messages.ISA_FEATURE_INVALID_LICENSE, 
								new Object[]{getIdAndVersionAndUpdateSiteAsString(), fileName});  
						logger.warning(message);
						fileContent = "";
					}else if(resource.equals(DETAILED_DESCRIPTION_USED)) {
						String message = NLS.bind(Messages.ISA_FEATURE_INVALID_DESCRIPTION, 
								new Object[]{getIdAndVersionAndUpdateSiteAsString(), fileName});  
						logger.warning(message);
					}
				}
				return fileContent;
			}
			
			fileIS = new FileInputStream(localFile);
			String strLine;

			if(installed == false) {
				
				dis = new BufferedReader(new InputStreamReader(fileIS));				
				
			}else {
				dis = new BufferedReader(new InputStreamReader(fileIS));	
			}
						
			// Every line gets a trailing "\n", so two lines "a" and "b" give "a\nb\n". The reader
			// uses the platform default charset.
			while ((strLine = dis.readLine()) != null)   {
				fileContent = new StringBuilder(fileContent).append(strLine).append("\n").toString();
			}
			
		} catch (IOException ioe) {
			// Content read before the failure is still returned, but the feature becomes invalid.
			logger.warning(ioe.getMessage());
			isValid = false;
		} finally {
			try {
				if(fileIS != null) {
				  	fileIS.close();
				  	fileIS = null;
				}
			} catch (IOException ioe) {
				logger.warning(ioe.getMessage());
			}

		}
		return fileContent;
	}
	
	/**
	 * Determines if the default locale is in use or not.
	 * @return true if its en_*
	 */
	private boolean inDefaultLocale() {
		
		String locale = ISAUpdateManagerUtil.getNL();		
		boolean inEn = false;
		// Only en_US or any en_ locale counts as English. A bare "en" does not.
		if(locale.equals(DEFAULT_LOCALE) || locale.startsWith("en_")) {
			inEn = true;
		}
		return inEn;
	}
	
	/**
	 * Finds the exact locale returned in the list
	 * @param list - the locale separated by , e.g. en, fr_FR, de_DE
	 * @param localeToFind - the locale to find.
	 * @return the exact match or an empty string
	 */
	private String findExactLocaleMatch(String list, String localeToFind) {
		
		String locale = EMPTY_STRING;	
		// Tokens are not trimmed, so in "en, fr_FR" the second token is " fr_FR" and will not
		// match "fr_FR". The comparison ignores case, and the token is returned as spelled in the
		// list.
		StringTokenizer st = new StringTokenizer(list, LOCALE_SEPARATOR);
		while(st.hasMoreTokens()) {
			
			String nextToken = st.nextToken();
			if(nextToken.toUpperCase().equals(localeToFind.toUpperCase())) {
				locale = nextToken;
				break;
			}			
		}
		return locale;
	}
	
	/**
	 * Finds the best possible match, i.e takes the language part 
	 * of the locale and tries to find a match for the language.
	 * @param list - the list separated by , i.e en_US,de,fr_FR,en
	 * @param localeToFind - the locale to find
	 * @return the matching language in the list, e.g. en if the locale is en_AU
	 * and en appears in the list. If no match is found the default is used.
	 */
	private String findBestPossibleMatch(String list, String localeToFind) {
		
		// Only two- or five-character locales give a language. Any other length leaves locale
		// empty, which never equals a token because StringTokenizer yields no empty tokens, so the
		// result is en_US. Example: "en_AU" against "de,en,fr_FR" returns "en".
		String bestPossibleMatch = EMPTY_STRING;
		String locale = EMPTY_STRING;
		
		if(localeToFind.length() == 2) {
			locale = localeToFind.substring(0, 2);
		}else if(localeToFind.length() == 5) {
			locale = localeToFind.substring(0, 2);
		}
		
		StringTokenizer st = new StringTokenizer(list, LOCALE_SEPARATOR);
		while(st.hasMoreTokens()) {
			
			String nextToken = st.nextToken();
			if(nextToken.toUpperCase().equals(locale.toUpperCase())) {
				// Returns the caller's spelling of the language, not the token as written in the
				// list.
				bestPossibleMatch = locale;
				break;
			}
		}
		
		if(bestPossibleMatch.equals(EMPTY_STRING)) {
			bestPossibleMatch = DEFAULT_LOCALE;
		}
		
		return bestPossibleMatch;
		
	}
	
	private String getLocaleInformation(String keyword) {
		
		String localeToFind = ISAUpdateManagerUtil.getNL();
		String list = EMPTY_STRING;
		String locale = DEFAULT_LOCALE;
		
		// An unknown keyword leaves list empty, so the result falls back to en_US.
		if(keyword.equals(LICENSE_USED)) {
		
			list = siteFeature.getIsaLicense().getNl();
			
		}else if(keyword.equals(DETAILED_DESCRIPTION_USED)) {
			
			list = siteFeature.getIsaDetDescription().getNl();
		
		}else if(keyword.equals(LABEL_USED)) {
			
			list = siteFeature.getLabel_nl();
			
		}else if(keyword.equals(DESCRIPTION_USED)) {
			
			// A feature without <isaDescription> lists no locales.
			list = siteFeature.getIsaDescription() == null ? EMPTY_STRING : siteFeature.getIsaDescription().getDescription_nl();
		}
		
		// Exact match first; otherwise fall back to the language part or to en_US.
		String exactMatches = findExactLocaleMatch(list, localeToFind);
		if(exactMatches.equals(EMPTY_STRING)) {
			locale = findBestPossibleMatch(list, localeToFind);
		}else {
			locale = exactMatches;
		}
		
		return locale;
	}
	
	/**
	 * Returns the locale to use for this specific data.
	 * @param keyword - i.e. license, description, detailedDescription etc.
	 * @return the locale in use as a string
	 */
	public String getLocale(String keyword) {
		
		String locale;
		// Once localeUsed is set, whether by setLocaleToUse or by an earlier retrieval, the
		// keyword is ignored.
		if(localeUsed == null) {
			locale = getLocaleInformation(keyword);
		}else {
			locale = localeUsed; // return the overridden setting
		}	
		return locale;
		
	}
	
	public void setLocaleToUse(String localeToUse) {
		// Clearing the cached value forces the next getDetailedDescription call to resolve it
		// again with the new locale.
		detDescriptionURL = EMPTY_STRING;
		localeUsed = localeToUse;
	}
	
	/**
	 * Needs to handle file protocol and http protocol in the metadata
	 */
	private void retrieveDetailedDescriptionInformation() {
		
		if(useISASiteMetadata){
			
			// The first locale resolved here is stored in localeUsed, and getLocale returns
			// localeUsed from then on for every keyword, so later license or description lookups
			// reuse this locale.
			localeUsed = getLocale(DETAILED_DESCRIPTION_USED);
					
			String location = remoteSite.findDetailedDescription(this, localeUsed);
			// This prefix test also matches https locations.
			if(location.startsWith("http")) {
				logger.finest("Location uses http protocol detailed. description");
				detDescriptionURL = location;
			}else {
				
				if(location.startsWith("file")) {
					// Removes the six characters of "file:/", so "file:/C:/docs/desc.html" becomes
					// "C:/docs/desc.html".
					location = location.substring("file:/".length());
				}
				
				File localFile = new File(location);
				// The content read here is replaced on the next line by the file's URL. The read
				// serves only the missing-file warning and the invalidation on IOException. If
				// toURL throws, the field keeps this content.
				detDescriptionURL = retrieveFileContent(location, DETAILED_DESCRIPTION_USED);
				try {
					detDescriptionURL = localFile.toURL().toExternalForm();
				} catch (MalformedURLException mue) {
					logger.finest("Location uses file protocol. " + location);
				}
			}
			
		}else{
			IURLEntry descriptionURL = null;

			if(getFeature() != null ) {		
				descriptionURL = getFeature().getDescription();
				if(descriptionURL != null) {
					URL url = descriptionURL.getURL();
					if(url != null) {
						detDescriptionURL = url.toExternalForm();
					}else{
						String message = Messages.ISA_FEATURE_INVALID_DESCRIPTION_URL;
						logger.warning(message);
						detDescriptionURL = EMPTY_STRING;
					}
				}			
			}
		}
	}
	
	/**
	 * This retrieves hidden include license. It only ever returns
	 * a value if the ISA site metadata is used and the feature is
	 * not installed. 
	 * @param include The include reference.
	 * @return
	 */
	private String retrieveLicenseForHiddenInclude(ISAIncludeReference include) {
		
		license = EMPTY_STRING;
		// Only uninstalled features read with ISA metadata get a hidden-include license. Otherwise
		// this stores and returns an empty string.
		if(useISASiteMetadata == true && !installed) {		
			localeUsed = getLocale(LICENSE_USED);			
			license = remoteSite.findLicenseForHidden(include, localeUsed);
		}		
		return license;
	}
	
	
	/**
	 * Needs to handle the use of file protocol & http protocol in the metadata
	 */
	private void retrieveLicenseInformation() {
		
		// This branch never sets licenseURL, so getLicenseAsURL stays empty and repeats the lookup
		// on each call.
		if(useISASiteMetadata == true){
			
			String location;
			localeUsed = getLocale(LICENSE_USED);
			
			location = remoteSite.findLicense(this, localeUsed, siteFeature.getIsaLicense().getHtml());
			// With html "yes" and a file location, the file's text becomes the license. In every
			// other case the location string itself is the license.
			if(siteFeature.getIsaLicense().getHtml().equals("yes")) {
				if(location.startsWith("http")) {

					logger.finest("Using http protocol for License");
					license = location;
				}else {

					if(location.startsWith("file")) {
						
						license = retrieveFileContent(location.substring("file:/".length()), LICENSE_USED);
					}else{
						license = location;
					}
				}
			}else{
				license = location;
			}			
		}else {	
			if(getFeature() != null) {		
				IURLEntry ilicense = getFeature().getLicense();

				if(ilicense != null) {			
					license = ilicense.getAnnotation();

					URL url = ilicense.getURL();
					if(url != null) {
						licenseURL = url.toExternalForm();
					}else{
						String message = NLS.bind(Messages.ISA_FEATURE_INVALID_LICENSE, 
								new Object[]{getIdAndVersionAndUpdateSiteAsString(), "URL is null"});                                                    	                             		
						logger.warning(message);
						detDescriptionURL = EMPTY_STRING;
					}			
				}else {
					String message = Messages.ISA_FEATURE_INVALID_LICENSE_URL_TEXT;
					logger.warning(message);
				}

			}		
		}		
	}
	
	private void retrieveDescriptionInformation() {
		
		if(isValid == false) return;
		
		// Eclipse features keep an empty description, so getDescription retries this on every
		// call.
		if(isEclipse()) return;
		
		if(useISASiteMetadata == true){
			
			// In English locales the description comes straight from the site file, without a
			// remote lookup.
			if(inDefaultLocale() && siteFeature.getIsaDescription() != null) {
				description = siteFeature.getIsaDescription().getDescription_en();
			}else {						
				localeUsed = getLocale(DESCRIPTION_USED);
				description = remoteSite.findDescription(this, localeUsed);				
			}
		}else {		
		
			IURLEntry idescription;
			IFeature feature = getFeature();
			if(feature != null) {		
				idescription = feature.getDescription();
				if(idescription != null) {			
					description = idescription.getAnnotation();				
				}else {
					String idandVersionAndURL = getIdAndVersionAndUpdateSiteAsString();
					String message = NLS.bind(Messages.ISA_FEATURE_INVALID_DESCRIPTION_URL_TEXT, 
							new Object[]{idandVersionAndURL});
					logger.warning(message);
				}
			}
		}
	}
	
	/**
	 * This sets the copyright information for the feature.
	 */
	private void retrieveCopyrightInformation() {
		
		if(isValid() == false) return;
		
		IFeature feature = getFeature();
		if(feature != null) {
			IURLEntry icopyright = feature.getCopyright();
			if(icopyright != null) {
				URL url = icopyright.getURL();
				if(url != null) {
					copyrightURL = url.toExternalForm();	
					copyright = icopyright.getAnnotation();
				}
			}else {
				String message = Messages.ISA_FEATURE_INVALID_COPYRIGHT_URL_TEXT;
				logger.warning(message);
			}
		}
	}

	/**
	 * Id of the feature
	 * @return
	 */
	public String getId() {
		String id;
		if(versionId != null) {
			id = versionId.getId();
		}else{
			id = EMPTY_STRING;
		}
		return id;
	}
	
	/**
	 * Simply reads the label from the name 
	 * which has been supplied by the site manifest file.
	 */
	private void setNameFromISASiteFile() {
		if(isValid) {
			// Always uses the English label, whatever the current locale; without one, the
			// feature's own label.
			name = siteFeature.getLabel_en();
			if(name == null) {
				setName();
			}
		}
	}
	
	/**
	 * Name of the feature
	 */
	private void setName() {
		
		String value = null;
		if(isValid == false) return;
		IFeature feature  = getFeature();
		if(feature != null) {			
			// A blank label falls back to the feature identifier.
			if(feature.getLabel().trim().equals("")) {
				value = feature.getVersionedIdentifier().getIdentifier();
			}else{
				value = feature.getLabel();
			}	
		}else {
			value =  EMPTY_STRING;
		}
		name = value;
	}
	
	public String getName() {
		return name;
	}

	
	/**
	 * Retrieves the Include Reference
	 * @param iRef - the feature reference (included feature) in the site feature
	 * @param feature - the main feature.
	 * @return - the actual reference.
	 */
	private ISAIncludeReference getIncludeReference(IIncludedFeatureReference iRef,
													IFeature              feature) {
		ISAIncludeReference include = null;
		try {
			// If the included feature cannot be loaded, a reference built only from its identifier
			// is used instead. Null is returned only when that also fails.
			IFeature subFeature = iRef.getFeature(null);
			include = new ISAIncludeReference(subFeature, iRef.getName());
		} catch (CoreException e) {
			
			String message = NLS.bind(Messages.ISA_INCLUDES_ERROR, new Object[]{feature.getVersionedIdentifier().toString(),
					e.getMessage()});
			logger.warning(message);
			try {
				VersionedIdentifier versionedIdentifer = iRef.getVersionedIdentifier();				
				UMVersionIdentifier versionIdentifier = new  UMVersionIdentifier(versionedIdentifer);
				include = new ISAIncludeReference(versionIdentifier, iRef.getName());
			} catch (CoreException ce) {
				String messagereport = NLS.bind(Messages.ISA_INCLUDES_ERROR, new Object[]{feature.getVersionedIdentifier().toString(),
						e.getMessage()});
				logger.warning(messagereport);		
			}			
		}
		return include;
	}
	
	/**
	 * Extract the required features
	 * Note: At this point, it does not matter if we ignore plugins
	 * or not as this does not affect the update/install algorithm
	 */
	public void setRequiredFeatures(){
		
		if(isValid() == false) return;
		
		IFeature feature  = getFeature();
		if(feature != null) {
			
			IImport[]  imports = feature.getImports();
			for (int i = 0; i < imports.length; i++) {
				// Only feature imports are kept. Plugin imports are skipped.
				if(imports[i].getKind() == IImport.KIND_FEATURE) {
					ISARequiredReference requires = new ISARequiredReference(imports[i]);
					this.requires.add(requires);
					// For ISA product features, required features that do not exist are flagged as
					// required by ISA.
					if(isISAProductFeature() && !requires.exists()){
						requires.setRequiredByISAFeature(true);
					}						
				}			
			}			
		}
	}
	
	/**
	 * Extract any included features 
	 * It is important when determining whether a feature should be installed/updated or not
	 * whether a plugin or feature is the parent. Dont report plugins.
	 */
	public void setIncludes(){
		
		if(isValid == false) return;	
		
		IFeature feature  = getFeature();
		if(feature != null) {
			IIncludedFeatureReference[] irefs = null;	
			try {
				irefs = feature.getIncludedFeatureReferences();
							
				for (int i = 0; i < irefs.length; i++) {		
					ISAIncludeReference newInclude = getIncludeReference(irefs[i], feature);
					if(newInclude != null) {
						
						this.includes.add(newInclude); 
						
					}else {
						// An include that could not be resolved at all makes the whole feature
						// invalid.
						isValid=false;
					}
				}
				
			} catch (CoreException ce) {
				
				ISAUpdateManagerException umEx = new ISAUpdateManagerException(ce);
				String message = NLS.bind(Messages.ISA_INCLUDES_ERROR, 
						new Object[]{feature.getVersionedIdentifier().toString(),umEx.getMessage()});
				logger.warning(message);
				isValid = false;
				
			}
		}
	}	
	
	/**
	 * Extract the include features data from the site manifest file.
	 */
	private void setIncludesFromISASiteFile() {
		
		if(isValid() == false) return;
		
		for (int i = 0; i < siteFeature.getisaIncludesCount(); i++) {
			
			isaIncludes include = siteFeature.getIsaIncludes(i);
			if(include != null) {
				
				ISAIncludeReference newInclude = new ISAIncludeReference(include);
				this.includes.add(newInclude); 
			}		
		}
	}	
	
	/**
	 * Extract the required features from the site manifest file
	 * Note: At this point, it does not matter if we ignore plugins
	 * or not as this does not affect the update/install algorithm
	 */
	private void setRequiredFeaturesFromISASiteFile() {
		
        if(isValid() ==  false) return;
		
		isaRequires requires = siteFeature.getIsaRequires();
		if(requires != null) {
			
			for (int i = 0; i < requires.getisaImportCount(); i++) {
				
				isaImport iImport = requires.getIsaImport(i);
				
				// Only imports that name a feature and no plugin count as required features.
				if(iImport.getFeature() != null &&
				   iImport.getPlugin() == null) {
					
					ISARequiredReference rfeature = new ISARequiredReference(iImport);
					this.requires.add(rfeature);					
				}			
			}			
		}
	}	
	
	
	/**
	 * Reads the product associations and the type for the
	 * feature from the isa feature data of the site manifest file.
	 */
	private void readISAFeatureManifestFromISASiteFile() {
		
        if(isValid ==  false) return;
		isaFeatureData data = siteFeature.getIsaFeatureData();
			
		for (int i = 0; i < data.getfeatureAssociationCount(); i++) {
			
			featureAssociation association = data.getFeatureAssociation(i);
			ISAProductReference productRef = new ISAProductReference(association);
			products.add(productRef);
		}	
		setType(data.getType());		
	}
	
	
	/**
	 * Returns true if this is a hidden feature.
	 * @return true if a hidden feature
	 */
	public boolean isHiddenFeature() {
		
		// Invalid features count as not hidden, which also keeps the type from being read before
		// it is set.
		if(isValid == false) return false;
		
		return type.isHiddenType();
	}
	
	/**
	 * Returns true if this is a visible feature.
	 * @return true if a visible feature
	 */
	public boolean isVisibleFeature() {

		// A feature is visible unless it is shared, hidden, or an agent of simple type.
		return  !isShared() && !isHiddenFeature() &&
				!(isAgent() && type.isSimpleType());
		
	}
	
	/**
	 * Returns true if this is a language pack feature
	 */
	public boolean isLanguagePackFeature(){
		return type.isLangpackType();
	}
	
	/**
	 * Determines if the feature is a component toolset 
	 * @return
	 */
	public boolean isComponentTool(){
		// Tool features without product associations are component tools. Those with associations
		// are product tools, as in isProductTool.
		if(type.isToolType() && !hasToolAssociation()) {
			return true;
		}
		return false;
	}
	/**
	 * Determines if the feature is a toolset 
	 * @return
	 */
	public boolean isTool(){
		return type.isToolType();
	}
	/**
	* Determines if the feature is an isa product 
	* @return
	*/
	public boolean isISAProductFeature() {
		return type.isISAType();
	}
	
	/**
	* Determines if the feature is an isa product nls feature 
	* @return
	*/
	public boolean isISALanguagePackFeature(){
		
		if(getId().equals("com.ibm.esupport.feature.platform.nls") && type.isLangpackType()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Determines if the feature is a shared feature
	 * @return
	 */
	public boolean isShared(){
		return type.isShareType();
	}

	
	/**
	 * Determines if the feature is an eclipse product feature
	 * @return
	 */
	public boolean isEclipse(){
		return type.isEclipseType();
	}
	
	/**
	 * Determines if the feature is a product
	 * @return
	 */
	public boolean isProduct() {
		return type.isProductType();
	}	
	/**
	 * Determines if the feature is a product toolset
	 * @return
	 */
	public boolean isProductTool() {
		if(type.isToolType() && hasToolAssociation()) {
			return true;
		}
		return false; 
	}

	/**
	 * Set the category for the feature
	 * @throws CoreException 
	 * @throws ISAUpdateManagerException 
	 */	
	public void setCategory() throws CoreException, ISAUpdateManagerException {
		
		if(isValid == false) return;
		
		if(isEclipse()) {
			category = new ISACategory("Eclipse", getTypeAsString(), EMPTY_STRING);
			return;
		}
		
		IFeature feature;
		// This reads featureRef directly, so it only works for features built from an eclipse
		// feature reference.
		feature  = featureRef.getFeature(null);
		if(feature != null) {									
			
			// This is required as the category information is only accessible via the site reference.
			// and not via the featureRef
			ISiteFeatureReference sfr = featureRef.getSite().getFeatureReference(feature);
			if(sfr != null) {
				
				URL url = featureRef.getSite().getURL();
				
				// Installed features get a placeholder category and skip the placement checks
				// below.
				if(isInstalled()){
					category = new ISACategory("UNKNOWN", getTypeAsString(), EMPTY_STRING);;

				}else {
					ICategory[] categories = sfr.getCategories();
					if(categories != null) {
						// A feature may sit in at most one category. More than one throws, and the
						// constructor catches and logs the exception.
						if (categories.length > 1) {
							ISAUpdateManagerException umEx =  new ISAUpdateManagerException(
									NLS.bind(Messages.ISA_CATEGORY_MORE_THAN_ONE, new Object[]{featureRef.getName()}));
							isValid = false;
							throw umEx;
						} else if (categories.length == 0) {
							// An uncategorized feature is always invalid, but the warning is only
							// logged for features that are not hidden.
							if(isHiddenFeature() == false){
								String message = NLS.bind(Messages.ISA_CATEGORY_NOT_CATEGORIZED, 
										new Object[]{featureRef.getName()});
								ISAUpdateManagerException umEx = new ISAUpdateManagerException(0,
										                                                       message,
										                                                       2);		
								logger.warning(umEx.getExceptionMessage());
							}
							isValid = false;
							category = new ISACategory("UNKNOWN","Product", EMPTY_STRING);
						}else {
							category = new ISACategory(categories[0], url);
							
							// Only the first matching type check in this chain runs. Products need
							// a category starting with "Products", product tools need exactly
							// "Tools", component tools need a "Tools/Component" prefix, and ISA
							// features need an "ISA" prefix.
							if(isProduct() && !category.getName().startsWith("Products")) {
								String warningMsg = new StringBuilder().append(
									"A Product add-on '").append(getName()).append("' was placed in the '").append(
								    category.getName()).append("' category on the update site. This add-on is invalid.").toString();
								logger.warning(warningMsg);
								isValid = false;
							}
							else if(isProductTool() && !category.getName().equals("Tools")) {
								String warningMsg = new StringBuilder().append(
								"A Tool add-on '").append(getName()).append("' was placed in the '").append(
								category.getName()).append("' category on the update site. This add-on is invalid.").toString();
								logger.warning(warningMsg);
								isValid = false;
							}
							else if(isLanguagePackFeature() && !category.getName().startsWith("Products")
									&& !category.getName().startsWith("Tools") 
									&& !category.getName().startsWith("Tools/Component")
									&& !category.getName().startsWith("AgentsOnly")
									&& !category.getName().startsWith("ISA")) {
								String warningMsg = new StringBuilder().append(
								"Language pack Add-on or product Add-on '").append(getName()).append("' was placed in the '").append(
								category.getName()).append("' category on the update site. This add-on is invalid.").toString();
								logger.warning(warningMsg);
								isValid = false;
							}
							else if(isISAProductFeature() && !category.getName().startsWith("ISA")) {
								String warningMsg = new StringBuilder().append(
									"An ISA Add-on '").append(getName()).append("' was placed in the '").append(
									category.getName()).append("' cateory on the update site. This add-on is invalid.").toString();
								logger.warning(warningMsg);
								isValid = false;
							}
							else if(isComponentTool() && !category.getName().startsWith("Tools/Component")) {
								String warningMsg = new StringBuilder().append(
								"A Component Tool add-on '").append(getName()).append("' was placed in the '").append(
								category.getName()).append("' Category on the update site. This add-on is invalid.").toString();
								logger.warning(warningMsg);
								isValid = false;
							}
						}						
					}
				}
			}else {
				String errorMessage = NLS.bind(Messages.ISA_FEATURE_REFERENCE_ERROR1, new String[]{featureRef.getName()});
				logger.warning(errorMessage);
				isValid=false;
			}
		}else {
			String errorMessage = NLS.bind(Messages.ISA_NULL_FEATURE_RETURNED, new String[]{});
			logger.warning(errorMessage);
			isValid=false;
		}	
    }

	
	/**
	 * Set the category for the feature
	 * @throws CoreException 
	 * @throws ISAUpdateManagerException 
	 */	
	private void setCategoryFromISASiteXML() throws CoreException, ISAUpdateManagerException {
	
        if(isValid == false) return;

		if(isInstalled()){
			category = new ISACategory("UNKNOWN", getTypeAsString(), EMPTY_STRING);
		}else {
			
			ICategory[] categories = siteFeatureRef.getCategories();
			URL url = siteFeatureRef.getSite().getURL();
			if(categories != null) {
				if (categories.length > 1) {
					ISAUpdateManagerException umEx =  new ISAUpdateManagerException(
							NLS.bind(Messages.ISA_CATEGORY_MORE_THAN_ONE, new Object[]{siteFeatureRef.getName()}));
					isValid = false;
					throw umEx;
				}else if (categories.length == 0) {
					
					if(isHiddenFeature() == false ){
						String message = NLS.bind(Messages.ISA_CATEGORY_NOT_CATEGORIZED, 
								new Object[]{siteFeatureRef.getName()});
						ISAUpdateManagerException umEx = new ISAUpdateManagerException(0,
																					   message,
                                                                                       2);	
						logger.warning(umEx.getExceptionMessage());
						
					}
					isValid = false;
					category = new ISACategory("UNKNOWN","Product", EMPTY_STRING);
					
				}else {
										
					category = new ISACategory(categories[0], url);
						
					// These are the same placement rules as setCategory, except that language
					// packs may not sit under "AgentsOnly" here.
					if(isProduct() && !category.getName().startsWith("Products")) {
						String warningMsg = new StringBuilder().append(
							"A Product add-on '").append(getName()).append("' was placed in the '").append(
					        category.getName()).append("' category on the update site. This add-on is invalid.").toString();
						logger.warning(warningMsg);
						isValid = false;
					}
					else if(isProductTool() && !category.getName().equals("Tools")) {
						String warningMsg = new StringBuilder().append("A Tool add-on '").append(getName())
						    .append("' was placed in the '").append(category.getName()).append(
						    "' category on the update Site. This add-on is invalid.").toString();
						logger.warning(warningMsg);
						isValid = false;
					}
					else if(isLanguagePackFeature() && !category.getName().startsWith("Products")
							&& !category.getName().startsWith("Tools")
							&& !category.getName().startsWith("Tools/Component")
							&& !category.getName().startsWith("ISA")) {
						logger.warning(new StringBuilder()
								.append("Language Pack or Product add-on '").append(getName())
							    .append("' was placed in the ").append(category.getName())
							    .append(" category on the update site. This add-on is invalid.").toString());
						
						isValid = false;
					}
					else if(isISAProductFeature() && !category.getName().startsWith("ISA")) {
						logger.warning(new StringBuilder().append(
								"An ISA add-on '").append(getName()).append("' was placed in the '").append(
								category.getName()).append("' category on the update site. This add-on is invalid.").toString());
						isValid = false;
					}
					else if(isComponentTool() && !category.getName().startsWith("Tools/Component")) {
						logger.warning(new StringBuilder().append(
								"A Component Tool add-on '").append(getName()).append("' was placed in the '").append(
								category.getName()).append("' category on the update site. This add-on is invalid.").toString());
						isValid = false;
					}
				}	
			}
		}
    }
	
	/**
	 * Once isValid is false this always returns null, so every method that loads data through
	 * getFeature sees no feature after any earlier failure. A CoreException here also marks the
	 * feature invalid.
	 */
	public IFeature getFeature() {
		//only 1 feature is ever returned
		
		if(isValid == false) return null;

		IFeature feature = null;
		try {
			
			if(useISASiteMetadata == true) {
				feature = siteFeatureRef.getFeature(null);
			}else {
				feature = featureRef.getFeature(null);
			}
			
		} catch (CoreException e) {
			
			// The log name falls back from the label to the reference name and then to the id and
			// version string, because the label may not be set yet during construction.
			String errorFeatureName = getName();
			if(errorFeatureName == null) {
				errorFeatureName = useISASiteMetadata ? siteFeatureRef.getName() : featureRef.getName();
				if(errorFeatureName == null) {
					errorFeatureName = getIdAndVersionAsString();
				}
			}
			
			String errorMessage = NLS.bind(Messages.ISA_FEATURE_REFERENCE_ERROR, new Object[]{errorFeatureName, e.getMessage()});
			logger.warning(errorMessage);
			isValid=false;
		}
		return feature;	
	}

	public ISAIncludeReference[] getIncludes() {
		
		return this.includes.toArray(new ISAIncludeReference[includes.size()]);

	}
	
	/**
	 * Returns whether this feature is associated with any products.
	 * @return True if it has associated products.
	 */
	private boolean hasToolAssociation() {
				
		// Any product association, from isa.xml or from the site file, counts as a tool
		// association.
		if(products.size() > 0) {
			return true;
		}		
		return false;
	}
	
	/**
	 * Returns the products this feature is associated with.
	 * @return
	 */
	public ISAProductReference[] getToolAssociation() {
		
		return products.toArray(new ISAProductReference[products.size()]);
	}
	
	public boolean isValid() {
		return isValid;
	}
	
	public String getParentFeatureId() {
		String associateFeatureId = null;
		
		if(isLanguagePackFeature()) {
			String pid = getId();
			// Removes the last four characters. For example "com.x.feature.nls" becomes
			// "com.x.feature". The id is expected to end in ".nls", and an id shorter than four
			// characters throws StringIndexOutOfBoundsException.
			associateFeatureId = pid.substring(0, pid.length()-".nls".length());
		}
		return associateFeatureId;
	}
	
	/**
	 * Read the isa feature manifest which stores additional information such as type and tool
	 * association
	 */			
	private void readISAFeatureManifest() {
		
		if(isValid == false) return;
		ISAUpdateManagerStatus umStatus = new ISAUpdateManagerStatus();
	    
		File f = null;
		boolean fileFound = false;
		try {		
			if(getFeature() != null) {
				
				ContentReference contentReference = getFeature().getFeatureContentProvider().getFeatureManifestReference(null);				
				// isa.xml is looked up in the same directory as the feature manifest.
				f = new File(contentReference.asFile().getParent(),"isa.xml");
				if(f.exists()) {
				    fileFound = true;
				}			
			}
		} catch (IOException ioe) {
			
			Status pstatus = new Status(IStatus.ERROR, UpdateCorePlugin.getPluginId(),
                    IStatus.OK, Messages.ISA_ISAXML_EXCEPTION, ioe);
		    umStatus.add(pstatus);
			logger.warning(umStatus.getMessage());
		
		} catch (CoreException ce) {
		    Status pstatus = new Status(IStatus.ERROR, UpdateCorePlugin.getPluginId(),
                    IStatus.OK, Messages.ISA_ISAXML_EXCEPTION, ce);
		    umStatus.add(pstatus);
			logger.warning(umStatus.getMessage());
			
		}
	
		if(fileFound){	
			ISAFeatureXMLData isaFile = new ISAFeatureXMLData();
			try {
				
				isaFile.loadExistingInstance(f);		
				
				// Each child of isa.xml becomes one product association. These decide whether a
				// tool counts as a product tool or a component tool.
				for(int j=0; j< isaFile.numberOfChildren();j++) {
				 	ISAProductReference prodRef = new ISAProductReference(isaFile.getId(j), isaFile.getVersion(j), isaFile.getName(j));
				 	products.add(prodRef);
				}
			
				// An isa.xml without a type makes the feature invalid. Product associations
				// already read are kept.
				if(isaFile.getType() == null) {
				    Status pstatus = new Status(IStatus.ERROR, UpdateCorePlugin.getPluginId(),
		                    IStatus.OK, Messages.ISA_FEATURE_SIMPLE_TYPE_NULL, null);
				    umStatus.add(pstatus);
					logger.info(umStatus.getMessage());
					isValid = false;
				}else {
					setType(isaFile.getType());
				}
			} catch (ISAUpdateManagerException umEx) {
				Status pstatus = new Status(IStatus.ERROR, UpdateCorePlugin.getPluginId(),
                        IStatus.OK, Messages.ISA_ISAXML_EXCEPTION, umEx);   
			    umStatus.add(umEx.getISAUpdateManagerStatus());
			    umStatus.add(pstatus);
				logger.info(umStatus.getMessage());
				isValid = false;
			}			
		}else {
			// No isa manifest, treat it as an eclipse feature
			String message = NLS.bind(Messages.ISA_ISAXML_MISSING, new Object[]{getIdAndVersionAndUpdateSiteAsString()});
			ISAUpdateManagerStatus umstatus = new ISAUpdateManagerStatus(IStatus.INFO, 1, message);
			setType("Eclipse");
			logger.fine(umstatus.getDetailedMessage());
			// Without an isa.xml, the feature is typed Eclipse and marked valid whatever happened
			// in the lookup above.
			isValid = true;
		}	
	}
	

	public ISARequiredReference[] getRequired() {
		return requires.toArray(new ISARequiredReference[requires.size()]);
	}

	/**
	 * This replaces isValid with the type's own validity instead of combining the two, so callers
	 * only reach it while the feature is still valid.
	 */
	private void setType(String strType) {
		
		this.type = new UMType(strType);
		isValid = this.type.isValid();
	}

	@Override
	public boolean equals(Object obj) {
    	
    	if(obj instanceof 	IISAFeature) {
    		ISAFeature new_iFeature = (ISAFeature)obj;	    		
    		// Equality is by id and version only, matching hashCode. A missing identifier compares
    		// as empty strings.
    		if(getId().equals(new_iFeature.getId()) && getVersion().equals(new_iFeature.getVersion())) {
    			return true;
    		}else {
    			return false;
    		}
    	}else {
    		return false;
    	}
    }
	
	@Override
	public int hashCode() {						
		return getId().hashCode() + getVersion().hashCode();
	}	
	
	/**
	 * Returns the id and version of this feature as a
	 * human readable string.
	 * @return
	 */	
	public String getIdAndVersionAsString() {
		
		// For example, id "a.b" and version "1.0.0" give "a.b ( 1.0.0 ) ".
		return new StringBuilder(String.valueOf(getId())).append(" ( ").append(getVersion()).append(" ) ").toString();
	}

	
	/**
	 * Determines if this feature's version is greater than the
	 * version of the given feature.
	 * @param iISAFeature
	 * @return
	 */
	public boolean isGreaterThan(IISAFeature iISAFeature) {
		
		boolean greaterThan = false;
		
		// A null argument is never greater, so this returns false.
		if(iISAFeature != null ) {
			
			greaterThan = versionId.isGreaterThan(iISAFeature.getVersionedIdentifier());		
		}
					
		return greaterThan;
		
	}
	
	public String getIdAndVersionAndUpdateSiteAsString() {
		
		StringBuilder message = new StringBuilder();
		
		String updateSiteURL = "";
		// The site feature reference takes priority over the eclipse feature reference when
		// choosing the site URL.
		if(siteFeatureRef != null) {
			updateSiteURL = siteFeatureRef.getSite().getURL().toExternalForm();
		}else if(featureRef != null){
			updateSiteURL = featureRef.getSite().getURL().toExternalForm();
		}
	
		String type = "";
		
		if(this.type != null) {
			type = this.type.toString();
		}else{
			type = "Unknown Type";
		}
		
		message.append("[Update Site= ").append(updateSiteURL).append("] ");
		message.append(" [Id and Version = ").append(getIdAndVersionAsString());
		message.append("Type= ").append(type).append(" ]");
		
		return message.toString();
	}
	
	/**
	 * Returns true if this is an agent feature.
	 * @return
	 */
	public boolean isAgent() {
		
		return type.isAgentType();
	}

	public long getDownloadSize() {
		
		// Only meaningful for a valid feature, since getFeature returns null once isValid is
		// false.
		return getFeature().getDownloadSize();
	}
			
	public long getInstallSize() {
		
		return getFeature().getInstallSize();
	}

	public String getCopyright() {
		
		if(copyright.trim().equals("")) {
			retrieveCopyrightInformation();
		}
		return copyright;
	}

	public String getCopyrightAsURL() {
		
		if(copyrightURL.trim().equals("")) {
			retrieveCopyrightInformation();
		}
		return copyrightURL;
	}
	
	public String getDetailedDescription() {
		
		if(detDescriptionURL.trim().equals("")) {
			retrieveDetailedDescriptionInformation();
		}
		return detDescriptionURL;
	}

	public String getLicenseAsURL() {
		
		if(licenseURL.equals("")) {
			retrieveLicenseInformation();
		}
		return licenseURL;
	}
	
	public String getLicense(){
		
		// The result is cached in the license field. A feature whose license resolves to empty
		// repeats the lookup on every call.
		if(license == null || license.equals("")) {
			retrieveLicenseInformation();
			ISAIncludeReference[] hiddenIncludes = getIncludes();
			String hiddenLicenses = "";
			for (int i = 0; i < hiddenIncludes.length; i++) {
				if(!useISASiteMetadata){
					
					hiddenLicenses = new StringBuilder(hiddenLicenses).append(hiddenIncludes[i].getLicense()).toString();
				}else{
					hiddenLicenses = new StringBuilder(hiddenLicenses).append(retrieveLicenseForHiddenInclude(hiddenIncludes[i])).toString();
					
				}
			}
			// Hidden include licenses are appended after a newline only when at least one of them
			// is non-empty.
			if(!hiddenLicenses.equals("")) {				
				license = new StringBuilder(String.valueOf(license)).append("\n").append(hiddenLicenses).toString();
			}			
		}

		return license;
	}

	public String getDescription(){
		
		if(description.equals("")) {
			retrieveDescriptionInformation();
		}
		return description;		
	}
}

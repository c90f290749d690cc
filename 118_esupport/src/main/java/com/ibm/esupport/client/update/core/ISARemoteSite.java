/*
 * Represents one remote update site: it resolves a location into a URL, loads the site through the
 * Eclipse SiteManager, and wraps the site's categories and feature references in ISACategory and
 * ISAFeature objects. Callers set a location, call initRemoteSite, and then getAvailableFeatures,
 * which can merge entries from an optional metadata/isasite.xml file into each feature.
 * Descriptions, licenses and detail pages are looked up under the site's metadata folder, keyed by
 * feature id, version and locale. The static validateSite methods check a candidate location
 * without building an instance and report the outcome as a status.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.client.update.isasitedata.ISASiteXMLFactory;
import com.ibm.esupport.client.update.isasitedata.isaFeatureReferences;
import com.ibm.esupport.client.update.isasitedata.isaSiteFeature;
import com.ibm.esupport.client.updateSite.updateSite;
import com.ibm.esupport.update.client.core.nls.Messages;
import com.ibm.esupport.update.client.core.nls.UIStrings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.ICategory;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.SiteManager;

public class ISARemoteSite implements IISARemoteSite, ISAUpdateConstants {

	/**
	 * Shared logger for the update manager; every outcome below is reported here as well as
	 * through status values or exceptions.
	 */
	private static final Logger logger = ISAUpdateManagerLogger.logger; 
	private static final String CLAZZ_NAME =  ISALocalSite.class.getName();
	
	/**
	 * Holds the most recent error set by a constructor or setSiteLocation overload; the overloads
	 * that fail replace it rather than throwing.
	 */
	private ISAUpdateManagerStatus status;
	/**
	 * Base URL of the site. Most readers reach it through getSiteURL, which hides it until init is
	 * true.
	 */
	private URL siteURL;
	/**
	 * Eclipse site model loaded by initRemoteSite; getAvailableFeatures reads its feature
	 * references directly.
	 */
	private ISite eclipseSiteXML;
	private Vector<IISAFeature> features;
	private Vector<ISACategory> categories;
	
	/**
	 * Entries parsed from isasite.xml, matched to Eclipse feature references by id and version in
	 * findISASiteFeature.
	 */
	private Vector<isaSiteFeature> siteFeatureReferences;
	/**
	 * True only after SiteManager has returned a non-null site; isValidSite, getSite and
	 * getSiteURL all depend on it.
	 */
	private boolean init;
	/**
	 * Set once isasite.xml has been parsed, which makes getAvailableFeatures look up extra data
	 * for each feature.
	 */
	private boolean hasSiteXML;
	/**
	 * Becomes true after the first full feature load and decides whether later calls to
	 * getAvailableFeatures reuse or rebuild the list.
	 */
	private boolean featuresLoaded;
	/**
	 * When false, getAvailableFeatures skips fetching isasite.xml, so features are built from the
	 * Eclipse manifest alone.
	 */
	private boolean shouldUseISASite;
	
	/**
	 * Builds a site with no location. The status is set to an error from the start, so callers
	 * that check status see why the site cannot be used yet.
	 */
	public ISARemoteSite () {
		status = null;
		siteURL = null;
		categories = new Vector<ISACategory>();
		features = new Vector<IISAFeature>();
		siteFeatureReferences = new Vector<isaSiteFeature>();
	
		hasSiteXML = false;
		featuresLoaded = false;
		shouldUseISASite = true;
		
		init = false;
		String message = Messages.ISA_REMOTE_INVALID_URL_NOT_INIT;
		status = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);				
		logger.fine(status.getDetailedMessage()); 
	}
	
	/**
	 * A path that cannot become a URL leaves siteURL null and keeps the exception's status. The
	 * finally block creates the collections either way, so later clear and add calls have lists to
	 * work on.
	 */
	public ISARemoteSite (File file){
		try {
			eclipseSiteXML = null;
			hasSiteXML = false;
			featuresLoaded = false;
			shouldUseISASite = true;
			
			setSiteLocation(file);		
			status = new ISAUpdateManagerStatus();
		} catch (ISAUpdateManagerException e) {
			status = e.getISAUpdateManagerStatus();
			siteURL = null;
		} finally {
			categories = new Vector<ISACategory>();
			features = new Vector<IISAFeature>();
			siteFeatureReferences = new Vector<isaSiteFeature>();
			init = false;
		}
	}
	
	/**
	 * The URL is stored as given, with no check; problems only show up when initRemoteSite calls
	 * SiteManager.
	 */
	public ISARemoteSite (URL url){
		eclipseSiteXML = null;
		hasSiteXML = false;
		featuresLoaded = false;
		shouldUseISASite = true;
		
		status = new ISAUpdateManagerStatus();
		setSiteLocation(url);	
		categories = new Vector<ISACategory>();
		features = new Vector<IISAFeature>();
		siteFeatureReferences = new Vector<isaSiteFeature>();
		init = false;
	}
	
	
	
	/**
	 * Location rules and collection setup are handled by setSiteLocation(updateSite); a null or
	 * rejected site leaves an error in status.
	 */
	public ISARemoteSite (updateSite site){
		eclipseSiteXML = null;
		hasSiteXML = false;
		featuresLoaded = false;
		shouldUseISASite = true;
		
		status = new ISAUpdateManagerStatus();
		setSiteLocation(site);
	}
	
	/**
	 * Treats the string as a local file path, not as a URL. For example, "C:/sites/a" becomes a
	 * file: URL. Failure both sets status and throws.
	 */
	public void setSiteLocation (String location) throws ISAUpdateManagerException {
		try {
			File file = new File(location);	
			siteURL = file.toURL();
		} catch (MalformedURLException e) {
			String message = Messages.ISA_REMOTE_INVALID_URL;
			status = new ISAUpdateManagerStatus(5, IStatus.ERROR, message, e);				
			logger.warning(status.getMessage());
			throw new ISAUpdateManagerException(status);
		}
	}
	
	/**
	 * Stores the URL without checking it and without resetting init, so an already initialized
	 * instance keeps its old site model until it is initialized again.
	 */
	public void setSiteLocation (URL siteURL) {
		this.siteURL = siteURL;	
	}
	
	/**
	 * Errors are reported through status and an early return, never thrown. The protocol is
	 * trimmed and lowercased, and only http, https or file is accepted.
	 */
	public void setSiteLocation (updateSite site) {
		if ( site == null) {
			String message = Messages.ISA_REMOTE_INVALID_URL_NULL;
			status = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);			
			logger.warning(status.getMessage());		
			return;
		}
		
		String protocol = site.getProtocol().trim().toLowerCase();
		String location = site.getLocation().trim();		
		if ( location == null  || location.equals("")) {
			siteURL = null;
			String message = Messages.ISA_REMOTE_INVALID_URL_NULL_LOCATION;
			status = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);			
			logger.warning(status.getMessage());
			return;
		}
		
		if ( protocol == null  || (!protocol.equals("http") && !protocol.equals("file") && !protocol.equals("https") ) ) {
			siteURL = null;
			String message = Messages.ISA_REMOTE_INVALID_URL_NULL_PROTOCOL;
			status = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);			
			logger.warning(status.getMessage());
			return;
		}	
		
		try {
			if ( protocol.toLowerCase().trim().equals("http") || protocol.toLowerCase().trim().equals("https")) {
				protocol = protocol.toLowerCase().trim();
				location = location.trim();
				String urlStr = protocol + "://" + location;
				siteURL = new URL(urlStr);
			} else {	
				File file = new File(location);	
				siteURL = file.toURL();
			}
			// A new location makes earlier categories, features and isasite.xml entries
			// meaningless, so they are replaced. Setting init to false forces initRemoteSite to
			// load again.
			categories = new Vector<ISACategory>();
			features = new Vector<IISAFeature>();
			siteFeatureReferences = new Vector<isaSiteFeature>();
			init = false;
		} catch (MalformedURLException e) {
			String message = Messages.ISA_REMOTE_INVALID_URL;
			status = new ISAUpdateManagerStatus(5, IStatus.ERROR, message, e);			
			logger.warning(status.getMessage());
			siteURL = null;
		}
	
	}
	
	/**
	 * Unlike the updateSite overload, this one throws on null or on a path that cannot be
	 * converted. The File constructor relies on that to fall back to a null siteURL.
	 */
	public void setSiteLocation (File file) throws ISAUpdateManagerException {
		if ( file == null) {
			String message = Messages.ISA_REMOTE_INVALID_URL_NULL;
			status = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);		
			logger.warning(status.getMessage());
			throw new ISAUpdateManagerException(status);
		}
		try {
			siteURL = file.toURL();
		} catch (MalformedURLException e) {
			String message = Messages.ISA_REMOTE_INVALID_URL;
			status = new ISAUpdateManagerStatus(5, IStatus.ERROR, message, e);
			logger.warning( status.getMessage()); 
			throw new ISAUpdateManagerException(status);
		}	
	}
	
	/**
	 * Loads the site only if it has not been initialized yet; repeat calls return at once.
	 */
	public void initRemoteSite(IProgressMonitor progressMonitor) throws ISAUpdateManagerException {
        initRemoteSite(false, progressMonitor);
    }
    /**
     * reParse forces a reload even when init is true. The monitor gets 5 units: 3 go to
     * SiteManager parsing, 1 is marked after categories are read, and done() in finally closes the
     * task on success or failure.
     */
    public void initRemoteSite(boolean reParse, IProgressMonitor progressMonitor) throws ISAUpdateManagerException {        
        if(!reParse && init)
            return;
        
        if(progressMonitor == null)
            progressMonitor = new NullProgressMonitor();
        
        checkForCanceledMonitor(progressMonitor);
        
        //ensure that the Eclipse SiteManager has siteURL in its sites vector
        //and instantiate our site pointer.
        if (this.siteURL == null || this.siteURL.toExternalForm().trim().equals("")){
            init = false;
            String message = Messages.ISA_REMOTE_INVALID_URL_NULL;
            status = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);
            logger.warning(status.getMessage());
            throw new ISAUpdateManagerException(status);
        }
        
        String location = siteURL.toExternalForm().trim();
        progressMonitor.beginTask(UIStrings.ISALocalSite_connecting_to_remote_site, 5);
        progressMonitor.setTaskName(NLS.bind(UIStrings.ISALocalSite_connecting_to_Initializing_site, new Object[] {location}));
        
        checkForCanceledMonitor(progressMonitor);
        
        boolean force = false;
        try {
            IProgressMonitor parseMonitor = new SubProgressMonitor(progressMonitor, 3);
            // The boolean flag passed to SiteManager is always false here.
            eclipseSiteXML = SiteManager.getSite(this.siteURL, force, parseMonitor);
            
            //If the site that is specified is null, then initialization has failed.
            if (eclipseSiteXML == null) {
                String errMsg = NLS.bind(Messages.ISA_REMOTE_INVALID_ECLIPSE_SITE,  new Object [] { this.siteURL.toExternalForm() });
                IStatus status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), IStatus.OK, errMsg, null);         
                logger.warning(status.getMessage());
                throw new CoreException(status);
            }
            
            // init must be set before retrieveSiteCategories runs, because that method returns at
            // once while the site is not valid.
            init = true; //If everything is OK, indicate that we've initialized. 
            
            String initMessage = NLS.bind(Messages.ISA_REMOTE_SITE_INITIALIZED, new Object [] {siteURL});
            logger.info(initMessage);
            progressMonitor.setTaskName(initMessage);        
            
            retrieveSiteCategories(progressMonitor);        
            progressMonitor.worked(1);
        } catch (CoreException e) {
            init=false; //If an exception is thrown then make sure that we know we're not initialized.   
            
            ISAUpdateManagerException exception = new ISAUpdateManagerException(e);
            String locationStr = siteURL.toExternalForm();
            String summary     = exception.getExceptionMessage();           
            
            String msg = NLS.bind(Messages.ISA_REMOTE_SITE_INITIALIZATION_FAILED, new Object [] { locationStr, summary } );
            progressMonitor.setTaskName(msg);         
            logger.warning(msg);
            
            throw exception;
        } finally {     
            progressMonitor.setTaskName(NLS.bind(UIStrings.ISALocalSite_completed_initialization_of_remote_site, new Object[] {location}));        
            progressMonitor.done();
        }
    }
	
    /**
     * Appends one ISACategory per Eclipse category, each tied to the site URL. It does not clear
     * the list first, so clearing is up to the caller.
     */
    private void retrieveSiteCategories (IProgressMonitor progressMonitor) throws ISAUpdateManagerException {
        checkForCanceledMonitor(progressMonitor);
		if ( !isValidSite()) 	return;
		
        ICategory[] tempCategories = getSite().getCategories();
        URL tempSiteURL = getSite().getURL();
		for ( int i = 0; i < tempCategories.length; i++) {
			ISACategory category = new ISACategory(tempCategories[i], tempSiteURL);
            categories.add(category);
        } 
	}
	
	
    public ISACategory[] getAllSiteCategories() throws ISAUpdateManagerException {
        return categories.toArray(new ISACategory[categories.size()]);
    }
    
    public ISACategory[] getUsedSiteCategories() throws ISAUpdateManagerException {
        Vector<ISACategory> usedCategories = new Vector<ISACategory>();
        for ( int i = 0; i < features.size(); i++ ) {
            IISAFeature nextFeature = features.get(i);
            if ( !nextFeature.isProduct() && !nextFeature.isComponentTool())
                continue;
            nextFeature.getBrandName().startsWith("");
        }
        
        return usedCategories.toArray(new ISACategory[usedCategories.size()]);
    }   
    
    /**
     * Valid means initRemoteSite succeeded at least once since the location was last set through a
     * path that resets init.
     */
    public boolean isValidSite() {
		return init;
	}
	
	/**
	 * Throws unless the site is initialized. If refresh is true and features were already loaded,
	 * the cached array is returned. If refresh is false and features were loaded, the site is
	 * reinitialized (errors ignored) and the list is rebuilt. On the first call the list is built
	 * directly.
	 */
	public IISAFeature[] getAvailableFeatures ( boolean refresh, boolean includeSitePublishedGroupFeatures, IProgressMonitor progressMonitor) throws ISAUpdateManagerException {
		validateSite();  
        if(progressMonitor == null)
            progressMonitor = new NullProgressMonitor();
        checkForCanceledMonitor(progressMonitor);
        
		boolean reParse = false;
		if ( refresh && featuresLoaded) { 
			return features.toArray(new IISAFeature[features.size()]);
		} else if ( featuresLoaded ){
			try {
				reParse = true;
				init = false; //force re-init
                initRemoteSite(reParse, progressMonitor);
			} catch (ISAUpdateManagerException e) { 
			 // ignore errors 
		    }
		} 
		
		// Clears features, isasite.xml entries and categories. After a rebuild,
		// getAllSiteCategories stays empty until initRemoteSite reads the categories again.
		clearFeaturesList();
		reParse = false;
		String taskName = UIStrings.ISALocalSite_retrieve_features_from_eclipse_manifest;
		
		ISiteFeatureReference[] featureRefs = eclipseSiteXML.getFeatureReferences();	
		// The task is split into featureRefs.length + 3 equal shares. For example, 7 references
		// give 10000 / 10 = 1000 units per share. One share goes to isasite.xml and one to each
		// feature. An empty site still gives 10000 / 3 = 3333, so there is no division by zero.
		int oneWork = 10000 / (featureRefs.length + 3);
		progressMonitor.beginTask(taskName, 10000); 
		
		String featureNumber = Integer.toString(featureRefs.length);
		String tmpMessage = NLS.bind(Messages.ISA_REMOTE_NUMBER_OF_FEATURES, new Object[] {featureNumber});
		logger.info(tmpMessage);
        
        checkForCanceledMonitor(progressMonitor);
		
		// isasite.xml must be loaded before the loop, because hasISASiteXML and findISASiteFeature
		// read what it stored.
		if ( shouldUseISASite ) {
			progressMonitor.setTaskName(UIStrings.ISALocalSite_retrieve_features_from_isa_site_manifest);
			loadISASiteXMLData(progressMonitor);	
			progressMonitor.worked(oneWork);
		}
		
		for ( int i = 0; i < featureRefs.length; i++ ) {
            checkForCanceledMonitor(progressMonitor);
            
			ISiteFeatureReference siteFeatureRef = null;
			String labelInfo = null;
            ISAFeature isaFeature = null;
			siteFeatureRef = featureRefs[i];
			
			try {	
				// The identifier is only used for the progress label. A failure falls back to an
				// empty label instead of skipping the feature.
				labelInfo = siteFeatureRef.getVersionedIdentifier().getIdentifier();
			} catch (CoreException e) {
				logger.fine("Unable to retrieve label Information. " + e.getMessage() );
				labelInfo = "";
			}
            
			String taskNameVerbose = NLS.bind(UIStrings.ISALocalSite_reading_feature_information, new Object[] {labelInfo});
			progressMonitor.setTaskName(taskNameVerbose); 
			progressMonitor.worked(oneWork);
			// Features that have a matching isasite.xml entry get the richer constructor, which
			// also receives this site. All others are built from the Eclipse reference alone.
			if ( hasISASiteXML()) {
				isaSiteFeature tmpFeature = findISASiteFeature(featureRefs[i]);
				if ( tmpFeature !=null ) {
					isaFeature = new ISAFeature(siteFeatureRef, tmpFeature, reParse, includeSitePublishedGroupFeatures, this);
				}  else if ( tmpFeature == null ) {
					isaFeature = new ISAFeature(siteFeatureRef,reParse,includeSitePublishedGroupFeatures);
				}
			} else {
				isaFeature = new ISAFeature(siteFeatureRef,reParse, includeSitePublishedGroupFeatures);
			}		
			
			if ( isaFeature != null ) {						
				// Invalid features are dropped. Only those not marked hidden are logged, named by
				// the first non-empty value of the feature name, the reference name, or the
				// id/version/site string.
				if ( isaFeature.isValid() ) {
					features.add(isaFeature);
				} else if ( !isaFeature.isHiddenFeature()){
					String defaultName = isaFeature.getName();
					if ( defaultName == null || defaultName.equals("")) {
						defaultName = siteFeatureRef.getName();
						if ( defaultName == null || defaultName.equals("")) {
							defaultName = isaFeature.getIdAndVersionAndUpdateSiteAsString();
						}
					}
					String message = NLS.bind(Messages.ISA_REMOTE_INVALID_FEATURE, new Object[] {defaultName});
					logger.info(message);
				}				
			}
			
		}
			
		featuresLoaded = true;
		// Adds featureRefs.length raw ticks on top of the shares already reported, then closes the
		// task.
		progressMonitor.worked(featureRefs.length);
		progressMonitor.done();
		return  features.toArray(new IISAFeature[features.size()]);		
	}
	
	/**
	 * Returns null until initialization succeeds, so callers must check before use.
	 */
	public ISite getSite() {
		if ( !isValidSite()) {
			return null;
		}
		return eclipseSiteXML;
	}

	/**
	 * Also null until initialized. pointsTo, equals and the metadata path builders dereference
	 * this result.
	 */
	public URL getSiteURL() {
		if ( !isValidSite())
			return null;
		return siteURL;
	}
	
	/**
	 * Guard for public lookups that need an initialized site; the plain message carries no status
	 * details.
	 */
	private void validateSite() throws ISAUpdateManagerException {
		if ( !isValidSite() ) {
			throw new ISAUpdateManagerException("Invalid site found.");
		}
	}
	
	
	/**
	 * Linear search over the loaded features that returns the first one whose identifier matches
	 * exactly according to isPerfect. It returns null if none matches, including before
	 * getAvailableFeatures has filled the list.
	 */
	public IISAFeature findISAFeatureByPluginVersionID(UMVersionIdentifier versionedID, IProgressMonitor progressMonitor)throws ISAUpdateManagerException {
		validateSite();
        checkForCanceledMonitor(progressMonitor);
		IISAFeature nextFeature = null;
		for ( int i = 0; i < features.size(); i++ ) {
			nextFeature = features.get(i);
			if( nextFeature.getVersionedIdentifier().isPerfect(versionedID)) {
				return nextFeature;
			}
		}
		return null;
	}
	
	/**
	 * Convenience wrapper that builds the identifier from the two strings and delegates to the
	 * search above.
	 */
	public IISAFeature findISAFeatureByIdAndVersion (String id, String version, IProgressMonitor progressMonitor ) throws ISAUpdateManagerException {
		UMVersionIdentifier versionedId = new UMVersionIdentifier(id, version);
		return findISAFeatureByPluginVersionID(versionedId, progressMonitor);
	}
	
	private void clearFeaturesList() {
		if ( features != null ) {
			features.clear();			
		} 
		
		if ( siteFeatureReferences != null ) {
			this.siteFeatureReferences.clear();
		}
		
		clearCategoryList();
	}
	
	private void clearCategoryList() {
		if ( categories != null )
			categories.clear();
	}
	
	
	/**
	 * Two sites are equal when the other site is initialized and both report the same URL through
	 * getSiteURL.
	 */
	@Override
	public boolean equals(Object obj) {
		if ( obj == null || !(obj instanceof ISARemoteSite)) return false;
		
		ISARemoteSite tmpRemoteSite = (ISARemoteSite) obj;
		if ( !tmpRemoteSite.isValidSite() ) return false;		
		//check if the two sites point to the same url address		
		return tmpRemoteSite.getSiteURL().equals(getSiteURL());		
		
	}
	
	public boolean pointsTo(URL location) {
		
		if ( location == null || !(location instanceof URL )) return false;
		String tmpLocation = location.toExternalForm();
		if ( !tmpLocation.endsWith("/")) tmpLocation = tmpLocation +"/";
		return getSiteURL().toExternalForm().equals(tmpLocation);
	}
	
	private boolean hasISASiteXML() {
		return hasSiteXML;
	}
	
	/**
	 * Any failure to read or validate the reference's identifier is logged at fine level and
	 * treated as "no isasite.xml entry".
	 */
	private isaSiteFeature findISASiteFeature(ISiteFeatureReference siteFeatureReference) {
		
		isaSiteFeature siteFeatureReferencesFound = null;
		try {
			UMVersionIdentifier tmpVerID = new UMVersionIdentifier(siteFeatureReference.getVersionedIdentifier());
			if ( !tmpVerID.isValid() ) {
				logger.fine("Unable to create VersionedIdentifier from ISiteFeatureReference. Invalid version Identifier" );
			} else {
			siteFeatureReferencesFound = findISASiteFeature(tmpVerID);
			}
		} catch (CoreException e) {
			logger.fine("Unable to create VersionedIdentifier from ISiteFeatureReference. " + e.getMessage());
		}
		
		return siteFeatureReferencesFound;
	}
	
	/**
	 * Returns the first isasite.xml entry whose id and version match exactly according to
	 * isPerfect, or null.
	 */
	private isaSiteFeature findISASiteFeature(UMVersionIdentifier versionID) {
		
		for ( int i = 0 ; i < siteFeatureReferences.size(); i++ ) {
			isaSiteFeature tmpFeature = siteFeatureReferences.get(i);
			UMVersionIdentifier tmpVersionID = new UMVersionIdentifier(tmpFeature.getId(),
					tmpFeature.getVersion());
			if ( tmpVersionID.isPerfect(versionID)) {
				return tmpFeature;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Always ends in "/", so that relative metadata paths can simply be appended.
	 */
	private String getISASiteLocation () {
		String isaSiteLocation = getSiteURL().toString();
		if ( !isaSiteLocation.endsWith("/")) isaSiteLocation = isaSiteLocation + "/";  
		return isaSiteLocation;
	}
	
	private String getFilesBaseLocation() {
		return getISASiteLocation()+"metadata"+"/";
	}
	
	/**
	 * Opens <base>/metadata/<id>_<version>/feature<suffix>.properties, where the suffix is "_"
	 * plus the locale, or empty for en_US. For example, id a.b, version 1.0 and locale de_DE give
	 * metadata/a.b_1.0/feature_de_DE.properties. Returns null if nothing opens, and the caller
	 * must close the stream.
	 */
	private InputStream loadPropertiesFile ( String featureId, String featureVer, String locale ) {
		InputStream inputStream = null;
		URL url = null;
		String targetLocale = "";
		if ( locale.equals("en_US")) targetLocale = "";
		else  targetLocale = "_" + locale;	
		
		String filename = getFilesBaseLocation() +
						   featureId + "_" + featureVer + "/" +
						   "feature" + targetLocale + ".properties";
		try {			
			url = new URL(filename);
			inputStream = url.openStream();
		} catch (MalformedURLException e) {			
			logger.fine("Unable to find filename " + filename + " " + e.getMessage() );
		} catch (IOException e) {
			logger.fine("Unable to find filename " + filename + " " + e.getMessage()); 
		}
		
		//if the file could not be found for the en_US locale,
		//attempt loading the file carrying the en_US suffix.
		if ( inputStream == null && locale.equals("en_US")) {			
			filename = getFilesBaseLocation() +
			   featureId + "_" + featureVer + "/" +
			   "feature" + "en_US"+ ".properties";
			try {			
				url = new URL(filename);
				inputStream = url.openStream();
			} catch (MalformedURLException e) {			
				logger.fine("Unable to find filename " + filename + " " + e.getMessage() );
			} catch (IOException e) {
				logger.fine("Unable to find filename " + filename + " " + e.getMessage()); 
			}
		}
		return inputStream;	
	}
	
	/**
	 * Reads the "<id>.description" key from the feature's properties file. Returns "" when the
	 * file is missing or lacks the key, so callers never get null.
	 */
	public String findDescription(IISAFeature feature, String locale){
		String description = null;
	
		InputStream inputStream = null;
		inputStream = loadPropertiesFile(feature.getId(), feature.getVersion(),locale);
		String keyName = feature.getId()+"."+"description";
		
		try {
			if ( inputStream != null ) {
				Properties properties = new Properties();
				properties.load(inputStream);
				if (keyName != null)
				    description = properties.getProperty(keyName);
                inputStream.close();
			} 
		} catch (IOException e) {
			String message = NLS.bind(Messages.ISA_REMOTE_UNABLE_TOLOCATE_PROPS, new Object [] {});		
			logger.warning(message + e.getMessage());
		}
		
		if ( description == null ) description = "";
		return description;
	}
	
	/**
	 * Reads "<id>.license" for an included reference. It gives "" if no file opens, but null if
	 * the file exists and lacks the key.
	 */
	public String findLicenseForHidden(ISAIncludeReference feature, String locale){
		String license = "";
		String keyName = null;
	
		InputStream inputStream = null;
		
		keyName = feature.getId()+"."+"license";
		
		try {
			inputStream = loadPropertiesFile(feature.getId(), feature.getVersion(),locale);
			Properties properties = new Properties();
			if ( inputStream != null ) {
				properties.load(inputStream);		
				license = properties.getProperty(keyName);
				inputStream.close();
			} 
		} catch (IOException e ) {
			String message = NLS.bind(Messages.ISA_REMOTE_UNABLE_TOLOCATE_PROPS, new Object [] {});		
			logger.warning(message + e.getMessage());
		}
		return license;
	}
	
	/**
	 * If shouldUseInstalledFile is "yes" and the feature is installed, this returns the URL string
	 * of license<suffix>.html instead of license text. Otherwise it reads "<id>.license", which
	 * gives "" with no file and null when the key is absent.
	 */
	public String findLicense(IISAFeature feature, String locale, String shouldUseInstalledFile){
		String license = "";
		String keyName = "";
		String targetLocale = "";	
		InputStream inputStream = null;	
		
		if ( locale.equals("en_US")) targetLocale = "";
		else  targetLocale = "_" + locale;	
		
		if ( shouldUseInstalledFile.equals("yes") && feature.isInstalled()) {
			return getFilesBaseLocation()+ feature.getId()+"_"  +
						feature.getVersion()+"/"+
						"license" + targetLocale + ".html"; 
		}
		
		keyName = feature.getId()+"."+"license";
		
		try {
			inputStream = loadPropertiesFile(feature.getId(), feature.getVersion(),locale);
			Properties properties = new Properties();
			if ( inputStream != null ) {
				properties.load(inputStream);		
				license = properties.getProperty(keyName);
				inputStream.close();			
			} 
		} catch (IOException e ) {
			String message = NLS.bind(Messages.ISA_REMOTE_UNABLE_TOLOCATE_PROPS, new Object [] {});		
			logger.warning(message + e.getMessage());
		}	
		
		return license;
	}

	
	/**
	 * Returns only the URL string of featureDesc<suffix>.html under the feature's metadata folder.
	 * It does not check that the page exists.
	 */
	public String findDetailedDescription(IISAFeature feature, String locale){
		String detailedDescription = null; 
		String targetLocale = "";	
		
		if ( locale.equals("en_US")) targetLocale = "";
		else  targetLocale = "_" + locale;	
		
		detailedDescription = getFilesBaseLocation() + 
							feature.getId()+"_"  +
							feature.getVersion() + "/"+
				 			"featureDesc" + targetLocale+ ".html";
		
		return detailedDescription;
		
	}
	
	/**
	 * Parses <site>/metadata/isasite.xml and appends its entries to siteFeatureReferences. A
	 * cancelled monitor throws before the try block. Every other failure is logged and leaves
	 * hasSiteXML unchanged, so loading features carries on without the file.
	 */
	protected void loadISASiteXMLData(IProgressMonitor progressMonitor) throws ISAUpdateManagerException {
		logger.entering(CLAZZ_NAME, "loadISASiteXMLData");
		
		String isaDataLocation = getISASiteLocation() + "metadata/isasite.xml";
		InputStream inputStream = null;
		
		URL url = null;
		isaFeatureReferences siteRefs = null;
		ISASiteXMLFactory factory = new ISASiteXMLFactory();
		logger.fine("Attempting to load the isasite.xml file. "+ isaDataLocation);
		checkForCanceledMonitor(progressMonitor);
		try {
			url = new URL(isaDataLocation);
			URLConnection connection = url.openConnection();
			// For HTTP, a status other than 200 is turned into FileNotFoundException. This makes a
			// missing file on a web server take the same quiet path as a missing local file.
			if(connection instanceof HttpURLConnection){
				int response = ((HttpURLConnection)connection).getResponseCode();
				if(response != HttpURLConnection.HTTP_OK)
					throw new FileNotFoundException();
			}			
			inputStream = url.openStream();		
			
			if ( inputStream == null ) {
				logger.fine("isasite.xml is not present. ");
			}
			// A null stream reaching the factory ends in the NullPointerException catch below,
			// which skips isasite.xml.
			siteRefs = factory.loadDocument(inputStream);
			
			if ( siteRefs != null ) {  
				logger.fine("isasite.xml document loaded.");
				for ( int i = 0; i < siteRefs.getisaSiteFeatureCount(); i++){				
					isaSiteFeature siteRef = siteRefs.getIsaSiteFeature(i);
					siteFeatureReferences.add(siteRef);				
				}
				logger.fine("This update site has a isasite.xml file. The isasite.xml contains " + siteFeatureReferences.size() + " entries.");
				hasSiteXML = true;				
			} else {
				ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(IStatus.OK, IStatus.ERROR,"isasite.xml not available " + isaDataLocation );
				logger.fine(status.getDetailedMessage());
			}
		
			if ( inputStream != null )
				inputStream.close();	
		
		} catch (ISAUpdateManagerException e) {
			logger.warning(e.getMessage());
		}
		catch (MalformedURLException e) {			
			logger.fine("Malformed URL Exception while opening isasite.xml file. " + e.getMessage());
		} catch (FileNotFoundException e) {
			logger.fine("isasite.xml not present on this update Site.  " + e.getMessage());
		} catch (IOException e) {
			logger.fine("IOException while reading isasite.xml file. " + e.getMessage());
		}
		catch (NullPointerException e) {
			logger.fine(" Unable to load document file. Skipping usage of isasite.xml " + isaDataLocation );
		}
	}
	
	/**
	 * Has an effect only on the next full feature load in getAvailableFeatures.
	 */
	public void setShouldUseISASiteXML(boolean usesISASiteXML) {
		shouldUseISASite = usesISASiteXML;
	}
	
	
	/**
	 * Checks a location typed by a user and returns an error status instead of throwing. The
	 * checks run in order: missing values, protocol (http or file, any case), empty location, URL
	 * building, SiteManager loading, and for file URLs the presence of site.xml. Success gives an
	 * OK status that reports the feature count.
	 */
	public static ISAUpdateManagerStatus validateSite( String protocol, String location) {		
		ISAUpdateManagerStatus updateStatus = new ISAUpdateManagerStatus();
		URL  url = null;
		ISite site = null;
		
		if ( location == null || protocol == null ) {
			String message = UIStrings.ISA_PREF_INVALID_URL_NULL;
			ISAUpdateManagerStatus userStatus = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);
			logger.warning(userStatus.getDetailedMessage());
			return userStatus;
		}
		
		
		if (!(protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("file"))) {
			String message = NLS.bind(UIStrings.ISA_PREF_INVALID_URL_PROTOCOL, new Object[] {protocol});
			ISAUpdateManagerStatus userStatus = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);		
			logger.warning(userStatus.getDetailedMessage());
			return userStatus;
		}
		
		if ( location.trim().equals("")) {
			String message = UIStrings.ISA_PREF_INVALID_URL_EMPTY_LOCATION;
			ISAUpdateManagerStatus userStatus = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);		
			logger.warning(userStatus.getDetailedMessage());
			return userStatus;
		}
		
		try {
			if ( protocol.equals("http")) {
				if ( location.trim().toLowerCase().startsWith("http")) {
					url = new URL(location);
				} else {
					url = new URL(protocol + "://" + location.trim());
				}

			} else {
				File file = new File(location.trim());
				url =  file.toURL();
				// On Windows, a relative location such as "site" resolves to a URL under the
				// working directory, for example file:/C:/cwd/site. Its text does not begin with
				// that resolved path, so it is rejected as an invalid address.
				boolean hasFileProtocol = location.startsWith(url.toExternalForm().substring("file:/".length()));
				if ( Platform.getOS().startsWith("win") && !hasFileProtocol ) {
					File workingDirectory = new File("");
					URL workingDirectoryUrl = workingDirectory.toURL();
					if( url.toExternalForm().startsWith(workingDirectoryUrl.toExternalForm())){
						String message = NLS.bind(UIStrings.ISA_PREF_INVALID_URL_ADDRESS, new Object[] { "file://" + location });
						updateStatus = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);
						return updateStatus;
					}
				}
			}
		} catch (MalformedURLException e) {
			String message = NLS.bind(UIStrings.ISA_PREF_INVALID_URL_PROTOCOL_LOCATION, new Object[] {"http", location});
			ISAUpdateManagerStatus userStatus = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);		
			logger.info(message + " "+ e.getMessage());
			return userStatus;			
		}
		
		try {			
			site = SiteManager.getSite(url, null);
				
			//If the site that is specified is null, then initialization has failed.
			if (site == null) {
				String locationStr = url.toExternalForm();
				String message = NLS.bind(UIStrings.ISA_PREF_INVALID_URL_ADDRESS, new Object[] { locationStr });
				updateStatus = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);
				logger.info(updateStatus.getDetailedMessage());
				return updateStatus;
			}
			
			// For file sites, the URL prefix is removed to get a path, keeping the drive letter on
			// Windows and the leading "/" elsewhere. For example, file:/home/u/s/ becomes
			// /home/u/s/. A missing site.xml there is reported as an error even though SiteManager
			// returned a site.
			if (url.getProtocol().equalsIgnoreCase("file")) {
				String errorMessage = "";
				location = url.toExternalForm();
				if ( ISAUpdateManagerUtil.getOS().startsWith("win")){
					location = location.substring("file:/".length());
				} else {
					location =  location.substring("file:".length());
				}

			    File siteXML = new File(new File(location), "site.xml");
			    if (!siteXML.exists()) {
					errorMessage = NLS.bind(UIStrings.ISA_PREF_INVALID_URL_MISSING_SITE_XML, new Object[] { siteXML.getAbsolutePath() });
					updateStatus = new ISAUpdateManagerStatus(5, IStatus.ERROR, errorMessage);
					logger.info(updateStatus.getDetailedMessage());
					
			        return updateStatus;
			    }
			}
			
			int numFeatures = site.getFeatureReferences().length;
			String errMsg = NLS.bind(UIStrings.ISA_PREF_VALID_URL_WITH_FEATURES, new Object[] { url.toExternalForm(),
					Integer.toString(numFeatures) });
			updateStatus = new ISAUpdateManagerStatus(IStatus.OK, IStatus.OK, errMsg);
			logger.info(updateStatus.getDetailedMessage());
		} catch (CoreException e) {
			updateStatus = new ISAUpdateManagerStatus(e.getStatus());
			logger.warning(updateStatus.getDetailedMessage());
		}
		return updateStatus;
	}
	
	
	
	/**
	 * Same checks as the protocol/location variant but starting from a finished URL. For file URLs
	 * it always removes "file:/" before looking for site.xml.
	 */
	public static ISAUpdateManagerStatus validateSite( URL url) {
		ISAUpdateManagerStatus updateStatus = new ISAUpdateManagerStatus();
		
		URL validUrl = null;
		ISite site = null;
		
		try {			
			validUrl = url;
			
			if ( validUrl == null ) {
				String message = UIStrings.ISA_PREF_INVALID_URL_NULL;
				updateStatus = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);
				logger.info(updateStatus.getDetailedMessage());
				return updateStatus;
			}
			
			site = SiteManager.getSite(validUrl, null);
				
			//If the site that is specified is null, then initialization has failed.
			if (site == null) {
				String locationStr = url.toExternalForm();
				String message = NLS.bind(UIStrings.ISA_PREF_INVALID_URL_ADDRESS, new Object[] { locationStr });
				updateStatus = new ISAUpdateManagerStatus(5, IStatus.ERROR, message);
				logger.info(updateStatus.getDetailedMessage());
				return updateStatus;
			}
			
			if (url.getProtocol().equalsIgnoreCase("file")) {
				String errorMessage = "";
			    File siteXML = new File(new File(url.toExternalForm().substring("file:/".length())), "site.xml");
			    if (!siteXML.exists()) {
					errorMessage = NLS.bind(UIStrings.ISA_PREF_INVALID_URL_MISSING_SITE_XML, new Object[] { url.toExternalForm() });
					updateStatus = new ISAUpdateManagerStatus(5, IStatus.ERROR, errorMessage);
					logger.info(updateStatus.getDetailedMessage());
			        return updateStatus;
			    }
			}
			
			int numFeatures = site.getFeatureReferences().length;
			String errMsg = NLS.bind(UIStrings.ISA_PREF_VALID_URL_WITH_FEATURES, new Object[] { url.toExternalForm(),
					Integer.toString(numFeatures) });
			updateStatus = new ISAUpdateManagerStatus(IStatus.OK, IStatus.OK, errMsg);
			logger.info(updateStatus.getDetailedMessage());
		} catch (CoreException e) {
			updateStatus = new ISAUpdateManagerStatus(e.getStatus());
			logger.warning(updateStatus.getDetailedMessage());
		}
		return updateStatus;
	}
	/**
	 * True once an isasite.xml has been parsed for this site.
	 */
	public boolean usesISAXML() {
		return hasSiteXML;
	}
	
	
	 /**
	  * A null monitor counts as not cancelled. Cancellation becomes an exception with a WARNING
	  * status wrapping an InterruptedException, and the public methods pass it straight on to
	  * their callers.
	  */
	 private void checkForCanceledMonitor(IProgressMonitor progressMonitor) throws ISAUpdateManagerException {        
	        if(progressMonitor != null && progressMonitor.isCanceled()){
	            String description = UIStrings.ISAConfiguredSite_Interrupted_Operation;
	            Status status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), IStatus.OK, description, new InterruptedException());               
	            throw new ISAUpdateManagerException(status);
	        }
	    }
	

}

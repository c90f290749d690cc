package com.ibm.collaboration.realtime.installhandler.commands;

import com.ibm.collaboration.realtime.installhandler.base.InstallHandlerUtils;
import com.ibm.collaboration.realtime.installhandler.util.FeatureRequirement;
import com.ibm.collaboration.realtime.installhandler.util.ManifestUtil;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.update.core.IFeature;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Install-handler command that records a feature in install.xml on execute and marks it
 * "uninstall" on undo, in both cases only when autoMerge is set.
 */
public class ManifestMergeCommand extends BaseCommand {
	private final static String PROP_INSTALL_FEATURE_ID="installfeatureId";
	private final static String PROP_AUTO_MERGE="autoMerge"; 
	private final static String PROP_SHARED = "shared";
	/**
	 * Cached so that every manifest change made by one command instance writes the same version
	 * into rcplauncher.properties.
	 */
	private String newManifestVersion = null;
	
	/**
	 * Adds the feature to the provisioning manifest when the 'autoMerge'
	 * property is set to true.
	 */
	public void execute(IFeature feature, Properties commandProps )
			throws Exception {
		// auto merge only happens when explicitly enabled
		String autoMerge = commandProps.getProperty(PROP_AUTO_MERGE);
		// Boolean.valueOf is true only for "true" in any case; every other value skips the merge.
		if (autoMerge != null && autoMerge.length() > 0 && Boolean.valueOf(autoMerge)){
			// add the feature to the provisioning manifest
			this.addFeatureToManifest(commandProps);
		}
		
	}
	/**
	 * This method adds a feature to the manifest file, install.xml.
	 * 
	 * @param commandProps the feature load properties
	 */
	private void addFeatureToManifest(Properties commandProps){
		String featureId = commandProps.getProperty("feature.id");
		if (logger.isLoggable(Level.FINER)){
			logger.finer("Adding feature ["+ featureId+"] to provisioning manifest");
		}

		try {
			File rcpDeployDir = InstallHandlerUtils.getRcpDeployDir();
			File installXml = new File(rcpDeployDir, "install.xml");
			// This must run before getFeatureRequirement, which copies the action from the
			// properties. It also changes the caller's properties object.
			commandProps.setProperty("action", "install");
			FeatureRequirement featureRequirement = getFeatureRequirement(commandProps);
			this.updateManifest(installXml, featureRequirement, true, false);
		}catch (Exception ex){
			logger.log(Level.WARNING, "Exception adding feature [" +featureId+ "] to provisioning manifest", ex);
		}
	}
	
	/**
	 * Mirrors addFeatureToManifest with action "uninstall". A feature absent from the manifest is
	 * not added.
	 */
	private void removeFeatureFromManifest(Properties commandProps){
		String featureId = commandProps.getProperty("feature.id");
		if (logger.isLoggable(Level.FINER)){
			logger.finer("Removing feature ["+ featureId+"] to provisioning manifest");
		}
		try {
			File rcpDeployDir = InstallHandlerUtils.getRcpDeployDir();
			File installXml = new File(rcpDeployDir, "install.xml");
			commandProps.setProperty("action", "uninstall");
			FeatureRequirement featureRequirement = getFeatureRequirement(commandProps);
			this.updateManifest(installXml, featureRequirement, false, true);
		}catch (Exception ex){
			logger.log(Level.WARNING, "Exception removing feature [" +featureId+ "] from provisioning manifest", ex);
		}
	}

	/**
	 * 
	 * @param installXml the install.xml file
	 * @param featureRequirement represents the feature that is being added or removed from the manifest
	 * @param addFeature 'true' if the feature is being added, 'false' otherwise
	 * @param removeFeature 'true' if the feature is being removed, 'false' otherwise
	 * @throws Exception 
	 */
	private void updateManifest(File installXml, FeatureRequirement featureRequirement, 
								boolean addFeature, boolean removeFeature) throws Exception{
		boolean changed = false;
		Document installDoc = ManifestUtil.getManifest(installXml);
		// check for an existing feature
		Element featureElem = ManifestUtil.getFeature(installDoc, featureRequirement, true, removeFeature);
		if(featureElem==null){
			if (addFeature){
				// create a new feature element
				if (logger.isLoggable(Level.FINER)){
					logger.finer("Adding new feature ["+ featureRequirement.getId() + "] to provisioning manifest.");
				}
				ManifestUtil.addFeature(installDoc, featureRequirement);
				changed = true;
			}
		}else{
			String action = featureElem.getAttribute("action");
			// update an existing feature 
			if(!featureRequirement.getAction().equals(action)){
				featureElem.setAttribute("action", featureRequirement.getAction());
				changed = true;
				if (logger.isLoggable(Level.FINER)){
					logger.finer("Updated existing feature [" + featureRequirement.getId() + "]");
				}
			}
			// On removal only the action changes, and the recorded version is kept as it was.
			if (!removeFeature){
				String version = featureElem.getAttribute("version");
				if(!version.equals(featureRequirement.getVersion())){
					featureElem.setAttribute("version", featureRequirement.getVersion());
					changed = true;
					if (logger.isLoggable(Level.FINER)){
						logger.finer("Updated version for existing feature [" + featureRequirement.getId() + "]");
					}
				}
			}
		}
		// Nothing is backed up, saved or re-versioned when the manifest already matches, so
		// repeated runs leave the files untouched.
		if (changed){
			// backup install.xml before overwriting it
			this.backupInstallXml(installXml);
			// write back the install.xml
			ManifestUtil.saveDocument(installDoc, installXml);
			// update rcplauncher.properties
			this.updateRcpLauncherProperties();
		}

	}

	/**
	 * Creates a backup of install.xml called 'install.<MANIFEST_VERSION>.xml'.
	 * 
	 * @param installXml the install.xml file
	 * @throws IOException
	 */
	private void backupInstallXml(File installXml) throws IOException{
		// Reads the version that is current before updateRcpLauncherProperties replaces it. For
		// example, version 1700000000000 gives install.1700000000000.xml.
		String version = getRcpLauncherProps().getProperty("provisioning.manifest.version");
		File backupXml = new File(installXml.getParentFile(), "install."+version+".xml");
		backupXml.createNewFile();
	    FileUtils.copy(installXml, backupXml);
	}

	private void updateRcpLauncherProperties() throws IOException{
		// update the rcplauncher.properties file
		Properties rcpProps = getRcpLauncherProps();
		rcpProps.setProperty("provisioning.manifest.version", getNewManifestVersion());
		File launchPropsFile = InstallHandlerUtils.getRcpLauncherPropsFile();
		updatePropertiesFile(launchPropsFile, rcpProps, true);
	}
	
	/**
	 * Returns the new manifest version, created once from
	 * System.currentTimeMillis().
	 * 
	 * @return a string representation of the result of 'System.currentTimeMillis()'
	 */
	private String getNewManifestVersion(){
		if (newManifestVersion == null){
			newManifestVersion = String.valueOf(System.currentTimeMillis());
		}
		return newManifestVersion;
	}
	
	/**
	 * This method populates the FeatureRequirement object. 
	 * 
	 * @param commandProps contains the command load properties
	 * @return the FeatureRequirement object 
	 */
	private FeatureRequirement getFeatureRequirement(Properties commandProps){
		String installFeatureId = commandProps.getProperty(PROP_INSTALL_FEATURE_ID);
		String id = commandProps.getProperty("feature.id");
		String version = commandProps.getProperty("feature.version");
		String action = commandProps.getProperty("action");
		String shared = (String)commandProps.get(PROP_SHARED);
		// A missing or empty value defaults to true. Anything else is normalised to "true" or
		// "false", so "yes" becomes "false".
		if (shared == null || "".equals(shared)){
			shared = "true";
		}
		shared = Boolean.valueOf(shared).toString();
		FeatureRequirement featureRequirement = new FeatureRequirement();
		featureRequirement.setInstallFeatureId(installFeatureId);
		featureRequirement.setAction(action);
		featureRequirement.setId(id);
		featureRequirement.setShared(shared);
		featureRequirement.setVersion(version);
		return featureRequirement;
	}
	

	public void undo(IFeature feature, Properties commandProps)
			throws Exception {
		String autoMerge = commandProps.getProperty(PROP_AUTO_MERGE);
		if (autoMerge != null && autoMerge.length()>0 && Boolean.valueOf(autoMerge)){
			this.removeFeatureFromManifest(commandProps);
		}

	}
}

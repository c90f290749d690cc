/*
 * Describes a feature that another feature includes, always under the "compatible" match rule.
 * Built from an IFeature, it also finds out whether the feature is hidden and, only for hidden
 * features, captures the license annotation text. The other constructors build it from an
 * included-feature reference, plain id and version strings, a version identifier, or site data,
 * and skip the hidden and license checks.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.client.update.isasitedata.isaIncludes;
import com.ibm.esupport.update.client.core.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.ContentReference;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IIncludedFeatureReference;
import org.eclipse.update.core.IURLEntry;

public class ISAIncludeReference extends ISAFeatureDependent {


	    private static final Logger logger = ISAUpdateManagerLogger.logger;
	    private String license="";
	    private boolean isHidden = false;

	/**
	 * setIsISATypeFeature must run before setLicense, because setLicense reads isHidden, and
	 * isHidden starts out false.
	 */
	public ISAIncludeReference(IFeature iFeature, String label) {
		super(iFeature.getVersionedIdentifier(),"compatible");
		setLabel(label);
		setExists(true);
		setIsISATypeFeature(iFeature);
		setLicense(iFeature);
	}
	
	/**
	 * Resolves the referenced feature with a null progress monitor; a CoreException from that
	 * lookup propagates out of the constructor.
	 */
	public ISAIncludeReference(IIncludedFeatureReference iref) throws CoreException {
		super(iref.getFeature(null).getVersionedIdentifier(),"compatible");
		 setLabel(iref.getName());
		setExists(true);
	}
	
    public ISAIncludeReference(String id, String version, String label) {
		super(id, version,"compatible");
		setLabel(label);
	}
    
    public ISAIncludeReference( UMVersionIdentifier versionIdentifier, String label) {
		super(versionIdentifier,"compatible");
		setLabel(label);
	}
		
	/**
	 * Leaves the license empty unless the feature is hidden and declares a license entry; when one
	 * exists, the stored text is its annotation followed by a newline.
	 */
	public void setLicense(IFeature iFeature) {
		
		if ((iFeature != null) && isHidden) {
			IURLEntry url = iFeature.getLicense();
			if (url != null){
				license = url.getAnnotation() + "\n";
			}
		}
	}
	
	public String getLicense() {
		return license;
	}

	
	// A feature is hidden when an isa.xml file sits next to its manifest.
	private void setIsISATypeFeature(IFeature iFeature) {
		
		// A failure to reach the manifest file is logged as a warning, and isHidden then stays
		// false. The status object built here is used only for that log message.
		ContentReference cr = null;
		ISAUpdateManagerStatus ojs = new ISAUpdateManagerStatus();
		try {

			if (iFeature != null) {
				cr = iFeature.getFeatureContentProvider().getFeatureManifestReference(null);
				File isaFile = new File(cr.asFile().getParent(),"isa.xml");
				if (isaFile.exists()) isHidden = true;
				}
		}catch (IOException e){
			ojs.add(new Status(IStatus.ERROR,UpdateCorePlugin.getPluginId(),0,Messages.ISA_ISAXML_EXCEPTION,e));
			logger.warning(ojs.getMessage());
		} catch (CoreException e) {
			ojs.add(new Status(IStatus.ERROR,UpdateCorePlugin.getPluginId(),0,Messages.ISA_ISAXML_EXCEPTION,e));

			logger.warning(ojs.getMessage());
		}
	}
	
	
	public boolean isHidden(){
		return isHidden;
	}
	
    /**
     * Sets neither a label nor the existence flag, unlike the other constructors.
     */
    public ISAIncludeReference(isaIncludes includes) {
		super(includes.getId(), includes.getVersion(),"compatible");
	}

	@Override
	public String toString() {
		return super.toString();
	}

}

package com.ibm.esupport.remoteinstall.ui.cas.uninstall;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAIncludeReference;
import com.ibm.esupport.client.update.core.ISAProductReference;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;

import java.util.Date;

import org.eclipse.update.core.IFeature;

/**
 * The <code>DummyISAFeature</code> class does nothing other than pretend it is
 * an ISA feature. It does not have a parent and does not have any includes or
 * required features.
 * 
 */
public class DummyISAFeature implements IISAFeature {
	/**
	 * Text accessors with no real value return this shared empty string, so callers can
	 * concatenate or compare the result without a null check.
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private final String id;

	private final String version;

	private final String brandName;

	/**
	 * Fixed for every instance. Only the brand name varies, following the id.
	 */
	private final String brandDescription = "Dummy Feature"; //$NON-NLS-1$

	/**
	 * @param id The id to use.
	 * @param version The version to use.
	 */
	public DummyISAFeature(String id, String version) {
		// The id and version are stored as given, and neither is checked for null.
		super();
		this.id = id;
		this.version = version;
		// The brand name is the id itself, so a dummy is listed under its feature id. setBrandName
		// never changes it.
		this.brandName = id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getBrandDescription()
	 */
	public String getBrandDescription() {
		return brandDescription;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getBrandName()
	 */
	public String getBrandName() {
		return brandName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getCopyright()
	 */
	public String getCopyright() {
		return EMPTY_STRING;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getCopyrightAsURL()
	 */
	public String getCopyrightAsURL() {
		return EMPTY_STRING;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getDescription()
	 */
	public String getDescription() {
		return EMPTY_STRING;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getDetailedDescription()
	 */
	public String getDetailedDescription() {
		return EMPTY_STRING;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getDownloadSize()
	 */
	public long getDownloadSize() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getFeature()
	 */
	public IFeature getFeature() {
		// There is no underlying update-manager feature behind a dummy, so callers must handle
		// null here.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getId()
	 */
	public String getId() {
		return id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getIdAndVersionAndUpdateSiteAsString()
	 */
	public String getIdAndVersionAndUpdateSiteAsString() {
		// This is the same id_version text as getIdAndVersionAsString, then a colon and a fixed
		// placeholder update site. Id "a.b" and version "1.0" give "a.b_1.0:" plus that suffix.
		return id + "_" + version + ":http://something"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getIdAndVersionAsString()
	 */
	public String getIdAndVersionAsString() {
		// Id "a.b" and version "1.0" give "a.b_1.0". A null id or version appears as the text
		// "null".
		return id + "_" + version; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getIncludes()
	 */
    public ISAIncludeReference[] getIncludes() {
		// A new empty array is returned on each call, never null, so callers can loop over
		// includes without a check.
		return new ISAIncludeReference[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getInstallSize()
	 */
	public long getInstallSize() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getInstalledDate()
	 */
	public Date getInstalledDate() {
		// A dummy is never installed, so it has no installed date.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getLicense()
	 */
	public String getLicense() {
		return EMPTY_STRING;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getLicenseAsURL()
	 */
	public String getLicenseAsURL() {
		return EMPTY_STRING;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getName()
	 */
	public String getName() {
		// Id "a.b" and version "1.0" give "a.b (1.0)".
		return id + " (" + version + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getParentFeatureId()
	 */
	public String getParentFeatureId() {
		// Null means there is no parent, so the dummy always counts as a top-level feature.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getRequired()
	 */
    public ISARequiredReference[] getRequired() {
		return new ISARequiredReference[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getToolAssociation()
	 */
    public ISAProductReference[] getToolAssociation() {
		return new ISAProductReference[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getTypeAsString()
	 */
	public String getTypeAsString() {
		return EMPTY_STRING;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getVersion()
	 */
	public String getVersion() {
		return version;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#getVersionedIdentifier()
	 */
	public UMVersionIdentifier getVersionedIdentifier() {
		// A new identifier is built on each call from the constructor's id and version.
		return new UMVersionIdentifier(id, version);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isAgent()
	 */
	public boolean isAgent() {
		// Agent is the only kind flag that answers true. Every other is* test in this class
		// answers false.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isComponentTool()
	 */
	public boolean isComponentTool() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isGreaterThan(com.ibm.esupport.client.update.core.IISAFeature)
	 */
	public boolean isGreaterThan(IISAFeature feature) {
		// Always false, so a dummy never ranks above another feature in a version comparison.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isHiddenFeature()
	 */
	public boolean isHiddenFeature() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isISALanguagePackFeature()
	 */
	public boolean isISALanguagePackFeature() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isISAProductFeature()
	 */
	public boolean isISAProductFeature() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isInstalled()
	 */
	public boolean isInstalled() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isLanguagePackFeature()
	 */
	public boolean isLanguagePackFeature() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isProduct()
	 */
	public boolean isProduct() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isProductTool()
	 */
	public boolean isProductTool() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isTool()
	 */
	public boolean isTool() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isUpdate()
	 */
	public boolean isUpdate() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isValid()
	 */
	public boolean isValid() {
		// A dummy reports itself neither valid nor visible.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isVisibleFeature()
	 */
	public boolean isVisibleFeature() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#setBrandName(java.lang.String)
	 */
	public void setBrandName(String newBrandName) {
		// do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#setLocaleToUse(java.lang.String)
	 */
	public void setLocaleToUse(String localeToUse) {
		// do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#setUpdate(boolean)
	 */
	public void setUpdate(boolean isUpdate) {
		// do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isShared()
	 */
	public boolean isShared() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.esupport.client.update.core.IISAFeature#isEclipse()
	 */
	public boolean isEclipse() {
		return false;
	}
}

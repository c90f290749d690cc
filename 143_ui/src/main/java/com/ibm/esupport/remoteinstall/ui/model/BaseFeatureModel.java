package com.ibm.esupport.remoteinstall.ui.model;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.IISARemoteSite;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;

import java.util.Date;
import java.util.logging.Logger;

/**
 * Wraps a feature for the UI, adding version info and selection state.
 */
public class BaseFeatureModel {

    /**
     * Used both as the logger name and as the source class in entering/exiting records, which
     * java.util.logging writes at FINER level.
     */
    private final static String className = "com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel";//$NON-NLS-1$

    private static final Logger logger = Logger.getLogger(className);

    private String label;

    private Date installedDate;

    private String type;

    private boolean installed;

    /**
     * Not read from the feature. It stays false until setNew() or setNewFeature() is called.
     */
    private boolean newFeature;

    private boolean update;

    private boolean selected;

    private UMVersionIdentifier versionId;
    
    private final IISAFeature iFeature;
    /**
     * Starts false. InstallJobChangeListener sets it from the mirror job result once all jobs have
     * finished.
     */
    private boolean downLoadSuccess;
    private final IISARemoteSite remoteSite;

    /**
     * Takes a snapshot of version, name, date, brand and the installed/update flags from the
     * feature. Setters change only this copy, not the feature. Description, license and size are
     * read live from the feature instead. iFeature must be non-null, since it is dereferenced at
     * once.
     */
    public BaseFeatureModel(IISAFeature iFeature, IISARemoteSite remoteSite) {
        logger.entering(className, "BaseFeatureModel", new Object[] { iFeature, remoteSite }); //$NON-NLS-1$
        this.iFeature = iFeature;
        this.versionId = iFeature.getVersionedIdentifier();
        this.label = iFeature.getName();
        this.installedDate = iFeature.getInstalledDate();
        this.installed = iFeature.isInstalled();
        this.update = iFeature.isUpdate();
        this.remoteSite =remoteSite;

        setType(iFeature.getBrandName());

        logger.exiting(className, "BaseFeatureModel");  //$NON-NLS-1$
    }

    /**
     * @return Returns the installed.
     */
    public boolean isInstalled() {
        logger.entering(className, "isInstalled"); //$NON-NLS-1$
        logger.exiting(className, "isInstalled"); //$NON-NLS-1$
        return installed;
    }

    /**
     * @param installed
     *            The installed to set.
     */
    public void setInstalled(boolean installed) {
        logger.entering(className, "setInstalled"); //$NON-NLS-1$
        logger.exiting(className, "setInstalled"); //$NON-NLS-1$
        // Exit is logged before the field changes. A trace cannot show whether the assignment
        // happened.
        this.installed = installed;
    }

    /**
     * @return Returns the installedDate.
     */
    public Date getInstalledDate() {
        logger.entering(className, "getInstalledDate"); //$NON-NLS-1$
        logger.exiting(className, "getInstalledDate"); //$NON-NLS-1$
        return installedDate;
    }

    /**
     * @param installedDate
     *            The installedDate to set.
     */
    public void setInstalledDate(Date installedDate) {
        logger.entering(className, "setInstalledDate"); //$NON-NLS-1$
        logger.exiting(className, "setInstalledDate"); //$NON-NLS-1$
        this.installedDate = installedDate;
    }

    /**
     * @return Returns the label.
     */
    public String getLabel() {
        logger.entering(className, "getLabel"); //$NON-NLS-1$
        logger.exiting(className, "getLabel"); //$NON-NLS-1$
        return label;
    }

    /**
     * @param label
     *            The label to set.
     */
    public void setLabel(String label) {
        logger.entering(className, "setLabel"); //$NON-NLS-1$
        logger.exiting(className, "setLabel"); //$NON-NLS-1$
        this.label = label;
    }

    /**
     * @return Returns the newFeature.
     */
    public boolean isNewFeature() {
        logger.entering(className, "isNewFeature"); //$NON-NLS-1$
        logger.exiting(className, "isNewFeature"); //$NON-NLS-1$
        return newFeature;
    }

    /**
     * @param newFeature
     *            The newFeature to set.
     */
    public void setNewFeature(boolean newFeature) {
        logger.entering(className, "setNewFeature"); //$NON-NLS-1$
        logger.exiting(className, "setNewFeature"); //$NON-NLS-1$
        this.newFeature = newFeature;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        logger.entering(className, "getType"); //$NON-NLS-1$
        logger.exiting(className, "getType"); //$NON-NLS-1$
        return type;
    }

    /**
     * @param type
     *            The type to set.
     */
    public void setType(String type) {
        logger.entering(className, "setType"); //$NON-NLS-1$
        logger.exiting(className, "setType"); //$NON-NLS-1$
        this.type = type;
    }

    /**
     * @return Returns the update.
     */
    public boolean isUpdate() {
        logger.entering(className, "isUpdate"); //$NON-NLS-1$
        logger.exiting(className, "isUpdate"); //$NON-NLS-1$
        return update;
    }

    /**
     * @param update
     *            The update to set.
     */
    public void setUpdate(boolean update) {
        logger.entering(className, "setUpdate"); //$NON-NLS-1$
        logger.exiting(className, "setUpdate"); //$NON-NLS-1$
        this.update = update;
    }

    /**
     * Returns the version id object
     */
    public UMVersionIdentifier getVersionId() {
        logger.entering(className, "getVersionId");
        logger.exiting(className, "getVersionId");
        return versionId;
    }

    /**
     * A null value here makes getId, getVersion and every comparison method throw
     * NullPointerException.
     */
    public void setVersionId(UMVersionIdentifier versionId) {
        logger.entering(className, "setVersionId");
        logger.exiting(className, "setVersionId");
        this.versionId = versionId;
    }

    /**
     * Returns product/component/feature id set in the version id object
     */
    public String getId() {
        logger.entering(className, "getId");
        logger.exiting(className, "getId");
        return versionId.getId();
    }

    /**
     * Returns product/component/feature version id set in the version id object
     */
    public String getVersion() {
        logger.entering(className, "getVersion");
        logger.exiting(className, "getVersion");
        return versionId.getVersion();
    }

    /**
     * Checks whether this BaseFeatureModel matches another
     * BaseFeatureModel exactly.
     * 
     * @param featureModel
     *            the feature model
     * 
     * @return true if this identifier matches the given one exactly
     */
    public boolean isPerfect(BaseFeatureModel featureModel) {
        logger.entering(className, "isPerfect");
        logger.exiting(className, "isPerfect");
        // featureModel must be non-null. The match rule belongs entirely to
        // UMVersionIdentifier.isPerfect.
        return versionId.isPerfect(featureModel.getVersionId());
    }

    /**
     * Checks whether this model's UMVersionIdentifier matches another
     * UMVersionIdentifier exactly.
     * 
     * @param versionIdObj
     *            the version object
     * 
     * @return true if this identifier matches the given one exactly
     */
    public boolean isPerfect(UMVersionIdentifier versionIdObj) {
        logger.entering(className, "isPerfect UM");
        logger.exiting(className, "isPerfect UM");
        return versionId.isPerfect(versionIdObj);
    }

    /**
     * Checks if another BaseFeatureModel is compatible with this one.
     * 
     * @param featureModel
     *            the feature model
     * 
     * @return true if this identifier is compatible with the given identifier
     */
    public boolean isCompatibleWith(BaseFeatureModel featureModel) {
        logger.entering(className, "isCompatibleWith");
        logger.exiting(className, "isCompatibleWith");
        return versionId.isCompatibleWith(featureModel.getVersionId());
    }

    /**
     * Checks if another BaseFeatureModel is equivalent to this one.
     * 
     * @param featureModel
     *            the feature model
     * 
     * @return true if this identifier is equivalent to the given identifier
     */
    public boolean isEquivalentTo(BaseFeatureModel featureModel) {
        logger.entering(className, "isEquivalentTo");
        logger.exiting(className, "isEquivalentTo");
        return versionId.isEquivalentTo(featureModel.getVersionId());
    }

    /**
     * Checks if this BaseFeatureModel is greater or equal to another
     * BaseFeatureModel.
     * 
     * @param featureModel
     *            featureModel of the feature
     * 
     * @return true if the this FeatureModel is greater or matches to the given
     *         identifier
     */
    public boolean isGreaterOrEqualTo(BaseFeatureModel featureModel) {
        logger.entering(className, "isGreaterOrEqualTo");
        logger.exiting(className, "isGreaterOrEqualTo");
        return versionId.isGreaterOrEqualTo(featureModel.getVersionId());
    }

    /**
     * Checks if this BaseFeatureModel is greater than another
     * BaseFeatureModel.
     * 
     * @param featureModel
     *            the feature
     * 
     * @return true if this identifier is greater than the given identifier
     */
    public boolean isGreaterThan(BaseFeatureModel featureModel) {
        logger.entering(className, "isGreaterThan");
        logger.exiting(className, "isGreaterThan");
        return versionId.isGreaterThan(featureModel.getVersionId());
    }

    /**
     * Unlike setInstalled(boolean), this sets all three state flags so that exactly one is true.
     * The single-flag setters can leave two flags set at once.
     */
    public void setInstalled() {
        logger.entering(className, "setInstalled");
        this.installed = true;
        this.update = false;
        this.newFeature = false;
        logger.exiting(className, "setInstalled");
    }

    /**
     * Leaves update as the only state flag set.
     */
    public void setUpdate() {
        logger.entering(className, "setUpdate");
        this.installed = false;
        this.update = true;
        this.newFeature = false;
        logger.exiting(className, "setUpdate");
    }

    /**
     * Leaves newFeature as the only state flag set.
     */
    public void setNew() {
        logger.entering(className, "setNew");
        this.installed = false;
        this.update = false;
        this.newFeature = true;
        logger.exiting(className, "setNew");
    }

    public String getDescription() {
        logger.entering(className, "getDescription");
        logger.exiting(className, "getDescription");
        return this.iFeature.getDescription();
    }

    public String getLicenseText() {
        logger.entering(className, "getLicenseText");
        logger.exiting(className, "getLicenseText");
        return this.iFeature.getLicense();
    }

    public String getLicenseURL() {
        logger.entering(className, "getLicenseURL");
        logger.exiting(className, "getLicenseURL");
        return this.iFeature.getLicenseAsURL();
    }

    /**
     * Not set by the constructor, so every model starts unselected.
     */
    public void setSelected(boolean selected) {
        logger.entering(className, "setSelected");
        logger.exiting(className, "setSelected");
        this.selected = selected;
    }

    public boolean isSelected() {
        logger.entering(className, "isSelected");
        logger.exiting(className, "isSelected");
        return selected;
    }

    /**
     * Returns the wrapped feature itself. Changes made through it show in description, license and
     * size, but not in the snapshot fields.
     */
    public IISAFeature getIFeature() {
        return iFeature;
    }

    /**
     * Returns the download size
     */
    public long getSize() {
       
       // Read live from the feature on every call. It is not cached like the label or version.
       return this.iFeature.getDownloadSize();
    }

    public boolean isDownLoadSuccess() {
        return downLoadSuccess;
    }

    public void setDownLoadSuccess(boolean downLoadSuccess) {
        this.downLoadSuccess = downLoadSuccess;
    }
    
    public IISARemoteSite getRemoteSite() {
        return remoteSite;
    }

}

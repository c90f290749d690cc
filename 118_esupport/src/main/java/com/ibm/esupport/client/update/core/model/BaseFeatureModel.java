package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.ISAFeatureDependent;
import com.ibm.esupport.client.update.core.ISAUpdateManager;

import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * Base class for all features/tools/products/components that contains
 * various common elements/capabilities used.
 */
public class BaseFeatureModel implements IAdaptable {

	/**
	 * setInstalled(), setUpdate() and setNew() each leave exactly one of installed, update and
	 * newFeature true. The constructors and the single-flag setters accept any combination.
	 */
	private boolean installed;
	private Date installedDate;
	private String label;
	
	/**
	 * Selection is not part of equality and starts false in every constructor.
	 */
	private boolean selected;	
	/**
	 * Sole basis of equals and hashCode. getId, getVersion and every version comparison
	 * dereference it, so it must not be null.
	 */
	private UMVersionIdentifier versionId;
	private String type;
	private boolean update;
	private boolean newFeature;

	//----------------------------------------------------------------------
	//               CONSTRUCTORS
	//----------------------------------------------------------------------
	/**
	 * Utility constructor which creates a base feature from the 2 components of the
	 * versioned identifier.
	 * 
	 * @param id : The id of the feature.
	 * @param version : The version of the feature.
	 * @param label : The label of the feature
	 * @param installedDate : local mod time when it was installed
	 * @param installed : true if installed
	 * @param update : true if the feature represents an update to an installed version
	 * @param newFeature : true if the feature is new to the available set and not yet installed
	 */
	public BaseFeatureModel(String id,
			     						        String version,
						                        String label,
						                        Date installedDate,
						                        boolean installed,
						                        boolean update,
						                        boolean newFeature) {
		this.label = label;
		this.installedDate = installedDate;
		this.versionId = new UMVersionIdentifier(id, version);
		this.installed = installed;
		this.update = update;
		this.newFeature = newFeature;
		// Subclasses such as ComponentToolModel overwrite this empty type after super() returns.
		this.type = "";
	}		

	/**
	 * Utility constructor which creates a base feature from a versioned identifier.
	 * 
	 * @param versionedId : The versioned identifier for a base feature.
	 * @param label : The label of the feature
	 * @param installedDate : local mod time when it was installed
	 * @param installed : true if installed
	 * @param update : true if the feature represents an update to an installed version
	 * @param newFeature : true if the feature is new to the available set and not yet installed
	 */
	public BaseFeatureModel(UMVersionIdentifier versionedId,
			   							            String label,
			   							            Date installedDate,
			   							            boolean installed,
			   							            boolean update,
			   							            boolean newFeature) {
		this.label = label;
		this.installedDate = installedDate;
		this.versionId = versionedId;
		this.installed = installed;
		this.update = update;
		this.newFeature = newFeature;
		this.type = "";
	}		

	/**
	 * Standard no-args constructor
	 */
	public BaseFeatureModel() {
		// Defaults are an empty label and type and the install date set to the moment of
		// construction. State is installed, with update and newFeature false.
		this.type = "";
		this.label = "";
		this.installedDate = new java.util.Date();
		this.versionId = new UMVersionIdentifier();
		this.setInstalled();  // default state
	}

	
	//----------------------------------------------------------------------
  	//               PUBLIC METHODS
  	//----------------------------------------------------------------------
   
   /**
    * Returns whether the base feature has been installed.
    * 
    * @return installed - true if the feature has been installed and false otherwise.
    */
   public boolean isInstalled() {
	   
      return installed;
   }
      
   /**
    * Sets whether or not this is an installed feature.
    * 
    * @param installed - true if this is an installed feature
    */
   public void setInstalled(boolean installed) {
	   // Changes only this flag. setInstalled() also clears update and newFeature.
	   this.installed = installed;
   }

   /**
    * Returns the date that a base feature was installed.
    * 
    * @return installedDate - Date when base feature was installed.
    */
   public Date getInstalledDate () {
      return installedDate;
   }
  
   
   /**
    * Sets the installed date of a base feature.
    * 
    * @param d - Date base feature was installed.
    */
   public void setInstalledDate(Date d) {
      installedDate = d;
   }
  
   /**
    * Returns the String label associated with a base feature.
    * 
    * @return label - String label associated with a base feature.
    */
   public String getLabel(){
      return label;
   }
  
   /**
    * Sets the String label associated with a base feature.
    * 
    * @param label - String label associated with a base feature.
    */
   public void setLabel(String label){
      this.label = label;
   }

   /**
    * Returns a boolean indicating whether a feature is new or not.
    * 
    * @return true if the feature is new.
    */
   public boolean isNewFeature() {
      return this.newFeature;
   }
   
   public void setNewFeature(boolean isNew) {
      this.newFeature = isNew;
   }

   /**
    * Returns the type of the feature.
    * 
    * @return type - String defining the type of the feature.
    */
   public String getType() {
      return type;
   }

      
   /**
    * Sets the type of the feature.
    * 
    * @param type - String defining the type of the feature.
    */
   public void setType( String type) {
      this.type = type;
   }
      

      
   /**
    * Identifies whether a feature (tool) should be shown as a separate update.
    * 
    * @return update - true if the feature represents an update to an available
    *           feature
    */
   public boolean isUpdate() {
      return update;
   }

   /**
    * Sets whether a feature (tool) should be shown as a separate update.
    * 
    * @param update - true if the feature represents an update to an available
    *           feature
    */
   public void setUpdate(boolean update) {
      // Changes only this flag, unlike setUpdate(), which also clears installed and newFeature.
      this.update = update;
   }

   /**
    * Returns the version identifier for the base feature.
    * @return UMversionIdentifier for the feature
    */
   public UMVersionIdentifier getVersionId() {
      return versionId;
   }

   /**
    * Sets the version identifier for the base feature.
    * @param verId UMversionIdentifier for the feature
    */
   public void setVersionId(UMVersionIdentifier verId) {
      // Replacing the identifier changes equals and hashCode. Do not call this while the model is
      // in a HashSet or is a HashMap key, or lookups will miss it.
      this.versionId = verId;
   }
   
   public String getId() {
	   return versionId.getId();
   }
   
   public String getVersion() {
	   return versionId.getVersion();
   }
   
   /* -------------------------------------------------------------------------
    * Compares 2 base features versions, matches on perfect match
    * --------------------------------------------------------------------------- */
   public boolean isPerfect(BaseFeatureModel bfm) {
	   return versionId.isPerfect(bfm.getVersionId());
   }   
   
   /* -------------------------------------------------------------------------
    * Compares 2 base features versions, matches on perfect match
    * --------------------------------------------------------------------------- */
   public boolean isPerfect(UMVersionIdentifier verId) {
	   return (versionId.isPerfect(verId));
   }   
   
   /* -------------------------------------------------------------------------
    * Compares 2 base feature models, matches on compatible versions
    * --------------------------------------------------------------------------- */
   public boolean isCompatibleWith(BaseFeatureModel bfm) {
	   return versionId.isCompatibleWith(bfm.getVersionId());
   }
   
   /* -------------------------------------------------------------------------
    * Compares 2 base feature models, matches on equivalent versions
    * --------------------------------------------------------------------------- */
   public boolean isEquivalentTo(BaseFeatureModel bfm) {
	   return versionId.isEquivalentTo(bfm.getVersionId());
   }
   
   /* -------------------------------------------------------------------------
    * Compares 2 base feature models, verNum is >equal to the passed in model verNum
    * --------------------------------------------------------------------------- */
   public boolean isGreaterOrEqualTo(BaseFeatureModel bfm) {
	   return versionId.isGreaterOrEqualTo(bfm.getVersionId());
   }
   
   /* -------------------------------------------------------------------------
    * Compares 2 base feature models, verNum is > to the passed in model verNum
    * --------------------------------------------------------------------------- */
   public boolean isGreaterThan(BaseFeatureModel bfm) {
	   return versionId.isGreaterThan(bfm.getVersionId());
   }
   
   /* -------------------------------------------------------------------------
    * Compares 2 base feature versions, matches on perfect match
    * --------------------------------------------------------------------------- */
   public boolean matches(BaseFeatureModel bfm) {
	   // Same test as isPerfect(BaseFeatureModel).
	   return versionId.isPerfect(bfm.getVersionId());
   }

   /* -------------------------------------------------------------------------
    * Compares 2 base feature versions
    * --------------------------------------------------------------------------- */
   public boolean matches(BaseFeatureModel bfm, String match) {
	   // match must not be null. Only "compatible", "equivalent", "perfect" and "greaterOrEqual"
	   // are recognised, case-sensitively; any other value gives false.
	   if (match.equals("compatible")) {
		   return versionId.isCompatibleWith(bfm.getVersionId());
	   }
	   else if (match.equals("equivalent")) {
		   return versionId.isEquivalentTo(bfm.getVersionId());
	   }
	   else if (match.equals("perfect")) {
		   return versionId.isPerfect(bfm.getVersionId());
	   }
	   else if (match.equals("greaterOrEqual")) {
		   return versionId.isGreaterOrEqualTo(bfm.getVersionId());
	   }
	   else {
		   return false;
	   }
   }

   /* -------------------------------------------------------------------------
    * Compares 2 base feature versions
    * --------------------------------------------------------------------------- */
   public boolean matches(ISAFeatureDependent dependent) {
	   // Uses the dependent's own match rule, with the same four values. getMatch() must not
	   // return null here.
	   String match = dependent.getMatch();
	   if (match.equals("compatible")) {
		   return versionId.isCompatibleWith(dependent);
	   }
	   else if (match.equals("equivalent")) {
		   return versionId.isEquivalentTo(dependent);
	   }
	   else if (match.equals("perfect")) {
		   return versionId.isPerfect(dependent);
	   }
	   else if (match.equals("greaterOrEqual")) {
		   return versionId.isGreaterOrEqualTo(dependent);
	   }
	   else {
		   return false;
	   }
   }

   /**
    * Specifies that the base feature is installed.
    */
   public void setInstalled() {
     // Clears update and newFeature so the feature is not also listed as new or as an update.
     installed = true; 
     update = false;
     newFeature = false;
   }

		  
   /**
    * Specifies that the base feature is an update.
    */
   public void setUpdate() {
     installed = false; 
     update = true;
     newFeature = false;
   }

   /**
    * Specifies that the base feature is new.
    */
   public void setNew() {
     installed = false; 
     update = false;
     newFeature = true;
   }
  
   /**
    * Returns a description of a base feature.
    * 
    * @return feature's description
    */
   public String getDescription(){
     // Looked up from the manager singleton on every call rather than stored in the model. License
     // text, license URL, download size and dependents work the same way.
     ISAUpdateManager umm = ISAUpdateManager.getInstance();
     return umm.getDescription(this);	     
   }

   public String getLicenseText() {
	   ISAUpdateManager umm = ISAUpdateManager.getInstance();
	   return umm.getLicenseText(this);
   }
	        
   public String getLicenseURL() {
	   ISAUpdateManager umm = ISAUpdateManager.getInstance();
	   return umm.getLicenseURL(this);
   }
	            
  	/** Sets the selection state for a feature to the specified value
  	 * @param state the selection state for this feature
  	 */
  	public void setSelected(boolean state){
  		selected = state;
  	}
	  
  	/**
     * Gets the current selection state for a feature. 
     */  	
  	public boolean isSelected(){
  		return selected;
  	}
  	
  	  /**
     * Delegates the IAdaptable getAdapter method to the platform
     * adapter manager.
     */
    public Object getAdapter(Class adapter) {
      
      // Adapters come only from the platform adapter manager; this class supplies none itself.
      return Platform.getAdapterManager().getAdapter(this, adapter);
    }  
    
  		/**
   *  Functional equality interface
   */
  public boolean equals(Object obj) {
     // Two models are equal when their version identifiers are equal, whatever their label, type,
     // selection or state. hashCode uses the same field, so hashed collections agree with this.
     if (obj instanceof BaseFeatureModel) {
       BaseFeatureModel bfModel = (BaseFeatureModel) obj;
       // check versionedId equality   
       return (this.versionId.equals(bfModel.getVersionId())); 
     } else {
       return false;
     }      
  }
  
  public int hashCode() {
     return versionId.hashCode();
  } 
  
  public long getDownloadSize() {
	  return ISAUpdateManager.getInstance().getDownloadSize(this);
  }
  
  /**
   * Gets the dependencies defined by this feature
   */
  public ISAFeatureDependent[] getDependents() {
	  return ISAUpdateManager.getInstance().getDependents(this);
  }
  
  public String toString() {
      return "Selected=" + this.isSelected() +
             "  Label=" + this.getLabel() +
             "  id_version=  " + this.versionId.toString() +
             "  Type= " + this.getType() +
             "  isNew=" + this.isNewFeature() +
             " isUpdate= " + this.isUpdate() + " isInstalled= " + this.isInstalled() ;
  }
  	   	
}

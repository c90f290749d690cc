package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.ISAFeatureDependent;
import com.ibm.esupport.client.update.core.ISAUpdateConstants;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Keeps the installed features of the local site grouped by type, along with the reasons the
 * current configuration is invalid.
 */
public class LocalSiteModel implements ISAUpdateConstants{
	
	private String name;
	
	/** Description for local site. */
	private String description;
	
	private ArrayList<InstalledFeaturesTypes> installedFeaturesTypes = new ArrayList<InstalledFeaturesTypes>();
	private ArrayList<IInvalidConfiguration> reasonForInvalid = new ArrayList<IInvalidConfiguration>();
	
	/** Class logger. */
	private static final Logger logger = ISAUpdateManagerLogger.logger;	
	
	public LocalSiteModel (){}
	
	public LocalSiteModel(String name,String description)
	{
		this.name = name;
		this.description = description;
	}
	
	/**Return the registered description for the local site.
	 * @return String.
	 */
	public String getDescription(){
		return description;
	}
	
	/**Sets the local site description to the given value.
	 * @param newDescription String.
	 */
	public void setDescription(String newDescription) {
		this.description = newDescription;
	}
	
	/** Return local site name. */
	public String getLocalSiteName()
	{
		return name;
	}
	/** Sets local site's name */
	public void setLocalSiteName(String name)
	{
		this.name = name;
	}
	/** Adds an InstalledFeatureType */
	public void addInstalledFeatureType(InstalledFeaturesTypes type)
	{
		// Null is ignored. A type whose string equals one already held is dropped, not merged, so
		// each type string appears at most once.
		if (type == null){
			return;
		}
		if( installedFeaturesTypes.size() == 0){
			installedFeaturesTypes.add(type);
			return;
		}
		boolean found = false;
		for (int i=0; i < installedFeaturesTypes.size();i++){
			if (installedFeaturesTypes.get(i).getType().equals(type.getType())){
				found = true;
			}			
		}
		if (!found){
			installedFeaturesTypes.add(type);
		}
	}
	/** Adds BaseFeature */
	public void addBaseFeature(BaseFeatureModel fModel)
	{
		// fModel must not be null. The first feature of a type creates that type's group, and
		// later features of the same type join it.
		String type = fModel.getType();
		InstalledFeaturesTypes iFeatureType = findInstalledFeaturesTypes(type);
		if (iFeatureType==null){
			iFeatureType = new InstalledFeaturesTypes(type);
			installedFeaturesTypes.add(iFeatureType);
		}
		iFeatureType.addFeature(fModel);
	}
	/**Finds the InstalledFeaturesTypes with the given type. */
	private InstalledFeaturesTypes findInstalledFeaturesTypes(String type)
	{
		for (int i=0; i< installedFeaturesTypes.size();i++)
		{
			InstalledFeaturesTypes iType = installedFeaturesTypes.get(i); 
			if (iType.getType().equals(type)){
				return iType;
			}
		}
		return null;
	}
	/**Returns an array of InstalledFeatureTypes.*/
	public InstalledFeaturesTypes[] getInstalledFeatureTypes()
	{
		// Returns a new array, so adding to or removing from it leaves the held list unchanged.
		return installedFeaturesTypes.toArray(new InstalledFeaturesTypes[installedFeaturesTypes.size()]);
	}
	/** Clears installed features and clear invalid config.*/
	public void clearInstalled()
	{
		installedFeaturesTypes.clear();
		reasonForInvalid.clear();
	}

	/** Returns true if the current config is a valid configuration.*/
	public boolean isValidCurrentConfiguration()
	{
		// Valid exactly when no reason is recorded. Reasons come only from
		// validateCurrentConfiguration and are emptied by clearInstalled.
		if (reasonForInvalid.size()==0) return true;
		return false;
	}
	
	/**Returns invalid configurations on the current config
	 */
	public IInvalidConfiguration[] getInvalidConfigurations()
	{
		return reasonForInvalid.toArray(new IInvalidConfiguration[reasonForInvalid.size()]);
	}
	
	/**Validates the current configuration.
	 * Currently is only validating if an ISA product exists and if the required references
	 * does not exits.
	 * */
	public void validateCurrentConfiguration(ISAFeatureDependent[]dependents)
	{
		// Cleared first so that validating again does not stack reasons from an earlier run.
		reasonForInvalid.clear();
		boolean found = false;
		 //first check if we have an ISA feature type on the installed feature types
		
		final InstalledFeaturesTypes[] installFeatureTypes = this.getInstalledFeatureTypes();
		for(int i=0;i< installFeatureTypes.length;i++)
		{
			// Only a group whose type is exactly "ISA" counts, which is the type ProductModel
			// gives to ISA product features.
			if (installFeatureTypes[i].getType().equals("ISA"))
			{
				found = true;
				break;
			}
		}
		if (!found){
			//is not a valid configuration
			CurrentInvalidConfiguration currentInvalid = new CurrentInvalidConfiguration("missingISAFeature");
			reasonForInvalid.add(currentInvalid);
		}
		//now let's verify if dependencies are fullfilled
		for(int i=0; i < dependents.length; i++)
		{
			ISAFeatureDependent featureDependent = dependents[i];
			// A dependent that exists but is not local is treated as missing. One reason is added
			// per failing dependent, so the array may hold several entries.
			if (!featureDependent.exists() || !featureDependent.isLocal()){
				logger.fine("Missing requires invalidates the configuration " + featureDependent.getMissingDependentDisplayString());
				CurrentInvalidConfiguration currentInvalid = new CurrentInvalidConfiguration("missingRequiresOnCurrent");
				reasonForInvalid.add(currentInvalid);
			}
		}
	}
	
}

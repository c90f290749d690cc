/*
 * Tracks which update features are chosen for an upgrade and checks that the choice keeps feature
 * requirements satisfied. initializeModel seeds the upgrade set from UpdateModel's update features
 * and sorts each feature's dependents into missing, must-be-installed, or pulled-in upgrades.
 * buildUpgradesModel then reacts to each selection change: it reselects dependents, calls
 * validateConfiguration and, for a feature change, checkForDependenciesOnInstalled, which rebuilds
 * upgradesAndInstalled and records mismatches. Problems are stored as InstallInvalidConfiguration
 * entries that the has... queries find by type string, and several steps set shared
 * BaseFeatureModel objects back to selected as a side effect.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAFeatureDependent;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.ISAUniqueIDHashSet;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;

public class UpgradeFeaturesModel {

	/**
	 * Features offered for upgrade; as a HashSet, duplicates collapse by equals and the order of
	 * the returned arrays is not defined.
	 */
	private HashSet<BaseFeatureModel> upgrades = new HashSet<BaseFeatureModel>();
	/**
	 * Dependents that do not exist, filled only by initializeModel and emptied by clear.
	 */
	private HashSet<ISARequiredReference> missingUpgradesDepend= new HashSet<ISARequiredReference>();
	/**
	 * Problems found in the current selection; validateConfiguration empties it before
	 * checkForDependenciesOnInstalled adds its entries, so after buildUpgradesModel it holds only
	 * the latest change's results.
	 */
	private ArrayList<IInvalidConfiguration> invalidConfigurations= new ArrayList<IInvalidConfiguration>();
	/**
	 * Remote Eclipse or shared dependents, which are listed for installation instead of being
	 * checked against the upgrade selection.
	 */
	private HashSet<ISAFeatureDependent> requiresToBeInstalled= new HashSet<ISAFeatureDependent>();
	/**
	 * Installed features plus the remote versions of the selected ones, rebuilt by
	 * createUpgradesAndInstalled; the dependency checks read it.
	 */
	private ISAUniqueIDHashSet upgradesAndInstalled = new ISAUniqueIDHashSet();
		
	private static final Logger logger= ISAUpdateManagerLogger.logger;
	

	/**
	 * Returns a new array each call, so callers may iterate while the model changes the set.
	 */
	public BaseFeatureModel[] getUpdateFeaturesAndValidDependents(){
		return upgrades.toArray(new BaseFeatureModel[upgrades.size()]); 
	}
	
	
	public void addFeatures(BaseFeatureModel[] base){
		for (int i= 0; i<base.length; i++){
			addFeature(base[i]);
		}
	}
	
	
	/**
	 * If any manager call throws, the set is emptied, so the later checks find no requirements and
	 * report no mismatch.
	 */
	public void createUpgradesAndInstalled(){
		upgradesAndInstalled.clear();
		
		NullProgressMonitor monitor = new NullProgressMonitor();
		ISAUpdateManager manager= ISAUpdateManager.getInstance();
		IISAFeature[] installed;
		try {
			installed = manager.getInstalledFeaturesWithoutHiddenFeatures(true, monitor);
			for (int i= 0; i< installed.length; i++){
				upgradesAndInstalled.add(installed[i]);	
			}
			// Each selected feature is looked up remotely by id and version; a failed lookup is
			// logged and skipped rather than aborting the rebuild.
			BaseFeatureModel[] updateSelected = UpdateModel.getInstance().getSelectedFeatures();
			for (int i= 0; i< updateSelected.length; i++){
				IISAFeature reqInstall  = manager.findRemoteISAFeatureByIdAndVersion(updateSelected[i].getId(), updateSelected[i].getVersion(), monitor);
				if (reqInstall!=null){
					upgradesAndInstalled.add(reqInstall);	
				}else{
					logger.warning("Found null feature for dependend: "+updateSelected[i].getLabel());
				}
			}
		} catch (ISAUpdateManagerException e) {
			logger.warning(e.getExceptionMessage());
			upgradesAndInstalled.clear();
		}
	}


	public void addFeature(BaseFeatureModel feature){
		upgrades.add(feature);
		
	}
	
	
	/**
	 * Clears first so a second call does not keep earlier results. Example: if feature A has one
	 * dependent that does not exist, that dependent goes to missingUpgradesDepend and A is left
	 * out of upgrades, while A's other remote dependents may still be added.
	 */
	public void initializeModel(){
		clear();
		BaseFeatureModel[] updateFeatures= UpdateModel.getInstance().getUpdateFeatures();
		for (int i= 0; i< updateFeatures.length; i++){
			boolean missing= false;
			ISAUpdateManager manager = ISAUpdateManager.getInstance();
			BaseFeatureModel baseFeature = updateFeatures[i];
			IISAFeature basefeature= manager.findFeature(baseFeature, null);
			ISARequiredReference[] dependents = manager.getAllDependents(basefeature, null);
			
			for (int j=0; j<dependents.length; j++){
				ISARequiredReference dependent= dependents[j];
				// Order matters: nonexistence is tested before remoteness, so a missing dependent
				// is never pulled in as an upgrade.
				if (!dependent.exists()){
					missing= true;
					missingUpgradesDepend.add(dependent);
				} 
				else if (dependent.isRemote() && (dependent.isEclipse() || dependent.isShared())){
					requiresToBeInstalled.add(dependent);
				}
				else {
					if (dependent.isRemote()){
						// Only remote dependents that UpdateModel knows as a feature model are
						// pulled in and preselected.
						BaseFeatureModel model = UpdateModel.getInstance().findBaseFeature(dependent);
						if (model != null) {
							upgrades.add(model);
							model.setSelected(true);
						}
					}
				}
			}
			// The base feature is offered only when every one of its dependents exists.
			if (!missing){
				upgrades.add(baseFeature);
				baseFeature.setSelected(true);
			}
		}
	}
	
	/**
	 * Uses matches rather than equals, so a model counts as listed when it matches an entry even
	 * if it is a different object.
	 */
	private boolean containsInList(BaseFeatureModel model){
		BaseFeatureModel[] updateFeatures= getUpdateFeaturesAndValidDependents();
		for (int i= 0; i< updateFeatures.length; i++){
			if (model.matches(updateFeatures[i])){
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * A null change does nothing; a deselection skips the reselect loop but still revalidates.
	 */
	public void buildUpgradesModel(boolean selection, Object changed){
		if (changed== null){
			return;
		}
		if ((changed instanceof BaseFeatureModel)){
			BaseFeatureModel selectedBase = (BaseFeatureModel) changed;
			selectedBase.setSelected(selection);
		}
		ISAFeatureDependent[] dependents= UpdateModel.getInstance().getAllDependentsOfSelected();
		if (selection){
			for (int i=0; i< dependents.length; i++){
				// Dependents already installed locally need no action.
				if (dependents[i].exists() && (dependents[i].isLocal())){
					logger.fine(" Dependent "+dependents[i].toString()+" exists and is already installed. ");
				}else {
					BaseFeatureModel base= UpdateModel.getInstance().findBaseFeature(dependents[i]);
					// Only uninstalled dependents that are also in the upgrade list are
					// reselected.
					if (base!=null && !base.isInstalled()){
						if (containsInList(base)){
							base.setSelected(selection);
						}
					}
				}
			}
		} 
		// Runs after the reselect loop so validation sees the updated selection.
		validateConfiguration();
		if (changed instanceof BaseFeatureModel)
		{
			checkForDependenciesOnInstalled((BaseFeatureModel)changed);
		}
	}

	
	public void clear(){
		upgrades.clear();
		invalidConfigurations.clear();
		missingUpgradesDepend.clear();
		this.requiresToBeInstalled.clear();
	}
	
	public void validateConfiguration(){
		invalidConfigurations.clear();
		requiresToBeInstalled.clear();
			
		ISAFeatureDependent[] dependents=UpdateModel.getInstance().getAllDependentsOfSelected();
		for (int i=0 ; i<dependents.length; i++){
			ISAFeatureDependent dependent = dependents[i];
			// Only dependents that are missing or not local are examined; every other dependent is
			// already satisfied.
			if ((!dependent.exists()) || (!dependent.isLocal())){
				if (!dependent.exists()){
					InstallInvalidConfiguration invalid= new InstallInvalidConfiguration("missingRequiresOnInstall");
					invalidConfigurations.add(invalid);
				}
				else if (dependent.exists()){
					// Eclipse and shared dependents are queued for installation instead of being
					// required in the selection.
					if (dependent.isEclipse() || dependent.isShared()) {
						requiresToBeInstalled.add(dependent);
					}else{
						boolean found = false;
						BaseFeatureModel[] updateable= getUpdateFeaturesAndValidDependents();
						for (int j=0; j< updateable.length; j++){
							if (updateable[j].matches(dependent)){
								if (updateable[j].isSelected()){
									found= true; 
									break;
								}
							}
						}
						if (!found) {
							InstallInvalidConfiguration invalid2= new InstallInvalidConfiguration("deselectedRequiresOnInstall");
							// Names every upgrade that requires this dependent, joined by " ; ".
							invalid2.setRequiresBy(getParentsLabel(dependent));
							invalidConfigurations.add(invalid2);
							BaseFeatureModel featureToCheck = UpdateModel.getInstance().findBaseFeature(dependent);
							if (featureToCheck != null) {
								invalid2.setWhich(featureToCheck.getVersionId());
								// The required feature is selected again, so the configuration is
								// forced back to one that includes it.
								featureToCheck.setSelected(true);
							}else {
								logger.warning("feature To Check is null. "+ dependent.toString());
							}
						}
					}
				}
			} 
		}
	}
		
	// Reports requirements of installed and upgraded features that the current selection no longer satisfies
	private void checkForDependenciesOnInstalled(BaseFeatureModel changed) {
		// Read before the loop, because the loop may select changed itself, and the branch below
		// must follow the user's choice.
		boolean changedSelection = changed.isSelected();
		createUpgradesAndInstalled();
		ISAFeatureDependent[] dependentsList = getAllDependentsOfInstalledAndUpgrades();
		ISAFeatureDependent dependent;
		for (int i = 0; i < dependentsList.length; i++) {
			String mismatchFeatures = "";
			boolean mismatch=false;
			dependent = dependentsList[i];
			// Skips Eclipse or shared requirements and those already met by some installed or
			// upgraded feature under the requirement's match rule.
			if ((dependent.isEclipse() || dependent.isShared()) || (findDependInUpgradeAndInstallList(dependent))) {
				continue;
			}
			// Collects features declaring this same requirement, that is, the same id and match
			// rule.
			IISAFeature[] fulfillRequires = getAllFeaturesForRequire(dependent);
			for (int j = 0; j < fulfillRequires.length; j++) {
				IISAFeature feature = fulfillRequires[j];
				BaseFeatureModel[] updateable= getUpdateFeaturesAndValidDependents();
				for (int k=0; k< updateable.length; k++){
					// Compared by id only, so any listed version of the feature counts.
					if (feature.getId().equals(updateable[k].getId())) {
						BaseFeatureModel updateableFeature = updateable[k];
						if (!updateableFeature.isSelected()){
							updateableFeature.setSelected(true);
							mismatchFeatures+=updateableFeature.getLabel();
							mismatch=true;
						}
					}
				}
			}
			// For a deselection, each unsatisfied requirement adds its own entry and reselects
			// changed, undoing the user's deselection.
			if (!changedSelection){
				InstallInvalidConfiguration invalid2= new InstallInvalidConfiguration("deselectedCreatesMismatch");
				// The message uses the installed copy of the changed feature, found by id.
				BaseFeatureModel baseFeature = UpdateModel.getInstance().findInstalledById(changed.getId());
				invalid2.setIncompatible(dependentsList[i].getRequiresAsString(baseFeature.getLabel()));
				invalid2.setSelfFeature(baseFeature);
				invalidConfigurations.add(invalid2);
				changed.setSelected(true);
			}
			else if (mismatch){
				InstallInvalidConfiguration invalid2= new InstallInvalidConfiguration("selectedCreatesMismatch");
				invalid2.setIncompatible(mismatchFeatures);
				invalid2.setSelfFeature(changed);
				invalidConfigurations.add(invalid2);
			}
		}
	}


	/**
	 * Union of the required references of every feature in upgradesAndInstalled, deduplicated by
	 * equals.
	 */
	private ISAFeatureDependent[] getAllDependentsOfInstalledAndUpgrades(){
		HashSet<ISARequiredReference> allDependents = new HashSet<ISARequiredReference>();
		Iterator<IISAFeature> upgradeIter = upgradesAndInstalled.iterator();
		while (upgradeIter.hasNext()){
			IISAFeature upgrade= upgradeIter.next();
			ISARequiredReference[] upgradeDepend = upgrade.getRequired();
			for (int j= 0; j< upgradeDepend.length; j++){
				allDependents.add(upgradeDepend[j]);
			}			
		}
		return allDependents.toArray(new ISAFeatureDependent[allDependents.size()]);
	}

	/**
	 * A feature is included when one of its requirements has the same id and the same match rule
	 * string as the given dependent.
	 */
	private IISAFeature[] getAllFeaturesForRequire(ISAFeatureDependent dependent) {
		HashSet<IISAFeature> allDependents = new HashSet<IISAFeature>();
		
		Iterator<IISAFeature> upgrades= this.upgradesAndInstalled.iterator();
		while (upgrades.hasNext()){
			IISAFeature upgrade= upgrades.next();
			ISARequiredReference[] upgradeDepend = upgrade.getRequired();
			for (int i = 0; i < upgradeDepend.length; i++) {
				if (upgradeDepend[i].getId().equals(dependent.getId())) {
					if (upgradeDepend[i].getMatch().equals(dependent.getMatch())) {
						allDependents.add(upgrade);
					}
				}
			}
		}
		return allDependents.toArray(new IISAFeature[allDependents.size()]);
	}

	private boolean findDependInUpgradeAndInstallList(ISAFeatureDependent dependent){
		boolean found= false;
		Iterator<IISAFeature> upgrades= this.upgradesAndInstalled.iterator();
		while (upgrades.hasNext()){
			IISAFeature local= upgrades.next();
			// Matches each feature's versioned identifier against the dependent using the
			// dependent's own match rule.
			if (local.getVersionedIdentifier().matches(dependent, dependent.getMatch())){
				found= true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Reflects the set as of the last createUpgradesAndInstalled call.
	 */
	public IISAFeature[] getAllAfterUpgrade(){
		return upgradesAndInstalled.toArray(new IISAFeature[upgradesAndInstalled.size()]);
	}
	
	/**
	 * True when any recorded problem has the missing-requirement type.
	 */
	public boolean hasMissingRequired(){
		boolean isMissing= false;
		for (int i=0; i<invalidConfigurations.size(); i++){
			if (((InstallInvalidConfiguration) invalidConfigurations.get(i)).getType().equals("missingRequiresOnInstall")){
				isMissing= true;
			}
		}
		return isMissing;
	}
	
	public boolean hasDeselectedRequired(){
		boolean isDeselected= false;
		for (int i=0; i<invalidConfigurations.size(); i++){
			if (((InstallInvalidConfiguration) invalidConfigurations.get(i)).getType().equals("deselectedRequiresOnInstall")){
				isDeselected= true;
			}
		}
		return isDeselected;	
	}
	
	/**
	 * Only missing requirements block the configuration; deselected ones do not.
	 */
	public boolean keepValidConfiguration(){
		return !hasMissingRequired();
	}
	
	public IInvalidConfiguration[] getInvalidConfigurations(){
		return this.invalidConfigurations.toArray(new IInvalidConfiguration[invalidConfigurations.size()]);
	}
	
	/**
	 * Upgrade features that have a dependent matching the given one.
	 */
	private BaseFeatureModel[] requiredBy(ISAFeatureDependent dependent){
		HashSet<BaseFeatureModel> requiredBy= new HashSet<BaseFeatureModel>();
		BaseFeatureModel[] upgradeModels= getUpdateFeaturesAndValidDependents();
		for (int i=0; i<upgradeModels.length; i++){
			ISAFeatureDependent[] upgradeDepend= upgradeModels[i].getDependents();
			for (int j=0; j<upgradeDepend.length; j++){
				if (dependent.matches(upgradeDepend[j])){
					requiredBy.add(upgradeModels[i]);
				}
			}
		}
		return requiredBy.toArray(new BaseFeatureModel[requiredBy.size()]);
	}

	
	/**
	 * Example: parents labelled X and Y give "X ; Y"; with no parents the label is empty.
	 */
	private String getParentsLabel(ISAFeatureDependent dependent){
		String label = "";
		BaseFeatureModel[] parents=requiredBy(dependent);
		for (int i=0;i<parents.length;i++)
		{
			if (i>0)
				label+=" ; ";
			label+=parents[i].getLabel();
		}
		return label;
	}
	
	/**
	 * False when the upgrade list is empty.
	 */
	public boolean hasAtLeastOneChecked(){
		BaseFeatureModel[] list = getUpdateFeaturesAndValidDependents();
		for (int i = 0; i < list.length; i++) {
			if (list[i].isSelected()){
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Filled only by initializeModel.
	 */
	public ISAFeatureDependent[] getMissingUpdateDependents(){
		return missingUpgradesDepend.toArray(new ISAFeatureDependent[missingUpgradesDepend.size()]);
	}


	/**
	 * Reflects the last initializeModel or validateConfiguration call.
	 */
	public ISAFeatureDependent[] getRequiresToBeInstalled() {
		return requiresToBeInstalled.toArray(new ISAFeatureDependent[requiresToBeInstalled.size()]);
	}

}
